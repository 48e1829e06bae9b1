/*
 * Cycles a list of ScrollInfo titles through two stacked TextViews, sliding the current title up
 * and out while the next one slides in from below every three seconds. setList must be called
 * before start, because start reads the list directly. For two or more entries, start schedules
 * scrollTask on the view's Handler. The task flips toggled to swap which TextView holds the
 * current title and which holds the next, advances index, and moves both views by offset pixels
 * over 300 ms. Attaching to or detaching from the window cancels the task and, on attach,
 * reschedules it; started records whether cycling was requested.
 */
package com.prisavan.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.bean.ScrollInfo;
import com.prisavan_health.R;

import java.util.List;

public class ScrrollTextView extends LinearLayout{

    private TextView topText;
    private TextView bottomText;

    private boolean toggled = false;

    private List<ScrollInfo> list;

    private int index = 0;

    private int offset = 100;
    private boolean started = false;

    private Handler handler;
    private int topFromY;
    private int topToY;
    private int bottomFromY;
    private int bottomToY;

    public List<ScrollInfo> getList() {
        return list;
    }

    /**
     * With two or more entries, a copy of the first entry is appended to the caller's own list, so
     * [A,B,C] becomes [A,B,C,A]. The last step then scrolls C to A before index wraps.
     */
    public void setList(List<ScrollInfo> list) {
        this.list = list;
        if (list.size()>1) {
            list.add(list.get(0));
        }
    }

    public ScrrollTextView(Context context) {
        this(context,null);
    }

    public ScrrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScrrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = LayoutInflater.from(context).inflate(R.layout.widget_scroll_text_layout, this);
        topText = (TextView) v.findViewById(R.id.tv_banner1);
        bottomText = (TextView) v.findViewById(R.id.tv_banner2);
        handler = new Handler();
    }
    //循环滚动：两个文本同时执行动画
    public void start(){
        topText.setText(list.get(0).getTitle());
        if (list.size()>1){
            if (!started){
                started = true;
                handler.postDelayed(scrollTask,3000);
            }
        }else {
            started = false;
        }
    }

    private Runnable scrollTask = new Runnable() {

        @Override
        public void run() {
            toggled = !toggled;
            // With [A,B,C,A], index 3 is the duplicate A, so resetting it to 0 continues with A to
            // B and avoids reading past the end.
            if (index == list.size()-1){
                index = 0;
            }
            if (toggled){
                topText.setText(list.get(index++).getTitle());
                bottomText.setText(list.get(index).getTitle());
            } else {
                bottomText.setText(list.get(index++).getTitle());
                topText.setText(list.get(index).getTitle());
            }

            // When toggled, the top view holds the current title and moves from 0 to -offset,
            // while the bottom view holds the next title and moves from offset to 0. When not
            // toggled, the two views swap roles.
            topFromY = toggled?0:offset;
            topToY = toggled? -offset:0;
            ObjectAnimator.ofFloat(topText, "translationY", topFromY,topToY).setDuration(300).start();

            bottomFromY = toggled?offset:0;
            bottomToY = toggled?0:-offset;
            ObjectAnimator.ofFloat(bottomText, "translationY", bottomFromY,bottomToY).setDuration(300).start();

            // Reposts itself every 3 s until the view is detached from its window.
            handler.postDelayed(scrollTask, 3000);

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing the task first keeps at most one scrollTask pending. started stays true across
        // a detach, so cycling resumes here after the view is attached again.
        if (started) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
