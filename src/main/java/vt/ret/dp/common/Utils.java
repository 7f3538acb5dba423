/*
 * Collects static helpers for an Android app: build and permission checks, number and text
 * formatting, keyboard and EditText handling, resource lookups and theme setup. setTheme reads the
 * theme index saved through Pref and picks the matching entries of themeList and primaryColorList.
 * It stores the colour in primaryColor for other code to read.
 */
package vt.ret.dp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Locale;

import vt.ret.dp.R;

public class Utils {

    public static boolean isDebug(Context context) {
        // Stays false when the package lookup throws.
        boolean debug = false;
        PackageManager pm = context.getPackageManager();

        try {
            debug = 0 != (pm.getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debug;
    }

    public static boolean isNumber(String str) {
        // Any text Double.parseDouble accepts counts, such as "1e3" or "NaN"; null and blank text
        // give false.
        try {
            Double.parseDouble(str);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    public static Spanned fromHtml(String html){
        Spanned result;
        // Android N added the flags overload; FROM_HTML_MODE_LEGACY keeps the older parsing
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }


    public static void hideKeyboard(View view) {
        try {
            // Hides the soft keyboard for the window holding view; a failure is only printed.
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setEditTextDefaultValue(Context context, EditText editText, int defValResId, int maxValResId) {
        // defValResId and maxValResId are string resource ids, not numbers. setText(int) shows the resource
        // text, and the max is the parsed text of that resource. Non-numeric field text makes
        // parseInt throw.
        if (editText.getText().toString().trim().equals("")) editText.setText(defValResId);
        else if (maxValResId != 0 && Integer.parseInt(editText.getText().toString()) > Integer.parseInt(getStr(context, maxValResId))) {
            editText.setText(maxValResId);
        }
    }

    public static void setEditTextDefaultValue(Context context, EditText editText, String defVal, int maxVal) {

        // Empty or blank text is replaced by defVal. Otherwise maxVal is a string resource id
        // whose text is parsed as the upper bound, and the field is set to that resource's text
        // when the bound is exceeded. A maxVal of 0 skips the check.
        if (editText.getText().toString().trim().equals("")) editText.setText(defVal);
        else if (maxVal != 0 && Integer.parseInt(editText.getText().toString()) > Integer.parseInt(getStr(context, maxVal))) {
            editText.setText(maxVal);
        }
    }


    // Integer 를 넣어도 String 을 넣어도 String return
    public static String plusComma(Object data) {
        // A String must parse as an int, and any other argument is cast to int, so it must be an
        // Integer; e.g. 1234567 gives "1,234,567".
        if (data instanceof String) {
            return new DecimalFormat("#,###").format(Integer.parseInt((String) data));
        } else {
            return new DecimalFormat("#,###").format((int) data);
        }
    }


    public static String getNameCol(boolean swapLanguage) {
        Locale deviceLocale = Locale.getDefault();
        // The language name comes back in the default locale, so it equals "한국어" only on a Korean
        // device. swapLanguage flips the choice: a Korean device with true gets NAME_ENG.
        String displayLanguage = deviceLocale.getDisplayLanguage();

        if (displayLanguage.equals("한국어"))
            return (swapLanguage) ? "NAME_ENG" : "NAME_KOR";
        else
            return (swapLanguage) ? "NAME_KOR" : "NAME_ENG";
    }

    // size 자리가 될 때까지 앞에 0을 붙임
    public static String plusZero(Object data, int size) {
        String intStr = String.valueOf(data);

        // e.g. (25, 3) gives "025"; text of length size or longer is returned unchanged.
        if (intStr.length() < size) {
            String zeros = "";

            for (int i = 0; i < size - intStr.length(); i++) {
                zeros += "0";
            }

            return zeros + intStr;
        }
        return intStr;
    }


    public static int dp2px(int dp, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 10dp at density 2.625 gives (int) 26.75 =
        // 26.
        return (int) (dp * scale + 0.5f);
    }

    public static String getStr(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String[] getStrArr(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static int getColor(Context context, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the theme-aware overload is used; older versions use the
            // single-argument form.
            return context.getResources().getColor(colorResId, context.getTheme());
        } else {
            return context.getResources().getColor(colorResId);
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        // Before Android M permissions are granted at install, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * themeList and primaryColorList are parallel arrays: the same pref_theme index picks a theme
     * and its colour, so both must keep the same length and order.
     */
    public static int[] themeList = {
            R.style.AppTheme,
            R.style.AppTheme2,
            R.style.AppTheme3,
            R.style.AppTheme4,
            R.style.AppTheme5,
    };

    public static int[] primaryColorList = {
            R.color.colorPrimary,
            R.color.colorPrimary2,
            R.color.colorPrimary3,
            R.color.colorPrimary4,
            R.color.colorPrimary5,
    };

    /**
     * Starts as the first colour and is replaced on each setTheme call.
     */
    public static int primaryColor = primaryColorList[0];

    public static void setTheme(Context context, Window window) {
        // An unset key reads as "0"; a value outside 0..4 makes the array lookups throw.
        int themeKey = Integer.parseInt(Pref.getString(context, "pref_theme"));

        int currentThemeResId = 0;

        try {
            // Reads the current theme id through reflection, and context must be a
            // ContextThemeWrapper. On failure currentThemeResId stays 0, which no resource id equals,
            // so the theme is always set.
            Method m = ContextThemeWrapper.class.getMethod("getThemeResId");
            m.setAccessible(true);

            currentThemeResId = (Integer) m.invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The theme is set only when it differs from the one already applied.
        if (currentThemeResId != themeList[themeKey]) {
            context.setTheme(themeList[themeKey]);
        }

        primaryColor = primaryColorList[themeKey];

        // From Lollipop, the window must draw the status bar background, not leave it translucent,
        // for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getColor(context, primaryColorList[themeKey]));
        }
    }




    public static int getIcon(Context context, String pId, boolean isShiny) {
        // e.g. pId "25" with isShiny gives "s_pkm025". Returns 0 when no such drawable exists.
        return context.getResources().getIdentifier(((isShiny)?"s_":"") + "pkm" + plusZero(pId, 3),
                                                        "drawable", context.getPackageName());
    }



    public static int getIcon(Context context, String resName) {
        // Returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }


    public static boolean DB_LOCKED = false;
    public static boolean TRANSACTION_ALLOW = true;
    public static SharedPreferences pref = null;
}
