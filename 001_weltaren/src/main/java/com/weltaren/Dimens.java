/*
 * Static helpers and the process-wide values they share: endpoint strings built from
 * WeltarenConfig, screen metrics that initScreenSize writes for the layout helpers to read, one
 * progress dialog and the per-install client id kept in preferences. The endpoint strings are
 * plain copies, so onConfigLoaded must run again whenever the API base changes. Request URLs come
 * from buildAdUrl or sendEvent, and both go through appendParam, which drops null values and
 * URL-encodes every value. The screen fields stay zero until an activity calls initScreenSize,
 * while dpToPx reads the context instead.
 */
package com.weltaren;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.weltaren.model.AdType;
import com.weltaren.model.SponsoredByViewProperties;
import com.weltaren.view.BitmapHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's one static helper. Its state is single: one loading indicator, one preferences file
 * and one store of screen metrics, shared by every screen and handler.
 */
public final class Dimens {

    /**
     * Name of the file getPreferences opens; changing it loses the stored client id.
     */
    private static final String PREFERENCES_FILE = "com.weltaren.preferences";
    /**
     * Key of the stored client id; renaming it makes every install create a new id.
     */
    private static final String CLIENT_ID_KEY = "WeltarenClientId";

    /** Endpoint keys; rebuilt from the config's API base by onConfigLoaded. */
    public static String URL_TYPE_INCENTIVISED;
    public static String URL_TYPE_NON_INCENTIVISED;
    public static String URL_TYPE_SPONSORED_BY;
    public static String URL_TYPE_COUNT;
    public static String POINTS_REQUEST;
    /** Offer wall pattern: the first %s takes the app id, the second the rest of the query. */
    public static String offersUrlFormat;

    /** Screen metrics, filled by initScreenSize. */
    public static float scale;
    public static int screenWidth;
    /** The smaller screen side in px. */
    public static int referenceSize;
    /**
     * 13% of the screen width, rounded: a width of 1080 px gives round(140.4) = 140.
     */
    public static int cellSize;
    public static float actionBarHeight;
    public static float textScale;

    public static boolean hasLocationPermission;
    /** Last known location, kept by initLocation. */
    private static Location lastLocation;

    /**
     * Created by showLoading and cleared by dismissLoading, and touched only from runnables on the
     * UI thread.
     */
    private static ProgressDialog loadingDialog;

    static {
        // Until the config arrives the keys point at the base WeltarenConfig gives now.
        onConfigLoaded();
    }

    private Dimens() {
    }

    /** Rebuilds the endpoint keys from the API base the config has just set. */
    public static void onConfigLoaded() {
        // The base is read once, so all six strings are built from the same value.
        String base = WeltarenConfig.getOffersApiUrl();
        URL_TYPE_INCENTIVISED = base + "popup";
        URL_TYPE_NON_INCENTIVISED = base + "popup_nonincent";
        URL_TYPE_SPONSORED_BY = base + "sponsoredby";
        URL_TYPE_COUNT = base + "count";
        POINTS_REQUEST = base + "points";
        // This is the only key that contains %s, so buildAdUrl treats it as a pattern.
        offersUrlFormat = base + "wall?appId=%s&%s";
    }

    // ===============================================
    // == LOADING INDICATOR
    // ===============================================

    /** Shows the shared indicator on the UI thread; does nothing while it is showing. */
    public static void showLoading(final Activity activity) {
        // runOnUiThread lets worker threads call this. The check inside runs on the UI thread, so
        // two calls cannot both find no dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is made for a finishing activity, whose window is going away.
                if ((loadingDialog != null && loadingDialog.isShowing()) || activity.isFinishing()) {
                    return;
                }
                // Indeterminate and not cancelable, so the back key does not close it;
                // dismissLoading does.
                loadingDialog = ProgressDialog.show(activity, null, null, true, false);
            }
        });
    }

    /** Dismisses the shared indicator if it is showing; safe to call when nothing was shown. */
    public static void dismissLoading() {
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                // The field is cleared before dismiss, so a later showLoading can make a new
                // dialog even if dismiss throws.
                ProgressDialog dialog = loadingDialog;
                loadingDialog = null;
                if (dialog == null) {
                    return;
                }
                try {
                    dialog.dismiss();
                } catch (RuntimeException windowGone) {
                    // its activity has already left the screen
                }
            }
        };
        // On the main thread the dismiss runs at once, so a showLoading posted afterwards sees the
        // cleared field; on other threads it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }

    // ===============================================
    // == IDS AND PREFERENCES
    // ===============================================

    /** The SDK's one private preferences file. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Trims surrounding spaces; null stays null.
     */
    public static String resolveAppId(String appId) {
        return appId == null ? null : appId.trim();
    }

    public static String resolveClientId(Context context, String clientId) {
        // An id given by the caller wins; null falls back to the stored per-install id.
        return clientId != null ? clientId : getClientId(context);
    }

    /** A per-install id, made once and kept: it is part of the points hash. */
    public static synchronized String getClientId(Context context) {
        // synchronized makes the read-then-write atomic within the process, so two threads cannot
        // create two different ids.
        SharedPreferences preferences = getPreferences(context);
        String clientId = preferences.getString(CLIENT_ID_KEY, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned and later
            // starts read the same id.
            preferences.edit().putString(CLIENT_ID_KEY, clientId).commit();
        }
        return clientId;
    }

    /** Lowercase hex SHA-256 of the UTF-8 bytes, as the server computes it. */
    public static String hash(String text) {
        try {
            // The 32 digest bytes become 64 hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two lowercase digits, high nibble first, and the mask removes
                // sign extension: byte 0xA3 (-93) gives 'a' then '3'.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both catches cover names that every Java platform must support.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the advertiser id on a worker thread; the callback runs on the UI thread. */
    public static void retrieveAdvertiserId(Activity activity, AdIdCallback callback) {
        // A new thread is started on every call.
        new Thread(new AdIdFetcher(activity, callback)).start();
    }

    // ===============================================
    // == URLS AND REPORTS
    // ===============================================

    /**
     * The endpoint {@code type} with the URL-encoded query of the non-null arguments. The offer
     * wall pattern (offersUrlFormat) takes the app id in its first %s and the rest of the query,
     * ending with the device parameters, in its second.
     */
    public static String buildAdUrl(Context context, String type, String adType, String appId, String clientId,
            String customParams, String usrStat, String level, String advertiserId, String hash, STAGE_TEXT stage) {
        // A type containing %s is the offer wall pattern; any other type is a plain endpoint that
        // gets "?" and the query appended.
        boolean isPattern = type.contains("%s");
        StringBuilder query = new StringBuilder();
        // The pattern takes the app id in its own slot, so the app id is left out of the query.
        if (!isPattern) {
            appendParam(query, "appId", appId);
        }
        appendParam(query, "clientId", clientId);
        appendParam(query, "adType", adType);
        appendParam(query, "customParams", customParams);
        appendParam(query, "usrStat", usrStat);
        appendParam(query, "level", level);
        appendParam(query, "advertiserId", advertiserId);
        appendParam(query, "hash", hash);
        // The enum constant's name is what is sent, so renaming a STAGE_TEXT constant changes the
        // value on the wire.
        appendParam(query, "stage", stage == null ? null : stage.name());
        if (!isPattern) {
            // Plain endpoints get no device parameters. For example, appId "7" and clientId "c d"
            // give ".../count?appId=7&clientId=c+d", and with every argument null the URL ends in
            // "?".
            return type + "?" + query;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        // Device parameters always come last; the '&' is added only when other parameters come
        // before them.
        query.append(getDeviceParam(context));
        // Example: appId "7", clientId "c" and device "os=.." give
        // "...wall?appId=7&clientId=c&os=..". A null appId is formatted as the text null.
        return String.format(type, appId == null ? null : encode(appId), query);
    }

    /** "os=..&model=..&lang=..", URL-encoded. */
    public static String getDeviceParam(Context context) {
        // Only the model and the language are encoded; the SDK level is a plain integer.
        return "os=" + Build.VERSION.SDK_INT + "&model=" + encode(Build.MODEL)
                + "&lang=" + encode(getLocale(context).getLanguage());
    }

    /** The value of a query parameter of {@code url}, or null. */
    public static String getUrlParameter(String name, String url) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no query, and getQueryParameter throws on them, so they
        // give null instead.
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    /** The user closed the ad (close button or back). */
    public static void reportBackPressed(Context context, String appId, String clientId) {
        // The path is resolved against the API base current at call time.
        sendEvent("event/close", "appId", appId, "clientId", clientId);
    }

    public static void reportSeenAds(String appId, String clientId, String seenAds, String unseenAds, AdType adType) {
        // adType is sent as its numeric value; a null adType throws here, before any request is
        // made.
        sendEvent("event/seen", "appId", appId, "clientId", clientId, "seen", seenAds, "unseen", unseenAds,
                "adType", String.valueOf(adType.getValue()));
    }

    public static void logEvent(String appId, String clientId, String adId, String offerId, AdType adType) {
        sendEvent("event/display", "appId", appId, "clientId", clientId, "adId", adId, "offerId", offerId,
                "adType", String.valueOf(adType.getValue()));
    }

    /** Fire and forget: the answer is not read. */
    private static void sendEvent(String path, String... namesAndValues) {
        StringBuilder query = new StringBuilder();
        // Arguments alternate name and value, and the loop reads them in pairs; a null value drops
        // its whole pair.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            appendParam(query, namesAndValues[i], namesAndValues[i + 1]);
        }
        // Uses the config's base at call time rather than the cached endpoint keys, so events need
        // no onConfigLoaded.
        ServerClient.requestString(WeltarenConfig.getOffersApiUrl() + path + "?" + query, null);
    }

    private static void appendParam(StringBuilder query, String name, String value) {
        // Null values are skipped entirely, so the server sees the parameter as absent rather than
        // empty.
        if (value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        // Form encoding turns a space into + and & into %26, so a value cannot split the query.
        query.append(name).append('=').append(encode(value));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isStoreUrl(String url) {
        // Prefix checks only: a play.google.com link without /store/ does not count.
        return url != null && (url.startsWith("market://") || url.startsWith("https://play.google.com/store/"));
    }

    /** True when a store app can open a market:// link. */
    public static boolean canOpenMarket(Context context) {
        // The app's own package fills the link; all that matters is whether some activity resolves
        // it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return context.getPackageManager().resolveActivity(market, 0) != null;
    }

    /** The last path segment of {@code url}, or null. */
    public static String getFileNameFromUrl(String url) {
        // For ".../img/logo.png?x=1" this gives "logo.png"; a URL with no path gives null.
        return Uri.parse(url).getLastPathSegment();
    }

    /** Blocking download and decode; null on failure. Call it off the UI thread. */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The stream is closed before the connection is dropped, and decodeStream returns null
            // instead of throwing when the body is not an image.
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Network and I/O errors become null, the same result as a body that cannot be
            // decoded.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ===============================================
    // == SCREEN
    // ===============================================

    /** Reads the display into the metrics fields; every screen calls it on create. */
    public static void initScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        scale = metrics.density;
        screenWidth = metrics.widthPixels;
        // Taking the smaller side keeps referenceSize the same in portrait and in landscape.
        referenceSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        cellSize = Math.round(0.13f * metrics.widthPixels);
        TypedValue actionBarSize = new TypedValue();
        // Uses the theme's action bar height when the theme defines one, otherwise 48 dp, which is
        // 144 px at density 3.
        actionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true)
                ? TypedValue.complexToDimension(actionBarSize.data, metrics)
                : 48 * scale;
        // The smaller side in dp divided by 360: 1080 px at density 3 is 360 dp and gives 1.0, and
        // larger screens give more.
        textScale = referenceSize / scale / 360f;
    }

    /** Runs after a dialog's layout is built; the metrics stay for later layouts. */
    public static void reset() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** {@code fraction} of the smaller screen side, in px. */
    public static float textSize(float fraction) {
        // Needs initScreenSize to have run, since referenceSize is 0 before that. For example,
        // 0.05 of a 1080 px side is 54 px.
        return fraction * referenceSize;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenSizeClass(Context context) {
        // The mask keeps only the size bits, so the result compares with constants such as
        // Configuration.SCREENLAYOUT_SIZE_LARGE.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static String getLocalisationPath(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getLocalisationSubPath(Context context) {
        return getLocale(context).getCountry();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Called in onStop: true when the screen is closing back to the publisher's app, not to
     * another SDK screen or to the store.
     */
    @SuppressWarnings("deprecation")
    public static boolean isGoingBackToHostApp(Activity activity) {
        if (!activity.isFinishing()) {
            // something opened on top of it
            return false;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        ComponentName top = tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
        // If there is no top activity to inspect, the screen counts as going back to the host.
        if (top == null) {
            return true;
        }
        // True only when the top activity belongs to this app and its class lies outside the
        // com.weltaren. packages; the store or an SDK screen gives false.
        return top.getPackageName().equals(activity.getPackageName())
                && !top.getClassName().startsWith("com.weltaren.");
    }

    // ===============================================
    // == VIEWS
    // ===============================================

    /** The sponsored-by style the config stored, or null when none is stored. */
    public static SponsoredByViewProperties getViewProperties(Context context) {
        SponsoredByViewProperties properties = new SponsoredByViewProperties();
        // load reports whether a style was stored; if none was found, the new object is dropped.
        return properties.load(context) ? properties : null;
    }

    /** A new call-to-action button background. */
    public static Drawable buttonBackground() {
        // Two-stop vertical gradient, with the top colour first.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xFFFFE082, 0xFFFFC107 });
        // The radius is 4 dp using scale from initScreenSize; before that call the corners are
        // square.
        background.setCornerRadius(4 * scale);
        return background;
    }

    /** Pressed state: the pressed asset; otherwise the idle asset. */
    public static StateListDrawable createMenuIcon(Activity activity, String idleAsset, String pressedAsset) {
        StateListDrawable icon = new StateListDrawable();
        // States are matched in order, so the pressed entry must come before the empty set, which
        // matches every state.
        icon.addState(new int[] { android.R.attr.state_pressed }, assetDrawable(activity, pressedAsset));
        icon.addState(new int[0], assetDrawable(activity, idleAsset));
        return icon;
    }

    private static Drawable assetDrawable(Activity activity, String assetName) {
        BitmapHolder holder = AssetCache.getIcon(assetName);
        // An asset missing from the cache gives an empty BitmapDrawable rather than null, so
        // addState always receives a drawable.
        return new BitmapDrawable(activity.getResources(), holder == null ? null : holder.getBitmap());
    }

    public static int generateViewId() {
        // View.generateViewId exists from API level 17.
        return View.generateViewId();
    }

    // ===============================================
    // == PERMISSIONS AND LOCATION
    // ===============================================

    public static boolean hasPermission(Context context, String permission) {
        // The check also passes when the permission is held by this process itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Keeps the newest last known location of the enabled providers. */
    public static void initLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // getProviders(true) lists only the enabled providers.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix by time wins across providers and across calls, since
                // lastLocation keeps its value between calls.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            } catch (SecurityException e) {
                // this provider needs the location permission that was not granted
            }
        }
    }
}
