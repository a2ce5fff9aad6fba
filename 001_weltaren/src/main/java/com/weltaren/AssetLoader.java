/*
 * Downloads a fixed set of PNG icons and keeps each decoded bitmap in a static holder keyed by
 * file name, so an icon can later be fetched by name or by ad type. loadAssets reads the base URL
 * and file list from WeltarenConfig, builds fresh holders and the name-to-holder map, then
 * requests each listed file and reports to an AssetsLoaderListener. loadAsset tries three sources
 * in turn: the holder in memory, the copy saved in the bitmapAssets folder of the app's files
 * directory, and a download through BitmapLoader, which saves the file and fills the holder. All
 * state is static, so loadAssets must run before any other call.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.BitmapHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public final class AssetLoader {
	
	/**
	 * Asset file names. Each one is appended to the configured base URL for download, used as the
	 * file name inside bitmapAssets on disk, and used as the key into holdersByFileName.
	 */
	private final static String ASSETS_WELTAREN_LOADING_ICON = "ic_loading.png";
	private final static String ASSETS_WELTAREN_CLOSE_ICON = "ic_close_button.png";
	private final static String ASSETS_WELTAREN_SUPPORT_IDLE_ICON = "ic_support_idle.png";
	private final static String ASSETS_WELTAREN_SUPPORT_PRESSED_ICON = "ic_support_pressed.png";
	private final static String ASSETS_WELTAREN_OFFERS_IDLE_ICON = "ic_offers_idle.png";
	private final static String ASSETS_WELTAREN_OFFERS_PRESSED_ICON = "ic_offers_pressed.png";
	private final static String ASSETS_WELTAREN_TERMS_IDLE_ICON = "ic_terms_idle.png";
	private final static String ASSETS_WELTAREN_TERMS_PRESSED_ICON = "ic_terms_pressed.png";
	private final static String ASSETS_WELTAREN_FILTER_IDLE_ICON = "ic_action_filter_idle.png";
	private final static String ASSETS_WELTAREN_FILTER_ALL_ICON = "ic_filter_all.png";
	private final static String ASSETS_WELTAREN_FILTER_APPS_ICON = "ic_filter_apps.png";
	private final static String ASSETS_WELTAREN_FILTER_VIDEO_ICON = "ic_filter_video.png";
	private final static String ASSETS_WELTAREN_FILTER_PRESSED_ICON = "ic_filter_pressed.png";
	private final static String ASSETS_WELTAREN_MENU_ICON = "ic_menu.png";
	private final static String ASSETS_WELTAREN_MENU_LOGO = "ic_menu_logo.png";
	private final static String ASSETS_WELTAREN_PRIVACY_IDLE_ICON = "ic_privacy_idle.png";
	private final static String ASSETS_WELTAREN_PRIVACY_PRESSED_ICON = "ic_privacy_pressed.png";
	private final static String ASSETS_WELTAREN_GIFT_ICON = "ic_gift.png";
	private final static String ASSETS_WELTAREN_SMS_ICON = "ic_SMS.png";
	private final static String ASSETS_WELTAREN_VIDEO_ICON = "ic_video.png";
	private final static String ASSETS_WELTAREN_DOLLAR_ICON = "ic_dollar.png";
	private final static String ASSETS_WELTAREN_GOOGLE_PLAY_ICON = "ic_google_play.png";
	private final static String ASSETS_WELTAREN_STAR_FULL_ICON = "ic_star_full.png";
	private final static String ASSETS_WELTAREN_STAR_EMPTY_ICON = "ic_star_empty.png";
	private final static String ASSETS_WELTAREN_ACCUMULATION_ICON = "ic_accumulation.png";
	private final static String ASSETS_WELTAREN_PLAY_VIDEO_ICON = "play_icon.png";
	private final static String ASSETS_WELTAREN_DOWNLOAD_ICON = "download_icon.png";
	private final static String ASSETS_WELTAREN_GOOGLE_PLAY_WHITE_ICON = "ic_google_play_white.png";
	private final static String ASSETS_WELTAREN_PACKAGE_ICON = "ic_package.png";
	private final static String ASSETS_WELTAREN_CIRCLE_FREE_SMALL_ICON = "circle_icon_free_small.png";
	private final static String ASSETS_WELTAREN_CIRCLE_INSTALL_SMALL_ICON = "circle_icon_install_small.png";
	private final static String ASSETS_WELTAREN_CIRCLE_PAID_SMALL_ICON = "circle_icon_paid_small.png";
	private final static String ASSETS_WELTAREN_CIRCLE_TIME_SMALL_ICON = "circle_icon_time_small.png";
	private final static String ASSETS_WELTAREN_CIRCLE_CPE_SMALL_ICON = "circle_icons_CPE_small.png";
	private final static String ASSETS_WELTAREN_CIRCLES_RATING_ICON = "circle_icons_rating.png";
	private final static String ASSETS_WELTAREN_APK_ICON = "apk_offer_icon.png";

	/**
	 * One holder per icon. loadAssets replaces every one of them on each call, so a reference
	 * taken before a reload keeps the old holder and never sees bitmaps loaded afterwards.
	 */
	private static BitmapHolder loadingIconHolder;
	private static BitmapHolder defaultIconHolder;
	private static BitmapHolder closeIconHolder;
	private static BitmapHolder supportIdleIconHolder;
	private static BitmapHolder supportPressedIconHolder;
	private static BitmapHolder offersIdleIconHolder; 
	private static BitmapHolder offersPressedIconHolder;
	private static BitmapHolder termsIdleIconHolder;
	private static BitmapHolder termsPressedIconHolder;
	private static BitmapHolder filterPressedIconHolder;
	private static BitmapHolder filterIdleIconHolder;
	private static BitmapHolder filterAllIconHolder;
	private static BitmapHolder filterAppsIconHolder;
	private static BitmapHolder filterVideoIconHolder;
	private static BitmapHolder menuIconHolder;
	private static BitmapHolder menuLogoHolder;
	private static BitmapHolder privacyIdleIconHolder;
	private static BitmapHolder privacyPressedIconHolder;
	private static BitmapHolder giftIconHolder;
	private static BitmapHolder smsIconHolder;
	private static BitmapHolder videoIconHolder;
	private static BitmapHolder dollarIconHolder;
	private static BitmapHolder googlePlayIconHolder;
	private static BitmapHolder starFullIconHolder;
	private static BitmapHolder starEmptyIconHolder;
	private static BitmapHolder accumulationIconHolder;
	private static BitmapHolder playIconHolder;
	private static BitmapHolder downloadIconHolder;
	private static BitmapHolder googlePlayWhiteIconHolder;
	private static BitmapHolder packageIconHolder;
	private static BitmapHolder circleFreeSmallHolder;
	private static BitmapHolder circleInstallSmallHolder;
	private static BitmapHolder circlePaidSmallHolder;
	private static BitmapHolder circleTimeSmallHolder;
	private static BitmapHolder circleCpeSmallHolder;
	private static BitmapHolder circleRatingHolder;
	private static BitmapHolder apkOfferIconHolder;

	/**
	 * loadedCount counts successful loads in the current round, and totalCount is the size of the
	 * configured list; onLoaded(true) fires when the two become equal.
	 */
	private static int loadedCount = 0;
	private static int totalCount = 0;

	/**
	 * Prefix for every download URL. The file name is appended with no separator, so the base must
	 * already end with one.
	 */
	private static String assetBaseUrl = null;

	private static List<String> assetFileNames = null;

	/**
	 * Stays null until the first loadAssets, which is why only the memory check in loadAsset tests
	 * it for null.
	 */
	private static HashMap<String, BitmapHolder> holdersByFileName;

	/**
	 * Cleared by a failure; the loop in loadAssets reads it before starting each further load.
	 */
	private static boolean loadingAssets;

	/**
	 * Starts one load per configured name and reports through assetsLoaderListener: onLoaded(true)
	 * once all of them have succeeded, and onLoaded(false) on each failure. With an empty list the
	 * loop never runs and the listener is never called. Because every holder is new here, the
	 * memory branch of loadAsset cannot hit during this loop, so each name is read from disk or
	 * downloaded.
	 */
	public static void loadAssets(Context context, final AssetsLoaderListener assetsLoaderListener) {
			
		assetBaseUrl = WeltarenConfig.getAssetsUrl();

		assetFileNames = WeltarenConfig.getAssetList();
		totalCount = assetFileNames.size();
		loadedCount = 0;
		
		// A new map on every call, so holders from an earlier round are dropped along with any
		// bitmaps they held.
		holdersByFileName = new HashMap<String, BitmapHolder>();
		
		loadingIconHolder = new BitmapHolder();
		defaultIconHolder = new BitmapHolder();
		closeIconHolder = new BitmapHolder();
		supportIdleIconHolder = new BitmapHolder();
		supportPressedIconHolder = new BitmapHolder();
		offersIdleIconHolder = new BitmapHolder();
		offersPressedIconHolder = new BitmapHolder();
		termsIdleIconHolder = new BitmapHolder();
		termsPressedIconHolder = new BitmapHolder();
		filterPressedIconHolder = new BitmapHolder();
		filterIdleIconHolder = new BitmapHolder();
		filterAllIconHolder = new BitmapHolder();
		filterAppsIconHolder = new BitmapHolder();
		filterVideoIconHolder = new BitmapHolder();
		menuIconHolder = new BitmapHolder();
		menuLogoHolder = new BitmapHolder();
		privacyIdleIconHolder = new BitmapHolder();
		privacyPressedIconHolder = new BitmapHolder();
		giftIconHolder = new BitmapHolder();
		smsIconHolder = new BitmapHolder();
		videoIconHolder = new BitmapHolder();
		dollarIconHolder = new BitmapHolder();
		googlePlayIconHolder = new BitmapHolder();
		starFullIconHolder = new BitmapHolder();
		starEmptyIconHolder = new BitmapHolder();
		accumulationIconHolder = new BitmapHolder();
		playIconHolder = new BitmapHolder();
		downloadIconHolder = new BitmapHolder();
		googlePlayWhiteIconHolder = new BitmapHolder();
		packageIconHolder = new BitmapHolder();
		circleFreeSmallHolder = new BitmapHolder();
		circleInstallSmallHolder = new BitmapHolder();
		circlePaidSmallHolder = new BitmapHolder();
		circleTimeSmallHolder = new BitmapHolder();
		circleCpeSmallHolder = new BitmapHolder();
		circleRatingHolder = new BitmapHolder();
		apkOfferIconHolder = new BitmapHolder();
		
		//map each asset file name to the holder that caches its bitmap
		holdersByFileName.put(ASSETS_WELTAREN_LOADING_ICON, loadingIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_CLOSE_ICON, closeIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_SUPPORT_IDLE_ICON, supportIdleIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_SUPPORT_PRESSED_ICON, supportPressedIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_OFFERS_IDLE_ICON, offersIdleIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_OFFERS_PRESSED_ICON, offersPressedIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_FILTER_PRESSED_ICON, filterPressedIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_FILTER_IDLE_ICON, filterIdleIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_FILTER_ALL_ICON, filterAllIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_FILTER_APPS_ICON, filterAppsIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_FILTER_VIDEO_ICON, filterVideoIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_MENU_ICON, menuIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_TERMS_IDLE_ICON, termsIdleIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_TERMS_PRESSED_ICON, termsPressedIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_MENU_LOGO, menuLogoHolder);
		holdersByFileName.put(ASSETS_WELTAREN_PRIVACY_IDLE_ICON, privacyIdleIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_PRIVACY_PRESSED_ICON, privacyPressedIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_GIFT_ICON, giftIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_SMS_ICON, smsIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_VIDEO_ICON, videoIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_DOLLAR_ICON, dollarIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_GOOGLE_PLAY_ICON, googlePlayIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_STAR_FULL_ICON, starFullIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_STAR_EMPTY_ICON, starEmptyIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_ACCUMULATION_ICON, accumulationIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_PLAY_VIDEO_ICON, playIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_DOWNLOAD_ICON, downloadIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_GOOGLE_PLAY_WHITE_ICON, googlePlayWhiteIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_PACKAGE_ICON, packageIconHolder);
		holdersByFileName.put(ASSETS_WELTAREN_CIRCLE_FREE_SMALL_ICON, circleFreeSmallHolder);
		holdersByFileName.put(ASSETS_WELTAREN_CIRCLE_INSTALL_SMALL_ICON, circleInstallSmallHolder);
		holdersByFileName.put(ASSETS_WELTAREN_CIRCLE_PAID_SMALL_ICON, circlePaidSmallHolder);
		holdersByFileName.put(ASSETS_WELTAREN_CIRCLE_TIME_SMALL_ICON, circleTimeSmallHolder);
		holdersByFileName.put(ASSETS_WELTAREN_CIRCLE_CPE_SMALL_ICON, circleCpeSmallHolder);
		holdersByFileName.put(ASSETS_WELTAREN_CIRCLES_RATING_ICON, circleRatingHolder);
		holdersByFileName.put(ASSETS_WELTAREN_APK_ICON, apkOfferIconHolder);

		// Set before the loop so that a failure reported while the loop is still running stops the
		// remaining names.
		loadingAssets = true;

		// The flag is only read here. It stops the loop only if a failure callback runs before the
		// loop ends, and a later failure leaves requests already made in flight.
		for (int i=0; i<assetFileNames.size() && loadingAssets; i++) {
			
			final String assetFileName = assetFileNames.get(i);

			loadAsset(context, assetFileName, new BitmapLoadListener() {

				@Override
				public void onBitmapLoaded(Bitmap responseBitmap) {
					//All holders are supposed to be initialised when we call loadAssets
					holdersByFileName.get(assetFileName).setBitmap(responseBitmap);
					// A download whose save to disk fails reports success first and then failure.
					// The counter still rises in that case, so the listener can get both
					// onLoaded(true) and onLoaded(false) in one round.
					loadedCount++;

					// Example: with totalCount 3, the third success makes loadedCount 3 and fires
					// onLoaded(true); a disk hit counts the same as a download.
					if(loadedCount == totalCount){
						assetsLoaderListener.onLoaded(true);
					}
				}

				@Override
				public void onBitmapFailed() {
					
					// Runs on every failure, so the listener may hear false more than once in a
					// round; loadedCount is left as it is.
					assetsLoaderListener.onLoaded(false);
					loadingAssets = false;
				}
			});
		}
	}
	
	/**
	 * Delivers one asset's bitmap to imageListener from memory, then disk, then the network.
	 * Memory and disk hits call the listener before returning, while a download calls it later
	 * from BitmapLoader. loadAssets must have run first, because the disk hit and the download use
	 * the map's holder directly and the URL needs assetBaseUrl.
	 */
	public static void loadAsset (Context context, String assetFileName, BitmapLoadListener imageListener){

		String assetUrl = assetBaseUrl + assetFileName;
		
		//If the bitmap is already loaded in the current holder, bring it from there
		if (holdersByFileName != null && holdersByFileName.get(assetFileName) != null && holdersByFileName.get(assetFileName).getBitmap() != null) {
			
			imageListener.onBitmapLoaded(holdersByFileName.get(assetFileName).getBitmap());
			return;
		}
		
		// Only I/O errors are caught, and a missing file falls through to the download.
		// The download saves into "bitmapAssets", so later calls find the file on disk.
		try {
			//if the bitmap is saved on the disk, try loading from there
			String filesDirPath = context.getFilesDir().getAbsolutePath();
			// Example: for "ic_gift.png" this reads <files dir>/bitmapAssets/ic_gift.png.
			String dirPath = filesDirPath + File.separator + "bitmapAssets";
			File file = new File(dirPath, assetFileName);
			
			FileInputStream inputStream = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			// decodeStream gives null for a file it cannot decode. That case skips the return and
			// downloads the image again, and the download's save overwrites the file.
			if (bitmap != null) {
				//store bitmap in the holder
				holdersByFileName.get(assetFileName).setBitmap(bitmap);
				imageListener.onBitmapLoaded(bitmap);
				return;
			}
		} catch (IOException e) { }
		
		//If we haven't loaded successfully from disk or memory, then download directly from the server
		BitmapLoader.getInstance().loadImage(context, imageListener, assetUrl, assetFileName, holdersByFileName.get(assetFileName), "bitmapAssets");
	}
	
	/**
	 * Maps an ad type to its icon and loads it through loadAsset, so it shares the three-source
	 * lookup; FREE_TRIAL and REGISTRATION both get the gift icon. Any other type falls to default
	 * and the listener is never called, so callers must not wait on it for those types.
	 */
	public static void loadIconForAdType(Context context, WeltarenAdType adType, BitmapLoadListener listener) {
		switch (adType) {
		
		case APP_INSTALL:
			loadAsset(context, ASSETS_WELTAREN_GOOGLE_PLAY_ICON, listener);
			break;

		case MOBILE_CONTENT:
			loadAsset(context, ASSETS_WELTAREN_SMS_ICON, listener);
			break;
			
		case VIDEO:
			loadAsset(context, ASSETS_WELTAREN_VIDEO_ICON, listener);
			break;

		case FREE_TRIAL:
			loadAsset(context, ASSETS_WELTAREN_GIFT_ICON, listener);
			break;

		case PURCHASE:
			loadAsset(context, ASSETS_WELTAREN_DOLLAR_ICON, listener);
			break;

		case REGISTRATION:
			loadAsset(context, ASSETS_WELTAREN_GIFT_ICON, listener);
			break;
		default:
			//do nothing
		}
	}
	
	/**
	 * Receives the outcome of loadAssets: true once every listed asset has loaded, false on each
	 * failure.
	 */
	public interface AssetsLoaderListener {
		public void onLoaded(boolean loaded);
	}
}
