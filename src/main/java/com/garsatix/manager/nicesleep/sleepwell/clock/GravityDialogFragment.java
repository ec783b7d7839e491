/*
 * Builds a dialog fragment whose window gravity and width or height filling come from its
 * arguments bundle, with chained dismiss and cancel listeners and a way to dismiss without
 * notifying. onCreateDialog reads the gravity and match flags, picks a window style by gravity,
 * and sizes a transparent, unpadded window. The suppressDismiss flag is shared by
 * dismissWithoutCallback, onDismiss and both dismiss overrides, so that one dismissal can skip the
 * listener. It also nests WheelLayout, a horizontal strip of children, each a third of the screen
 * wide, that scrolls by drag and fling and places each child lower the further it is from the
 * selected one.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.time.to.sleep.tool.R;

public class GravityDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Set only by dismissWithoutCallback and cleared by onDismiss, dismiss and
     * dismissAllowingStateLoss; while it is true, the next onDismiss skips dismissListener.
     */
    private boolean suppressDismiss;
    /**
     * Of these keys, onCreateDialog reads the gravity key and both match keys from the arguments
     * bundle.
     */
    public static final String KEY_GRAVITY = "BUNDLE_KEY_GRAVITY";
    public static final String KEY_WIDTH_MATCH = "BUNDLE_KEY_WIDTH_MATCH";
    public static final String KEY_HEIGHT_MATCH = "BUNDLE_KEY_HEIGHT_MATCH";
    public static final String KEY_FULLSCREEN = "BUNDLE_KEY_FULLSCREEN";
    public static final String KEY_FROM = "BUNDLE_KEY_FROM";

    /** 标签 */
    protected String tag = this.getClass().getSimpleName() + "_TAG";
    /** 界面位置,默认中间 */
    protected int gravity = Gravity.CENTER;
    /** 界面是否全屏,默认非全屏 */
    protected boolean fullscreen = false;
    /** 宽度是否充满屏幕 默认不充满 */
    private boolean widthMatch = false;
    /**
     * Defaults to false; like widthMatch, it is overwritten from the arguments bundle in
     * onCreateDialog.
     */
    private boolean heightMatch;
    protected Context context;

    public GravityDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so subclasses can use the host context; it is set again on each attach.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the field defaults stay: centre gravity and no width or height
        // matching.
        final Bundle arguments = getArguments();
        if(arguments != null) {
            gravity = arguments.getInt(KEY_GRAVITY, Gravity.CENTER);
            widthMatch = arguments.getBoolean(KEY_WIDTH_MATCH, false);
            heightMatch = arguments.getBoolean(KEY_HEIGHT_MATCH, false);
        }
        // For example, arguments with KEY_GRAVITY set to Gravity.BOTTOM select the bottom style,
        // and any other value gets Dialog_Activity.
        int style = getStyleForGravity(gravity);

        final Dialog dialog = new Dialog(getActivity(), style);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        // With the decor padding removed, MATCH_PARENT sizes fill the window with no inner
        // padding.
        window.getDecorView().setPadding(0, 0, 0, 0);

        // The attributes object is changed and then handed back through setAttributes, so the
        // window applies the new size.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (widthMatch) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if(heightMatch){
            layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(layoutParams);

        // 背景透明
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // Once shown, the fragment takes over the dialog's cancel listener; onCancel then forwards
        // to the listener set at that moment, so it may be set after the dialog is created.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialogInterface);
                }
            }
        });

        return dialog;
    }

    /**
     * Returns this so calls can be chained before showing; the listener is read at dismissal time,
     * so it can be replaced later.
     */
    public GravityDialogFragment setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }


    public GravityDialogFragment setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @RequiresApi(api = 23)
    public int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    @Override
    public void onResume() {
        super.onResume();
        getArguments();
    }

    /**
     * True only while the fragment is added and its dialog both exists and is on screen; false
     * before onCreateDialog and after removal.
     */
    public boolean isShowing(){
        return isAdded() && getDialog() != null && getDialog().isShowing();
    }

    /**
     * Uses the class's simple name as the fragment tag. Any exception from show, such as one
     * thrown after the host has saved its state, is printed and swallowed, so the dialog just does
     * not appear.
     */
    public void showSafely(FragmentManager manager) {
        try {
            super.show(manager, this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Commits with commitAllowingStateLoss, so calling this after state has been saved does not
     * throw, but the addition may be lost if the host is restored.
     */
    public void showInTransaction(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, this.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }


    /**
     * Does nothing when there is no dialog, so the flag is never left set without a dismissal to
     * clear it.
     */
    public void dismissWithoutCallback() {
        // 关闭时跳过 onDismiss 中的回调
        if (getDialog() != null) {
            suppressDismiss = true;
            getDialog().dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A dismiss started by dismissWithoutCallback skips the listener, while the base
        // DialogFragment handling still removes the fragment. The flag is then cleared, so it
        // affects exactly one onDismiss.
        super.onDismiss(dialogInterface);
        if (!this.suppressDismiss) {
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss(dialogInterface);
            }
        }
        this.suppressDismiss = false;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void dismiss() {
        // Clearing the flag first means an earlier dismissWithoutCallback whose onDismiss never
        // arrived cannot swallow this dismissal's callback.
        this.suppressDismiss = false;
        // This is sampled before super.dismiss, because afterwards the dialog is no longer
        // showing.
        boolean wasShowing = this.getDialog() != null && this.getDialog().isShowing();
        super.dismiss();
        // A dialog that was not showing raises no onDismiss, so the listener is told here instead;
        // getDialog() may be null at this point and is passed as it is.
        if (!wasShowing && this.dismissListener != null) {
            this.dismissListener.onDismiss(this.getDialog());
        }

    }

    @Override
    public void dismissAllowingStateLoss() {
        this.suppressDismiss = false;
        boolean wasShowing = this.getDialog() != null && this.getDialog().isShowing();
        super.dismissAllowingStateLoss();
        if (!wasShowing && this.dismissListener != null) {
            this.dismissListener.onDismiss(this.getDialog());
        }

    }


    /**
     * Only the exact value matches: Gravity.BOTTOM combined with Gravity.CENTER_HORIZONTAL, for
     * instance, is not BOTTOM and falls through to Dialog_Activity. Subclasses can override this
     * to map more gravities.
     */
    protected int getStyleForGravity(int gravity) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return R.style.fragment_dialog_bottom_style;
        }
        return R.style.Dialog_Activity;
    }




    /**
     * 横向滚动排列子 View 的布局
     */
    public class WheelLayout extends ViewGroup {
        /**
         * Width of one slot, screenWidth / visibleCount; each child is placed in a slot of this
         * width, less a 10 px gap on its right edge.
         */
        private int itemWidth;

        private int screenWidth;

        /**
         * Horizontal scroll distance in pixels, positive when the strip has been dragged right;
         * updateLayout clamps it and passes its negation to scrollTo.
         */
        private int offset;
        private int centerX;
        /**
         * Raw x of the previous onTouchEvent; 0 means no previous point is known, so the next move
         * adds no delta.
         */
        private int lastRawX;
        int lastX;
        int lastY;
        boolean intercepted;
        private int rawX;
        private int rightCursor;
        private int leftCursor;
        private int childCount;
        /**
         * Index of the child treated as the centre; updateLayout derives it from offset, and each
         * onLayout resets it to middleIndex.
         */
        private int selectedIndex;
        /**
         * Vertical shifts that updateLayout uses for children on either side of the selection;
         * onLayout starts them at plus and minus itemHeight * middleIndex.
         */
        private int positiveOffset;
        private int negativeOffset;
        /**
         * Vertical step in pixels between neighbouring children; onTouchEvent also uses it as the
         * minimum fling speed.
         */
        private int itemHeight = 50;
        private int middleIndex;
        private int itemGap = 10;

        public WheelLayout(Context context) {
            this(context, null);
        }

        public WheelLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public WheelLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        /**
         * Field initializers run right after the super constructor call, so this value is already
         * 3 when init runs in the constructor body.
         */
        private int visibleCount = 3;

        private void init() {

            // With a 1080 px display, centerX is 540 and itemWidth is 360.
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            centerX = screenWidth / 2;
            itemWidth = this.screenWidth / visibleCount;
            velocityTracker = VelocityTracker.obtain();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Children are measured with this view's own specs before the first child's height is
            // read below.
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            int count = getChildCount();
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // With 5 children and itemWidth 360, an AT_MOST width gives 1800. When neither spec is
            // AT_MOST, the size set by super.onMeasure stays.
            if (count == 0) {
                setMeasuredDimension(0, 0);
            } else if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                View child = getChildAt(0);
                setMeasuredDimension(this.itemWidth * count, child.getMeasuredHeight());
            } else if (heightSpecMode == MeasureSpec.AT_MOST) {
                View child = getChildAt(0);
                setMeasuredDimension(widthSpecSize, child.getMeasuredHeight());
            } else if (widthSpecMode == MeasureSpec.AT_MOST) {
                setMeasuredDimension(this.itemWidth * count, heightSpecSize);
            }


        }


        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            // Each layout pass restarts from the middle child: the cursors go back to centerX and
            // the selection to middleIndex, while offset is kept.
            this.childCount = getChildCount();


            // 设置默认选中
            this.rightCursor = this.leftCursor = centerX;
            this.middleIndex = this.childCount / 2;
            this.positiveOffset = this.itemHeight* this.middleIndex;
            this.negativeOffset = -this.itemHeight* this.middleIndex;
            this.selectedIndex = this.middleIndex;
            // 左边(包括自己)
            for (int i = this.middleIndex; i >= 0; --i) {
                itemGap = 10;
                View view = getChildAt(i);
                if (view != null && view.getVisibility() != GONE) {
                    int width = this.itemWidth;
                    view.layout(leftCursor - width / 2, (this.middleIndex - i) * this.itemHeight, leftCursor - width / 2 + width - itemGap, (this.middleIndex - i) * this.itemHeight + view.getMeasuredHeight());
                    this.leftCursor -= width;
                }
            }
            // 右边
            for (int i = this.middleIndex + 1; i < this.childCount; ++i) {
                itemGap = 10;
                View view = getChildAt(i);
                if (view.getVisibility() != GONE) {
                    int width = this.itemWidth;
                    if( i == this.childCount - 1){
                        itemGap = 0;
                    }
                    int inc = i == this.childCount - 1 ? 0 : 10;
                    view.layout(this.rightCursor + width / 2, (i - this.middleIndex) * this.itemHeight, this.rightCursor + width / 2 + width - inc, (i - this.middleIndex) * this.itemHeight + view.getMeasuredHeight());
                    this.rightCursor += width;
                }
            }
        }

        private VelocityTracker velocityTracker = null;

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // With three or fewer children everything fits on screen, so events are consumed
            // without scrolling.
            if (getChildCount() <= visibleCount) {
                return true;
            }
            velocityTracker.addMovement(event);
            rawX = (int) event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    // Units of 1000 give pixels per second, and a fling needs at least itemHeight
                    // (50) px/s. For example, 1500 px/s with itemWidth 360 gives (int)(1500 / 300)
                    // = 5 and 5 * 360 / 10 = 180, so the target is offset + 180.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    if (Math.abs(xVelocity) >= itemHeight) {
                        if (xVelocity > 0) {
                            //left to right
                            this.flingFrames = 20;
                            int target = this.offset + (int) (xVelocity / 300) * itemWidth / 10;
                            post(new SmoothScroller(target));
                        }
                        if (xVelocity < 0) {
                            //right to left
                            this.flingFrames = 20;
                            int target = this.offset - ((int) (Math.abs(xVelocity) / 300)) * itemWidth / 10;
                            post(new SmoothScroller(target));
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = 0;
                    // Each move is capped at 50 px in either direction, so one large jump cannot
                    // scroll far; the first move after lastRawX is cleared adds nothing.
                    if (lastRawX != 0) {
                        deltaX = rawX - lastRawX;
                        if (deltaX >= 50) {
                            deltaX = 50;
                        }
                        if (deltaX <= -50) {
                            deltaX = -50;
                        }
                    }


                    offset += deltaX;
                    updateLayout();
                    break;
                default:
                    break;
            }
            lastRawX = rawX;
            return true;
        }

        private int lastTouchX;
        private int lastTouchY;

        private void updateLayout() {
            // The cursors start at the selected child's slot: with centerX 540, itemWidth 360 and
            // selectedIndex one past middleIndex, both become 900.
            this.leftCursor = this.rightCursor = this.centerX;

            if (this.selectedIndex - this.middleIndex >= 1) {
                this.leftCursor = this.centerX + (this.selectedIndex - this.middleIndex) * this.itemWidth;
                this.rightCursor = this.centerX + (this.selectedIndex - this.middleIndex) * this.itemWidth;
            }
            if (this.selectedIndex - this.middleIndex <= -1) {
                this.leftCursor = this.centerX + (this.selectedIndex - this.middleIndex) * this.itemWidth;
                this.rightCursor = this.centerX + (this.selectedIndex - this.middleIndex) * this.itemWidth;
            }
            // 左(包括自己)

            for (int i = this.selectedIndex; i >= 0; --i) {
                itemGap = 10;
                View view = this.getChildAt(i);

                if (view.getVisibility() != GONE) {
                    // When offset is positive, children left of the selection are placed one slot
                    // further left, with their left edge at leftCursor minus one and a half slots.
                    if (this.offset > 0) {
                        if (i == this.selectedIndex) {
                            int width = this.itemWidth;
                            view.layout(this.leftCursor - width / 2, this.negativeOffset + i * this.itemHeight, this.leftCursor + width / 2 - itemGap, this.negativeOffset + i * this.itemHeight + view.getMeasuredHeight());

                        } else {
                            int width = this.itemWidth;
                            view.layout(this.leftCursor - width * 3 / 2, this.positiveOffset - i * this.itemHeight, this.leftCursor - width / 2 - itemGap, this.positiveOffset - i * this.itemHeight + view.getMeasuredHeight());
                            this.leftCursor -= width;
                        }

                    } else {
                        int width = this.itemWidth;
                        view.layout(this.leftCursor - width / 2, this.positiveOffset - i * this.itemHeight, this.leftCursor + width / 2 - itemGap, this.positiveOffset - i * this.itemHeight + view.getMeasuredHeight());
                        this.leftCursor -= width;
                    }
                }
            }
            // 右边(不包括自己)
            for (int i = this.selectedIndex + 1; i < this.childCount; ++i) {
                View view = this.getChildAt(i);

                if (view.getVisibility() != GONE) {
                    int width = this.itemWidth;
                    int inc = i == this.childCount - 1 ? 0 : 10;
                    view.layout(this.rightCursor + width / 2, this.negativeOffset + i * this.itemHeight, this.rightCursor + width / 2 + width - inc, this.negativeOffset + i * this.itemHeight + view.getMeasuredHeight());
                    this.rightCursor += width;

                }
            }
            // 处理滑动最值点
            if ((this.childCount - visibleCount) % 2 == 0) {
                int maxOffset = this.screenWidth / visibleCount * (this.childCount - visibleCount) / 2;
                if (offset <= -maxOffset) {
                    offset = -maxOffset;
                }
                if (offset >= maxOffset) {
                    offset = maxOffset;
                }
            } else {
                int newMax = (int) (this.screenWidth / visibleCount * ((childCount - visibleCount) / 2 + 0.5));
                if (offset >= newMax + screenWidth / (visibleCount * 2)) {
                    offset = newMax + screenWidth / (visibleCount * 2);
                }
                if (offset <= screenWidth / (visibleCount * 2) - newMax) {
                    offset = screenWidth / (visibleCount * 2) - newMax;
                }
            }
            // 更新选中项
            if (offset * itemWidth >= 1 || offset * itemWidth <= -1) {
                this.selectedIndex = this.middleIndex - offset / this.itemWidth;
            }
            if (offset * itemWidth == 0) {
                this.selectedIndex = this.middleIndex;
            }
            // The vertical shifts follow offset in the proportion itemHeight / itemWidth: offset
            // 360 with itemHeight 50, itemWidth 360 and middleIndex 2 gives positiveOffset 50 and
            // negativeOffset -50.
            this.positiveOffset = (-offset) * this.itemHeight / this.itemWidth + this.itemHeight * this.middleIndex;
            this.negativeOffset = ((offset) * this.itemHeight / this.itemWidth) - (this.itemHeight * this.middleIndex);

            // Scrolling by -offset moves the drawn content right for a positive offset without
            // another layout pass.
            scrollTo(-offset, 0);

        }

        /**
         * Frames left for SmoothScroller; each fling sets it to 20, and each run counts it down by
         * one.
         */
        private int flingFrames = 0;

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int diffX = 0;
            int diffY = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // From the start of a gesture the parent is asked not to intercept; later
                    // moves decide whether to release it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    diffX = lastTouchX - x;
                    diffY = lastTouchY - y;
                    // A move at least as horizontal as it is vertical keeps the parent out, while
                    // a mostly vertical move lets the parent take the gesture. Separate lastTouchX
                    // and lastTouchY fields keep this tracking apart from onInterceptTouchEvent's
                    // lastX and lastY, which see the same events.
                    if (Math.abs(diffY) <= Math.abs(diffX)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {

                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
            lastTouchX = x;
            lastTouchY = y;
            return super.dispatchTouchEvent(event);
        }

        /**
         * 横向滑动明显大于纵向滑动时拦截触摸事件
         *
         * @param event MotionEvent
         * @return true 表示拦截，交由当前控件处理
         */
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
                    // Horizontal movement must exceed vertical by at least 10 px: 30 px across and
                    // 15 down intercepts, while 20 across and 15 down does not. Clearing rawX and
                    // lastRawX makes the first move then handled in onTouchEvent add no delta.
                    if (Math.abs(deltaY) <= Math.abs(deltaX) - 10) {
                        rawX = 0;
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
            lastX = x;
            lastY = y;
            return intercepted;
        }

        private class SmoothScroller implements Runnable {
            int step;
            int distance;

            /**
             * The step is a tenth of the distance from the current offset to the target and is
             * fixed at construction; a target of offset + 180 gives a step of 18.
             */
            public SmoothScroller(int distance) {
                this.distance = distance;
                this.step = (distance - offset) / 10;
            }

            @Override
            public void run() {
                // Each run adds one step, lays out again and reposts itself until flingFrames
                // reaches 0; updateLayout's clamping still bounds offset at the ends.
                if (flingFrames > 0) {
                    offset = offset + step;
                    flingFrames--;
                    updateLayout();
                    post(this);
                }
            }
        }
    }

}
