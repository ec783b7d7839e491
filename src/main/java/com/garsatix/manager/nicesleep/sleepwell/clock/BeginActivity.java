/*
 * Start screen: it opens MainActivity when the start text is tapped and asks MyApplication to load
 * interstitial, banner and native ads into its containers. The back key never finishes it
 * directly; it shows an exit dialog instead.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.time.to.sleep.tool.R;

public class BeginActivity extends AppCompatActivity {


    private LinearLayout nativeAdLayout;
    private LinearLayout bannerLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.begin_activity);
        TextView textView = findViewById(R.id.start);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginActivity.this, MainActivity.class);
                // BeginActivity is not finished here, so it stays beneath MainActivity in the back
                // stack.
                startActivity(intent);


            }
        });

        MyApplication.loadInterstitialAd(this);

        nativeAdLayout = findViewById(R.id.Native);
        bannerLayout = findViewById(R.id.bottomBanner);

        MyApplication.loadBannerAd(bannerLayout, this);
        MyApplication.loadNativeAd(nativeAdLayout, this);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private BackDialogFragment adDialog;

    private void showExitDialog() {
        // 如果对话框已经显示，则不再显示
        if (adDialog != null && adDialog.isShowing()) {
            return;
        }

        adDialog = BackDialogFragment.newInstance(null);
        adDialog.setClickListener(new BackDialogFragment.ClickListener() {
                    @Override
                    public void onBackClicked(View view) {
                        // Both buttons request an interstitial first. Back then moves the whole
                        // task to the background instead of finishing, while cancel just leaves
                        // the dialog's dismissal to the fragment.
                        MyApplication.loadInterstitialAd(BeginActivity.this);
                        moveTaskToBack(true);
                    }

                    @Override
                    public void onCancelClicked(View view) {

                        MyApplication.loadInterstitialAd(BeginActivity.this);
                    }
                }).showInTransaction(getSupportFragmentManager());
    }
}
