// Stand-in for the Baidu map SDK: fades a marker between two alphas. Own code.
package com.baidu.mapapi.animation;

public class AlphaAnimation extends Animation {
    private final float from, to;

    public AlphaAnimation(float from, float to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public android.view.animation.Animation toViewAnimation() {
        return timed(new android.view.animation.AlphaAnimation(from, to));
    }
}
