// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat 1.x). A float is the inflated layout added to the
// activity's decor view (a FrameLayout) at the given gravity and dragged by touch; an ALL_TIME float is placed the
// same way and dismissed with dismissAppFloat.
package com.lzf.easyfloat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.Map;
import java.util.WeakHashMap;

public final class EasyFloat {
    private static final Map<Activity, Builder> activityFloats = new WeakHashMap<>();
    private static Builder appFloat;

    private EasyFloat() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss(Activity activity) {
        Builder shown = activityFloats.remove(activity);
        if (shown != null) shown.remove();
    }

    public static void dismissAppFloat(Activity activity) {
        Builder shown = appFloat;
        appFloat = null;
        if (shown != null) shown.remove();
    }

    public static final class Builder {
        private final Activity activity;
        private int layoutId;
        private ShowPattern pattern = ShowPattern.CURRENT_ACTIVITY;
        private int gravity = Gravity.TOP | Gravity.START;
        private OnInvokeView invokeView;
        private OnFloatCallbacks callbacks;
        private View view;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setShowPattern(ShowPattern pattern) {
            this.pattern = pattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder invokeView(OnInvokeView invokeView) {
            this.invokeView = invokeView;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            if (pattern == ShowPattern.ALL_TIME) dismissAppFloat(activity);
            else dismiss(activity);
            // An ALL_TIME float is added to this activity's decor view like any other, so it
            // leaves with the activity and needs no permission, while EasyFloat shows app floats
            // in a system window over other apps, which needs the overlay permission.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            view = LayoutInflater.from(activity).inflate(layoutId, decor, false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = gravity;
            decor.addView(view, params);
            enableDrag(view);
            if (pattern == ShowPattern.ALL_TIME) appFloat = this;
            else activityFloats.put(activity, this);
            if (invokeView != null) invokeView.invoke(view);
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
                callbacks.show(view);
            }
        }

        void remove() {
            if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            view = null;
            if (callbacks != null) callbacks.dismiss();
        }

        @SuppressLint("ClickableViewAccessibility")
        private void enableDrag(View floatView) {
            final float[] last = new float[2];
            final boolean[] moved = new boolean[1];
            floatView.setOnTouchListener((v, event) -> {
                if (callbacks != null) callbacks.touchEvent(v, event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        moved[0] = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationX(v.getTranslationX() + event.getRawX() - last[0]);
                        v.setTranslationY(v.getTranslationY() + event.getRawY() - last[1]);
                        moved[0] = true;
                        if (callbacks != null) callbacks.drag(v, event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (moved[0] && callbacks != null) callbacks.dragEnd(v);
                        break;
                }
                last[0] = event.getRawX();
                last[1] = event.getRawY();
                return true;
            });
        }
    }
}
