/*
 * Builds a side menu in code: a vertically centred list of four fixed entries on a dark
 * background, with a logo from the assets pinned to the bottom. onCreate fills menuItems, and
 * onAttach rejects any host activity that doesn't implement MenuCallbacks. onCreateView builds the
 * views; a tap looks up the entry by position and passes its localisation key to the host's
 * onClickedMenuItem. MenuItemAdapter builds each row from scratch, with an icon drawable that
 * swaps on press and text and background colours that trade places while pressed.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.Localisation;
import com.weltaren.Weltaren;

import java.util.ArrayList;

/**
 * Side menu with a fixed list of items and a logo. The host activity must implement
 * MenuCallbacks.
 */
public final class MenuFragment extends Fragment {
    /*CHECKSTYLE:OFF*/
    private ListView listView;
    private ImageView logoView;
    private Activity activity;
    /**
     * The order here is both the display order and the lookup order for click positions.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    /*CHECKSTYLE:ON*/
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The first argument is a localisation key, used for the row label and passed unchanged to
        // onClickedMenuItem; the other two are asset names for the idle and pressed icons.
        menuItems.add(new MenuItem("OW_MENU_OFFERS", "ic_offers_idle.png", "ic_offers_pressed.png"));
        menuItems.add(new MenuItem("OW_MENU_SUPPORT", "ic_support_idle.png", "ic_support_pressed.png"));
        menuItems.add(new MenuItem("OW_MENU_TERMS", "ic_terms_idle.png", "ic_terms_pressed.png"));
        menuItems.add(new MenuItem("OW_MENU_PRIVACY", "ic_privacy_idle.png", "ic_privacy_pressed.png"));
    }

    @Override
    public void onAttach(final Activity activity) {
        // Rejecting a host without MenuCallbacks here means the cast in the click listener cannot
        // fail for the attached activity.
        if(!(activity instanceof MenuCallbacks)) {
            throw new ClassCastException();
        }
        // Kept for Dimens.createMenuIcon in the adapter's getView.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*CHECKSTYLE:OFF*/
        RelativeLayout contentLayout = new RelativeLayout(getActivity());
        contentLayout.setBackgroundColor(Color.parseColor("#ff262b2e"));
        
        listView = new ListView(getActivity());
        // The adapter gets an array copy of menuItems, while the click listener reads menuItems
        // itself, so the two rely on the same order.
        MenuItemAdapter listAdapter = new MenuItemAdapter(getActivity(), menuItems.toArray(
                new MenuItem[menuItems.size()]));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, 
                    final int position, final long id) {
                
                if(Weltaren.verbose) {
                	Log.i("MenuFragment", "Menu Item " + position + " Clicked");
                }
                // position is the row index, which matches menuItems because no header views are
                // added to the list.
                MenuItem menuItem = menuItems.get(position);
                MenuCallbacks listener = (MenuCallbacks) getActivity();
                listener.onClickedMenuItem(menuItem.title);
            }
        });
        setHasOptionsMenu(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        
        listView.setLayoutParams(params);
        contentLayout.addView(listView);
        
        logoView = new ImageView(getActivity());
        
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The logo sits 10*scale pixels above the bottom edge, e.g. 15px at scale 1.5.
        params.bottomMargin = (int) (10 * Dimens.scale);
        logoView.setLayoutParams(params);
        
        // The ImageView is filled only from onBitmapLoaded; on failure it stays empty.
        AssetCache.loadImage(getActivity(), "ic_menu_logo.png", new BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(final Bitmap responseBitmap) {
                logoView.setImageBitmap(responseBitmap);
            }

            @Override
            public void onBitmapFailed() {
            }
        });
        contentLayout.addView(logoView);
        /*CHECKSTYLE:ON*/
        return contentLayout;
    }
    
    /**
     * Passes -1 for the resource and text-view ids because getView builds every row itself and
     * never uses the inherited view creation.
     */
    private final class MenuItemAdapter extends ArrayAdapter<MenuItem> {
        public MenuItemAdapter(final Context context, final MenuItem[] items) {
            super(context, -1, -1, items);
        }
        
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // convertView is ignored, so each call builds a new row.
            String localised_key = getItem(position).title;

            LinearLayout menuItemLayout = new LinearLayout(getActivity());
            menuItemLayout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            menuItemLayout.setGravity(Gravity.CENTER_VERTICAL);
            menuItemLayout.setId(5000);
            
            ImageView iconImageView = new ImageView(getActivity());
            iconImageView.setId(5001);
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                    (int) (32 * Dimens.scale), (int) (32 * Dimens.scale));
            ivParams.leftMargin = (int) (50 * Dimens.scale);
            ivParams.bottomMargin = (int) (7 * Dimens.scale);
            ivParams.topMargin = (int) (7 * Dimens.scale);
            iconImageView.setLayoutParams(ivParams);
			menuItemLayout.addView(iconImageView);
			
            TextView textView = new TextView(getActivity());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			
        	// TextView Color State
        	ColorStateList titleTextViewColorStateList = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_pressed }, StateSet.WILD_CARD },
                new int[] {Color.parseColor("#ff262b2e"), Color.parseColor("#ff00ffc6")} 
        	);
        	
            
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The pressed entry comes before the wildcard, which matches every state. Pressed text
            // takes the dark colour while the pressed row background turns to the accent colour,
            // so the two swap on press.
            textView.setTextColor(titleTextViewColorStateList);
            textView.setId(5002);
            tvParams.leftMargin = (int) (10 * Dimens.scale);
            tvParams.bottomMargin = (int) (7 * Dimens.scale);
            tvParams.topMargin = (int) (7 * Dimens.scale);
            textView.setLayoutParams(tvParams);
            menuItemLayout.addView(textView);
            
            String idle = getItem(position).iconIdle;
            String pressed = getItem(position).iconPressed;
            // createMenuIcon builds the icon drawable from the idle and pressed asset names, using
            // the activity stored in onAttach.
            StateListDrawable stateListDrawable = 
                    Dimens.createMenuIcon(activity, idle, pressed);
            
            // The label is looked up by the item's key with getOrDefault, and getLocalised's
            // result for the same key is passed as the default.
            String menuItemText = Localisation.getOrDefault(
                        localised_key, 
                        Localisation.getLocalised(localised_key) );
            
            textView.setText(menuItemText);
            iconImageView.setImageDrawable(stateListDrawable);
            
            StateListDrawable bgstateListDrawable = new StateListDrawable();
            /*CHECKSTYLE:ON*/
            bgstateListDrawable.addState(new int[] {
                    android.R.attr.state_pressed
            }, new ColorDrawable(Color.parseColor("#ff00ffc6")));

            bgstateListDrawable.addState(StateSet.WILD_CARD,
                    new ColorDrawable(Color.parseColor("#ff262b2e")));
            // The deprecated setter is used on every API level, which is why getView suppresses
            // deprecation warnings.
            menuItemLayout.setBackgroundDrawable(bgstateListDrawable);
            
            return menuItemLayout;
        }
    }
    
    /**
     * Holds a localisation key and two icon asset names; being a non-static inner class, each
     * instance is tied to its fragment.
     */
    private final class MenuItem {
        public String title;
        public String iconIdle;
        public String iconPressed;
        
        public MenuItem (
                String _title, 
                String _iconIdle, 
                String _iconPressed) {
            title = _title;
            iconIdle = _iconIdle;
            iconPressed = _iconPressed;
        };
    }
}
