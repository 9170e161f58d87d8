/*
 * Holds app-wide constant tables: language-code suffix lists, ad unit id arrays, a
 * platform-dependent default flag, an encoded product id, and the suffix list that
 * isGDriveSupported scans. All of it is static and built once when the class loads.
 */
package com.zalnotor.utils;

import android.os.Build;
import android.util.Base64;

public abstract class Constants {

    /**
     * True only on API 26 and above, since N_MR1 is API 25 and the test is strictly greater.
     */
    public static final boolean DEFAULT_SHOW_ICON_ON_OTHER_APPS = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;

    //ENGLISH_LIKE_CHAR_SET languages
    public static final String[] ENGLISH_LIKE_CHAR_SET = {".af", ".az", ".be", ".fr", ".ca", ".de", ".eo", ".hmn",
            ".it", ".is", ".vi", ".tl", ".id", ".ig", ".ka", ".mi", ".mk", ".ms", ".mt", ".pt", ".mn", ".nl", ".tr",
            ".es", ".id", ".no", ".ha", ".ht", ".hy", ".bs", ".ceb", ".jw", ".yo", ".sl", ".sk", ".sr", ".sw", ".sq",
            ".so", ".zu"};
    //Languages with built in keyboard
    public static final String[] BUILT_IN_KEYBOARD = {".ar", ".bn", ".gu", ".ur", ".mr", ".ne",
            ".hi", ".my", ".pa", ".km", ".ta", ".te", ".th", ".kn"};

    /**
     * Entries here are bare codes, without the leading dot used by the two arrays above.
     */
    public static final String[] TO_FONT_IN_SEARCH_FIELD = {"lo", "gu", "ta", "mr", "ne", "pa", "th", "hi", "te", "ka", "kn", "km"};

    /**
     * Each of the three ad id arrays holds four entries.
     */
    public static final String[] BANNER_AD_UNIT_IDS = new String[]{
            "YOUR_BANNER_AD_UNIT_ID_1",
            "YOUR_BANNER_AD_UNIT_ID_2",
            "YOUR_BANNER_AD_UNIT_ID_3",
            "YOUR_BANNER_AD_UNIT_ID_4"
    };

    public static final String[] INTERSTITIAL_AD_UNIT_IDS = new String[]{
            "YOUR_INTERSTITIAL_AD_UNIT_ID_1",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_2",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_3",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_4"
    };

    public static final String[] NATIVE_EXPANDABLE_AD_UNIT_IDS = new String[]{
            "YOUR_NATIVE_AD_UNIT_ID_1",
            "YOUR_NATIVE_AD_UNIT_ID_2",
            "YOUR_NATIVE_AD_UNIT_ID_3",
            "YOUR_NATIVE_AD_UNIT_ID_4"
    };

    /**
     * Returns true as soon as the name ends with any entry of G_DRIVE_CLIENT_IDS, so
     * "x.dictionary.fr" passes while "x.dictionary.en" and an empty name do not; a null name
     * throws at endsWith. The array is declared below, but as a static field it is filled at class
     * load, before any call.
     */
    public static final boolean isGDriveSupported(String dictionaryFileName) {
        boolean supported = false;
        for (int i = 0; i < G_DRIVE_CLIENT_IDS.length; i++) {
            if (dictionaryFileName.endsWith(G_DRIVE_CLIENT_IDS[i])) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    public static final String[] G_DRIVE_CLIENT_IDS = new String[]{
            ".dic.bn", ".dic.hi", ".dictionary.af", ".dictionary.ar", ".dictionary.az", ".dictionary.bn", ".dictionary.bs", ".dictionary.ceb", ".dictionary.de",
            ".dictionary.el", ".dictionary.es", ".dictionary.fa", ".dictionary.fr", ".dictionary.gu", ".dictionary.ha", ".dictionary.hi", ".dictionary.hmn",
            ".dictionary.ht", ".dictionary.id", ".dictionary.ig", ".dictionary.it", ".dictionary.ja", ".dictionary.jw", ".dictionary.km", ".dictionary.kn",
            ".dictionary.ko", ".dictionary.lo", ".dictionary.mr", ".dictionary.ms", ".dictionary.my", ".dictionary.ne", ".dictionary.pa", ".dictionary.ps",
            ".dictionary.ru", ".dictionary.so", ".dictionary.sw", ".dictionary.ta", ".dictionary.te", ".dictionary.th", ".dictionary.tl", ".dictionary.tr",
            ".dictionary.ur", ".dictionary.vi", ".dictionary.yo", ".dictionary.zh",

            ".galdavia.af", ".galdavia.ar", ".galdavia.bn", ".galdavia.el", ".galdavia.fa", ".galdavia.gu", ".galdavia.ha", ".galdavia.hi", ".galdavia.it",
            ".galdavia.km", ".galdavia.kn", ".galdavia.lo", ".galdavia.mr", ".galdavia.my", ".galdavia.ne", ".galdavia.pa", ".galdavia.so", ".galdavia.sw",
            ".galdavia.ta", ".galdavia.te", ".galdavia.tl", ".galdavia.ur", ".galdavia.yo", ".galdavia.zu"
    };

    /**
     * Computed once at class load; Base64.DEFAULT ends its output with a line break, so a
     * comparison against this value has to allow for that trailing newline.
     */
    public static final String INAPP_PRODUCT_ID_ENCODED = Base64.encodeToString("remove_ads".getBytes(), Base64.DEFAULT);

}
