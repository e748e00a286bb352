/*
 * Maps the device's three-letter ISO language to one of seven two-letter codes, with "en" for
 * anything else, and lists season years newest first.
 */
package com.sybelia.videopass;

import java.util.Locale;

public class LanguageCodes {

    public static String getLanguageCode() {
        String result = "en";
        // getISO3Language throws MissingResourceException for a locale that has no three-letter
        // code.
        String lang = Locale.getDefault().getISO3Language();
        if (lang != null) {
            if (lang.equals("eng")) {
                result = "en";
            } else if (lang.equals("spa")) {
                result = "es";
            } else if (lang.equals("ita")) {
                result = "it";
            } else if (lang.equals("deu")) {
                result = "de";
            } else if (lang.equals("fra")) {
                result = "fr";
            } else if (lang.equals("por")) {
                result = "pt";
            } else if (lang.equals("jpn")) {
                result = "ja";
            }
        }
        return result;
    }

    public final static int[] seasonYears = {2017, 2016, 2015,2014,2013};
}
