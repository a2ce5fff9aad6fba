/*
 * Holds the look of a sponsored-by window, read from a JSON object or from shared preferences:
 * font sizes, colors, a typeface value, bold and italic flags, a close-button flag and a window
 * color. fromJson and toJson use the same eighteen keys, so once fromJson has filled the fields,
 * save followed by load round-trips all of them, including the fallbacks for missing keys. save
 * writes the JSON string under one preferences key, and load parses it back into this same
 * instance.
 */
package com.weltaren.model;

import android.content.Context;
import android.text.TextUtils;

import com.weltaren.Dimens;

import org.json.JSONException;
import org.json.JSONObject;

public final class SponsoredByViewProperties
{
    /**
     * Font sizes hold Integer.MIN_VALUE when their key was missing or not readable as an integer,
     * a value no real size equals.
     */
    private int titleFontSize;
    private int descFontSize;
    private int okFontSize;
    private int cancelFontSize;
    /**
     * Colors are kept as the raw strings from JSON and are empty when their key was missing;
     * nothing here parses or checks them.
     */
    private String titleTextColor;
    private String descTextColor;
    private String bgColor;
    private String secondBgColor;
    private String borderColor;
    private String cancelBtnColor;
    private String cancelBtnTextColor;
    private String okBtnColor;
    private String okBtnTextColor;
    /**
     * Uses the same Integer.MIN_VALUE fallback as the font sizes.
     */
    private int typefaceValue;
    private boolean fontBold;
    private boolean fontItalic;
    private boolean showCloseButton;
    private String windowColor;

    /**
     * Leaves every field at its Java default (0, null or false) until load fills it.
     */
    public SponsoredByViewProperties() {}

    public SponsoredByViewProperties(JSONObject viewPropertiesJsonObject)
    {
        // Missing keys never throw here; each one falls back on its own.
        fromJson(viewPropertiesJsonObject);
    }

    public void save(Context ctx)
    {
        JSONObject json = toJson();
        // commit writes synchronously, so the JSON is stored before save returns.
        Dimens.getPreferences(ctx).edit().putString("WeltarenSponsoredByViewProperties_File", json.toString()).commit();
    }

    public boolean load(Context ctx)
    {
        final String jsonStr = Dimens.getPreferences(ctx).getString("WeltarenSponsoredByViewProperties_File", null);

        // With no saved string or with unparseable JSON, load returns false and leaves every field
        // as it was.
        if (!TextUtils.isEmpty(jsonStr))
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                // Once the string parses, fromJson cannot fail, so a partial object still returns
                // true, with fallbacks for the absent keys.
                fromJson(json);
                return true;
            }
            catch(JSONException jsonEx)
            {
                jsonEx.printStackTrace();
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Reads each key in its own try so that one missing or mistyped value falls back alone; e.g.
     * {"fontSizeTitle":18} gives titleFontSize 18, descFontSize Integer.MIN_VALUE, bgColor "" and
     * fontBold false.
     */
    private void fromJson(JSONObject json)
    {
        try
        {
            titleFontSize = json.getInt("fontSizeTitle");
        }
        catch (JSONException e)
        {
            titleFontSize = Integer.MIN_VALUE;
        }

        try
        {
            descFontSize = json.getInt("fontSizeDesc");
        }
        catch (JSONException e)
        {
            descFontSize = Integer.MIN_VALUE;
        }

        try
        {
            okFontSize = json.getInt("fontSizeOk");
        }
        catch (JSONException e)
        {
            okFontSize = Integer.MIN_VALUE;
        }

        try
        {
            cancelFontSize = json.getInt("fontSizeCancel");
        }
        catch (JSONException e)
        {
            cancelFontSize = Integer.MIN_VALUE;
        }

        try
        {
            titleTextColor = json.getString("textColorTitle");
        }
        catch (JSONException e)
        {
            titleTextColor = "";
        }

        try
        {
            descTextColor = json.getString("textColorDesc");
        }
        catch (JSONException e)
        {
            descTextColor = "";
        }

        try
        {
            bgColor = json.getString("bgColor");
        }
        catch (JSONException e)
        {
            bgColor = "";
        }

        try
        {
            secondBgColor = json.getString("bgColor2");
        }
        catch (JSONException e)
        {
            secondBgColor = "";
        }

        try
        {
            borderColor = json.getString("borderColor");
        }
        catch (JSONException e)
        {
            borderColor = "";
        }

        try
        {
            cancelBtnColor = json.getString("cancelBtnColor");
        }
        catch (JSONException e)
        {
            cancelBtnColor = "";
        }

        try
        {
            cancelBtnTextColor = json.getString("cancelBtnTextColor");
        }
        catch (JSONException e)
        {
            cancelBtnTextColor = "";
        }

        try
        {
            okBtnColor = json.getString("okBtnColor");
        }
        catch (JSONException e)
        {
            okBtnColor = "";
        }

        try
        {
            okBtnTextColor = json.getString("okBtnTextColor");
        }
        catch (JSONException e)
        {
            okBtnTextColor = "";
        }

        try
        {
            typefaceValue = json.getInt("typefaceIntValue");
        }
        catch (JSONException e)
        {
            typefaceValue = Integer.MIN_VALUE;
        }

        try
        {
            // Booleans fall back to false, so an absent key reads the same as an explicit false.
            fontBold = json.getBoolean("isFontBold");
        }
        catch (JSONException e)
        {
            fontBold = false;
        }

        try
        {
            fontItalic = json.getBoolean("isFontItalic");
        }
        catch (JSONException e)
        {
            fontItalic = false;
        }

        try
        {
            showCloseButton = json.getBoolean("displayX");
        }
        catch (JSONException e)
        {
            showCloseButton = false;
        }

        try
        {
            windowColor = json.getString("windowColor");
        }
        catch(JSONException e)
        {
            windowColor = "";
        }
    }

    /**
     * A string field still null, as after the no-arg constructor, is put with a null value, which
     * org.json treats as removing the key, so load later reads it back as an empty string.
     */
    private JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            // Integer.MIN_VALUE sizes are written as ordinary numbers and read back unchanged.
            json.put("fontSizeTitle", titleFontSize);
            json.put("fontSizeDesc", descFontSize);
            json.put("fontSizeOk", okFontSize);
            json.put("fontSizeCancel", cancelFontSize);
            json.put("textColorTitle", titleTextColor);
            json.put("textColorDesc", descTextColor);
            json.put("bgColor", bgColor);
            json.put("bgColor2", secondBgColor);
            json.put("borderColor", borderColor);
            json.put("cancelBtnColor", cancelBtnColor);
            json.put("cancelBtnTextColor", cancelBtnTextColor);
            json.put("okBtnColor", okBtnColor);
            json.put("okBtnTextColor", okBtnTextColor);
            json.put("typefaceIntValue", typefaceValue);
            json.put("isFontBold", fontBold);
            json.put("isFontItalic", fontItalic);
            json.put("displayX", showCloseButton);
            json.put("windowColor", windowColor);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Empty when the key was missing, and null only before anything was loaded; the other color
     * getters behave the same way.
     */
    public String getTitleTextColor()
    {
        return titleTextColor;
    }

    public String getDescTextColor()
    {
        return descTextColor;
    }

    public String getBgColor()
    {
        return bgColor;
    }

    public String getSecondBgColor()
    {
        return secondBgColor;
    }

    public String getCancelBtnColor()
    {
        return cancelBtnColor;
    }

    public String getOkBtnColor()
    {
        return okBtnColor;
    }

    /**
     * May return Integer.MIN_VALUE when the JSON lacked a usable fontSizeTitle; the other size
     * getters and getTypefaceValue follow the same rule.
     */
    public int getTitleFontSize()
    {
        return titleFontSize;
    }

    public int getDescFontSize()
    {
        return descFontSize;
    }

    public int getCancelFontSize()
    {
        return cancelFontSize;
    }

    public int getOkFontSize()
    {
        return okFontSize;
    }

    public int getTypefaceValue()
    {
        return typefaceValue;
    }

    public boolean isFontBold()
    {
        return fontBold;
    }

    public boolean isFontItalic()
    {
        return fontItalic;
    }

    public String getCancelBtnTextColor()
    {
        return cancelBtnTextColor;
    }

    public String getOkBtnTextColor()
    {
        return okBtnTextColor;
    }

    /**
     * False both when displayX was false and when it was absent.
     */
    public boolean isShowCloseButton()
    {
        return showCloseButton;
    }

    public String getWindowColor()
    {
        return windowColor;
    }
}
