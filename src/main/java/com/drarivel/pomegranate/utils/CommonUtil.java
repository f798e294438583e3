package com.drarivel.pomegranate.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommonUtil {
    private static final Pattern IMG_SRC = Pattern.compile(
            "<img\\b[^>]*?\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_BLOCK = Pattern.compile(
            "<(script|style)\\b[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HTML_BREAK = Pattern.compile(
            "<(br|/?p|/?div|/?li|/?tr|/?h[1-6])\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

    public static void showToast(String msg) {
        Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(App.context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * dp to pixels on this screen.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.context.getResources().getDisplayMetrics());
    }

    /**
     * A path the server gives relative to itself ("/img/a.png" or "img/a.png") becomes a full url
     * under the server address. Urls with a scheme (http, https, drawable://, file://) and null
     * or empty values are returned unchanged.
     */
    public static String dealUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        String server = App.context.getString(R.string.server_url);
        if (server.endsWith("/") && url.startsWith("/")) {
            return server + url.substring(1);
        } else if (!server.endsWith("/") && !url.startsWith("/")) {
            return server + "/" + url;
        }
        return server + url;
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text of an html fragment: scripts, styles and tags removed (line and block breaks become a space), common entities decoded,
     * runs of white space folded. Null gives "".
     */
    public static String filterHtml(String html) {
        if (html == null) {
            return "";
        }
        String s = HTML_BLOCK.matcher(html).replaceAll("");
        s = HTML_BREAK.matcher(s).replaceAll(" ");
        s = HTML_TAG.matcher(s).replaceAll("");
        s = s.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
        return s.replaceAll("\\s+", " ").trim();
    }

    /**
     * The src of every &lt;img&gt; in html, in order. Null gives an empty list.
     */
    public static List<String> filterImg(String html) {
        List<String> srcs = new ArrayList<>();
        if (html == null) {
            return srcs;
        }
        Matcher m = IMG_SRC.matcher(html);
        while (m.find()) {
            String src = m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3));
            if (!TextUtils.isEmpty(src)) {
                srcs.add(src);
            }
        }
        return srcs;
    }

    /**
     * A publish time for lists: "刚刚", "N分钟前", "N小时前" within a day, otherwise the date.
     */
    public static String getFormatDate(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff >= 0) {
            if (diff < 60 * 1000L) {
                return "刚刚";
            } else if (diff < 60 * 60 * 1000L) {
                return diff / (60 * 1000L) + "分钟前";
            } else if (diff < 24 * 60 * 60 * 1000L) {
                return diff / (60 * 60 * 1000L) + "小时前";
            }
        }
        return DateFormat.format("yyyy-MM-dd", time).toString();
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Bytes of a file, or of every file under a dir. Null or missing gives 0.
     */
    public static long getFilesSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFilesSize(child);
            }
        }
        return size;
    }

    /**
     * Empties the app's external cache dir (the image cache lives there) and the image memory
     * cache. Returns the megabytes freed.
     */
    public static float cleanCache() {
        File dir = App.context.getExternalCacheDir();
        long size = getFilesSize(dir);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        if (dir != null) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return (size - getFilesSize(dir)) / 1024f / 1024f;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * True when version (e.g. "1.2.0") is newer than this app's versionName. Parts are compared
     * as numbers; a missing part counts as 0.
     */
    public static boolean checkVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        String current;
        try {
            current = App.context.getPackageManager()
                    .getPackageInfo(App.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (current == null) {
            current = "";
        }
        String[] a = version.trim().split("\\.");
        String[] b = current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseLeadingInt(a[i]) : 0;
            int y = i < b.length ? parseLeadingInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parseLeadingInt(String s) {
        int n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }

    /**
     * The value of obj's public field name (declared or inherited).
     */
    public static Object reflectFieldValue(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        return obj.getClass().getField(name).get(obj);
    }
}
