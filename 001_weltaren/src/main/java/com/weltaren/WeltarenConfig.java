/*
 * Holds the SDK's endpoints in static fields and fetches the server config that fills them.
 * loadConfig requests a config URL built from the CDN base, the SDK version and the staging flag,
 * and ConfigResponseHandler writes the returned values into the package-private fields read by the
 * getters. Until that succeeds the fields are empty strings and the asset list is null.
 */
package com.weltaren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class WeltarenConfig {

  private static String cdnBaseUrl = "https://static.adsdk.example/SDK/Android/";
  private static String fallbackCdnBaseUrl = "https://cdn.adsdk.example/static/SDK/Android/";
  public static final AtomicReference<String> configFileName = new AtomicReference<String>("weltaren.xml");

  /**
   * Filled by ConfigResponseHandler from the config response; empty until then.
   */
  static String weltarenBaseUrl = "";
  static String assetsUrl = "";
  static String supportUrl = "";
  private static String tokenSingular = "Token";
  private static String tokenPlural = "Tokens";
  static String localisationUrlKey = "";
  static String termsUrlKey = "";
  static String privacyUrlKey = "";
  static List<String> assetList = null;
  static String errorReportBaseUrl = "";
  static String errorReportServerResponse = "";

  /** Call before Weltaren.init: the config, and through it every other host, comes from here. */
  public static void setCdnBaseUrl(String url) { cdnBaseUrl = url; }

  public static String getLocalisationUrlKey() { return localisationUrlKey; }
  public static String getAssetsUrl() { return assetsUrl; }
  public static String getOffersApiUrl() {
    // Before a config has supplied a base URL, a built-in offers endpoint is used, chosen by
    // Weltaren.staging.
    if (TextUtils.isEmpty(weltarenBaseUrl)) {
      return Weltaren.staging ? "http://dev-api.adsdk.example/TAS/v1/offers/" : "http://api.adsdk.example/TAS/v1/offers/";
    }
    return weltarenBaseUrl;
  }
  public static String getSupportUrl() { return supportUrl; }
  /**
   * Returns the value of weltaren_terms_url_key as received; the privacy getter does the same for
   * its key.
   */
  public static String getTermsUrl() { return termsUrlKey; }
  public static String getPrivacyUrl() { return privacyUrlKey; }
  public static List<String> getAssetList() { return assetList; }
  public static String getErrorReportBaseUrl() { return errorReportBaseUrl; }
  public static String getErrorReportServerResponse() { return errorReportServerResponse; }

  public interface ConfigLoadListener {
    void onLoaded();
    void onFailed(Exception e);
  }

  public static void loadConfig(Context context, String appId, ConfigLoadListener listener) {
    String configUrl = buildConfigUrl(new Pair<String, String>("appId", appId));
    if (Weltaren.verbose) { Log.i("WeltarenConfig", "config_url: " + configUrl); }
    ServerClient.requestJson(configUrl, new ConfigResponseHandler(listener, context));
  }

  @SuppressWarnings("unchecked")
  private static String buildConfigUrl(Pair<String, String>... args) {
    // With version V and staging off, the URL is cdnBaseUrl + V + "/android_config_live.php".
    String url = cdnBaseUrl + Weltaren.getVersionNumber() + (Weltaren.staging ? "/android_config_staging.php" : "/android_config_live.php");
    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(url);
    if (args.length != 0)
      urlBuilder.append('?');
    for (int i = 0; i < args.length; i++) {
      // Pairs with an empty value are left out, so appId "abc" adds "?appId=abc".
      if (TextUtils.isEmpty(args[i].second)) { continue; }
      urlBuilder.append(args[i].first + '=' + args[i].second);
      if (i < args.length - 1)
        urlBuilder.append('&');
    }
    return urlBuilder.toString();
  }

}
