/*
 * Provides a full-screen container that inflates a control overlay with a title, a back button and
 * a screenshot button, then hosts a caller-supplied content view beneath that overlay. Screenshots
 * work only after a BaseCommonWidget is set, since its videoView captures the frame. Back taps are
 * forwarded to OnFullClickListener, which decides how full screen is left. setContentView and
 * detachContentView work as a pair to move one content view in and out.
 */
package com.ixmevex.basemodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixmevex.basemodule.R;
import com.ixmevex.basemodule.bean.PreventShakeListener;
import com.ixmevex.basemodule.utils.AppUtils;
import com.ixmevex.basemodule.utils.FilePathUtils;

public class FullScreenFrameLayout extends FrameLayout{
    TextView titleView;
    RelativeLayout controlTopView;
    private Context context;
    private BaseCommonWidget baseCommonWidget;
    private OnFullClickListener onFullClickListener;
    private View contentView;

    public BaseCommonWidget getBaseCommonWidget() {
        return baseCommonWidget;
    }

    public void setBaseCommonWidget(BaseCommonWidget baseCommonWidget) {
        this.baseCommonWidget = baseCommonWidget;
    }


    public void setOnFullClickLister(OnFullClickListener clickLister) {
        this.onFullClickListener = clickLister;
    }

    public FullScreenFrameLayout(@NonNull Context context) {
        this(context,null);
    }
    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }
    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.base_play_video_contrl_rl,this,true);
        titleView=findViewById(R.id.tv_name);
        controlTopView=findViewById(R.id.rl_control_top);
        findViewById(R.id.imageBack).setOnClickListener(this :: onBackClick);
        // Because it is clickable, the layout consumes touches so they don't fall through to views
        // behind it.
        setClickable(true);
        findViewById(R.id.IvScreenshot).setOnClickListener(new PreventShakeListener((View.OnClickListener) this :: onScreenshotClick));
    }

    private void onBackClick(View v){
        if (onFullClickListener != null){
            onFullClickListener.onFullClick();
        }

    }

    private void onScreenshotClick(View view) {
        // Nothing happens until a widget with a video view is attached.
        if (baseCommonWidget == null || baseCommonWidget.videoView == null) {
            return;
        }
        // The generated name is both passed to screenshot and shown in the success toast.
        String picName = FilePathUtils.getStorageName(1);
        if (baseCommonWidget.videoView.screenshot(picName)) {
            // 截图成功提示及截图保存路径
            AppUtils.INSTANCE.showToast(getContext(), String.format(getContext().getString(R.string.base_screenshot_succeed), picName));
        } else {
            // 截图失败提示
            AppUtils.INSTANCE.showToast(getContext(), getContext().getString(R.string.base_screenshot_failed));
        }
    }

    /**
     * 移除全屏布局上的Content view
     */
    public View  detachContentView() {
        // Returns the view so the caller can re-add it elsewhere; the field keeps its reference
        // after removal.
        removeView(contentView);
        return contentView;
    }
    /**
     * 添加Content view到全屏布局上
     */
    public void setContentView(View mContentView) {
        contentView = mContentView;
        // Index 0 places the content below the overlay inflated in initView, so the controls stay
        // on top.
        addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setName(String deviceName) {
        // titleView is set by initView, which the constructor always runs first.
        titleView.setText(deviceName);
    }

    public interface OnFullClickListener{
        public void onFullClick();
    }

}
