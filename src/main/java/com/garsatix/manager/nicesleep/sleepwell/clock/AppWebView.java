/*
 * A WebView subclass that sets itself up in each of its three constructors and passes page events
 * to optional listeners that the host registers. Setup turns on JavaScript, DOM storage, database
 * and file access and default caching, and blocks network images until a page finishes loading.
 * The view client either loads http(s) links in place or, when the download flag is set, hands
 * every link to the system as an ACTION_VIEW intent. The chrome client filters page titles before
 * passing them on and drives an attached ProgressBar. Static view, unit-conversion, hex and build
 * helpers sit alongside; they do not touch instance state.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.List;

public class AppWebView extends WebView {

    private static final String TAG = "AppWebView";
    private ScrollCallback scrollCallback;
    private PageLoadListener pageLoadListener;
    private String currentUrl = "";
    private TitleCallback titleCallback;
    private ProgressBar progressBar;
    /**
     * When true, shouldOverrideUrlLoading never navigates this view; every link goes to an
     * external activity instead.
     */
    private boolean downloadMode = false;

    public AppWebView(Context context) {
        super(context);
        initWebView();
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public AppWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * Takes a boxed Boolean, so passing null fails with a NullPointerException when it is unboxed.
     */
    public void setIsdownload(Boolean isdownload){
        downloadMode = isdownload;
    }

    /**
     * Called after super has built the WebView and field defaults are set, so every instance gets
     * the same settings and both clients.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollBarEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);


        // Image fetching waits until onPageFinished clears this flag; nothing sets it again, so
        // only the first load defers images.
        getSettings().setBlockNetworkImage(true);


        WebViewClient viewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme goes to the system as an ACTION_VIEW intent, and returning true keeps
                // the WebView from loading it.
                if (downloadMode){
                    Uri uri=Uri.parse(url);
                    //交给系统应用打开这个uri
                    Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                    getContext().startActivity(intent);
                }else {
                    // Anything starting with "http" (https included) is loaded again in this view
                    // and true is returned; other schemes return false, so the WebView handles
                    // them itself.
                    if ((url.startsWith("http") || url.startsWith("https"))) {
                        view.loadUrl(url);
                    } else {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The listener runs before images are unblocked, so network images may still be
                // missing when it is called.
                if (null != pageLoadListener) {
                    pageLoadListener.onPageLoaded(view, url);
                }

                getSettings().setBlockNetworkImage(false);

                // Makes sure the images unblocked above are also fetched automatically.
                if (! getSettings().getLoadsImagesAutomatically()) {
                    getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        };
        setWebViewClient(viewClient);


        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (null != titleCallback) {
                    // Titles starting with "http", "test" or "api" are dropped, so "api-status"
                    // never reaches the callback while "Sleep tips" does.
                    if (title.startsWith("http") || title.startsWith("test") || title.startsWith("api")) {
                        return;
                    }
                    titleCallback.onTitleReceived(title);
                }
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any other value shows it at that value, so 40 fills
                // 40% of the default maximum of 100.
                if (newProgress == 100) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }
        };

        setWebChromeClient(webChromeClient);
    }

    /**
     * 加载的网络地址
     *
     * @param url
     */
    public void setLoadurl(String url) {
        // The URL is recorded before loading, and any exception from loadUrl is swallowed, so the
        // caller gets no sign of failure.
        currentUrl = url;
        try{

        loadUrl(url);}catch (Exception e){

        }
    }


    /**
     * 设置加载进度条
     *
     * @param progressBar
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }


    /**
     * 定义滚动回调
     */
    public static interface ScrollCallback {
        public void onScrolled(int dx, int dy);
    }


    /**
     * 定义页面加载完毕时回调
     */
    public static interface PageLoadListener {
        public void onPageLoaded(WebView view, String url);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollCallback) {
            // Passes deltas rather than positions: scrolling from y=120 to y=200 gives
            // onScrolled(0, 80).
            scrollCallback.onScrolled(l - oldl, t - oldt);
        }
    }

    public ScrollCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public void setOnScrollChangedCallback(ScrollCallback listener) {
        scrollCallback = listener;
    }

    public PageLoadListener getOnPageLoadComplete() {
        return pageLoadListener;
    }

    public void setOnPageLoadComplete(PageLoadListener listener) {
        pageLoadListener = listener;
    }

    public TitleCallback getWebCallback() {
        return titleCallback;
    }

    public void setWebCallback(TitleCallback listener) {
        this.titleCallback = listener;
    }


    //----------------------------------- define title callback -----------------------------------

    public static interface TitleCallback {
        public void onTitleReceived(String title);
    }



    /**
     * Depth-first walk that gives the view and each descendant the same selected state; a null
     * view is ignored.
     */
    public static void setSelectedRecursive(View v, boolean selected) {
        if (v == null){
            return;
        }
        v.setSelected(selected);
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View child = vp.getChildAt(i);
                setSelectedRecursive(child, selected);
            }
        }
    }


    public static int[] getLocationOnScreen(View v){
        int[] loc1 = new int[2];
        v.getLocationOnScreen(loc1);
        return loc1;
    }

    public static int getScreenX(View view) {
        return getLocationOnScreen(view)[0];
    }

    public static int getScreenY(View view) {
        return getLocationOnScreen(view)[1];
    }


    /**
     * Returns {left, top, right, bottom} in screen pixels; a 100x40 view at (10, 300) gives {10,
     * 300, 110, 340}.
     */
    public static int[] getScreenRect(View mView) {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        return new int[]{
                location[0], location[1], location[0] + mView.getWidth(), location[1] + mView.getHeight()
        };
    }

    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        // The hit rect is read later on the UI queue, not at call time, and only if the parent is
        // a View. Each side grows by its own margin, so a (0,0,48,48) rect with all margins 10
        // becomes (-10,-10,58,58). The new delegate replaces any earlier one on that parent.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (View.class.isInstance(view.getParent())) {
                    Rect bounds = new Rect();
                    view.setEnabled(true);
                    view.getHitRect(bounds);
                    bounds.top -= top;
                    bounds.bottom += bottom;
                    bounds.left -= left;
                    bounds.right += right;
                    View parent = (View) view.getParent();
                    parent.setTouchDelegate(new TouchDelegate(bounds, view));
                }
            }
        });
    }


    public static void clearTouchDelegate(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (View.class.isInstance(view.getParent())) {
                    View parent = (View) view.getParent();
                    // A delegate over an empty Rect matches no touch, so no extra area forwards to
                    // the view any more.
                    parent.setTouchDelegate(new TouchDelegate(new Rect(), view));
                }
            }
        });
    }


    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp gives
        // 27.5 + 0.5 = 28px.
        return (int) (dp * MyApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * MyApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(int px) {
        // Same rounding the other way: 28px at density 2.75 gives 10.18 + 0.5, which truncates to
        // 10dp.
        return (int) (px / MyApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToSp(float pxValue) {
        // Uses scaledDensity, which includes the user's font scale, unlike the dp conversions.
        return (int) (pxValue / MyApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPx(float spValue) {
        return (int) (spValue * MyApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }


    public static String toHex(int n) {
        // Integer.toHexString reads n as unsigned and writes lowercase, so -1 gives "ffffffff",
        // unlike the uppercase output of bytesToHex.
        return Integer.toHexString(n);
    }




    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0..255 undoes sign extension, and the high and low nibbles then index the
            // table: byte -1 gives "FF" and 10 gives "0A". The output is twice the input length,
            // and an empty array gives an empty string.
            int bint = bytes[i] & 255;
            buf[(i * 2) + 0] = HEX_CHARS[bint >>> 4];
            buf[(i * 2) + 1] = HEX_CHARS[bint & 15];
        }
        return new String(buf);
    }



    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }


    public static boolean isSimulated() {
        return false;
    }


    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        String imei = "";
        return imei;
    }


    @SuppressLint("MissingPermission")
    public static String getIMSI() {
        String androidId = "";
        return androidId;
    }

    public static String getManufacturer() {
        return "";
    }

    public static String getMobileBrand() {
        return "";
    }

    public static List<String> getMobileInfo() {
        List<String> strList = null;
        return strList;
    }

    public static String getMobileModel() {
        return "";
    }


}
