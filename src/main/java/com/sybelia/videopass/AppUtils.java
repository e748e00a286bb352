/*
 * Static helpers shared across the app: dp to pixel conversion, picking drawable and string
 * resource ids from weather, country and class codes, matching the device language against the
 * platform config, time and duration arithmetic, XML attribute reading, hex encoding, a share
 * chooser that can attach the shown image, screen size checks and a cached device id. The only
 * state kept between calls is the cached id, and several lookups return -1 when nothing matches,
 * which callers test for.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sybelia.videopass.data.PlatformConfig;
import com.sybelia.videopass.data.Playlist;
import com.sybelia.videopass.data.Weather;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppUtils {
    /**
     * Uses the display density of the context's resources, so at a density factor of 2, 270 dp
     * gives 540.0 pixels; GpSectionHolder casts the float to int, dropping any fraction.
     */
    public static float dpToPx(float dp, Context context){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

    }

    public static int getWeatherIcon(Weather.WeatherCondition cond, String initials) {

        // The QAT checks run before the plain sunny and partly cloudy checks, so for those
        // initials the moon icons win; any other condition, including null, falls through to -1,
        // and initials must not be null since equals is called on it.
        if (initials.equals("QAT") && cond == Weather.WeatherCondition.SUNNY)
            return R.drawable.moon;
        else if (initials.equals("QAT") && cond == Weather.WeatherCondition.PARTLYCLOUDY)
            return R.drawable.moon_partly_cloudy;
        else if (cond == Weather.WeatherCondition.SUNNY)
            return R.drawable.sunny;
        else if (cond == Weather.WeatherCondition.PARTLYCLOUDY)
            return R.drawable.partly_cloudy;
        else if (cond == Weather.WeatherCondition.RAINING)
            return R.drawable.rainy;
        else if (cond == Weather.WeatherCondition.THUNDERSTORM)
            return R.drawable.storm;
        else if (cond == Weather.WeatherCondition.CLOUDY)
            return R.drawable.cloudy;

        return -1;
    }

    public static int getDefaultLanguageIndex(PlatformConfig config) {
        // The result is -1 only for a null config; otherwise the first loop looks for a playlist
        // titled with the device language code such as "fr", then the second looks for "en", and
        // if neither matches, or the list is empty, 0 is returned.
        int result = -1;

        if (config != null) {
            result = 0;
            String selectedLanguageCode = Locale.getDefault().getLanguage();
            ArrayList<Playlist> languages = config.getLanguages(config.getSelectedPlatform());

            for (int j = 0; j < languages.size(); ++j) {
                if (languages.get(j).getTitle().equals(selectedLanguageCode)) {
                    return j;
                }
            }
            for (int j = 0; j < languages.size(); ++j) {
                if (languages.get(j).getTitle().equals("en")) {
                    return j;
                }
            }
        }

        return result;
    }

    public static String formatDuration(long seconds) {
        // Hours are not zero padded while minutes and seconds take two digits: 3725 seconds gives
        // "1:02:05".
        return String.format("%01d:%02d:%02d",
                seconds / 3600  % 60,
                seconds / 60  % 60,
                seconds % 60);
    }

    public static String urlEncode(String url) {
        // Uri.encode keeps letters, digits and its unreserved marks as they are, and these extra
        // marks keep scheme, path and query separators intact; a space still becomes %20.
        String allowedMarks = ":/,?=&";
        return Uri.encode(url, allowedMarks);
    }

    public static String getAttribute(NamedNodeMap node, String name) {
        return getAttribute(node, name, "");
    }

    /**
     * A missing attribute gives def, and a present one is trimmed, so " 12 " gives "12"; the
     * shorter overload passes "" as def.
     */
    public static String getAttribute(NamedNodeMap node, String name, String def) {
        Node attr = node.getNamedItem(name);
        return attr != null ? attr.getNodeValue().trim() : def;
    }

    public static String toHex(byte[] block) {
        StringBuffer buf = new StringBuffer();
        int len = block.length;

        for (int i = 0; i < len; i++) {
            // Masking with 0xFF maps the signed byte to 0 to 255, so -1 gives "ff"; single digits
            // get a leading zero, so 10 gives "0a" and every byte yields two characters.
            String hex = Integer.toHexString(block[i] & 0xFF);
            if (hex.length() == 1) {
                buf.append('0');
            }
            buf.append(hex);
        }
        return buf.toString();
    }

    public static void share(Context context, String title, String description, ImageView view) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, title + "\n" + description);

        try {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                final File tempDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The mkdirs result is not checked; if the directory is missing, createTempFile
                // throws IOException and the catch falls back to a plain text share.
                tempDir.mkdirs();
                final File file = File.createTempFile("sivp", ".png", tempDir);

                FileOutputStream out = new FileOutputStream(file);
                ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                TagLogger.logWarning("Share", file.getAbsolutePath());

                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                sharingIntent.setType("image/*");
            } else {
                sharingIntent.setType("text/plain");
            }
        } catch (IOException e) {
            e.printStackTrace();
            sharingIntent.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getText(R.string.share)));
    }

    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // This 720 dp smallest width test is stricter than isLargeScreen's 600 dp, so any device
        // passing it passes that one too.
        return (configuration.smallestScreenWidthDp >= 720);
    }

    public static int getMotoClassName(int ordinal) {
        // Ordinal 3 and every unlisted value give the SybeLia string.
        int result = R.string.moto_gp;
        if (ordinal == 3)
            result = R.string.moto_gp;
        else if (ordinal == 2)
            result = R.string.moto_2;
        else if (ordinal == 1)
            result = R.string.moto_3;
        return result;
    }

    /**
     * Only the first three characters are matched, so "ITA_gp" uses "ITA"; a slug shorter than
     * three characters throws StringIndexOutOfBoundsException, and an unlisted prefix returns -1,
     * which GpSectionHolder uses to pick its row layout. INP, AME and USA share the usa drawable.
     */
    public static int getFlagResource(String slug){
        int flag = R.drawable.usa;
        slug = slug.substring(0,3);

        switch (slug){
            case "ARA":
                flag = R.drawable.ara;
                break;
            case "ARG":
                flag = R.drawable.arg;
                break;
            case "AUS":
                flag = R.drawable.aus;
                break;
            case "AUT":
                flag = R.drawable.aut;
                break;
            case "BEL":
                flag = R.drawable.bel;
                break;
            case "BRA":
                flag = R.drawable.bra;
                break;
            case "CAT":
                flag = R.drawable.cat;
                break;
            case "COL":
                flag = R.drawable.col;
                break;
            case "CZE":
                flag = R.drawable.cze;
                break;
            case "DEN":
                flag = R.drawable.den;
                break;
            case "FIN":
                flag = R.drawable.fin;
                break;
            case "FRA":
                flag = R.drawable.fra;
                break;
            case "GBR":
                flag = R.drawable.gbr;
                break;
            case "GER":
                flag = R.drawable.ger;
                break;
            case "HUN":
                flag = R.drawable.hun;
                break;
            case "INA":
                flag = R.drawable.ina;
                break;
            case "IND":
                flag = R.drawable.ind;
                break;
            case "INP":
                flag = R.drawable.usa;
                break;
            case "ITA":
                flag = R.drawable.ita;
                break;
            case "JPN":
                flag = R.drawable.jpn;
                break;
            case "MAL":
                flag = R.drawable.mal;
                break;
            case "NED":
                flag = R.drawable.ned;
                break;
            case "NOR":
                flag = R.drawable.nor;
                break;
            case "NZE":
                flag = R.drawable.nze;
                break;
            case "POL":
                flag = R.drawable.pol;
                break;
            case "POR":
                flag = R.drawable.por;
                break;
            case "QAT":
                flag = R.drawable.qat;
                break;
            case "RSA":
                flag = R.drawable.rsa;
                break;
            case "RSM":
                flag = R.drawable.rsm;
                break;
            case "RUS":
                flag = R.drawable.rus;
                break;
            case "SPA":
                flag = R.drawable.spa;
                break;
            case "SVK":
                flag = R.drawable.svk;
                break;
            case "SWE":
                flag = R.drawable.swe;
                break;
            case "SWI":
                flag = R.drawable.swi;
                break;
            case "THA":
                flag = R.drawable.tha;
                break;
            case "TUR":
                flag = R.drawable.tur;
                break;
            case "UKR":
                flag = R.drawable.ukr;
                break;
            case "USA":
                flag = R.drawable.usa;
                break;
            case "VAL":
                flag = R.drawable.val;
                break;
            case "VEN":
                flag = R.drawable.ven;
                break;
            case "AME":
                flag = R.drawable.usa;
                break;
            default:
                return -1;
        }

        return flag;
    }

    public static boolean isLargeScreen(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        return (cfg.smallestScreenWidthDp >= 600);
    }

    public static int toHours(long seconds) {
        // The divisor 3,600,000 treats the argument as milliseconds: 7,200,000 gives 2.
        return (int)(seconds / 3600_000);
    }

    public static int toDays(long seconds) {
        // 90,000,000 ms is 25 whole hours, which integer division by 24 turns into 1 day.
        return (int)(seconds / 3600_000 / 24);
    }

    public static int hourOfDay(long seconds) {
        // 90,000,000 ms is 25 whole hours, and 25 % 24 gives 1.
        return (int)(seconds / 3600_000 % 24);
    }

    public static int minuteOfHour(long seconds) {
        // 3,725,000 ms is 62 whole minutes, and 62 % 60 gives 2.
        return (int)(seconds / 60_000 % 60);
    }

    public static int secondOfMinute(long seconds) {
        // 3,725,000 ms is 3725 whole seconds, and 3725 % 60 gives 5.
        return (int)(seconds / 1_000 % 60);
    }

    /**
     * Static, so once filled it serves every later call in the process without another Settings
     * query.
     */
    protected static String cachedAndroidId = null;

    public static String getAndroidId(Context context) {
        if (cachedAndroidId == null) {
            synchronized (LanguageCodes.class) {
                cachedAndroidId =
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A null id from Settings is replaced by the same fixed value this check compares
                // against, so both cases return that one constant.
                if (cachedAndroidId == null || "9774d56d682e549c".equals(cachedAndroidId)) {
                    cachedAndroidId = "9774d56d682e549c";
                }
            }
        }
        return cachedAndroidId;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // getSize fills the point with the default display's size in pixels, and only the width is
        // returned.
        display.getSize(size);

        return size.x;
    }
}
