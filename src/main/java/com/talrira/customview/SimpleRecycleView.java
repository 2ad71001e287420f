/*
 * A RecyclerView that owns a Scroller and, on each computeScroll, turns the scroller's horizontal
 * progress into scrollBy steps. Every constructor creates the scroller, so computeScroll can rely
 * on it. Key events are passed straight to RecyclerView.
 */
package com.talrira.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Scroller;

public class SimpleRecycleView extends RecyclerView {

    public Scroller scroller;
    /**
     * Scroller X from the previous frame. Each step scrolls by the difference from this value.
     */
    public int lastScrollX = 0;

    public SimpleRecycleView(Context context) {
        super(context);
        initScroller(context);
    }

    public SimpleRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public SimpleRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    public final void initScroller(Context context) {
        scroller = new Scroller(context);
    }


    @Override
    public void computeScroll() {
        if (null != scroller) {
            //判断Scroller是否执行完毕：
            if (scroller.computeScrollOffset()) {
                // Scrolls against the scroller's X change: moving from lastScrollX 0 to currX 30
                // scrolls by -30, then stores 30 for the next frame.
                this.scrollBy(lastScrollX - scroller.getCurrX(), 0);
                this.lastScrollX = this.scroller.getCurrX();
                //通知View重绘-invalidate()->onDraw()->computeScroll()
                this.postInvalidate();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public interface CallBackListener {
    }

    public void setOnCallBackListener(CallBackListener callBackListener) {
    }

}
