/*
 * Main screen: it starts NotifyService and shows two strings read through SleepTimeUtils under
 * "notify_hour" and "notify_minute". The same refresh runs in onResume, in callbacks registered
 * statically on NotifyService and SettingActivity, and at creation. Each refresh also checks the
 * minute text, showing an explanatory line when it contains the English "minutes pass bedtime" or
 * the localized notify_no_sleep_minute string and hiding it otherwise. The activity also loads
 * ads, opens SettingActivity, and holds static nested permission helpers for storage, audio,
 * overlay and camera that share no state with it.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.time.to.sleep.tool.R;

public class MainActivity extends Activity {

    public final static int REQUEST_CODE = 666;
    private LinearLayout settingButton, adBannerLayout;
    private TextView hourText , minuteText;
    private LinearLayout nativeAdLayout;
    private TextView whyText;
    /**
     * Makes the first back press request an interstitial instead of leaving; the second and later
     * presses finish the activity.
     */
    private boolean firstBackPress=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: bindViews fills the fields that the next two setup methods dereference,
        // so it must follow setContentView and precede them.
        bindViews();
        setupNotifyListeners();
        setupSettingClick();

        MyApplication.loadInterstitialAd( this);
        MyApplication.loadBannerAd(adBannerLayout, this);
        MyApplication.loadNativeAd(nativeAdLayout, this);
    }

    private void setupSettingClick() {
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                // Finishing here removes this instance, so backing out of SettingActivity does not
                // return to it.
                finish();
            }
        });
    }

    private void setupNotifyListeners() {
        Intent intent = new Intent(this, NotifyService.class);

        // Resets "notifys" to -1 on every onCreate, before the service is started.
        SleepTimeUtils.saveMinute(this, "notifys", -1);

        // From API 26, startForegroundService is used; the service itself then has to call
        // startForeground promptly or the system stops it.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
            Log.d("tag", "准备开启前台服务");
        } else {
            startService(intent);
            Log.d("tag", "准备开启服务");
        }

        // Until something is saved, the defaults show "0 " plus the localized unit strings.
        hourText.setText(SleepTimeUtils.getSavedString(this, "notify_hour", "0 " + getResources().getString(R.string.hour)));
        minuteText.setText(SleepTimeUtils.getSavedString(this, "notify_minute", "0 "
                + getResources().getString(R.string.notify_go_sleep_minute)));

        NotifyService.setCallback(new NotifyService.Callback() {
            @Override
            public void onUpdate(String key, String value) {
                // Posting through hourText runs the view updates on the UI thread, whichever
                // thread calls onUpdate. The key is ignored, and the displayed text is read back
                // from storage rather than taken from value.
                hourText.post(new Runnable() {
                    @Override
                    public void run() {


                        // INVISIBLE rather than GONE keeps the line's layout space, so the hour
                        // and minute texts do not shift when it toggles.
                        if (value !=null && (value.contains("minutes pass bedtime") || value.contains(getResources().getString(R.string.notify_no_sleep_minute)))) {
                            whyText.setVisibility(View.VISIBLE);
                            whyText.setText(getResources().getString(R.string.mian_notify2));
                        } else {
                            whyText.setVisibility(View.INVISIBLE);
                        }



                        hourText.setText(SleepTimeUtils.getSavedString(MainActivity.this, "notify_hour", "0 " + getResources().getString(R.string.hour)));
                        minuteText.setText(SleepTimeUtils.getSavedString(MainActivity.this, "notify_minute", "0 "
                                + getResources().getString(R.string.notify_go_sleep_minute)));
                    }
                });
            }
        });

        NotifyService.setCallback(new NotifyService.Callback() {
            @Override
            public void onUpdate(String key, String value) {
                hourText.post(new Runnable() {
                    @Override
                    public void run() {

                        if (value !=null && (value.contains("minutes pass bedtime") || value.contains(getResources().getString(R.string.notify_no_sleep_minute)))) {
                            whyText.setVisibility(View.VISIBLE);
                            whyText.setText(getResources().getString(R.string.mian_notify2));
                        } else {
                            whyText.setVisibility(View.INVISIBLE);
                        }


                        hourText.setText(SleepTimeUtils.getSavedString(MainActivity.this, "notify_hour", "0 " + getResources().getString(R.string.hour)));
                        minuteText.setText(SleepTimeUtils.getSavedString(MainActivity.this, "notify_minute", "0 "
                                + getResources().getString(R.string.notify_go_sleep_minute)));
                    }
                });
            }
        });

        // Unlike the service callbacks, this checks the stored minute text instead of the
        // argument, and it touches views without posting, so it must be invoked on the UI thread.
        SettingActivity.setCallback(new SettingActivity.SettingChangeListener() {
            @Override
            public void onResult(String value) {

                String minute = SleepTimeUtils.getSavedString(MainActivity.this, "notify_minute", "0 "
                        + getResources().getString(R.string.notify_go_sleep_minute));

                if (minute !=null && (minute.contains("minutes pass bedtime") || minute.contains(getResources().getString(R.string.notify_no_sleep_minute)))) {
                    whyText.setVisibility(View.VISIBLE);
                    whyText.setText(getResources().getString(R.string.mian_notify2));
                } else {
                    whyText.setVisibility(View.INVISIBLE);
                }


                hourText.setText(SleepTimeUtils.getSavedString(MainActivity.this, "notify_hour", "0 " + getResources().getString(R.string.hour)));
                minuteText.setText(SleepTimeUtils.getSavedString(MainActivity.this, "notify_minute", "0 "
                        + getResources().getString(R.string.notify_go_sleep_minute)));
            }
        });
    }

    private void bindViews() {
        hourText = findViewById(R.id.main_hour);
        minuteText = findViewById(R.id.main_mimute);
        settingButton = findViewById(R.id.main_setting);
        adBannerLayout = findViewById(R.id.main_ad_banner);
        nativeAdLayout = findViewById(R.id.main_ad_native);
        whyText = findViewById(R.id.main_why);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeating the refresh here shows values saved while the screen was in the background.
        String minute = SleepTimeUtils.getSavedString(MainActivity.this, "notify_minute", "0 "
                + getResources().getString(R.string.notify_go_sleep_minute));

        if (minute !=null && (minute.contains("minutes pass bedtime") || minute.contains(getResources().getString(R.string.notify_no_sleep_minute)))) {
            whyText.setVisibility(View.VISIBLE);
            whyText.setText(getResources().getString(R.string.mian_notify2));
        } else {
            whyText.setVisibility(View.INVISIBLE);
        }

        Log.e("tag", "MainActivity重建" + SleepTimeUtils.getSavedString(this, "notify_hour", "0 hours"));

        hourText.setText(SleepTimeUtils.getSavedString(this, "notify_hour", "0 " + getResources().getString(R.string.hour)));
        minuteText.setText(SleepTimeUtils.getSavedString(this, "notify_minute", "0 "
                + getResources().getString(R.string.notify_go_sleep_minute)));
    }

    @Override
    public void onBackPressed() {
        if(firstBackPress){
            MyApplication.loadInterstitialAd( this);
            firstBackPress=false;
        }else {
            finish(); // 直接退出应用
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static class StoragePermission {

        /**
         * 判断是 否具有读写内存权限
         *
         * @return true:有 false:没有
         */
        public static boolean hasStoragePermission() {
            // Below API 23 there are no runtime grants, so true is returned; from API 23, either
            // the read or the write grant alone is enough.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * 请求读写内存权限
         *
         * @param activity    请求的activity
         * @param requestCode 请求码
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static void requestStoragePermission(Activity activity,@IntRange(from = 0) int requestCode) {
            // Both storage permissions are asked for in one dialog; the result arrives in the
            // activity's onRequestPermissionsResult with this requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,},
                    requestCode);
        }

        /**
         * 判断是 否具有读写内存权限
         *
         * @return true:有 false:没有
         */
        public static boolean isStoragePermissionGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
            // Takes the arrays from onRequestPermissionsResult and returns the result of the first
            // read or write entry only. For {WRITE, READ} with {GRANTED, DENIED} it returns true;
            // with no storage entry it returns false. grantResults must be at least as long as
            // permissions.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                        || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }
        /**
         * 判断 是否应该提示用户换取权限
         *
         * @param activity 请求的Activity
         * @return true:是 false:否
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static boolean shouldShowStorageRationale(Activity activity) {
            return !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static class RecordAudioPermission {

        /**
         * Probe format used only by canRecordAudio: 8 kHz mono 16-bit PCM.
         */
        private static final int SAMPLE_RATE = 8000; // Hz
        private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
        private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

        /**
         * Return whether app has permission to record audio or not.
         *
         * The {@code <uses-permission android:name="android.permission.RECORD_AUDIO"/>}
         * must be set in manifest.
         *
         * @return {@code true}: yes<br>{@code false}: no
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static boolean hasRecordAudioPermission() {
            // Only checks the grant flag, not whether the microphone can actually be opened.
            return ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Return whether audio can be recorded or not.
         */
        public static boolean canRecordAudio() {
            boolean permit = true;
            try {
                // Answers by actually recording rather than checking the grant. The 2048-byte
                // buffer holds 1024 samples, 128 ms at 8 kHz. A constructor rejecting these
                // parameters throws into the outer catch, so the result is false.
                AudioRecord recorder = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE,
                        CHANNEL_CONFIG,
                        AUDIO_FORMAT,
                        2048
                );
                try {
                    recorder.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (recorder.getRecordingState()
                        != AudioRecord.RECORDSTATE_RECORDING) {
                    permit = false;
                }
                // The recorder is stopped and released before returning so the microphone is
                // freed, even when stop() refuses a recorder that never initialised.
                try {
                    // If stop throws, release still runs in the finally, but the exception then
                    // reaches the outer catch and the result becomes false even if recording had
                    // started.
                    recorder.stop();
                } finally {
                    recorder.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                permit = false;
            }
            return permit;
        }






        /**
         * 请求录音权限
         *
         * @param activity    请求的activity
         * @param requestCode 请求码
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static void requestRecordAudioPermission(Activity activity,@IntRange(from = 0) int requestCode) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        }


        /**
         * 判断是否具有录音权限
         *
         * @return true:有 false:没有
         */
        public static boolean isRecordAudioPermissionGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                // Same rule as the storage check: only the first RECORD_AUDIO entry counts, and if
                // none is present the result is false.
                if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }
        /**
         * 判断 是否应该提示用户换取权限
         *
         * @param activity 请求的Activity
         * @return true:是 false:否
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static boolean shouldShowRecordAudioRationale(Activity activity) {
            return !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        }
    }

    public static class OverlayPermission {

        /**
         * Return whether app is allowed to draw overlays or not.
         *
         * @return {@code true}: yes<br>{@code false}: no
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static boolean canDrawOverlays(Activity activity) {
            return Settings.canDrawOverlays(activity);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        public static void requestOverlayPermission(Activity activity) {
            // Opens the system overlay settings for this package only; the user's choice is not
            // reported back through this call, so canDrawOverlays has to be checked again
            // afterwards.
            Intent intent =
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }

    public static class CameraPermission {

        /**
         * Return whether app is granted camera device or not.
         *
         * The {@code <uses-permission android:name="android.permission.CAMERA"/>}
         * must be set in manifest.
         *
         * @return {@code true}: yes<br>{@code false}: no
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static boolean hasCameraPermission() {
            // Checks only the grant flag; canUseCamera probes the device itself.
            return ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Return whether camera can be used or not.
         *
         * @return {@code true}: yes<br>{@code false}: no
         */
        public static boolean canUseCamera() {
            Camera camera = null;
            boolean canUse = true;
            try {
                // Opens the default camera through the older Camera API; a thrown exception, such
                // as a failure to connect, makes the result false.
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
                canUse = false;
            }
            try {
                // The camera is released right away so this check does not keep it open; a failed
                // release is only logged and does not change the result.
                if (camera != null) {
                    camera.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return canUse;
        }




        /**
         * 请求相机权限
         *
         * @param activity    请求的activity
         * @param requestCode 请求码
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static void requestCameraPermission(Activity activity,@IntRange(from = 0) int requestCode) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);

        }



        /**
         * 判断是 否具有相机权限
         *
         * @return true:有 false:没有
         */
        public static boolean isCameraPermissionGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                // Only the first CAMERA entry decides the result; arrays without one give false.
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }
        /**
         * 判断 是否应该提示用户换取权限
         *
         * @param activity 请求的Activity
         * @return true:是 false:否
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public static boolean shouldShowCameraRationale(Activity activity) {
            return !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        }
    }

}
