/*
 * Holds the style settings for the sponsored_by box (font sizes, colours, typeface, bold and
 * italic flags, whether to show the close control) and keeps them as one JSON string in shared
 * preferences. The JSON constructor and load both go through readFields, which gives every field a
 * fallback when its key is absent or unreadable. save goes through toJson, which writes the same
 * keys back, so an object filled from JSON and then saved reloads with the same values.
 */
package com.weltaren.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltaren.Dimens;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates representation of view properties related to the sponsored_by box.
 */
public final class ViewProperties {

    /**
     * Font sizes hold Integer.MIN_VALUE when their key was absent or not an int, a value no real
     * size takes; the no-arg constructor leaves them at 0 instead.
     */
    private int titleFontSize;
    private int descFontSize;
    private int okFontSize;
    private int cancelFontSize;
    /**
     * Colours are kept as the strings the JSON gave and are never parsed here; a missing key gives
     * an empty string, while the no-arg constructor leaves them null.
     */
    private String titleTextColor;
    private String descTextColor;
    private String bgColor;
    private String bgColor2;
    private String borderColor;
    private String cancelBtnColor;
    private String cancelBtnTextColor;
    private String okBtnColor;
    private String okBtnTextColor;
    /**
     * Read from typefaceIntValue, with the same Integer.MIN_VALUE fallback as the font sizes.
     */
    private int typefaceValue;
    private boolean fontBold;
    private boolean fontItalic;
    /**
     * Read from the displayX key; false when that key is absent.
     */
    private boolean displayClose;
    private String windowColor;

    /**
     * Leaves every field at its Java default (0, null, false), not at the fallbacks readFields
     * uses; load can fill it afterwards.
     */
    public ViewProperties() {
        super();
    }

    public ViewProperties(JSONObject viewPropertiesJsonObject) {
        readFields(viewPropertiesJsonObject);
    }

    /**
     * This method writes this stored JSON representation to a shared pref in the given context.
     * */
    public final void save(Context context) {
        // Everything is stored under one preference key; commit writes synchronously and its
        // boolean result is ignored.
        JSONObject json = toJson();

        Dimens.getPreferences(context).edit().putString(
                "WeltarenSponsoredByViewProperties_File", json.toString()).commit();
    }

    /**
     * This method loads the stored JSON representation from shared preferences.
     * @return true on successfully loading, false if not.
     * */
    public final boolean load(Context context) {
        // A missing preference gives null, which isEmpty rejects, so false comes back with the
        // fields untouched; malformed JSON also returns false without touching them. Once parsing
        // succeeds, readFields cannot throw, so true is returned even if every key falls back.
        SharedPreferences pref = Dimens.getPreferences(context);
        String jsonStr = pref.getString(
                "WeltarenSponsoredByViewProperties_File", null);

        if (!TextUtils.isEmpty(jsonStr))
            try {
                JSONObject jo = new JSONObject(jsonStr);
                readFields(jo);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        else
            return false;
    }

    /**
     * Each key is read in its own try, so one absent or wrong-typed value falls back on its own
     * (ints to Integer.MIN_VALUE, strings to an empty string, booleans to false) without stopping
     * the rest.
     */
    private void readFields(JSONObject jo) {
        try {
            titleFontSize = jo.getInt("fontSizeTitle");
        } catch (JSONException e) {
            titleFontSize = Integer.MIN_VALUE;
        }

        try {
            descFontSize = jo.getInt("fontSizeDesc");
        } catch (JSONException e) {
            descFontSize = Integer.MIN_VALUE;
        }

        try {
            okFontSize = jo.getInt("fontSizeOk");
        } catch (JSONException e) {
            okFontSize = Integer.MIN_VALUE;
        }

        try {
            cancelFontSize = jo.getInt("fontSizeCancel");
        } catch (JSONException e) {
            cancelFontSize = Integer.MIN_VALUE;
        }

        try {
            titleTextColor = jo.getString("textColorTitle");
        } catch (JSONException e) {
            titleTextColor = "";
        }

        try {
            descTextColor = jo.getString("textColorDesc");
        } catch (JSONException e) {
            descTextColor = "";
        }

        try {
            bgColor = jo.getString("bgColor");
        } catch (JSONException e) {
            bgColor = "";
        }

        try {
            bgColor2 = jo.getString("bgColor2");
        } catch (JSONException e) {
            bgColor2 = "";
        }

        try {
            borderColor = jo.getString("borderColor");
        } catch (JSONException e) {
            borderColor = "";
        }

        try {
            cancelBtnColor = jo.getString("cancelBtnColor");
        } catch (JSONException e) {
            cancelBtnColor = "";
        }

        try {
            cancelBtnTextColor = jo.getString("cancelBtnTextColor");
        } catch (JSONException e) {
            cancelBtnTextColor = "";
        }

        try {
            okBtnColor = jo.getString("okBtnColor");
        } catch (JSONException e) {
            okBtnColor = "";
        }

        try {
            okBtnTextColor = jo.getString("okBtnTextColor");
        } catch (JSONException e) {
            okBtnTextColor = "";
        }

        try {
            typefaceValue = jo.getInt("typefaceIntValue");
        } catch (JSONException e) {
            typefaceValue = Integer.MIN_VALUE;
        }

        try {
            fontBold = jo.getBoolean("isFontBold");
        } catch (JSONException e) {
            fontBold = false;
        }

        try {
            fontItalic = jo.getBoolean("isFontItalic");
        } catch (JSONException e) {
            fontItalic = false;
        }

        try {
            displayClose = jo.getBoolean("displayX");
        } catch (JSONException e) {
            displayClose = false;
        }

        try {
            windowColor = jo.getString("windowColor");
        } catch (JSONException e) {
            windowColor = "";
        }
    }

    /**
     * Writes each field under the key readFields reads it from; a key renamed in one method must
     * be renamed in the other, or the value falls back on reload. On a JSONException, the keys
     * already put are returned.
     */
    private JSONObject toJson() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("fontSizeTitle", titleFontSize);
            jo.put("fontSizeDesc", descFontSize);
            jo.put("fontSizeOk", okFontSize);
            jo.put("fontSizeCancel", cancelFontSize);

            jo.put("textColorTitle", titleTextColor);
            jo.put("textColorDesc", descTextColor);

            jo.put("bgColor", bgColor);
            jo.put("bgColor2", bgColor2);

            jo.put("borderColor", borderColor);
            jo.put("cancelBtnColor", cancelBtnColor);
            jo.put("cancelBtnTextColor", cancelBtnTextColor);
            jo.put("okBtnColor", okBtnColor);
            jo.put("okBtnTextColor", okBtnTextColor);

            jo.put("typefaceIntValue", typefaceValue);

            jo.put("isFontBold", fontBold);
            jo.put("isFontItalic", fontItalic);
            jo.put("displayX", displayClose);

            jo.put("windowColor", windowColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Like the other colour getters, returns the raw string from the JSON, or an empty string when
     * the key was missing.
     */
    public final String getBgColor() {
        return bgColor;
    }

    public final String getBgColor2() {
        return bgColor2;
    }

    public final String getCancelBtnColor() {
        return cancelBtnColor;
    }

    public final String getOkBtnColor() {
        return okBtnColor;
    }

    /**
     * Integer.MIN_VALUE means no typefaceIntValue was given.
     */
    public final int getTypefaceValue() {
        return typefaceValue;
    }

    public final boolean isFontBold() {
        return fontBold;
    }

    public final boolean isFontItalic() {
        return fontItalic;
    }

    public final String getCancelBtnTextColor() {
        return cancelBtnTextColor;
    }

    public final String getOkBtnTextColor() {
        return okBtnTextColor;
    }

    public final boolean isDisplayClose() {
        return displayClose;
    }

    public final String getWindowColor() {
        return windowColor;
    }

    /**
     * Integer.MIN_VALUE means the size was not given; the other three size getters follow the same
     * rule.
     */
    public final int getTitleFontSize() {
        return titleFontSize;
    }

    public final int getDescFontSize() {
        return descFontSize;
    }

    public final int getOkFontSize() {
        return okFontSize;
    }

    public final int getCancelFontSize() {
        return cancelFontSize;
    }

    public final String getTitleTextColor() {
        return titleTextColor;
    }

    public final String getDescTextColor() {
        return descTextColor;
    }
}
