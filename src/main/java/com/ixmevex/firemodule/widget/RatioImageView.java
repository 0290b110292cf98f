/*
 * Image view that can derive its height from its width and a width-to-height ratio, and that
 * darkens its drawable while pressed.
 */
package com.ixmevex.firemodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixmevex.firemodule.R;

/**
 * A RatioImageView supports setting a width:height ratio. If ratio is set, the view's height will always be `width/ratio`.
 */
public class RatioImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * 0 means no ratio, and onMeasure then passes the parent's height spec through unchanged. The
     * value is read from XML by the two-argument constructor or set through setRatio.
     */
    private float ratio = 0f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_ratio, 0);
        ta.recycle();
    }
    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of the width spec is used, whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec;
        if (ratio != 0) {
            // Calculate height based on width and ratio
            int height = (int) ((float) width / ratio);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press darkens the drawable by multiplying it with gray. mutate gives this view
                // its own drawable state, so other views showing the same image resource are not
                // tinted.
                Drawable d = getDrawable();
                if (d != null) {
                    d = d.mutate();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel removes the tint again.
                Drawable d2 = getDrawable();
                if (d2 != null) {
                    d2 = d2.mutate();
                    d2.clearColorFilter();
                }
                break;
        }
        // The parent handler still runs, so click listeners keep working.
        return super.onTouchEvent(motionEvent);
    }
}
