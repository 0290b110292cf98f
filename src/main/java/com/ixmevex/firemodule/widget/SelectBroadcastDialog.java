/*
 * Dialog that loads the child video and audio devices of a broadcast and lets the user tick which
 * ones to use, or reports a result without showing itself when there is nothing to choose. After
 * construction, setMode must be called: it sets the title and labels, hides the list that the mode
 * does not use, and starts the request. The response fills the two device lists shared with their
 * adapters, and onDevicesLoaded then decides whether to show the dialog or to report straight to
 * ConfirmListener. Selection state lives in each MonitorDevice's check flag, which the adapters
 * display and confirm reads.
 */
package com.ixmevex.firemodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmevex.basemodule.bean.MonitorDevice;
import com.ixmevex.basemodule.utils.ViewHelper;
import com.ixmevex.firemodule.R;
import com.ixmevex.firemodule.api.ApiServiceFactory;
import com.ixmevex.net.RxSchedulers;
import com.ixmevex.net.bean.HttpResult;
import com.luck.picture.lib.decoration.RecycleViewDivider;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;

public class SelectBroadcastDialog extends Dialog {

    private TextView titleView;
    private TextView audioLabel;
    private TextView videoLabel;
    private RecyclerView audioList;
    private RecyclerView videoList;

    /**
     * Modes 1 to 3 are inputs and 4 to 6 are outputs; the boundary at 3 picks both the request
     * category and single selection.
     */
    private int mode;
    /**
     * While this is false, taps in modes 1 to 3 keep at most one device checked per list.
     */
    private boolean allowMultiple = false;

    private DeviceAdapter audioAdapter;
    private DeviceAdapter videoAdapter;
    /**
     * These two lists are the same objects the adapters hold, so filling them and calling
     * notifyDataSetChanged is how the rows appear.
     */
    private final ArrayList<MonitorDevice> videoDevices = new ArrayList<>();
    private final ArrayList<MonitorDevice> audioDevices = new ArrayList<>();
    private ConfirmListener confirmListener;

    /**
     * Holds the device request so that it can be disposed when the dialog leaves its window.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public SelectBroadcastDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    public void setOnBtnOkListener(ConfirmListener onBtnOkListener) {
        this.confirmListener = onBtnOkListener;
    }

    public void initViews(Context context) {
        View dialog = View.inflate(context, R.layout.fire_dialog_select_broadcast_child_device, null);
        setContentView(dialog);

        titleView = dialog.findViewById(R.id.tv_title);
        videoLabel = dialog.findViewById(R.id.tv_video);
        audioLabel = dialog.findViewById(R.id.tv_audio);
        Button okBtn = dialog.findViewById(R.id.btn_ok);
        ImageView closeIv = dialog.findViewById(R.id.iv_close);
        videoList = dialog.findViewById(R.id.recyclerView_video);
        audioList = dialog.findViewById(R.id.recyclerView_audio);

        LinearLayoutManager linearLayoutManager_audio = new LinearLayoutManager(context);
        LinearLayoutManager linearLayoutManager_video = new LinearLayoutManager(context);

        linearLayoutManager_audio.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager_video.setOrientation(LinearLayoutManager.VERTICAL);

        // A single divider instance decorates both lists.
        RecycleViewDivider divider = new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, ViewHelper.dip2px(context, 1f), Color.parseColor("#f0f0f0"));
        audioList.addItemDecoration(divider);
        videoList.addItemDecoration(divider);

        videoList.setLayoutManager(linearLayoutManager_video);
        audioList.setLayoutManager(linearLayoutManager_audio);

        videoAdapter = new DeviceAdapter(videoDevices);
        audioAdapter = new DeviceAdapter(audioDevices);
        videoList.setAdapter(videoAdapter);
        audioList.setAdapter(audioAdapter);

        closeIv.setOnClickListener(this::onCloseClick);
        okBtn.setOnClickListener(this::onOkClick);


        // The adapters must exist before listeners are attached to them.
        bindListeners();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onOkClick(View v) {
        confirm();
    }

    /**
     * Dismisses the dialog, then collects the devices whose check flag is set in each list; either
     * list can be empty if nothing was ticked. Passing true marks this as the path where the user
     * confirmed.
     */
    private void confirm() {
        dismiss();
        ArrayList<MonitorDevice> selectedVideoDevices = new ArrayList<>();
        ArrayList<MonitorDevice> selectedAudioDevices = new ArrayList<>();

        for (MonitorDevice device : videoDevices) {
            if (device.getCheck()) {
                selectedVideoDevices.add(device);
            }
        }

        for (MonitorDevice device : audioDevices) {
            if (device.getCheck()) {
                selectedAudioDevices.add(device);
            }
        }
        if (confirmListener != null) {
            confirmListener.onConfirm(selectedVideoDevices, selectedAudioDevices, true);
        }
    }

    private void bindListeners() {
        videoAdapter.setListener(this::selectVideoDevice);
        audioAdapter.setListener(this::selectAudioDevice);
    }

    /**
     * In modes 1 to 3, all video devices are unchecked first, so a tap behaves like a radio
     * button. In modes 4 to 6, taps only add checks and never clear one.
     */
    private void selectVideoDevice(int position) {
        MonitorDevice videoDevice = videoDevices.get(position);
        if (mode <= 3 && !allowMultiple) {
            for (MonitorDevice device : videoDevices) {
                device.setCheck(false);
            }
        }
        videoDevice.setCheck(true);
        // The whole list is rebound because several rows can change at once.
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the same rules as selectVideoDevice to the audio list.
     */
    private void selectAudioDevice(int position) {
        MonitorDevice audioDevice = audioDevices.get(position);
        if (mode <= 3 && !allowMultiple) {
            for (MonitorDevice device : audioDevices) {
                device.setCheck(false);
            }
        }
        audioDevice.setCheck(true);
        audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Release the pending request subscriptions
        disposables.dispose();
    }

    /**
     * Mode explanation
     * 1:video and audio input
     * 2:video input only
     * 3:audio input only
     * 4:video and audio output
     * 5:video output only
     * 6:audio output only
     */
    public SelectBroadcastDialog setMode(int mode, String broadcastId) {
        this.mode = mode;

        // An unknown mode leaves the layout's texts and visibility as they are but still starts
        // the request.
        switch (mode) {
            case 1:
                titleView.setText("选择视音频输入源");
                audioLabel.setText("音频输入口");
                videoLabel.setText("视频输入口");
                break;
            case 2:
                titleView.setText("选择视频输入源");
                videoLabel.setText("视频输入口");
                audioLabel.setVisibility(View.GONE);
                audioList.setVisibility(View.GONE);
                break;
            case 3:
                titleView.setText("选择音频输入源");
                audioLabel.setText("音频输入口");
                videoLabel.setVisibility(View.GONE);
                videoList.setVisibility(View.GONE);
                break;
            case 4:
                titleView.setText("选择视音频输出源");
                audioLabel.setText("音频输出口");
                videoLabel.setText("视频输出口");
                break;
            case 5:
                titleView.setText("选择视频输出源");
                videoLabel.setText("视频输出口");
                audioLabel.setVisibility(View.GONE);
                audioList.setVisibility(View.GONE);
                break;
            case 6:
                titleView.setText("选择音频输出源");
                audioLabel.setText("音频输出口");
                videoLabel.setVisibility(View.GONE);
                videoList.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The dialog is not shown here; whether it appears depends on the response. Returning this
        // lets the call be chained after construction.
        loadDevices(broadcastId);
        return this;
    }

    private void loadDevices(String broadcastId) {
        // Input modes request category 1 and output modes request category 3.
        int category = (mode <= 3) ? 1 : 3;
        disposables.add(ApiServiceFactory.getDeviceService()
                .getChildVideos(broadcastId, category)
                .compose(RxSchedulers.ioToMain())
                .subscribe(this::onDevicesLoaded, this::onLoadError)
        );
    }

    private void onDevicesLoaded(HttpResult response) {
        // A failed status or an empty device list dismisses the dialog and reports failure as two
        // nulls with the flag false.
        if (!response.isStatus() || ((ArrayList<MonitorDevice>) response.getData()).isEmpty()) {
            dismiss();
            confirmListener.onConfirm(null, null, false);
            return;
        }

        ArrayList<MonitorDevice> data = (ArrayList<MonitorDevice>) response.getData();
        // Input modes keep only "videoin" and "audioin" devices, and output modes only "videoout"
        // and "audioout"; any other sub category is dropped.
        if (mode == 1 || mode == 2 || mode == 3) {
            for (MonitorDevice device : data) {
                switch (device.getSub_category()) {
                    case "videoin":
                        videoDevices.add(device);
                        break;
                    case "audioin":
                        audioDevices.add(device);
                        break;
                    default:
                        break;
                }
            }
        } else {
            for (MonitorDevice device : data) {
                switch (device.getSub_category()) {
                    case "videoout":
                        videoDevices.add(device);
                        break;
                    case "audioout":
                        audioDevices.add(device);
                        break;
                    default:
                        break;
                }
            }
        }
        videoAdapter.notifyDataSetChanged();
        audioAdapter.notifyDataSetChanged();

        // Each mode decides: if a required kind is missing, failure is reported; if there is more
        // than one device of a shown kind, the dialog opens for the user; if there is exactly one
        // of each shown kind, the result is reported at once with the flag false. In mode 1, one
        // video and two audio devices open the dialog, while one of each skips it.
        int audioSize = audioDevices.size();
        int videoSize = videoDevices.size();
        switch (mode) {
            case 1:
            case 4:
                if (audioSize == 0 || videoSize == 0) {
                    dismiss();
                    confirmListener.onConfirm(null, null, false);
                } else if (audioSize > 1 || videoSize > 1) {
                    show();
                } else {
                    dismiss();
                    // On this automatic path the full lists are passed, whatever each device's
                    // check flag is.
                    confirmListener.onConfirm(videoDevices, audioDevices, false);
                }
                break;
            case 2:
            case 5:
                if (videoSize == 0) {
                    dismiss();
                    confirmListener.onConfirm(null, null, false);
                } else if (videoSize > 1) {
                    show();
                } else {
                    dismiss();
                    confirmListener.onConfirm(videoDevices, null, false);
                }
                break;
            case 3:
            case 6:
                if (audioSize == 0) {
                    dismiss();
                    confirmListener.onConfirm(null, null, false);
                } else if (audioSize > 1) {
                    show();
                } else {
                    dismiss();
                    confirmListener.onConfirm(null, audioDevices, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A request error is reported the same way as an empty result.
     */
    private void onLoadError(Throwable t) {
        dismiss();
        confirmListener.onConfirm(null, null, false);
    }

    /**
     * Holds a row's checkbox and name view, looked up once per inflated row.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final CheckBox checkBox;
        public final TextView nameView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = itemView.findViewById(R.id.checkbox);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Shows each device's name and check flag. A tap reports only the position, and the dialog
     * changes the flags.
     */
    class DeviceAdapter extends RecyclerView.Adapter {
        private ItemClickListener listener;
        private final ArrayList<MonitorDevice> devices;

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        DeviceAdapter(ArrayList<MonitorDevice> devices) {
            this.devices = devices;
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent
                    .getContext())
                    .inflate(R.layout.fire_dialog_broadcast_child, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            MonitorDevice device = devices.get(position);
            deviceHolder.checkBox.setChecked(device.getCheck());
            deviceHolder.nameView.setText(device.getName());
            // The position is captured at bind time. Because selection calls notifyDataSetChanged,
            // rows are rebound and the captured positions are refreshed.
            deviceHolder.rootView.setOnClickListener(view -> notifyItemClick(position, view));
        }

        private void notifyItemClick(int position, View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    interface ItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Results are reported in three ways. Confirming with OK gives the checked devices and true.
     * An automatic choice gives the single-device lists and false. Failure, no devices or a
     * request error gives two nulls and false.
     */
    public interface ConfirmListener {
        void onConfirm(ArrayList<MonitorDevice> videoDevices, ArrayList<MonitorDevice> audioDevices, boolean confirmedByUser);
    }


}
