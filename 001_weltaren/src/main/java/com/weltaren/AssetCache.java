/*
 * Keeps one process-wide map from asset file name to a BitmapHolder and fills those holders with
 * bitmaps. loadAssets reads the base URL and file list that WeltarenConfig received from the
 * server, registers a fresh empty holder for every known icon name, then asks loadImage for each
 * listed file and reports overall success or the first failure to its listener. loadImage looks in
 * memory first, then in the app's private files, and otherwise hands the holder to BitmapLoader to
 * download. All state is static, so loadAssets must run after the config has loaded and before
 * getIcon or loadImage are used.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.BitmapHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public final class AssetCache {

	public interface AssetsLoadListener {
		void onComplete(boolean success);
	}

	/**
	 * Looks up the holder by the exact, case-sensitive file name, such as "ic_gift.png"; the
	 * holder exists as soon as loadAssets has run, before its bitmap is set, and names never
	 * registered give null.
	 */
	public static BitmapHolder getIcon(String iconName) {
		return imageCache.get(iconName);
	}

	private static BitmapHolder loadingIcon;
	private static BitmapHolder defaultIcon;
	private static BitmapHolder closeButtonIcon;
	private static BitmapHolder supportIdleIcon;
	private static BitmapHolder supportPressedIcon;
	private static BitmapHolder offersIdleIcon;
	private static BitmapHolder offersPressedIcon;
	private static BitmapHolder termsIdleIcon;
	private static BitmapHolder termsPressedIcon;
	private static BitmapHolder filterPressedIcon;
	private static BitmapHolder actionFilterIdleIcon;
	private static BitmapHolder filterAllIcon;
	private static BitmapHolder filterAppsIcon;
	private static BitmapHolder filterVideoIcon;
	private static BitmapHolder menuIcon;
	private static BitmapHolder menuLogoIcon;
	private static BitmapHolder privacyIdleIcon;
	private static BitmapHolder privacyPressedIcon;
	
	private static BitmapHolder giftIcon;
	private static BitmapHolder smsIcon;
	private static BitmapHolder videoIcon;
	private static BitmapHolder dollarIcon;
	private static BitmapHolder googlePlayIcon;

	private static BitmapHolder starFullIcon;
	private static BitmapHolder starEmptyIcon;
	private static BitmapHolder accumulationIcon;
	private static BitmapHolder playIcon;
	private static BitmapHolder downloadIcon;

	// ===========================================================
	// == Asset Loader
	// ===========================================================

	private static int loadedCount = 0;
	/**
	 * Together with loadedCount, holds the progress of the current loadAssets run; success is
	 * reported when the two are equal.
	 */
	private static int totalCount = 0;
	private static String assetBaseUrl = null;
	private static List<String> assetFileNames = null;
	/**
	 * Cleared by the first failure, so the request loop stops issuing further loads once it next
	 * checks the flag.
	 */
	private static boolean loadingInProgress;

	/**
	 * Replaced by each loadAssets call, so holders and bitmaps from an earlier run are dropped.
	 */
	private static HashMap<String, BitmapHolder> imageCache;

	public static void loadAssets(final Context context, final AssetsLoadListener assetsLoaderListener) {
		assetBaseUrl = WeltarenConfig.getAssetsUrl();
		assetFileNames = WeltarenConfig.getAssetList();
		// Fixed here for the run: a list of 3 names means onComplete(true) fires when the third
		// load succeeds.
		totalCount = assetFileNames.size();
		loadedCount = 0;

		imageCache = new HashMap<String, BitmapHolder>();



		loadingIcon = new BitmapHolder();
		defaultIcon = new BitmapHolder();
		closeButtonIcon = new BitmapHolder();
		supportIdleIcon = new BitmapHolder();
		supportPressedIcon = new BitmapHolder();
		offersIdleIcon = new BitmapHolder();
		offersPressedIcon= new BitmapHolder();
		termsIdleIcon= new BitmapHolder();
		termsPressedIcon = new BitmapHolder();
		filterPressedIcon = new BitmapHolder();
		actionFilterIdleIcon = new BitmapHolder();
		filterAllIcon = new BitmapHolder();
		filterAppsIcon = new BitmapHolder();
		filterVideoIcon = new BitmapHolder();
		menuIcon = new BitmapHolder();
		menuLogoIcon = new BitmapHolder();
		privacyIdleIcon = new BitmapHolder();
		privacyPressedIcon = new BitmapHolder();
	

		
		giftIcon = new BitmapHolder();
		smsIcon = new BitmapHolder();
		videoIcon = new BitmapHolder();
		dollarIcon = new BitmapHolder();
		googlePlayIcon = new BitmapHolder();
		
		starFullIcon = new BitmapHolder();
		starEmptyIcon = new BitmapHolder();
		accumulationIcon = new BitmapHolder();
		playIcon = new BitmapHolder();
		downloadIcon = new BitmapHolder();
		

		// Every name in the config asset list must be one of these keys, because the success
		// callback and loadImage fetch the holder by file name and set its bitmap directly.
		imageCache.put("ic_loading.png", loadingIcon);
		imageCache.put("ic_close_button.png", closeButtonIcon);
		imageCache.put("ic_support_idle.png", supportIdleIcon);
		imageCache.put("ic_support_pressed.png", supportPressedIcon);
		imageCache.put("ic_offers_idle.png", offersIdleIcon);
		imageCache.put("ic_offers_pressed.png", offersPressedIcon);
		imageCache.put("ic_filter_pressed.png", filterPressedIcon);
		imageCache.put("ic_action_filter_idle.png", actionFilterIdleIcon);
		imageCache.put("ic_filter_all.png", filterAllIcon);
		imageCache.put("ic_filter_apps.png", filterAppsIcon);
		imageCache.put("ic_filter_video.png", filterVideoIcon);
		imageCache.put("ic_menu.png", menuIcon);
		imageCache.put("ic_terms_idle.png", termsIdleIcon);
		imageCache.put("ic_terms_pressed.png", termsPressedIcon);
		imageCache.put("ic_menu_logo.png", menuLogoIcon);
		imageCache.put("ic_privacy_idle.png", privacyIdleIcon);
		imageCache.put("ic_privacy_pressed.png", privacyPressedIcon);
		
		imageCache.put("ic_gift.png", giftIcon);
		imageCache.put("ic_SMS.png", smsIcon);
		imageCache.put("ic_video.png", videoIcon);
		imageCache.put("ic_dollar.png", dollarIcon);
		imageCache.put("ic_google_play.png", googlePlayIcon);
		
		imageCache.put("ic_star_full.png", starFullIcon);
		imageCache.put("ic_star_empty.png", starEmptyIcon);
		imageCache.put("ic_accumulation.png", accumulationIcon);
		imageCache.put("play_icon.png", playIcon);
		imageCache.put("download_icon.png", downloadIcon);

			loadingInProgress = true;
			// The flag is re-read on every pass, so once onBitmapFailed has run the remaining
			// files are not requested; loadImage can call back before returning when the bitmap is
			// in memory or in local files.
			for(int i=0;i<assetFileNames.size() && loadingInProgress;i++) {
				final String assetFileName = assetFileNames.get(i);
			// if any asset failed for some reason, stop and return failure
			loadImage(context, assetFileName, new BitmapLoadListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					// The bitmap is stored before the count rises, so by the time onComplete(true)
					// runs every listed holder has its bitmap.
					imageCache.get(assetFileName).setBitmap(bitmap);
					loadedCount++;
					if (loadedCount == totalCount) {
						assetsLoaderListener.onComplete(true);
					}
				}

				@Override
				public void onBitmapFailed() {
					// Failure is reported at once, without waiting for loads already in flight.
					assetsLoaderListener.onComplete(false);
					loadingInProgress = false;
				}
			});
		}
	}

	/**
	 * FREE_TRIAL and REGISTRATION share the gift icon; for any other type nothing is requested and
	 * the listener is never called.
	 */
	public static void loadAdTypeImage(Context context, WeltarenAdType adType, BitmapLoadListener imageListener) {
		switch (adType) {
		case PURCHASE:
			loadImage(context, "ic_dollar.png", imageListener);
			break;
		case FREE_TRIAL:
			loadImage(context, "ic_gift.png", imageListener);
			break;
		case REGISTRATION:
			loadImage(context, "ic_gift.png", imageListener);
			break;
		case MOBILE_CONTENT:
			loadImage(context, "ic_SMS.png", imageListener);
			break;
		case VIDEO:
			loadImage(context, "ic_video.png", imageListener);
			break;
		case APP_INSTALL:
			loadImage(context, "ic_google_play.png", imageListener);
			break;
		default:
			break;
		}
	}

	public static void loadImage(Context context, String assetFileName, BitmapLoadListener imageListener) {
		// With a base ending in "/assets/", "ic_gift.png" is fetched from
		// ".../assets/ic_gift.png".
		String assetUrl = assetBaseUrl + assetFileName;

		if (imageCache != null && imageCache.get(assetFileName) != null
				&& imageCache.get(assetFileName).getBitmap() != null) { // icon already loaded
			imageListener.onBitmapLoaded(imageCache.get(assetFileName).getBitmap());
		} else { // icon not loaded
			try { // load from the app's files if the icon is cached locally
				// A missing local file throws FileNotFoundException, an IOException, which is
				// swallowed so control falls through to the download.
				InputStream inputStream = context.openFileInput(assetFileName);
				Bitmap cachedIcon = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				// decodeStream gives null for unreadable data; the local copy is then ignored and
				// the asset is downloaded instead.
				if (cachedIcon != null) {
					imageCache.get(assetFileName).setBitmap(cachedIcon);
					imageListener.onBitmapLoaded(cachedIcon);
					return; // return if loaded, otherwise download
				}
			} catch (IOException e) {}

			// icon not cached and not loaded, download
			BitmapLoader.getInstance().loadImage(context, imageListener, assetUrl, assetFileName, imageCache.get(assetFileName), null);
		}
	}

}
