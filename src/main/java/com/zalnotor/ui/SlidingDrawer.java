package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galdavia.ne.R;

/**
 * The direction switch: child 0 (closed) is English to the other language, child 1 (open) the
 * other way. A tap toggles it and tells the listeners; setDisplayedChild only moves the handle.
 */
public class SlidingDrawer extends FrameLayout {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    /**
     * 0 when created, so the switch starts closed, English to the other language.
     */
    public int displayedChild;
    public OnDrawerOpenListener onDrawerOpenListener;
    public OnDrawerCloseListener onDrawerCloseListener;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, so the checks below see the new state; each tap calls exactly one
                // listener, if it is set.
                setDisplayedChild(isOpened() ? 0 : 1);
                if (isOpened() && onDrawerOpenListener != null) {
                    onDrawerOpenListener.onDrawerOpened();
                } else if (!isOpened() && onDrawerCloseListener != null) {
                    onDrawerCloseListener.onDrawerClosed();
                }
            }
        });
    }

    public int getDisplayedChild() {
        return displayedChild;
    }

    /**
     * The handle covers the label of the side that is not chosen: right when closed, left when
     * open.
     */
    public void setDisplayedChild(int displayedChild) {
        this.displayedChild = displayedChild;
        // The layout must hold a child with id handle.
        View handle = findViewById(R.id.handle);
        ((LayoutParams) handle.getLayoutParams()).gravity = (displayedChild == 1 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        // Changing the params in place does not lay the view out again by itself.
        handle.requestLayout();
    }

    public boolean isOpened() {
        // Any value other than 1 counts as closed.
        return displayedChild == 1;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        this.onDrawerOpenListener = onDrawerOpenListener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        this.onDrawerCloseListener = onDrawerCloseListener;
    }
}
