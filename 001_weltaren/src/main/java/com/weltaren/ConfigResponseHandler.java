/*
 * Receives the parsed server config JSON, copies its URLs and asset list into WeltarenConfig's
 * static fields, stores or clears the sponsored-by decoration settings, and then tells the load
 * listener whether it succeeded.
 */
package com.weltaren;

import android.content.Context;
import android.util.Log;

import com.weltaren.model.SponsoredByViewProperties;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigResponseHandler implements ServerClient.JsonCallback {

  private final WeltarenConfig.ConfigLoadListener listener;
  private final Context context;

  ConfigResponseHandler(WeltarenConfig.ConfigLoadListener listener, Context context) {
    this.listener = listener;
    this.context = context;
  }

  @Override
  public void onSuccess(JSONObject root) {
    // getString throws JSONException for any missing key, which sends control to onFailed; fields
    // assigned before that key keep their new values.
    try {
      WeltarenConfig.weltarenBaseUrl = root.getString("weltaren_base_url");
      WeltarenConfig.assetsUrl = root.getString("assets_url");
      WeltarenConfig.supportUrl = root.getString("weltaren_base_support");
      WeltarenConfig.localisationUrlKey = root.getString("weltaren_localisation_url_key");
      WeltarenConfig.termsUrlKey = root.getString("weltaren_terms_url_key");
      WeltarenConfig.privacyUrlKey = root.getString("weltaren_privacy_url_key");
      WeltarenConfig.errorReportBaseUrl = root.getString("weltaren_error_report_base_url");
      WeltarenConfig.errorReportServerResponse = root.getString("weltaren_error_report_server_response");
      JSONArray assetsArray = root.getJSONArray("asset_list_key");
      WeltarenConfig.assetList = null;
      // The list is rebuilt from scratch, so each successful load fully replaces the previous one.
      WeltarenConfig.assetList = new ArrayList<String>();
      for (int i = 0; i < assetsArray.length(); i++) {
        WeltarenConfig.assetList.add(assetsArray.getString(i));
      }
      if (Weltaren.verbose) { Log.i("WeltarenConfig", "ASSET_LIST " + WeltarenConfig.assetList.size()); }
      // Runs only after every required key and the asset list are stored.
      Dimens.onConfigLoaded();
      JSONObject sponsoredByDecor = root.optJSONObject("sByDecor");
      if (sponsoredByDecor != null) {
        SponsoredByViewProperties properties = new SponsoredByViewProperties(sponsoredByDecor);
        properties.save(context);
      }
      else {
        // With no sByDecor object, writing null for this key removes any saved properties, so an
        // earlier config's decoration is not reused.
        Dimens.getPreferences(context)
            .edit()
            .putString("WeltarenSponsoredByViewProperties_File", null)
            .commit();
      }
      // Reached only when no JSONException was thrown above.
      listener.onLoaded();
    } catch (JSONException e) {
      listener.onFailed(e);
      if (Weltaren.verbose) { e.printStackTrace(); }
    }
  }

  @Override
  public void onError(Exception e) {
    listener.onFailed(e);
    if (Weltaren.verbose) { e.printStackTrace(); }
  }
}
