/*
 * Turns an array of MenuItem into menu rows, building each row in code on every getView call as a
 * horizontal LinearLayout with an icon and a bold title. The row background and the title color
 * use the same two colors in opposite states, so pressing a row swaps them. Sizes scale with
 * WeltarenUtils.density and WeltarenUtils.scaleTextSize. The title shown is fetched from
 * ConfigLoader with the item's title as the key, while MenuItemClickListener reads the raw title
 * by position.
 */
package com.weltaren.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.AssetManager;
import com.weltaren.ConfigLoader;
import com.weltaren.WeltarenUtils;

final class MenuAdapter extends ArrayAdapter<MenuItem> {

    private final MenuFragment menuFragment;

    public MenuAdapter(MenuFragment menuFragment, Context context, MenuItem[] items) {
        // Both resource ids are -1 because getView is overridden and never falls back to
        // ArrayAdapter's inflating version.
        super(context, -1, -1, items);
        this.menuFragment = menuFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String itemTitle = getItem(position).title;
        LinearLayout.LayoutParams textViewParams;

        // A fresh row is built on every call, and convertView is not reused.
        LinearLayout mainLayout = new LinearLayout(menuFragment.getActivity()) ;
        AbsListView.LayoutParams mainLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT) ;
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setId(5000);

        ImageView iconView = new ImageView(menuFragment.getActivity());
        iconView.setId(5001);
        // The icon is a 32 x 32 square scaled by density and truncated to int, e.g. 48 px at
        // density 1.5, with a 50 * density left margin (75 px there).
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int)(WeltarenUtils.density*32), (int)(WeltarenUtils.density*32)) ;
        iconParams.leftMargin = (int)(50 * WeltarenUtils.density);
        iconView.setLayoutParams(iconParams);
        mainLayout.addView(iconView);

        TextView titleView = new TextView(menuFragment.getActivity());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaleTextSize(.04f));
        Typeface aleph = AssetManager.alefTypeface;
        titleView.setTypeface(aleph, Typeface.BOLD) ;

        // The first matching state wins, so the pressed entry must come before WILD_CARD or the
        // default color would always show.
        ColorStateList colorStates = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        StateSet.WILD_CARD
                },
                new int[]{
                        Color.parseColor("#ff262b2e"),
                        Color.parseColor("#ff00ffc6")
                }
        );

        textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setTextColor(colorStates);
        titleView.setId(5002);
        textViewParams.leftMargin = (int)(10 * WeltarenUtils.density);
        titleView.setLayoutParams(textViewParams);

        mainLayout.addView(titleView);

        // The icon drawable is built from the item's normalIcon and pressedIcon bitmaps by
        // WeltarenUtils.createStateListDrawable.
        StateListDrawable icon = WeltarenUtils.createStateListDrawable(
                getItem(position).normalIcon,
                getItem(position).pressedIcon
        );
        titleView.setText(ConfigLoader.getString(itemTitle, ConfigLoader.getDefaultString(itemTitle)));
        iconView.setImageDrawable(icon);

        // The same ordering rule applies here, with the colors reversed: the pressed background
        // takes the idle title color and the idle background takes the pressed one.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#ff00ffc6")));
        sld.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor("#ff262b2e")) );

        mainLayout.setBackgroundDrawable(sld);

        return mainLayout;
    }


}
