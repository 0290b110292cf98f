/*
 * Shows one video feed as a small tile. initViews inflates the layout, builds the play, loading
 * and audio icons in code, stacks them in the layout's frame and wires the three buttons. The
 * click handlers and setWidgetAudio all read the play state, connection state, video info and
 * listener kept by the base widget, and the full-screen and remove actions are passed on to that
 * listener.
 */
package com.ixmevex.av.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.ixmevex.av.R;
import com.ixmevex.basemodule.utils.ViewHelper;
import com.ixmevex.basemodule.widget.BaseCommonWidget;

public class PushWidget extends BaseCommonWidget {
    public PushWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PushWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    @Override
    protected void initViews() {
        inflate(context, R.layout.av_layout_video__push_widget, this);
        frameLayout = findViewById(R.id.frameLayout);
        nameView = findViewById(R.id.tv_name);
        ImageView ivFull = findViewById(R.id.iv_full);
        ImageView ivRemove = findViewById(R.id.iv_remove);


        loadingView = new LottieAnimationView(context);
        loadingView.setAnimation("preloader.json");
        // Repeats without end, so the spinner keeps moving for as long as it is visible.
        loadingView.setRepeatCount(ValueAnimator.INFINITE);


        playView = new ImageView(context);
        playView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playView.setImageResource(R.drawable.base_play);

        audioView = new ImageView(context);
        audioView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        audioView.setImageResource(R.drawable.base_audio_chat);


        // FrameLayout draws later children on top, so the full-size loading animation added next
        // covers the 20 dp play icon, and the audio icon, added last, sits above both.
        frameLayout.addView(playView, new FrameLayout.LayoutParams(ViewHelper.dip2px(context, 20), ViewHelper.dip2px(context, 20), Gravity.CENTER));

        frameLayout.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The audio icon is only put into the frame on KitKat and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            frameLayout.addView(audioView, new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(ViewHelper.dip2px(context, 20), ViewHelper.dip2px(context, 20), Gravity.CENTER)));


        setProgressVisible(false);
        audioView.setVisibility(GONE);

        playView.setOnClickListener(this::onPlayClick);

        ivFull.setOnClickListener(this::onFullClick);

        ivRemove.setOnClickListener(this::onRemoveClick);


    }

    private void onPlayClick(View v) {
        // Taps are ignored unless playState and connectState are both 0, so tapping again while
        // either is non-zero does not call startPlay a second time.
        if (playState != 0 || connectState != 0) {
            return;
        }
        startPlay(false);
    }

    private void onFullClick(View v) {
        // Full screen is only passed on when playState is 2; in any other state the tap does
        // nothing.
        if (playState == 2) {
            if (operationListener != null) {
                operationListener.onFullScreen(videoInfo, videoView, videoParams);
            }
        }
    }

    private void onRemoveClick(View v) {
        if (operationListener != null) {
            operationListener.onRemove();
        }
    }

    /**
     * Audio mode (while the member drawer is open): the picture is hidden, so the surface does not
     * draw over the drawer, and the audio icon stands in for it; off shows the picture again.
     */
    public void setWidgetAudio(boolean audio) {
        View player = getPlayerView();
        if (player != null) {
            player.setVisibility(audio ? INVISIBLE : VISIBLE);
        }
        // && binds tighter than ||, so the icon shows only when playState is 2 and either audio is
        // true or requestType is 2. For example, audio false, playState 2 and requestType 2 give
        // VISIBLE. Any playState other than 2 gives GONE without reading videoInfo.
        audioView.setVisibility(audio && playState == 2 || playState == 2 && videoInfo.requestType == 2 ? VISIBLE : GONE);
    }

}
