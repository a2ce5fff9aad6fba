package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.BitmapHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Manages loading all assets used by the SDK.
 */
public final class AssetManager
{
	/** Holder for the loading indicator asset - {@link BitmapHolder} class. */
	public static BitmapHolder loadingIcon;
	
	/** Holder for the close button icon asset - {@link BitmapHolder} class. */
	public static BitmapHolder closeButton;
	
	/** Holder for the support icon idle asset - {@link BitmapHolder} class. */
	public static BitmapHolder supportIdle;
	
	/** Holder for the support icon pressed asset - {@link BitmapHolder} class. */
	public static BitmapHolder supportPressed;
	
	/** Holder for the offer icon idle asset - {@link BitmapHolder} class. */
	public static BitmapHolder offersIdle;
	
	/** Holder for the offer icon pressed asset - {@link BitmapHolder} class. */
	public static BitmapHolder offersPressed;
	
	/** Holder for the terms icon idle asset - {@link BitmapHolder} class. */
	public static BitmapHolder termsIdle;
	
	/** Holder for the terms icon pressed asset - {@link BitmapHolder} class. */
	public static BitmapHolder termsPressed;
	
	/** Holder for the privacy icon idle asset - {@link BitmapHolder} class. */
	public static BitmapHolder privacyIdle;
	
	/** Holder for the privacy icon pressed asset - {@link BitmapHolder} class. */
	public static BitmapHolder privacyPressed;
	
	/** Holder for the filter pressed icon asset - {@link BitmapHolder} class. */
	public static BitmapHolder filterPressed;
	
	/** Holder for the filter idle icon asset - {@link BitmapHolder} class. */
	public static BitmapHolder filterIdle;
	
	public static BitmapHolder filterAll;
	
	public static BitmapHolder filterApps;
	
	public static BitmapHolder filterVideo;
	
	public static BitmapHolder menuIcon;
	
	public static BitmapHolder menuLogo;
	
	public static BitmapHolder giftIcon;
	
	public static BitmapHolder smsIcon;

	public static BitmapHolder videoIcon;
	
	public static BitmapHolder dollarIcon;
	
	public static BitmapHolder googlePlayIcon;
	
	public static BitmapHolder weltarenIcon;
	
	public static BitmapHolder starFull;
	
	public static BitmapHolder starEmpty;
	
	public static BitmapHolder accumulationIcon;
	
	/** Typeface loaded from the alef.ttf asset. */
	public static Typeface alefTypeface;
	
	/**
	 * Maps asset file names to holders. It is rebuilt on every loadAssets call, and names missing
	 * from it get no bitmap.
	 */
	private static HashMap assetsByName; 
	
	/**
	 * Success is reported when this reaches totalCount. It is reset only in loadAssets, so a
	 * second loadAllAssets pass without a reset never reaches totalCount and never reports
	 * success.
	 */
	private static int loadedCount = 0;
	
	private static int totalCount = 0;	
	
	private static String assetsPath = null;

	private static List assetNames = null;
	
	/**
	 * Loads all assets, downloading them first if any of them is missing.
	 * @param context
	 * @param callback notified whether the assets have loaded successfully.
	 */
	public static void loadAssets(Context context, AssetsLoadCallback callback)
	{
		assetsPath = SdkInitializer.getAssetsPath();
		loadedCount = 0;
		
		assetNames = SdkInitializer.getAssetNames();
		// With an empty name list, areAssetsPresent returns true and loadAllAssets never calls the
		// callback.
		totalCount = assetNames.size();
		
		assetsByName = new HashMap();

		// New holders replace the previous ones on every call. References taken before the call
		// keep pointing at the old holders.
		loadingIcon = new BitmapHolder();
		closeButton = new BitmapHolder();
		supportIdle = new BitmapHolder();
		supportPressed = new BitmapHolder();
		offersIdle = new BitmapHolder();
		offersPressed = new BitmapHolder();
		filterPressed = new BitmapHolder();
		filterIdle = new BitmapHolder();
		filterAll = new BitmapHolder();
		filterApps = new BitmapHolder();
		filterVideo = new BitmapHolder();
		menuIcon = new BitmapHolder();
		termsIdle = new BitmapHolder();
		termsPressed = new BitmapHolder();
		menuLogo = new BitmapHolder();
		privacyIdle = new BitmapHolder();
		privacyPressed = new BitmapHolder();
		giftIcon = new BitmapHolder();
		weltarenIcon = new BitmapHolder();
		smsIcon = new BitmapHolder();
		videoIcon = new BitmapHolder();
		dollarIcon = new BitmapHolder();
		googlePlayIcon = new BitmapHolder();
		starFull = new BitmapHolder();
		starEmpty = new BitmapHolder();
		accumulationIcon = new BitmapHolder();
		
		// Keys must match the listed file names exactly, including case, as in "ic_SMS.png".
		assetsByName.put("ic_loading.png", loadingIcon);
		assetsByName.put("ic_close_button.png", closeButton);
		assetsByName.put("ic_support_idle.png", supportIdle);
		assetsByName.put("ic_support_pressed.png", supportPressed);
		assetsByName.put("ic_offers_idle.png", offersIdle);
		assetsByName.put("ic_offers_pressed.png", offersPressed);
		assetsByName.put("ic_filter_pressed.png", filterPressed); 
		assetsByName.put("ic_action_filter_idle.png", filterIdle); 
		assetsByName.put("ic_filter_all.png", filterAll); 
		assetsByName.put("ic_filter_apps.png", filterApps); 
		assetsByName.put("ic_filter_video.png", filterVideo); 
		assetsByName.put("ic_menu.png", menuIcon);
		assetsByName.put("ic_terms_idle.png", termsIdle);
		assetsByName.put("ic_terms_pressed.png", termsPressed);
		assetsByName.put("ic_menu_logo.png", menuLogo);
		assetsByName.put("ic_privacy_idle.png", privacyIdle);
		assetsByName.put("ic_privacy_pressed.png", privacyPressed);
		assetsByName.put("ic_gift.png", giftIcon);
		assetsByName.put("ic_weltaren_icon.png", weltarenIcon);
		assetsByName.put("ic_SMS.png", smsIcon);
		assetsByName.put("ic_video.png", videoIcon);
		assetsByName.put("ic_dollar.png", dollarIcon);
		assetsByName.put("ic_google_play.png", googlePlayIcon);
		assetsByName.put("ic_star_full.png", starFull);
		assetsByName.put("ic_star_empty.png", starEmpty);
		assetsByName.put("ic_accumulation.png", accumulationIcon);
		
    	// Assets are loaded directly only if every listed file already exists. Otherwise
    	// android_assets.zip is downloaded into assetsPath first.
    	if(areAssetsPresent(context))
    	{
			loadAllAssets(context, callback);
    	}
    	else
    	{
    		if(Weltaren.verbose)Log.i("WeltarenAssets", "One or more of the assets not found");
    		new AssetDownloadTask(context, assetsPath, "android_assets.zip", new AssetDownloadCallback(context, callback)).execute(new Void[0]);
    	}
	}
	
	/**
	 * Given a ttf asset file, load the TypeFace object.
	 * @param asset
	 * @param assetFile
	 * @return true if the asset file exists and is readable.
	 */
	private static boolean loadTypeface(String asset, File assetFile)
	{
		// Only alef.ttf is parsed. If parsing fails, Typeface.DEFAULT is used, and the result
		// still depends only on the file check below.
		if(asset.equals("alef.ttf"))
		{
			try
			{
				alefTypeface = Typeface.createFromFile(assetFile);
			}
			catch(Exception e)
			{
				if(Weltaren.verbose)Log.i("WeltarenAssets", new StringBuilder("Exception in TypeFace.createFromFile. Localized error message: ").append(e.getLocalizedMessage()).toString());
				// Set to some kind of default just in case.
				alefTypeface = Typeface.DEFAULT;
			}
		}

		// The result reflects only whether the file exists and is readable, not whether it parsed.
		if(assetFile != null && assetFile.exists() && assetFile.canRead())
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Decode a bitmap asset into the supplied asset object.
	 * @param asset
	 * @param assetFile
	 * @return false if the asset file was not found, otherwise true.
	 */
	private static boolean decodeBitmapAsset(String asset, File assetFile)
	{
		try
		{
			FileInputStream fis = new FileInputStream(assetFile);
			// decodeStream returns null for undecodable data. The holder then holds null, yet the
			// asset still counts as loaded.
			Bitmap b = BitmapFactory.decodeStream(fis, null, null);
			fis.close();
			
			// A .png name with no holder gives null here. The resulting NullPointerException is
			// caught and the method returns true. A null assetFile (the file is missing) also ends
			// in that catch, and fails the load like a file that cannot be opened.
			BitmapHolder holder = (BitmapHolder) assetsByName.get(asset);
			holder.setBitmap(b);
		}
		catch(FileNotFoundException e)
		{
			if(Weltaren.verbose)e.printStackTrace();
			// A file that cannot be opened fails the load.
			return false;
		}
		catch(NullPointerException e)
		{
			if(Weltaren.verbose)e.printStackTrace();
			if(assetFile == null) return false;
		}
		catch(IOException e)
		{
			if(Weltaren.verbose)e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Check to see if there were assets already extracted.
	 * @param context
	 * @return true if they exist, otherwise false.
	 */
	private static boolean areAssetsPresent(Context context)
	{
		// Stops at the first missing file, so a single absent asset triggers the full download.
		for(Iterator iter = assetNames.iterator(); iter.hasNext();)
		{
			String asset = (String) iter.next();
			if(Weltaren.verbose)Log.i("WeltarenAssets", new StringBuilder("Checking: ").append(asset).toString());
			
			if(WeltarenUtils.getAssetFile(context, asset) == null)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Load the assets into the {@link android.graphics.Bitmap} objects and {@link android.graphics.Typeface}.
	 * @param context
	 * @param callback may be used to notify the calling SDK that the assets have loaded successfully.
	 */
	static void loadAllAssets(Context context, AssetsLoadCallback callback)
	{
		// The result is reassigned for each asset. Names ending in neither .png nor .ttf keep the
		// previous value and still count toward totalCount.
		boolean result = true;

		for(Iterator iter = assetNames.iterator(); iter.hasNext();)
		{
			String asset = (String)iter.next();
			if(Weltaren.verbose) Log.i("WeltarenAssets", new StringBuilder("Loading: ").append(asset).toString());
			
			File assetFile = WeltarenUtils.getAssetFile(context, asset);
					
			if(asset.endsWith(".png"))
			{
				result = decodeBitmapAsset(asset, assetFile);
			}

			if(asset.endsWith(".ttf"))
			{
				result = loadTypeface(asset, assetFile);
			}

			// The first failure reports false once and stops. Later assets stay unloaded.
			if(result == false)
			{
				callback.onResult(false);
				break;
			}
			else if(++loadedCount == totalCount)
			{
				callback.onResult(true);
			}
		}
	}
	
	/**
	 * Returns a bitmap resource supplied by the SDK for each weltaren ad type.
	 * @param type
	 * @return the bitmap, or null for ad types without one.
	 */
	public static Bitmap getAdTypeBitmap(WeltarenAdType type)
	{
		Bitmap bitmap = null;
		// A null type throws NullPointerException, and unlisted types return null. Before the
		// first loadAssets call the holders are null and this throws.
		switch(type)
		{
			case APP_INSTALL:
			{ 
				bitmap = googlePlayIcon.getBitmap();
				break;
			}
			case VIDEO:
			{
				bitmap = videoIcon.getBitmap();
				break;
			}
			case MOBILE_CONTENT:
			{
				bitmap = smsIcon.getBitmap();
				break;		
			}
			case PURCHASE:
			{ 	
				bitmap = dollarIcon.getBitmap();
				break;
			}			
			case REGISTRATION:
			{
				bitmap = giftIcon.getBitmap();
				break;
			}
			case FREE_TRIAL:
			{	
				bitmap = giftIcon.getBitmap();
				break;
			}
		}

		return bitmap;
	}
}
