/*
 * Shows a confirmation dialog with cancel and back buttons and two ad slots. onCreateView inflates
 * the layout and keeps the ad containers, onViewCreated finds both buttons and wires their clicks,
 * and onActivityCreated then asks the application object to fill the ad containers. Either button
 * first dismisses the dialog, allowing state loss, and then passes the clicked view to the
 * optional ClickListener set through setClickListener.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.time.to.sleep.tool.R;

public class BackDialogFragment extends GravityDialogFragment {

    private TextView cancelText;
    private TextView backText;
    private ClickListener listener;
    private RelativeLayout nativeAdContainer;
    private LinearLayout bannerContainer;

    //创建默认的静态方法包含一个Bundle类型的参数
    public static BackDialogFragment newInstance(Bundle args) {
        BackDialogFragment fragment = new BackDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //当系统回调onCreateView()时，你需要从onCreateView()方法返回来自于Fragment布局的View实例。
    // （当然，你也能够返回null）。
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.dialog_back, container, false);
        nativeAdContainer = view.findViewById(R.id.rel_native);
        bannerContainer= view.findViewById(R.id.bottomBanner);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 绑定视图
        bindViews(view);
        // 设置点击监听器
        setClickListeners();
    }

    // 在onActivityCreated()方法完成后，系统会回调Fragment的onStart()方法
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAds();
    }

    /**
     * 加载广告
     */
    private void loadAds() {

        // Ads load here rather than in onCreateView because getActivity() is attached by now and
        // both containers have already been looked up from the inflated layout.
        MyApplication.getInstance().loadNativeAd(nativeAdContainer,getActivity());
        MyApplication.getInstance().loadBannerAd(bannerContainer,getActivity());
    }

    private void bindViews(View view) {
        cancelText = view.findViewById(R.id.txt_cancel);
        backText = view.findViewById(R.id.txt_back);
        nativeAdContainer = view.findViewById(R.id.rel_native);
    }

    private void setClickListeners() {
        cancelText.setOnClickListener(m -> onCancelClick(m));
        backText.setOnClickListener(m -> onBackClick(m));
    }

    private void onCancelClick(View view) {
        // dismissAllowingStateLoss lets a click that lands after the host saved its state close
        // the dialog without throwing; the listener runs after the dismiss call.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onCancelClicked(view);
        }
    }

    private void onBackClick(View view) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onBackClicked(view);
        }
    }

    /**
     * Returns this so the call can be chained after newInstance; a null listener is allowed
     * because both click handlers check for null.
     */
    public BackDialogFragment setClickListener(ClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ClickListener {
        void onCancelClicked(View view);
        void onBackClicked(View view);
    }
}
