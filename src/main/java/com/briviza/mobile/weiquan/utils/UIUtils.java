/*
 * UI helpers that highlight keywords, start app screens and outside apps through Intents, check
 * storage and resolvable activities, save bitmaps and text, and pick a cache directory.
 * serialization and deserialization both resolve names under the "data" subdirectory from
 * getBestCacheDir, so an object written by one is found by the other under the same filename.
 * getApplicationForChannel opens the installed APK as a zip and takes a channel tag from an entry
 * name.
 */
package com.briviza.mobile.weiquan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.DetailActivity;
import com.briviza.mobile.weiquan.PersonalActivity;
import com.briviza.mobile.weiquan.QuanListActivity;
import com.briviza.mobile.weiquan.WebViewActivity;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class UIUtils {
    
    private UIUtils(){}

    /*
     * 关键词高亮显示
     */
    public static CharSequence formatText(Context ctx, String txt, String key) {
        // Null or empty text or key returns txt unchanged, with no spans.
        if (TextUtils.isEmpty(txt) || TextUtils.isEmpty(key)) {
            return txt;
        }
        final int themeColor = ctx.getResources().getColor(R.color.app_theme);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        // key becomes a regex character class. Each of its characters is matched on its own, in
        // runs, so key "ab" also highlights "ba" or "aab", not only the whole phrase. Quoted, so
        // a bracket, backslash or dash in key is just a character.
        final Pattern keyWordPattern = Pattern.compile("[" + Pattern.quote(key) + "]+");
        final Matcher keyWordMathcer = keyWordPattern.matcher(txt);
        while (keyWordMathcer.find()) {
            // Each matched run gets its own span. With SPAN_EXCLUSIVE_INCLUSIVE, text later
            // inserted right after a run takes the theme color, and text inserted before it does
            // not.
            ssb.setSpan(new ForegroundColorSpan(themeColor),
                            keyWordMathcer.start(), keyWordMathcer.end(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ssb;
        
    }
    
    /*
     * 跳转到个人信息页面
     */
    public static void startPersonView(Context ctx, User chatUser) {
        // A null user does nothing. putExtra accepts the User only as Serializable or Parcelable.
        if(chatUser != null) {
            Intent intent = new Intent(ctx, PersonalActivity.class);
            intent.putExtra("user", chatUser);
            ctx.startActivity(intent);
        }
    }
    
    /*
     * 跳转到圈子列表
     */
    public static void startQuanListView(Context ctx, String quanId) {
        Intent intent = new Intent(ctx, QuanListActivity.class);
        // The extra keys here and in the methods below (quanId, state, sayId, uri, title) must
        // match what the target activity reads. Renaming one side alone loses the value.
        intent.putExtra("quanId", quanId);
        ctx.startActivity(intent);
    }
    
    /*
     * 跳转到详细帖子
     */
    public static void startDetailView(Context ctx, String sayId, boolean isComment) {
        Intent intent = new Intent(ctx, DetailActivity.class);
        intent.putExtra("state", isComment);
        intent.putExtra("sayId", sayId);
        ctx.startActivity(intent);
    }
    
    /*
     * 跳转到内置浏览器
     */
    public static void startNativeWebView(Context ctx, String title, String url) {
        Intent textIntent = new Intent(ctx, WebViewActivity.class);
        textIntent.putExtra("uri", url);
        textIntent.putExtra("title", title);
        ctx.startActivity(textIntent);
    }
    
    public static void startWebViewURL(Context ctx, String strUrl) {
        // Opens whatever app handles the URL. With no handler startActivity throws, and this
        // method does not catch it.
        final Intent textIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        ctx.startActivity(textIntent);
    }
    
    public static void startWebRateView(final Context ctx) {
        // With no market app, startActivity throws and saveRateState is skipped, so the rate state
        // is saved only after the store actually opened.
        try {
            Intent intent = newMarketIntent(ctx);
            ctx.startActivity(intent);
            SettingUtils.saveRateState(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Is market app exists.
     * 
     * @param ctx
     *            context
     * @return <tt>true</tt> false is not
     */
    public static boolean isExistsMarket(final Context ctx) {
        // This is the same intent startWebRateView sends, so true means that call can resolve an
        // activity.
        final Intent intent = newMarketIntent(ctx);
        return isIntentAvailable(ctx, intent);
    }
    
    /**
     * 判断SD卡是否可用
     * 
     * @return <tt>true</tt> SD卡可用
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * Is has the activity for this intent.
     * 
     * @param ctx
     *            context
     * @param intent
     *            intent
     * @return true is activity exists
     */
    public static boolean isIntentAvailable(final Context ctx, final Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which are the ones
        // startActivity resolves for an implicit intent.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(
                        intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !(list.isEmpty());
    }
    
    /**
     * New market intent
     * 
     * @param context
     *            context
     * @return intent
     */
    public static Intent newMarketIntent(final Context context) {
        // market://details?id=<package_name>
        final Uri uri = Uri.parse("market://details?id=".concat(context.getPackageName()));
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    
    /**
     * New Intent for install apk
     * 
     * @param file
     *            to install file
     * @return intent
     */
    public static Intent newInstallApkIntent(final File file) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://".concat(file.toString())),
                        "application/vnd.android.package-archive");
        return intent;
    }
    
    public static String getStackTraceString(Throwable tr) {
        String text = "";
        if (tr == null) {
            return text;
        } else {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // Writes the trace, including its cause chain, into the StringWriter.
                // StringWriter.close declares IOException, and in that case the exception message
                // is returned instead.
                tr.printStackTrace(pw);
                text = sw.toString();
                sw.close();
                pw.close();
            } catch (IOException e) {
                return e.getMessage();
            }
        }
        return text;
    }

    public static void wirteToFile(String path, String message) {
        if( TextUtils.isEmpty(path)){
            return;
        }
        try {
            // true opens the file in append mode, so each call adds message after the existing
            // content. The finally closes the writer even when write fails. Any error, such as a
            // missing directory, is only printed.
            FileWriter writer = new FileWriter(path,true);
            try {
                writer.write(message);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    // toggle soft keyboard
    public static void toggleInputFromWindow(View etContent, boolean status) {
        InputMethodManager imm = (InputMethodManager) etContent.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (status) {
            // Showing needs the view itself, which should hold focus. Hiding uses its window
            // token, so the view must be attached to a window.
            imm.showSoftInput(etContent, 0);
        } else {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
    }
    
    public static boolean saveBitmapToFile(Bitmap bitmap, File saveFile) {
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(saveFile); // 输出到文件
            // Always JPEG at quality 100, whatever the source format. The result is true only if
            // compress succeeded. A file that cannot be opened gives false, and errors on close
            // are ignored.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }
    
    public static void recycleBitmap(Bitmap bit) {
        if (bit != null) {
            // Null or already recycled bitmaps are skipped, so repeat calls do nothing.
            if (!bit.isRecycled()) {
                bit.recycle();
            }
        }
    }
    
    /**
     * Get a usable cache directory (external if available, internal
     * otherwise).
     * 
     * @param context
     *            The context to use
     * @param dirName
     *            The unique subdirectory name for the cache directory
     * @return cache of System.
     */
    public static File getBestCacheDir(Context context, String dirName) {
        if (context == null) {
            // A null context fails here at once, not at its first use.
            throw new NullPointerException();
        }
        File dirCacheFile = null;
        // The external cache is null when shared storage is unavailable, and then the internal
        // cache is used. The subdirectory is created if missing.
        File cacheFile = context.getExternalCacheDir();
        // Find the dir to save cached data
        if (cacheFile != null) {
            dirCacheFile = new File(cacheFile, dirName);
        } else {
            dirCacheFile = new File(context.getCacheDir(), dirName);
        }
        if (!dirCacheFile.exists()) {
            dirCacheFile.mkdirs();
        }
        return dirCacheFile;
    }
    
    /**
     * 序列化数据
     * 
     * @param serObj
     *            序列化对象
     */
    public static void serialization(String filename, Object serObj) {
        if (serObj != null) {
            // 根据自定义的位置保存
            File rootDir = UIUtils.getBestCacheDir(AppContext.getInstance(), "data");
            File file = new File(rootDir, filename);
            // Any earlier object under this name is gone before the new one is written. A null
            // serObj writes nothing and keeps the old file.
            if (file.exists()) {
                file.delete();
            }
            SerializeUtils.serialization(file.getAbsolutePath(), serObj);
        }
    }
    
    /**
     * 反序列化数据
     */
    public static Object deserialization(String filename) {
        // 根据自定义的位置获取缓存
        File file = new File(UIUtils.getBestCacheDir(AppContext.getInstance(), "data"), filename);
        // A missing file gives null. Callers must cast the result to the type they stored.
        if (!file.exists()) {
            return null;
        }
        return SerializeUtils.deserialization(file.getAbsolutePath());
    }
    
    /**
     * 獲取渠道信息
     */
    public static String getApplicationForChannel(final Context context) {
        String channel = null;
        ZipFile zipfile = null;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            // Takes the first entry, in the zip's order, whose name starts with
            // "META-INF/channel". An IOException leaves channel null, so the method returns "".
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {

                }
            }
        }
        if (!TextUtils.isEmpty(channel)) {
            // 获取渠道信息
            String[] nameStr = channel.split("_");
            if (nameStr != null && nameStr.length >= 2) {
                // Returns everything after the first underscore. For "META-INF/channel_abc_1",
                // nameStr[0] has 16 characters and substring(17) gives "abc_1". A name with no
                // underscore, or only a trailing one, splits into one part and gives "".
                return channel.substring(nameStr[0].length() + 1);
            }
        }
        return "";
    }

}
