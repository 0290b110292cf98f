// Stand-in for the Baidu map SDK: a marker animation (duration, repeats, repeat mode). Own code.
package com.baidu.mapapi.animation;

public abstract class Animation {
    public enum RepeatMode { RESTART, REVERSE }

    long duration;
    int repeatCount;
    RepeatMode repeatMode = RepeatMode.RESTART;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** The view animation that plays this one on a marker's view. */
    public abstract android.view.animation.Animation toViewAnimation();

    android.view.animation.Animation timed(android.view.animation.Animation a) {
        a.setDuration(duration);
        a.setRepeatCount(repeatCount);
        a.setRepeatMode(repeatMode == RepeatMode.REVERSE ? android.view.animation.Animation.REVERSE
                : android.view.animation.Animation.RESTART);
        return a;
    }
}
