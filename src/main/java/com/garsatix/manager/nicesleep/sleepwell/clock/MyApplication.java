/*
 * Sets up an external SDK while the application starts, keeps the application object and its
 * context in static fields, and offers static helpers that load three kinds of ads with fixed IDs.
 * Each helper registers a listener before starting the load; the listener either places the result
 * in a given container or logs the error text. The inner CarouselView lays its children out in a
 * row, stepped down from a central child, scrolls them sideways on drags and flings, and settles
 * touch conflicts with its parent. Positions come from the default display width rather than from
 * the view's own measured width.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.whatissdk.a.a.a_2;
import com.android.whatissdk.ads.a.b;
import com.android.whatissdk.ads.a.c;
import com.android.whatissdk.ads.a.d;
import com.time.to.sleep.tool.R;

public class MyApplication extends Application {

    /**
     * Field initializers run during construction, so this value is already set when
     * attachBaseContext reads it, even though that happens before onCreate.
     */
    public String appKey = "YOUR_APP_KEY";
    public String backupKey = "YOUR_BACKUP_APP_KEY";
    public static final String BANNER_AD_ID = "730001";
    public static final String NATIVE_AD_ID = "720001";
    public static final String INTERSTITIAL_AD_ID = "710001";
    private static Context appContext;
    private static MyApplication instance;
    private static RelativeLayout bannerContainer = null;
    private static RelativeLayout nativeContainer = null;
    private static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before instance and appContext are assigned, so anything it reaches that calls
        // getInstance or getAppContext would still get null.
        com.android.whatissdk.b.g().a(getApplicationContext());
        // getInstance and getAppContext return null until onCreate has run.
        instance = this;
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }


    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Each chained call on a_2 returns an object that takes the next call. The chain passes
        // appKey, the same label text three times, the launcher icon twice and BeginActivity, and
        // ends with a().
        new a_2()
                .a(appKey)
                .b("睡眠提醒")
                .c("睡眠提醒")
                .a(R.mipmap.ic_launcher)
                .a(BeginActivity.class)
                .d("睡眠提醒")
                .b(R.mipmap.ic_launcher)
                .a();
        com.android.whatissdk.b.g().b(base);
    }

    // 加载插屏广告
    public static void loadInterstitialAd(Context context) {
        // A new object is built on each call, so repeated calls start separate loads. The
        // listener's a(c) callback calls O() on the object it is given, and a(String) logs the
        // message under a fixed tag.
        final c deAdInterstitialAd = new c(context, INTERSTITIAL_AD_ID);
        deAdInterstitialAd.a(new c.a() {
            @Override
            public void u() {

            }

            @Override
            public void a(c deAd) {
                deAd.O();
            }

            @Override
            public void v() {

            }

            @Override
            public void a(String s) {
                Log.i("插屏广告错误", s);
            }
        });
        // Called only after the listener is registered, so callbacks triggered by N() reach it.
        deAdInterstitialAd.N();
    }

    // 加载轮播条广告
    public static void loadBannerAd(final ViewGroup container, Context context) {
        // container is captured by the listener and only used when a(b) fires, so it has to remain
        // usable until the load finishes.
        b bannerAd = new b(context, BANNER_AD_ID);
        bannerAd.a(new b.a() {
            @Override
            public void a(b ad) {
                ad.a(container);
            }

            @Override
            public void a(String s) {
                Log.i("轮播条广告错误", s);
            }

            @Override
            public void a() {

            }
        });
        bannerAd.H();

    }

    // 加载原生自渲染广告
    public static void loadNativeAd(final ViewGroup container, Context context) {
        // Same pattern as the banner, plus a layout resource passed to the constructor; af() at
        // the end starts the load after the listener is set.
        d nativeAd = new d(context, NATIVE_AD_ID, R.layout.activity_native_sample);
        nativeAd.a(new d.b() {
            @Override
            public void a(d ad) {
                ad.a(container);
            }

            @Override
            public void a(String s) {
                Log.i("原生广告错误", s);
            }

            @Override
            public void a() {

            }
        });
        nativeAd.af();
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing MyApplication
     * and has to be created through one.
     */
    public class CarouselView extends ViewGroup {

        /**
         * Vertical step in pixels for each index away from the center. onTouchEvent also uses it
         * as the minimum fling speed in pixels per second.
         */
        private int itemHeight = 50;// 每个子view的纵向偏移

        private int screenWidth;// 屏幕宽度


        /**
         * Set to screenWidth / visibleCount; for example, 1080 / 3 = 360.
         */
        private int itemWidth;
        private int currentLeft;//向左布局时的x坐标
        private int currentRight;//向右布局时的x坐标
        /**
         * childCount / 2 with integer division; 5 children give 2, and 4 children also give 2.
         */
        private int middleIndex;//记录最中间的View的位置index
        private int centerX;// 中心x
        private int topAnchor;//上坐标
        private int itemGap = 10;//子view右侧的间隔
        private int bottomAnchor;//底部坐标
        private int visibleCount = 3; //一屏显示的个数
        private int childCount;    //子View的个数

        /**
         * Accumulated horizontal shift in pixels, positive toward the right. relayoutChildren
         * clamps it, and the content is scrolled by its negative.
         */
        private int scrollOffset; //滑动距离
        private VelocityTracker velocityTracker;
        private int currentRawX;
        /**
         * 0 means "no previous point", so the next ACTION_MOVE adds no distance;
         * onInterceptTouchEvent resets it to 0.
         */
        private int lastRawX; //上一次触摸的位置x
        private int centerIndex; //中间view的index
        /**
         * Previous coordinates for onInterceptTouchEvent. dispatchTouchEvent keeps its own pair so
         * the two deltas do not interfere.
         */
        int lastX;
        int lastY;
        /**
         * Steps left for AutoScrollTask. A fling sets it to 20, and every task that is still
         * posted decrements this same counter.
         */
        private int pendingSteps;
        private int lastTouchX;
        private int lastTouchY;


        public CarouselView(Context context) {
            this(context, null);
        }

        boolean intercepted;


        public CarouselView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        private void initView() {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Display width in pixels, read once here, so centerX and itemWidth do not follow
            // later size changes.
            screenWidth = display.getWidth();

            centerX = screenWidth / 2;
            itemWidth = screenWidth / visibleCount;
            velocityTracker = VelocityTracker.obtain();

        }

        /**
         * The other two constructors chain to this one, so initView runs exactly once for every
         * instance.
         */
        public CarouselView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initView();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // super.onMeasure has already set a size. If neither mode is AT_MOST, no branch below
            // replaces it.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Measure all children
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            // Get the number of children
            int count = getChildCount();

            //确定自己尺寸的mode和size
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            if (count == 0) {
                setMeasuredDimension(0, 0);
            } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
                //设定自定义控件跟子元素的宽高相关联，简单粗暴的取第一个view的数值
                View child = getChildAt(0);
                // Width grows with the child count, for example 5 × 360 = 1800. Height is taken
                // from the first child only.
                setMeasuredDimension(itemWidth * count, child.getMeasuredHeight());
            } else if (heightMode == MeasureSpec.AT_MOST) {
                View child = getChildAt(0);
                setMeasuredDimension(widthSize, child.getMeasuredHeight());


            } else if (widthMode == MeasureSpec.AT_MOST) {
                setMeasuredDimension(itemWidth * count, heightSize);
            }
        }


        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Example with centerX 540, itemWidth 360 and 5 children (middleIndex 2): child 2
            // spans x 360..710 at top 0, child 1 spans 0..350 at top 50, child 0 spans -360..-10
            // at top 100. Child 3 spans 720..1070 at top 50, and child 4 spans 1080..1440 at top
            // 100.
            childCount = getChildCount();
            currentLeft = currentRight =centerX;//位置重新恢复到中心
            middleIndex = childCount / 2;
            topAnchor = itemHeight * middleIndex;
            bottomAnchor = itemHeight * (-middleIndex);
            centerIndex = middleIndex;
            //[0,...,middleIndex]
            for (int i = middleIndex; i >= 0; i--) {
                itemGap = 10;
                final View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    //从中心往左布局
                    child.layout(currentLeft - itemWidth / 2, (middleIndex - i) * itemHeight, currentLeft - itemWidth / 2
                            + itemWidth - itemGap, (middleIndex - i) * itemHeight + child.getMeasuredHeight());
                    currentLeft -= itemWidth;
                }
            }
            //[middleIndex+1,....childCount-1]

            for (int i = middleIndex + 1; i < childCount; i++) {
                itemGap = 10;

                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    //最后一个view不要边框
                    int actualWidth = itemWidth;
                    // The last child gets no gap, so in the example it ends exactly at 1440.
                    if (i == childCount - 1) {
                        itemGap = 0;
                    }
                    //从中心往右布局
                    child.layout(currentRight + itemWidth / 2, (i - middleIndex) * itemHeight, currentRight + itemWidth / 2
                            + actualWidth - itemGap, (i - middleIndex) * itemHeight + child.getMeasuredHeight());
                    currentRight += itemWidth;

                }
            }
        }

        //父布局的触摸事件
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With visibleCount or fewer children, every event is consumed but nothing scrolls.
            if (getChildCount() <= visibleCount) {

                //子控件<=3 后不响应
                return true;
            }

            // Added before the switch so the ACTION_UP sample counts toward the velocity.
            velocityTracker.addMovement(event);

            currentRawX = (int) event.getRawX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int diffX = 0;
                    if (lastRawX != 0) {
                        diffX = currentRawX - lastRawX;
                        // Each move is clamped to ±50 px, so a jump of 80 adds only 50.
                        if (diffX >= 50)
                            diffX = 50;

                        if (diffX <= -50)
                            diffX = -50;

                    }
                    scrollOffset += diffX;
                    relayoutChildren();
                    break;
                case MotionEvent.ACTION_UP:
                    // Units of 1000 give pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);


                    float vx = velocityTracker.getXVelocity();


                    if (Math.abs(vx) >= itemHeight) {
                        if (vx > 0) {
                            pendingSteps = 20;
                            // Example: vx = 1500 and itemWidth = 360 give (int)(1500 / 300) = 5,
                            // then 5 × 360 / 10 = 180. AutoScrollTask then uses a step of 18, and
                            // 20 steps move 360 before clamping.
                            int targetOffset = scrollOffset + (int) (vx / 300) * itemWidth / 10;
                            post(new AutoScrollTask(targetOffset));
                        }
                        if (vx < 0) {
                            pendingSteps = 20;
                            int targetOffset = scrollOffset - (int) (Math.abs(vx) / 300) * itemWidth / 10;
                            post(new AutoScrollTask(targetOffset));
                        }

                        break;
                    }

            }
            // Also stored on ACTION_UP, and ACTION_DOWN does not reset it. Unless
            // onInterceptTouchEvent cleared it, the first move of the next gesture is measured
            // from the previous gesture's last point.
            lastRawX = currentRawX;
            return true;
        }

        /**
         * The placement below uses the centerIndex, topAnchor and bottomAnchor values computed at
         * the end of the previous call. The clamped scrollOffset is used only for the new anchors
         * and for scrollTo.
         */
        private void relayoutChildren() {
            //偏移到中心的布局
            currentLeft = currentRight = centerX;

            // Shifts both start points by whole item widths; for example, centerIndex 3 with
            // middleIndex 2 starts at centerX + 360.
            if (centerIndex - middleIndex >= 1) {
                currentLeft = centerX + (centerIndex - middleIndex) * itemWidth;
                currentRight = centerX + (centerIndex - middleIndex) * itemWidth;
            }

            if (centerIndex - middleIndex <= -1) {
                currentLeft = centerX + (centerIndex - middleIndex) * itemWidth;
                currentRight = centerX + (centerIndex - middleIndex) * itemWidth;
            }


            // [0,.....centerIndex]
            for (int i = centerIndex; i >= 0; i--) {
                itemGap = 10;
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {

                    // For a positive offset, the center child is placed from bottomAnchor.
                    // currentLeft is not decremented for it, so the next child uses the extra -3/2
                    // width to land one slot further left.
                    if (scrollOffset > 0) {
                        // 向右滑动  最下面的VIew
                        if (i == centerIndex) {
                            child.layout(currentLeft - itemWidth / 2, bottomAnchor + i * itemHeight, currentLeft + itemWidth / 2
                                    - itemGap, bottomAnchor + i * itemHeight + child.getMeasuredHeight());
                        } else {

                            //从中心往左布局
                            child.layout(currentLeft - 3 * itemWidth / 2, topAnchor - i * itemHeight, currentLeft - itemWidth / 2
                                    - itemGap, topAnchor - i * itemHeight + child.getMeasuredHeight());
                            currentLeft -= itemWidth;
                        }
                    } else {
                        //从中心往左布局
                        child.layout(currentLeft - itemWidth / 2, topAnchor - i * itemHeight, currentLeft + itemWidth / 2
                                - itemGap, topAnchor - i * itemHeight + child.getMeasuredHeight());
                        //从右往左布局
                        currentLeft -= itemWidth;
                    }


                }
            }
            //[centerIndex+1,....childCount-1]

            for (int i = centerIndex + 1; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    itemGap = 10;
                    //最后一个view不要边框
                    int actualWidth = itemWidth;
                    // The last child gets no gap, as in onLayout.
                    if (i == childCount - 1) {
                        itemGap = 0;
                    }
                    //从中心往右布局
                    child.layout(currentRight + itemWidth / 2, bottomAnchor + i * itemHeight, currentRight + itemWidth / 2
                            + actualWidth - itemGap, bottomAnchor + i * itemHeight + child.getMeasuredHeight());
                    currentRight += itemWidth;
                }

            }

            // 限制滑动范围
            if ((childCount - visibleCount) % 2 == 0) {
                // Even surplus, for example 5 children with 3 visible: offset = 360 × 2 / 2 = 360,
                // so scrollOffset stays within [-360, 360].
                int offset = screenWidth / visibleCount * (childCount - visibleCount) / 2;
                if (scrollOffset <= -offset) {
                    scrollOffset = -offset;
                }
                if (scrollOffset >= offset) {
                    scrollOffset = offset;
                }


            } else {
                // Odd surplus, for example 4 children: (1 / 2) is 0, plus 0.5 gives 180. The
                // bounds become [-180 + 180, 180 + 180] = [0, 360].
                int offset = (int) (screenWidth / visibleCount * ((childCount - visibleCount) / 2 + 0.5));

                if (scrollOffset >= offset + screenWidth / visibleCount / 2) {
                    scrollOffset = offset + screenWidth / visibleCount / 2;
                }
                if (scrollOffset <= -offset + screenWidth / visibleCount / 2) {
                    scrollOffset = -offset + screenWidth / visibleCount / 2;
                }


            }


            // The product is non-zero exactly when scrollOffset is non-zero. Division truncates
            // toward zero, so with middleIndex 2, an offset of 400 gives 2 - 1 = 1 and an offset
            // of -400 gives 3.
            if (scrollOffset * itemWidth >= 1 || scrollOffset * itemWidth <= -1) {
                //保存中间的
                centerIndex = middleIndex - scrollOffset / itemWidth;
            }

            if (scrollOffset * itemWidth == 0) {
                centerIndex = middleIndex;
            }


            // Example: scrollOffset 180, itemHeight 50, itemWidth 360 gives topAnchor -25 + 100 =
            // 75 and bottomAnchor 25 - 100 = -75. The scrollTo that follows shifts the content
            // right for a positive offset.
            topAnchor = -scrollOffset * itemHeight / itemWidth + itemHeight * middleIndex;
            bottomAnchor = scrollOffset * itemHeight / itemWidth + itemHeight * (-middleIndex);


            //偏移
            scrollTo(-scrollOffset, 0);
        }


        // 分步滚动到目标偏移
        private class AutoScrollTask implements Runnable {

            int stepSize;
            int targetOffset;


            public AutoScrollTask(int targetOffset) {
                super();
                this.targetOffset = targetOffset;
                // Computed once from the offset at construction and truncated; a distance of 95
                // gives a step of 9.
                this.stepSize = (targetOffset - scrollOffset) / 10;

            }



            @Override
            public void run() {
                // Each step posts the next; once pendingSteps reaches 0, run does nothing.
                if (pendingSteps > 0) {
                    // Each step goes through relayoutChildren, so the range clamp applies to every
                    // step.
                    scrollOffset += stepSize;
                    pendingSteps--;
                    relayoutChildren();
                    post(this);
                }
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Uses view-relative coordinates, while onTouchEvent works from raw screen X.
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Claims the gesture at the start; the ACTION_MOVE case can hand it back to
                    // the parent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = lastTouchX - x;
                    int deltaY = lastTouchY - y;
                    // Ties count as horizontal, so the parent is kept out. A mostly vertical move
                    // lets the parent intercept again.
                    if (Math.abs(deltaY) <= Math.abs(deltaX)) {
                        // 水平滑动
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        // 竖直滑动
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }

            // Stored after the switch, so each delta compares consecutive events, starting from
            // the ACTION_DOWN point.
            lastTouchX = x;
            lastTouchY = y;

            // Normal dispatch to children and to this view's handlers always continues.
            return super.dispatchTouchEvent(ev);
        }


        //父层能不能拦截住 给子view的事件
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    intercepted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = lastX - x;
                    int deltaY = lastY - y;

                    // Intercepts only when horizontal motion beats vertical by at least 10 px; for
                    // example, dx 25 and dy 12 gives 12 ≤ 15.
                    if (Math.abs(deltaY) <= Math.abs(deltaX) - 10) {

                        // Clearing both raw positions makes the first ACTION_MOVE that
                        // onTouchEvent receives add zero distance instead of a jump.
                        currentRawX = 0;
                        lastRawX = 0;
                        intercepted = true;
                    } else {

                        intercepted = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    intercepted = false;

                    break;
                default:
                    break;
            }

            // After this returns true, the framework sends the rest of the gesture to
            // onTouchEvent, so these values matter only until interception.
            lastX = x;
            lastY = y;

            return intercepted;


        }
    }
}
