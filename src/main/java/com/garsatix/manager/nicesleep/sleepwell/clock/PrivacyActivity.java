/*
 * Shows the privacy policy page in the app's web view, with a progress bar and a back button that
 * closes the screen. It also holds static helpers that read a stream into a string and ask the
 * launcher to add, check or remove home-screen shortcuts. The shortcut helpers work through
 * launcher broadcasts and a launcher content provider. createShortcut, createShortcutForActivity
 * and removeShortcut each consult shortcutExists first, so adding is skipped when the title
 * already exists and removal is skipped when it doesn't.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.time.to.sleep.tool.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyActivity extends AppCompatActivity {

    private ImageView backButton;
    private ProgressBar progressBar;
    private AppWebView webView;
    private static final String encoding = "UTF-8";//设置读取的字符编码
    /**
     * Loaded by onCreate only when non-empty.
     */
    private String privacyUrl = "https://privacy.example/policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView= findViewById(R.id.webviews);
        progressBar= findViewById(R.id.progressBar);
        backButton= findViewById(R.id.image_privacy_back);
        webView.setProgressBar(progressBar);
        if (!TextUtils.isEmpty(privacyUrl)){
            webView.setLoadurl(privacyUrl);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    /**
     * 读取一个输入流的文本内容，返回字符串。
     * UTF-8编码
     * @param is 输入流，比如InputStream。
     * @return 该输入流所代表的字符串。
     */
    public static String readStream(InputStream is) {
        return readStreamWithCharset(is, encoding);
    }

    /**
     * 读取一个输入流的文本内容，并指定使用特定的字符编码，返回字符串。
     *
     * @param is 输入流，比如InputStream。
     * @param charset 指定字符编码，如“GBK”，或“GB2312”等。
     * @return 该输入流所代表的字符串。
     */
    public static String readStreamWithCharset(InputStream is, String charset) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(is, charset);
            bufferedReader = new BufferedReader(inputStreamReader);
            String tmp;
            // Lines are joined with no separator, so line breaks in the input are dropped: "a" and
            // "b" on two lines become "ab".
            while((tmp=bufferedReader.readLine()) != null){
                if(stringBuilder.length() != 0){
                    stringBuilder.append("");
                }
                stringBuilder.append(tmp);
            }
            return stringBuilder.toString();

        } catch (IOException e){
        } finally {
            // Closing the BufferedReader also closes the reader and stream it wraps.
            if(bufferedReader != null){
                try{
                    bufferedReader.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an IOException is caught, including UnsupportedEncodingException for
        // an unknown charset name, so callers get null rather than an exception.
        return null;
    }

    /**
     * 不执行拷贝，始终返回false。
     */
    public static boolean copyToFile(InputStream from, File to) {
        return false;
    }

    /**
     * 创建快捷方式的Activity
     * @param shortcutName 快捷方式的名字
     * @param iconResId 快捷方式的图标
     */
    public static void createShortcut(String shortcutName, int iconResId) {
        // A shortcut is requested only when the launcher lists none with this title; the launcher
        // alone decides whether to honour the broadcast.
        if(shortcutExists(shortcutName)) return;
        Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        // 不允许重复创建
        shortCut.putExtra("duplicate", false);
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(MyApplication.getAppContext(), iconResId));
        shortCut.putExtra("createShortcut", "createShortcut");
        // 点击快捷方式时启动本应用
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, MyApplication.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(MyApplication.getAppContext().getPackageName()));
        MyApplication.getAppContext().sendBroadcast(shortCut);
    }

    /**
     * 创建一个快捷方式的Activity
     *
     * @param shortcutName        快捷方式的名字
     * @param iconResId           快捷方式的图标
     * @param shortCutToActivity  快捷方式启动的Activity
     */
    public static void createShortcutForActivity(String shortcutName, int iconResId, Class<? extends Activity> shortCutToActivity) {
        if(shortcutExists(shortcutName)) return;
        Intent intent = new Intent();
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的图标
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(MyApplication.getAppContext(), iconResId));
        // 快捷方式的名字
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        // The inner intent is a MAIN/LAUNCHER intent aimed at the given activity, so the shortcut
        // opens that activity rather than the app's default launch activity.
        Intent intent2 = new Intent();
        intent2.setAction("android.intent.action.MAIN");
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        // 点击快捷方式启动的Activity
        intent2.setComponent(new ComponentName(MyApplication.getAppContext(), shortCutToActivity));

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        // 发送广播
        MyApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * 删除快捷方式的Activity
     * @param shortcutName 删除快捷方式的名字
     */
    public static void removeShortcut(String shortcutName) {
        // Removal is requested only when the title is found, and the broadcast carries the same
        // launch intent that createShortcut stores.
        if(!shortcutExists(shortcutName)) return;
        Intent shortCut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, MyApplication.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(MyApplication.getAppContext().getPackageName()));
        MyApplication.getAppContext().sendBroadcast(shortCut);
    }

    /**
     * 判断 某一个快捷键是否已经存在
     * @param shortcutName 快捷方式的名字
     */
    @Deprecated
    public static boolean shortcutExists(String shortcutName) {
        String uri;
        // The provider authority depends on the SDK level: below 8, from 8 to 18, and 19 and up
        // each use a different launcher settings provider.
        if (Build.VERSION.SDK_INT < 8) {
            uri = "content://com.android.launcher.settings/favorites?notify=true";
        } else if (Build.VERSION.SDK_INT < 19) {
            uri = "content://com.android.launcher2.settings/favorites?notify=true";
        } else {
            uri = "content://com.android.launcher3.settings/favorites?notify=true";
        }
        // Matches on the exact title column only, so any shortcut with the same name, from any
        // app, counts as existing.
        Cursor cursor = MyApplication.getAppContext().getContentResolver().query(Uri.parse(uri), null, "title=?",
                new String[]{shortcutName}, null);
        try {
            // A null cursor, as when no provider answers, counts as not existing; the finally
            // block closes the cursor on both return paths.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
