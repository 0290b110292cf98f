/*
 * Builds a video tile that layers play, loading and audio views over a frame from its layout, and
 * sends their taps to playback calls inherited from BaseCommonWidget. The stop, play, full-screen
 * and remove taps check the shared playState and connectState first, then call stopPlay, startPlay
 * or operationListener. The quality label opens a popup that is built lazily. The row chosen there
 * is combined with streamType to produce the string passed to switchQuality. qualityIndex
 * remembers the last row chosen, so picking the same row again does not switch.
 */
package com.ixmevex.basemodule.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixmevex.basemodule.R;
import com.ixmevex.basemodule.adapter.ChoiceItem;
import com.ixmevex.basemodule.adapter.FunctionAdapter;
import com.ixmevex.basemodule.utils.CommItemDecoration;
import com.ixmevex.basemodule.utils.ViewHelper;
import com.draleno.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class CommonWidget extends BaseCommonWidget {

    /**
     * When false, a remove tap skips stopPlay but still notifies operationListener.
     */
    private boolean allowRemove = true;

    /**
     * Row last picked in the quality popup. It starts at 0, the first row, so picking row 0 before
     * any other pick does not call switchQuality.
     */
    private int qualityIndex;
    /**
     * Built on the first quality tap and reused afterwards.
     */
    private PopupWindow popupWindow;

    public void setAllowRemove(boolean allowRemove) {
        this.allowRemove = allowRemove;
    }

    public CommonWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public CommonWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // Every findViewById below depends on this inflation having added the layout to this
        // widget.
        View.inflate(context, R.layout.base_layout_video_widget,this);
        frameLayout = findViewById(R.id.mFrameLayout);
        nameView = findViewById(R.id.tv_name);
        ImageView ivStop = findViewById(R.id.iv_stop);
        ImageView ivFull = findViewById(R.id.iv_full);
        ImageView ivRemove = findViewById(R.id.iv_remove);
        headLayout = findViewById(R.id.rl_head);
        videoInfo=new VideoInfo();
        loadingView=new LottieAnimationView(context);
        loadingView.setAnimation("preloader.json");
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        playView=new ImageView(context);
        playView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playView.setImageResource(R.drawable.base_play);
        //添加喇叭标志
        audioView=new ImageView(context);
        audioView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        audioView.setImageResource(R.drawable.base_audio_chat);
        // Children are added in the order play, loading, audio, so later ones draw on top. The
        // loading view fills the frame, while the play and audio icons are centered 50dp squares.
        frameLayout.addView(playView, new FrameLayout.LayoutParams(ViewHelper.dip2px(context,50),ViewHelper.dip2px(context,50), Gravity.CENTER));
        frameLayout.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        frameLayout.addView(audioView,new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(ViewHelper.dip2px(context,50),ViewHelper.dip2px(context,50), Gravity.CENTER)));
        // Start with loading hidden and the audio icon gone, which leaves only the play icon
        // visible.
        setProgressVisible(false);
        audioView.setVisibility(View.GONE);

        ivStop.setOnClickListener(this::onStopClick);
        playView.setOnClickListener(this::onPlayClick);
        ivFull.setOnClickListener(this::onFullClick);
        ivRemove.setOnClickListener(this::onRemoveClick);

        qualityView = findViewById(R.id.tvPicQuality);
        qualityView.setOnClickListener(this::onQualityClick);
    }

    /**
     * 响应点击事件：停止播放
     */
    private void onStopClick(View v) {
        stopPlay();
        playView.setVisibility(VISIBLE);
        if (audioView != null) {
            audioView.setVisibility(View.GONE);
            audioView.setClickable(true);
            audioView.setSelected(false);
        }
        // The full-size loading view was added after the play icon and would cover it, so the icon
        // is raised above it.
        playView.bringToFront();
    }

    /**
     * 响应点击事件：播放视频
     */
    private void onPlayClick(View v) {
        //判断当前videoView状态，当为空闲状态时，才允许播放
        if (playState == 0 && connectState == 0) {
            startPlay(false);
        }
    }

    /**
     * 响应点击事件：全屏操作
     */
    private void onFullClick(View v) {
        // Full screen is offered only while playState is 2; the listener receives the current
        // info, video view and params.
        if (playState != 2) return;
        if (operationListener!=null) {
            operationListener.onFullScreen(videoInfo, videoView, videoParams);
        }
    }

    /**
     * 响应点击事件：移除操作
     */
    private void onRemoveClick(View v) {
        // The listener below is notified whether or not playback was stopped here.
        if (allowRemove) {
            stopPlay();
        }
        if (operationListener!=null) {
            operationListener.onRemove();
        }
    }

    /**
     * 响应点击事件：选择图像品质
     */
    private void onQualityClick(View v) {
        if (playState != 2) return;
        // The popup and its list are built once. The list is captured by the click lambda, so
        // later taps reuse the same rows and adapter.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            //设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);

            View item = LayoutInflater.from(context).inflate(R.layout.base_popupwindow_pic_quality, null);
            //设置弹框的布局
            popupWindow.setContentView(item);
            // The no-argument ColorDrawable gives the popup a transparent background.
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            RecyclerView recyclerView = item.findViewById(R.id.mRecyclerView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(CommItemDecoration.createVertical(context, Color.TRANSPARENT, ViewHelper.dip2px(context, 1)));
            ArrayList<ChoiceItem> list = new ArrayList<>();
            // Row 0 is high definition and row 1 is super definition; onQualitySelected acts on
            // the row position, not on these string codes.
            list.add(new ChoiceItem(context.getString(R.string.base_high_definition), "101", true,null));
            list.add(new ChoiceItem(context.getString(R.string.base_super_definition), "100", true,null));
            FunctionAdapter adapter = new FunctionAdapter(R.layout.base_item_check_popupwindow, list,0);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener((adapter1, view, position) -> onQualitySelected(list, adapter1, view, position));
        }
        // A second tap on the label closes an open popup instead of reopening it.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(qualityView);
        }
    }

    /**
     * The label text and the dismissal happen on every pick, but switchQuality runs only when the
     * row differs from qualityIndex. Example: with streamType 1, picking row 1 sends "主码流", and
     * then picking row 0 sends "子码流". With streamType 0 the rows send "高清" and "超清". Any other
     * streamType gives "高清" for row 0 and "主码流" for row 1.
     */
    private void onQualitySelected(ArrayList<ChoiceItem> list, BaseQuickAdapter adapter, View view, int position) {
        qualityView.setText(list.get(position).getName());
        popupWindow.dismiss();
        if (qualityIndex != position) {
            qualityIndex = position;
            String setInfo = "高清";
            if (position == 0) {
                if (streamType == 1) {
                    setInfo = "子码流";
                }
            } else {
                setInfo = streamType == 0 ? "超清" :"主码流";
            }
            //切换图像质量
            switchQuality(setInfo, null);
        }
    }

    /**
     * 显示图传品质切换按钮并记录项目类型
     * @param projectType
     */
    public void setProjectType(int projectType) {
        // Relies on qualityView having already been assigned by initViews.
        qualityView.setVisibility(VISIBLE);
        this.projectType = projectType;
    }


}
