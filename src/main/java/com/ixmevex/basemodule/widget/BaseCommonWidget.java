/*
 * Plays one video source inside a cell and keeps the cell's views in step with the play state. A
 * source comes from setGroupSource, initDevice, setRecording or setSources. startPlay then either
 * plays a URL in a VideoView or opens P2P requests for picture and sound, and PlayListener answers
 * by placing the picture surface and moving the state. Every state change goes through setState,
 * which drives the loading animation, the play button and the audio icon and reports to the click
 * listener. connectState stops a second request while one is open; stopPlay, a failure or a close
 * of the main request resets both states to 0, and attaching the cell to a window starts play
 * again when it is idle.
 */
package com.ixmevex.basemodule.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.ixmevex.basemodule.utils.AppUtils;

import java.util.ArrayList;

import entity.DeviceBean;
import entity.Request;
import listener.RequestListener;
import sdk.P2PSdk;
import sdk.P2PUtils;

/**
 * Base of the video cells: plays one source, either a P2P device (uuid, input, channel and an
 * optional line) or a URL, in {@link #frameLayout}, under a head that shows its name. Subclasses
 * build the views in {@link #initViews()} and fill the protected fields; this class requests the
 * stream, shows the loading animation and the play button, and tells its listener about full
 * screen, removal, state changes and taps.
 */
public abstract class BaseCommonWidget extends FrameLayout {

    /** How long a P2P request may take before it fails. */
    private static final long REQUEST_TIME = 30000;

    protected Context context;
    /** Holds the picture, the play button, the loading animation and the audio icon. */
    protected FrameLayout frameLayout;
    protected TextView nameView;
    protected View headLayout;
    /**
     * Set by the subclass in initViews or created right after it; every setter writes into it and
     * startPlay reads only from it.
     */
    protected VideoInfo videoInfo;
    protected LottieAnimationView loadingView;
    protected ImageView playView;
    protected ImageView audioView;
    protected TextView qualityView;
    /** 0 idle, 1 requesting, 2 playing. */
    protected int playState;
    /** 0 no request open, 1 a request is open (requesting or playing). */
    protected int connectState;
    /** 0: the quality is 高清/超清, 1: the stream is 子码流/主码流. */
    protected int streamType;
    protected int projectType;
    /** The request that shows the picture; screenshots go through it. */
    protected Request videoView;
    /** The parameters of the next picture request. */
    protected Request.VideoParameter videoParams = new Request.VideoParameter();
    /** Told by the subclass when the user asks for full screen or removal. */
    protected OperationListener operationListener;

    /** The sound request that goes with the picture, for sources with both. */
    private Request audioRequest;
    private VideoView urlView;
    private OnWidgetClickListener clickListener;
    private boolean expanded = true;

    public BaseCommonWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        // initViews runs inside this constructor, before the subclass's own field initialisers and
        // constructor body, so it must not rely on them; a videoInfo it creates is kept.
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
        }
        // The codec and quality chosen in the monitor settings, when set.
        String[] monitor = P2PUtils.INSTANCE.getMonitorVideoParameter(context);
        // Only an all-digit entry is parsed; a null or other entry leaves that parameter's
        // default. For example {"3", null} sets code to 3 and keeps mode as it was.
        if (monitor[0] != null && monitor[0].matches("\\d+")) videoParams.code = Integer.parseInt(monitor[0]);
        if (monitor[1] != null && monitor[1].matches("\\d+")) videoParams.mode = Integer.parseInt(monitor[1]);
        if (frameLayout != null) {
            // A tap on the picture flips the head and, being marked as by the user, is reported
            // through onToggle.
            frameLayout.setOnClickListener(v -> setExpanded(!expanded, true));
        }
    }

    /**
     * Builds the views and fills frameLayout, nameView, loadingView, playView and the others.
     */
    protected abstract void initViews();

    /** A P2P device: uuid, input and channel, the line it is reached through, its name and group. */
    public void setGroupSource(String uuid, int input, int channel, String line, String name, String group) {
        videoInfo.uuid = uuid;
        videoInfo.input = input;
        videoInfo.channel = channel;
        videoInfo.line = line;
        videoInfo.group = group;
        // Sources are cleared because startPlay would play a URL in them first instead of this
        // device.
        videoInfo.sources = null;
        setTitle(name);
    }

    /** A device input from its address parts (uuid, input, channel, receiver key), named; every protocol plays alike here. */
    public void initDevice(String uuid, int input, int channel, String recvKey, String name, String protocol) {
        setGroupSource(uuid, input, channel, recvKey, name, null);
    }

    /** 0: picture and sound, 1: picture, 2: sound. */
    public void setRequestType(int requestType) {
        videoInfo.requestType = requestType;
    }

    /** 1: a device, 0: a person's phone (its sound requests carry no second device type). */
    public void setDeviceType(int deviceType) {
        videoParams.deviceType2 = deviceType;
    }

    /** A recording of the device's channel (found by P2PSdk.inquireRecording) instead of its live picture. */
    public void setRecording(Request request, DeviceBean.InfoBean bean, String file) {
        setGroupSource(bean.getUuid(), bean.getId(), bean.getChannel(), null, bean.getName(), null);
        // Recordings are picture only, whatever setRequestType set before; startPlay sees
        // recording set and asks for Request.RECORDING with this file.
        videoInfo.requestType = 1;
        videoInfo.recording = file;
    }

    /** Sources to play: URLs, or P2P devices written uuid[_line]_input_channel; the first is played. */
    public void setSources(ArrayList<String> sources) {
        videoInfo.sources = sources;
        // Only the first entry is decoded; a URL (one containing "://") leaves the P2P fields as
        // they were.
        String first = sources == null || sources.isEmpty() ? null : sources.get(0);
        if (first != null && !first.contains("://")) {
            // For example "abc_L1_2_5" gives uuid abc, line L1, input 2 and channel 5, and
            // "abc_2_5" gives input 2 and channel 5 with line unchanged; with fewer than three
            // parts only the uuid changes.
            String[] parts = first.split("_");
            videoInfo.uuid = parts[0];
            try {
                if (parts.length >= 4) {
                    videoInfo.line = parts[1];
                    videoInfo.input = Integer.parseInt(parts[2]);
                    videoInfo.channel = Integer.parseInt(parts[3]);
                } else if (parts.length == 3) {
                    videoInfo.input = Integer.parseInt(parts[1]);
                    videoInfo.channel = Integer.parseInt(parts[2]);
                }
            } catch (NumberFormatException e) {
                // A non-numeric input or channel sets both to 0, even when input had already
                // parsed.
                videoInfo.input = 0;
                videoInfo.channel = 0;
            }
        }
    }

    public void setTitle(String name) {
        videoInfo.name = name;
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /** Shows (true) or hides the head with the name and the buttons; a tap on the picture toggles it. */
    public void setExpanded(boolean expanded) {
        // Changes made in code pass byUser false, so onToggle reports only taps.
        setExpanded(expanded, false);
    }

    private void setExpanded(boolean expanded, boolean byUser) {
        this.expanded = expanded;
        if (headLayout != null) {
            headLayout.setVisibility(expanded ? VISIBLE : GONE);
        }
        if (byUser && clickListener != null) {
            clickListener.onToggle(expanded);
        }
    }

    public void setClickListener(OnWidgetClickListener listener) {
        this.clickListener = listener;
        // operationListener stays null until this is called, so subclasses must check it. The
        // listener built here reads clickListener each time it fires.
        operationListener = new OperationListener() {
            @Override
            public void onFullScreen(VideoInfo info, Request main, Request.VideoParameter params) {
                if (clickListener != null) {
                    // The sound request is read when full screen is asked for, so it is the one
                    // open at that moment, or null for a picture-only source.
                    clickListener.onFullClick(new Config(info, params), main, audioRequest);
                }
            }

            @Override
            public void onRemove() {
                if (clickListener != null) {
                    clickListener.onClose();
                }
            }
        };
    }

    public void setProgressVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                loadingView.playAnimation();
            } else {
                loadingView.cancelAnimation();
            }
        }
        if (playView != null) {
            // Through setState the play button shows only when idle: state 0 shows it, state 1
            // shows the animation instead, and state 2 hides both.
            playView.setVisibility(visible || playState == 2 ? GONE : VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both states must be 0, so attaching again during a request or while playing starts
        // nothing new; a cell stopped with stopPlay plays again once it is attached again.
        if (playState == 0 && connectState == 0 && hasSource()) {
            startPlay(false);
        }
    }

    private boolean hasSource() {
        return videoInfo.uuid != null || (videoInfo.sources != null && !videoInfo.sources.isEmpty());
    }

    /**
     * Starts playing the source; with isSwitch the open request is replaced (a quality switch).
     * Ignored while a request is open and this is no switch.
     */
    public void startPlay(boolean isSwitch) {
        // Without isSwitch, a call while connectState is 1 is dropped, so repeated taps or
        // attaches open only one request.
        if (!hasSource() || (connectState != 0 && !isSwitch)) {
            return;
        }
        if (isSwitch) {
            // The old requests and their surface go before the new ones open; the SDK is also told
            // that this is a switch.
            closeRequests();
        }
        // connectState is set before anything is requested, so a startPlay arriving during the
        // request is dropped.
        connectState = 1;
        setState(1);
        String url = videoInfo.sources == null || videoInfo.sources.isEmpty() ? null : videoInfo.sources.get(0);
        // A first source containing "://" is a URL and goes to the VideoView; anything else is
        // played as the P2P device in videoInfo.
        if (url != null && url.contains("://")) {
            playUrl(url);
            return;
        }
        Request.Device device = new Request.Device();
        // The P2P node of a device is "_DEV_" + its uuid.
        device.uuid = "_DEV_" + videoInfo.uuid;
        device.extraUuid = videoInfo.line;
        device.input = videoInfo.input;
        device.channel = videoInfo.channel;
        device.meetingGroupName = videoInfo.group;
        // requestType picks the requests: 0 opens the picture (main) and the sound, 1 only the
        // picture, and 2 only the sound, which is then main.
        if (videoInfo.requestType != 2) {
            // A recording file turns the picture request into Request.RECORDING for that file;
            // otherwise it is the live VIDEO.
            videoView = P2PSdk.getInstance().request(device, REQUEST_TIME, videoParams, videoInfo.recording != null ? Request.RECORDING : Request.VIDEO, videoInfo.recording, new PlayListener(true), isSwitch);
        }
        if (videoInfo.requestType == 0 || videoInfo.requestType == 2) {
            // The sound decides the state only when it plays alone (type 2); next to a picture,
            // its success and its close leave the state as it is.
            audioRequest = P2PSdk.getInstance().request(device, REQUEST_TIME, videoParams, Request.AUDIO, null, new PlayListener(videoInfo.requestType == 2), isSwitch);
        }
    }

    private void playUrl(String url) {
        // One VideoView is made and then reused; closeRequests only takes it out of the frame.
        if (urlView == null) {
            urlView = new VideoView(context);
        }
        if (urlView.getParent() == null) {
            // Index 0 puts the picture under the play button, the loading animation and the audio
            // icon.
            frameLayout.addView(urlView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The listeners are set again on each play: preparation moves to playing, and an error
        // goes back to idle with no request open.
        urlView.setOnPreparedListener(mp -> setState(2));
        urlView.setOnErrorListener((mp, what, extra) -> {
            connectState = 0;
            setState(0);
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
        urlView.setVideoURI(Uri.parse(url));
        urlView.start();
    }

    public void stopPlay() {
        // The requests close before the states reset, so the idle state is reported once they are
        // gone.
        closeRequests();
        connectState = 0;
        setState(0);
    }

    /**
     * Leaves connectState and playState to the caller: startPlay sets them again for a switch,
     * while stopPlay and the listeners reset them to 0.
     */
    private void closeRequests() {
        if (videoView != null) {
            // The surface leaves the frame before its request stops. The fields are cleared, so
            // later listener calls for these requests no longer match videoView.
            detach(videoView.getSurfaceView());
            videoView.stop();
            videoView = null;
        }
        if (audioRequest != null) {
            audioRequest.stop();
            audioRequest = null;
        }
        if (urlView != null) {
            urlView.stopPlayback();
            detach(urlView);
        }
    }

    private static void detach(View view) {
        // Does nothing for a null view or one without a parent, so it may be called on a view that
        // is already out.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Asks the device for another picture quality: 高清 or 子码流 lower, 超清 or 主码流 higher; the
     * picture request (or the given one) is replaced.
     */
    public void switchQuality(String quality, Request request) {
        // Any other name, null included, gives 2; for example "子码流" gives 3 and "主码流" gives 2. The
        // code is set even when nothing restarts, so it also applies to the next request.
        videoParams.code = "高清".equals(quality) || "子码流".equals(quality) ? 3 : 2;
        // Only the cell's own picture request, or none given, is replaced; for any other request
        // only the parameter changes.
        if (request == null || request == videoView) {
            startPlay(true);
        }
    }

    /** Stops playing and forgets the listener; call when the cell goes away. */
    public void release() {
        // stopPlay runs while the listener is still set, so the listener still hears the move to
        // state 0.
        stopPlay();
        clickListener = null;
        operationListener = null;
    }

    /** The view that shows the picture, to move it into the full-screen layer. */
    public View getPlayerView() {
        // The P2P surface comes first; without it the URL view is returned, which is null until a
        // URL has been played.
        if (videoView != null && videoView.getSurfaceView() != null) {
            return videoView.getSurfaceView();
        }
        return urlView;
    }

    /** Takes the picture back from the full-screen layer. */
    public void exitFullScreen(View playerView) {
        restorePlayerView(playerView);
    }

    public void restorePlayerView(View playerView) {
        if (playerView == null) {
            return;
        }
        // The view first leaves the full-screen parent, since a view that has a parent cannot be
        // added again; index 0 keeps it under the overlays.
        detach(playerView);
        frameLayout.addView(playerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setState(int state) {
        // For example, state 2 with requestType 2 shows the audio icon and hides the animation and
        // the play button, while state 1 shows only the animation.
        playState = state;
        setProgressVisible(state == 1);
        if (audioView != null) {
            audioView.setVisibility(state == 2 && videoInfo.requestType == 2 ? VISIBLE : GONE);
        }
        if (clickListener != null) {
            clickListener.onStateChanged(state);
        }
    }

    /** Puts the picture in place when the request answers; any failure ends the play. */
    private class PlayListener implements RequestListener {
        /** Whether this request decides the state (the picture, or the sound when it is alone). */
        private final boolean main;

        PlayListener(boolean main) {
            this.main = main;
        }

        @Override
        public void requestSucceed(Request request, SurfaceView surfaceView) {
            // post runs the work on the UI thread, where the views may be changed.
            post(() -> {
                // Only the answer for the current picture request places a surface: after a switch
                // or a stop, videoView no longer matches, and a sound request never does.
                if (surfaceView != null && request == videoView) {
                    detach(surfaceView);
                    frameLayout.addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                if (main) {
                    setState(2);
                }
            });
        }

        @Override
        public void requestFailed(String msg, int code) {
            post(() -> {
                // Every failure is shown, but only the main request ends the play; closeRequests
                // then also stops the other request, such as the sound next to a failed picture.
                AppUtils.INSTANCE.showToast(context, msg);
                if (main) {
                    closeRequests();
                    connectState = 0;
                    setState(0);
                }
            });
        }

        @Override
        public void close(Request request) {
            post(() -> {
                // A close of the sound next to a picture changes nothing; a close of the main
                // request closes the rest and goes idle.
                if (main) {
                    closeRequests();
                    connectState = 0;
                    setState(0);
                }
            });
        }
    }

    /** What is played: a P2P device (uuid, input, channel, line, group) or URLs, and its name. */
    public static class VideoInfo {
        public String uuid;
        public int input;
        public int channel;
        public String line;
        public String group;
        public String name;
        public ArrayList<String> sources;
        /** The recording file played, or null for the live picture. */
        public String recording;
        /** 0: picture and sound, 1: picture, 2: sound. */
        public int requestType = 1;
    }

    /** The source and the picture parameters of a cell, handed over for full screen. */
    public static class Config {
        public final VideoInfo info;
        public final Request.VideoParameter parameter;

        /**
         * The given objects are kept as they are, so later changes to them show through.
         */
        public Config(VideoInfo info, Request.VideoParameter parameter) {
            this.info = info;
            this.parameter = parameter;
        }
    }

    /** Between the subclass's buttons and this class. */
    public interface OperationListener {
        void onFullScreen(VideoInfo info, Request main, Request.VideoParameter params);

        void onRemove();
    }

    public interface OnWidgetClickListener {
        /** Full screen asked for, with the picture request and the sound request. */
        void onFullClick(Config config, Request request, Request request1);

        void onClose();

        /** 0 idle, 1 requesting, 2 playing. */
        void onStateChanged(int state);

        /** The head was shown (true) or hidden by a tap. */
        void onToggle(boolean checked);
    }
}
