/*
 * Supplies user-facing strings by key, preferring a JSON object downloaded from the server and
 * falling back to built-in English defaults or a caller-supplied value. fetch rebuilds the
 * defaults and asynchronously requests the server object through ServerClient, storing it in
 * static state shared by all later lookups. Until that request succeeds, getOrDefault returns the
 * caller's default. format looks a string up the same way and then fills its numbered {n}
 * placeholders.
 */
package com.weltaren;

import android.content.Context;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class Localisation {

	private static JSONObject config;
	/** default values of the localised strings, used if they can't be downloaded */
	private static HashMap<String, String> defaults;
	
	/**
	 * The URL joins the configured base, two path segments from Dimens and the SDK version, with
	 * slashes between the last three parts. The listener is called from ServerClient's task
	 * callback, so lookups made before onSuccess still see the previous config or none.
	 */
	public static void fetch(Context context, final LocalisationCallback listener) {
		
		initDefaults();
		
		String url = WeltarenConfig.getLocalisationUrlKey() + Dimens.getLocalisationPath(context) + "/"
				+ Dimens.getLocalisationSubPath(context) + "/" + Weltaren.getVersion();
		ServerClient.requestJson(url, new ServerClient.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				Localisation.config = result;
				listener.onSuccess();
			}
			
			@Override
			public void onError(Exception exception) {
				// A failed request leaves any previously stored config in place.
				listener.onError(exception);
				if(Weltaren.verbose){
					exception.printStackTrace();
				}
			}
		});
	}

	public interface LocalisationCallback {
		
		void onSuccess();

		void onError(Exception exception);

	}

	/**
	 * Placeholders are replaced by position. For example, the default "Earn {0} {1} Now!" with
	 * values "5" and "coins" gives "Earn 5 coins Now!". If a replacement throws, the string as
	 * substituted so far is returned.
	 */
	public static String format(String key, String defaultValue, String... values) {
		String localisedString = getOrDefault(key, defaultValue);
		
		try
		{
			for(int i = 0; i < values.length; i++)
			{
				String placeholder = "{".concat(String.valueOf(i)).concat("}");
				// Pattern.quote keeps the braces literal, and quoteReplacement keeps a $ or \ in
				// the value literal too.
				localisedString = localisedString.replaceAll(Pattern.quote(placeholder),Matcher.quoteReplacement(values[i]));
			}
		}
		catch(Exception e)
		{	
			if(Weltaren.verbose){
				e.printStackTrace();
			}
		}
		return localisedString;
	}
	
	public static String getOrDefault(String key, String defaultValue) {
		try {

		String value =  null;
		// With no downloaded config, the built-in defaults are skipped and defaultValue is
		// returned directly.
		if(config != null){
			// getString throws when the key is absent, so a missing key falls back to the built-in
			// defaults, and to defaultValue when the defaults lack it too.
			value = config.getString(key);
		}
		if(value == null){
			value =  defaultValue;
		}
		return value;
		} catch (JSONException ex) {
		String localised = getLocalised(key);
		return localised != null ? localised : defaultValue;
		
		}
	}
	         
	 /**
	  * Runs on every fetch and replaces the previous map with a new instance.
	  */
	 private static void initDefaults(){
		 	defaults = new HashMap<String, String>();
		    defaults.put("DOWNLOADING_POPUP_MSG","Downloading...");
		    defaults.put("INCENT_ACCEPT_BUTTON","Earn");
		    defaults.put("OW_MENU_PRIVACY","Privacy");
		    defaults.put("OW_MENU_TERMS","Terms Of Service");
		    defaults.put("NON_INCENT_ACCEPT_BUTTON","Install");
		    defaults.put("OPTOUT_DIAG_TEXT_ANDROID","Your device is not Ads enabled. Please go to Google Settings -> Ads and enable ad tracking.");
		    defaults.put("OPTOUT_DIAG_TITLE","Mobile ad tracking");
		    defaults.put("OW_NO_OFFERS","Sorry, no offers available. Please try again later.");
		    defaults.put("OW_MENU_SUPPORT","Support");
		    defaults.put("OW_MENU_OFFERS","Offers");
		    defaults.put("OPTOUT_DIAG_OK","Ok");
		    defaults.put("INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON","Earn {0} {1} Now!");
		    defaults.put("INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT","Earn {0} {1} Now!");
		    defaults.put("INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON","Earn Now!");
		    defaults.put("INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON","Earn {0} {1} Now!");

	 }
	/**
	 * Builds the defaults lazily, so lookups work even if fetch was never called. Returns null for
	 * a key the defaults lack.
	 */
	public static String getLocalised(String key){
		if(Localisation.defaults == null){
			initDefaults();
		}
		return Localisation.defaults.get(key);
	}
	 

}
