/*
 * Turns a downward drag at the top of a child ListView into a pull-to-refresh gesture, showing an
 * inflated header above the list. A vertical LinearLayout inserts that header before its XML
 * children, and on the first layout it measures the header and takes the ListView as child 1.
 * Touch moves build up pullOffset; updateHeader turns it into list scroll, header margins and
 * description fading, and updateStatus sends a numbered status to the CircleHintView. On release
 * the header either springs back or moves to rest while OnRefreshListener.onRefresh runs in a
 * RefreshTask, with a looping spin animation. startRefreshing later plays a collapse animation
 * that returns everything to status 0.
 */
package com.brinetix.sender.pullfresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetix.sender.component.AppResources;

/**
 * 可以下拉刷新的控件，处理刷新事件，显示刷新视图
 * 有以下几个状态：
 * 0 普通无拉动状态
 * 1 拉动中，未超过头部高度
 * 2 松开，放手后头部复位的过程
 * 3 超过头部高度，释放后刷新
 * 4 刷新中，头部移回原位的过程
 * 5 刷新中，头部停在原位
 * 6 收起头部的动画状态
 */
public class RefreshableLayout extends LinearLayout {
    /**
     * 头部视图，包含CircleHintView，通过偏移它的边距来显示刷新信息
     */
    public RelativeLayout header;
    /**
     * Label beneath the hint view; updateHeader sets its text for each status and fades its alpha
     * in as more of the header is revealed.
     */
    public TextView descriptionView;

    /**
     * ListView本体
     */
    public ListView listView;
    public Context context;
    /**
     * Raw screen Y of the last touch event, shared by onInterceptTouchEvent and onTouchEvent so
     * that each move's distance is measured from the event before it.
     */
    public float lastTouchY;
    /**
     * How far the header is pulled down, in pixels; at 0 the header is hidden. updateHeader maps
     * it to list scroll and header margins.
     */
    public float pullOffset;
    public boolean dragging = false;
    /**
     * Multiplier from finger travel to pullOffset, reset on every move in onTouchEvent; 1 up to
     * headerHeight, smaller beyond it.
     */
    public float dragRatio = 1;
    /**
     * The two animators are kept separate so that in status 4 the header can move to rest on
     * releaseAnimator while the spinner loops on pullAnimator.
     */
    public ValueAnimator pullAnimator;
    public ValueAnimator releaseAnimator;
    /**
     * Measured on first layout; it is the boundary between status 1 and 3 and the offset used
     * while refreshing.
     */
    public int headerHeight;
    /**
     * Cached list divider height. The first dividerHeight pixels of pull only scroll the list, and
     * the header is revealed after that.
     */
    public float dividerHeight;

    /**
     * Makes the setup in onLayout run once. Until then listView and headerLayoutParams are null,
     * so updateHeader, updateStatus and startRefreshing need a completed layout.
     */
    public boolean laidOut;

    /**
     * 当前状态，决定整个View的渲染
     */
    public  int status;

    public CircleHintView hintView;
    public OnRefreshListener refreshListener;
    /**
     * Value passed to the hint view for drawing. It equals pullOffset while dragging but runs on
     * its own during the spin and collapse animations.
     */
    public float animatorDistance;
    public ViewGroup.MarginLayoutParams headerLayoutParams;
    public static final float ZERO_THRESHOLD = 0.005F;

    /**
     * Strict bounds on both sides: 0.004 counts as zero, 0.005 does not.
     */
    public final boolean isNearZero(float pull){
        return pull<ZERO_THRESHOLD && pull>-ZERO_THRESHOLD;
    }

    public RefreshableLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        // With a null root the header has no layout params, so addView gives it LinearLayout
        // defaults. These are MarginLayoutParams, which is why the cast in onLayout holds.
        header = (RelativeLayout) LayoutInflater.from(context).inflate(AppResources.Layout.refreshablelayout_header, null, true);

        hintView = header.findViewById(AppResources.Id.smartisanView);
        descriptionView = header.findViewById(AppResources.Id.descriptionTextView);
        this.setOrientation(VERTICAL);
        // Inserting at index 0 moves the ListView declared in XML to index 1, where onLayout looks
        // for it.
        this.addView(header, 0);
        pullOffset = 0;
        animatorDistance = 0;
    }

    /**
     * Animation的Listener接口
     * 当有Animation的时候，这是用来加载侦听器
     */
    public interface AnimationCallback{
        /**
         * Value随着时间的产生的变化值
         * @param value 当前的数值
         */
        void onUpdate(float value);

        /**
         * 动画结束时的操作
         */
        void onAnimationEnd();
    }

    /**
     * Runs one linear animation from `from` to `to`, handing each frame value to
     * callback.onUpdate. Starting a new one cancels the running one; cancelling also reports the
     * end, so the replaced callback's onAnimationEnd still runs. With repeat set to
     * ValueAnimator.INFINITE the end arrives only through such a cancel.
     */
    public final void animatePull(float from, float to, int duration, int repeat, final AnimationCallback callback){
        if (pullAnimator != null && pullAnimator.isRunning())
            pullAnimator.cancel();
        pullAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        pullAnimator.setInterpolator(new LinearInterpolator());
        pullAnimator.setRepeatCount(repeat);
        pullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                callback.onUpdate(value);
            }
        });
        pullAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd();
                animation.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        pullAnimator.start();
    }

    /**
     * Same mechanics as animatePull but on its own animator, so one of each can run at once
     * without cancelling the other.
     */
    public final void animateRelease(float from, float to, int duration, int repeat, final AnimationCallback callback){
        if (releaseAnimator != null && releaseAnimator.isRunning()){
            releaseAnimator.cancel();
        }
        releaseAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        releaseAnimator.setInterpolator(new LinearInterpolator());
        releaseAnimator.setRepeatCount(repeat);
        releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                callback.onUpdate(value);
            }
        });
        releaseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd();
                animation.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        releaseAnimator.start();

    }

    /**
     * 供外部调用，进入状态6，收起头部后回到状态0
     */
    public void startRefreshing() {
        // Collapses from a fully shown header: the offset starts at headerHeight, and the current
        // animatorDistance sets the spinner phase the collapse starts from.
        status = 6;
        updateStatus(6, headerHeight, animatorDistance);
    }

    /**
     * 改变激发源，激发源改变Status，Status改变了view的所有属性
     */
    public void updateStatus(int status, float pullOffset, float animatorDistance) {
        // Stores the new state, redraws the hint and header once, then starts whatever animation
        // the status needs. Status 0 and 5 do nothing further here.
        this.status = status;
        this.pullOffset = pullOffset;
        this.animatorDistance = animatorDistance;
        hintView.setStatusAndAnimatorDistance(status, animatorDistance);
        updateHeader();

        switch (this.status){
            case 1:
                hintView.setStatusAndAnimatorDistance(1, animatorDistance);
                hintView.invalidate();
                break;
            case 2:
                // Springs back, e.g. a release at 120 animates 120 to 0 over 300 ms, moving
                // pullOffset and animatorDistance together each frame.
                animatePull(animatorDistance, 0, 300, 0, new AnimationCallback() {
                    @Override
                    public void onUpdate(float value) {
                        RefreshableLayout.this.pullOffset = value;
                        RefreshableLayout.this.animatorDistance = value;
                        hintView.setStatusAndAnimatorDistance(2,value);
                        hintView.invalidate();
                        updateHeader();
                    }

                    @Override
                    public void onAnimationEnd() {
                        RefreshableLayout.this.status = 0;
                        RefreshableLayout.this.pullOffset = 0;
                        RefreshableLayout.this.animatorDistance = 0;
                        hintView.setStatusAndAnimatorDistance(0,0);
                    }
                });
                break;
            case 3:
                hintView.invalidate();
                break;
            case 4:
                // Moves the header from where it was released to headerHeight in 200 ms, then
                // settles in status 5 at the hint view's height.
                animateRelease(pullOffset, headerHeight, 200, 0, new AnimationCallback() {
                    @Override
                    public void onUpdate(float value) {
                        RefreshableLayout.this.pullOffset = value;
                        updateHeader();
                    }

                    @Override
                    public void onAnimationEnd() {
                        RefreshableLayout.this.status = 5;
                        updateStatus(5, hintView.getHeight(), RefreshableLayout.this.animatorDistance);
                    }
                });
                // Loops one circumference of the hint circle (2π·radius) every 350 ms with no end,
                // driving the spinner in status 5 until a later animatePull cancels it, as status
                // 6 does.
                animatePull(RefreshableLayout.this.pullOffset, RefreshableLayout.this.pullOffset + (float) (Math.PI * 2 * (hintView.radius)), 350, ValueAnimator.INFINITE, new AnimationCallback() {
                    @Override
                    public void onUpdate(float value) {
                        RefreshableLayout.this.animatorDistance = value;
                        hintView.setStatusAndAnimatorDistance(5, RefreshableLayout.this.animatorDistance);
                        hintView.invalidate();
                    }

                    @Override
                    public void onAnimationEnd() {

                    }
                });
                break;
            case 6:
                // Values derived from headerHeight use integer division here, e.g. 200/4 = 50.
                final float endDest = (float)Math.PI* hintView.radius +hintView.arcOffset+headerHeight/4;
                final float progress = animatorDistance-headerHeight/2;
                // Converts spin travel into turns, then into a position within a two-turn cycle;
                // reduction folds it into [0, 0.5). Trace with radius 20, headerHeight 200:
                // animatorDistance 288.5 gives progress 188.5, 1.5 turns, phase 0.75, reduction
                // 0.25.
                float phase = progress/(hintView.radius*(float)Math.PI*2);
                phase = phase/2.0f%1;
                float reduction = phase>0.5?(float)(phase-0.5):phase;
                // Continuing the trace with arcOffset a: beginDest = 125.66·0.25 + a + 50 ≈ 81.4 +
                // a, endDest ≈ 62.8 + a + 50, so dis ≈ 31.4.
                float beginDest = hintView.radius*(float)Math.PI*2*(0.5f-reduction)
                        + hintView.arcOffset
                        +headerHeight/4;
                // Scaler maps the arc travel back onto pullOffset. At value = dis the offset
                // becomes (endDest-beginDest)*headerHeight/beginDest, and it falls to 0 as value
                // reaches endDest. A beginDest of zero would make this infinite.
                final float scaler = headerHeight/beginDest;
                final float dis = endDest - beginDest;
                this.animatorDistance = dis;
                final RefreshableLayout that = this;
                // At the first frame value = dis, so endDest - value = beginDest and pullOffset =
                // beginDest·scaler = headerHeight. The header then shrinks linearly to 0 as value
                // reaches endDest over 200 ms.
                animatePull(dis,endDest , 200, 0, new AnimationCallback() {
                    @Override
                    public void onUpdate(float value) {
                        that.animatorDistance = value;
                        that.pullOffset = (endDest-value)*scaler;
                        hintView.setStatusAndAnimatorDistance(6,that.animatorDistance);
                        hintView.invalidate();
                        updateHeader();
                    }

                    @Override
                    public void onAnimationEnd() {
                        that.status = 0;
                        that.pullOffset = 0;
                        that.animatorDistance = 0;
                        hintView.setStatusAndAnimatorDistance(0,0);
                    }
                });
        }
    }

    public final void updateHeader(){
        float ly = 0;
        // Small pulls only scroll the list down. Past dividerHeight, the rest (ly) opens the
        // header, e.g. divider 2 and pullOffset 102 give ly 100.
        if(pullOffset <= dividerHeight){
            listView.scrollTo(0, -(int)pullOffset);
            ly = 0;
        }else{
            listView.scrollTo(0, -listView.getDividerHeight());
            ly = pullOffset - dividerHeight;
        }
        // Top and bottom margins together total -headerHeight + ly, so the header takes exactly ly
        // pixels. With height 200 and ly 100, each margin is -50.
        headerLayoutParams.bottomMargin = headerLayoutParams.topMargin = (int)(-headerHeight/2+ly/2);
        header.setLayoutParams(headerLayoutParams);

        switch (status){
            case 1:
            case 2:
                String description = context.getResources().getString(AppResources.Strings.refreshable_layout_info_dscr);
                descriptionView.setText(description);
                // The text stays invisible for the first quarter, then fades in over the remaining
                // three quarters. With height 200, ly 125 gives (125-50)/150·255 ≈ 127.
                if(ly < headerHeight/4){
                    descriptionView.setTextColor(Color.argb(0, 120,120,120));
                }else{
                    descriptionView.setTextColor(Color.argb((int)((ly - headerHeight/4.0f)/(float)(headerHeight*3/4)*255f), 120, 120, 120));
                }
                break;
            case 3:
                description = context.getResources().getString(AppResources.Strings.refreshable_layout_info_ready);
                descriptionView.setText(description);
                descriptionView.setTextColor(Color.argb(255, 120, 120, 120));
                break;
            case 4:
            case 5:
                description = context.getResources().getString(AppResources.Strings.refreshable_layout_info_freshing);
                descriptionView.setText(description);
                descriptionView.setTextColor(Color.argb(255, 120,120,120));
                break;
            case 0:
                descriptionView.setTextColor(Color.argb(0, 120,120,120));
                break;
            case 6:
                description = context.getResources().getString(AppResources.Strings.refreshable_layout_info_freshing);
                descriptionView.setText(description);
                if(ly < headerHeight/4){
                    descriptionView.setTextColor(Color.argb(0, 120,120,120));
                }else{
                    descriptionView.setTextColor(Color.argb((int)((ly - headerHeight/4.0f)/(float)(headerHeight*3/4)*255f), 120, 120, 120));
                }
                break;

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getRawY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is never taken over unless the list shows its first item with its top
                // flush at 0, or has no children.
                if (listView.getChildAt(0) != null && (listView.getFirstVisiblePosition() != 0 || listView.getChildAt(0).getTop() != 0)) {
                    dragging = false;
                }else {
                    /** 此次滑动的距离 */
                    final  float distance = ev.getRawY() - this.lastTouchY;
                    // Pulling down from a hidden header, or any move while the header is partly
                    // out outside status 5, falls through and takes over the gesture. In status 5
                    // and with a zero or negative offset the code returns early, clearing dragging
                    // except on an upward move at zero offset.
                    if(!isNearZero(pullOffset) || (distance <= 0f)){
                        if(!(pullOffset > 0f) || status == 5){
                            if(status == 5 && distance > 0f) {
                                dragging = false;
                            } else if(!(isNearZero(pullOffset) && distance < 0f) ) {
                                dragging = false;
                            }
                            lastTouchY = y;
                            return dragging;
                        }
                    }
                    // lastTouchY is reset when a drag starts so the first distance in onTouchEvent
                    // comes from this event.
                    if (!dragging) {
                        lastTouchY = ev.getRawY();
                    }
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
        }
        lastTouchY = y;
        return dragging;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Initial setup needs the header's measured height, so it waits for the first layout that
        // reports a change.
        if (changed){
            if(!laidOut) {
                headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
                headerHeight = header.getHeight();
                // Margins of -headerHeight/2 on both sides hide the header fully at rest, matching
                // updateHeader with pullOffset 0.
                headerLayoutParams.bottomMargin = headerLayoutParams.topMargin = - headerHeight / 2;
                header.setLayoutParams(headerLayoutParams);
                listView = (ListView) this.getChildAt(1);
                dividerHeight = listView.getDividerHeight();
                status = 0;
                updateHeader();
                laidOut = true;
            }
        }
    }

    /**
     * Runs onRefresh on a background thread, then onRefreshFinished on the main thread. Neither
     * changes status, so the spinner keeps going until startRefreshing is called.
     */
    public class RefreshTask extends AsyncTask<Void, Float, Void>{
        @Override
        public Void doInBackground(Void... voids) {
            if(refreshListener != null){
                refreshListener.onRefresh();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(refreshListener != null){
                refreshListener.onRefreshFinished();
            }
        }

        @Override
        public void onProgressUpdate(Float... values) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                /** 新位置 */
                final float y = ev.getRawY();
                /** 此次滑动的距离 */
                final float distance = y - this.lastTouchY;
                // At or below zero the offset only accumulates, without updating status. lastTouchY
                // is refreshed on every move, so each distance is measured from the last touch.
                if(pullOffset < 0 || isNearZero(pullOffset)){
                    pullOffset += distance;
                    this.lastTouchY = y;
                }else{
                    // Up to headerHeight the finger moves the header 1:1 (status 1). Past it,
                    // status 3 adds resistance: at 300 of 200 the ratio is (2-1.5)/4 = 0.125, and
                    // it falls to 0 at twice the height.
                    if(pullOffset <= headerHeight) {
                        status = 1;
                        dragRatio = 1;
                    }else{
                        status = 3;
                        dragRatio = (2-pullOffset/headerHeight)/4;
                    }
                    pullOffset += dragRatio*distance;
                    animatorDistance = pullOffset;
                    updateStatus(status, pullOffset, pullOffset);
                    this.lastTouchY = y;
                }
                break;
            default:
                // Any action other than down or move ends the gesture: status 3 starts refreshing,
                // status 1 springs back, and other statuses are left as they are.
                if(status == 3){
                    status = 4;
                    updateStatus(4, pullOffset, animatorDistance);
                    RefreshTask freshTask = new RefreshTask();
                    freshTask.execute();
                }else if(status == 1){
                    status = 2;
                    updateStatus(2, pullOffset, animatorDistance);
                }
                break;
        }
        return true;
    }

    /**
     * Replaces any earlier listener; with null, RefreshTask calls nothing but still goes through
     * status 4 and 5.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * onRefresh is called off the main thread, so it must not touch views; onRefreshFinished is
     * called on the main thread.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onRefreshFinished();
    }

}
