package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear control at its end; touching the control calls the
 * OnClearListener.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    public interface OnClearListener {
        void onClear();
    }

    public OnClearListener onClearListener;
    public final Drawable clearDrawable;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the bounds as set; without them the icon would have no
        // size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setCompoundDrawables(null, null, clearDrawable, null);
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    /**
     * The hit area is the icon's width plus the right padding: width 400, padding 10 and icon 48
     * give x above 342. Down and move events still reach super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch released over the clear control clears instead of moving the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && onClearListener != null
                && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            onClearListener.onClear();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
