/*
 * Runs a single peer-to-peer media client on Android: it logs in to a connect server through one
 * shared native pgLibJNINode, then sets up, answers and tears down video, audio, push, broadcast,
 * live, recording-playback and tunnel sessions with remote peers. Sessions this client starts are
 * Request objects in requestList, offers from peers are RequestBean objects in requestBeans, and
 * pushes it offers are Push objects in mPushList. The public API, timer threads and native
 * callbacks all read and change these three lists. The node calls back into OnExtRequest and
 * OnReply, which split '@'-separated control messages by kind and step; codes 32 and 33 open or
 * close the media channel of whichever session owns the named object. Callers must run init and
 * then login, and most public methods fail until OnReply has set loginResult to 0.
 */
package sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;

import com.briletor.plugin.android.pgDevAudioIn;
import com.briletor.tunnel.android.pgJniTunnel;

import entity.BroadMsg;
import entity.BroadParam;
import entity.CountDownTimer;
import entity.LiveParam;
import entity.Push;
import entity.Request;
import entity.RequestBean;
import entity.SerialNumberUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import listener.BroadListener;
import listener.LoginListener;
import listener.P2PMsgListener;
import listener.PushListener;
import listener.RequestListener;
import listener.TunnelListener;

import org.json.JSONException;
import org.json.JSONObject;

import briletor.PgLive;
import briletor.pgLibJNINode;
import briletor.pgLibJNINodeProc;

/**
 * p2p sdk
 */
public class P2PSdk implements pgLibJNINodeProc.OnMJNINodeProcListener {
    /**
     * Outgoing sessions started by request, requestBroadcast and inquireRecording. Replies in
     * OnExtRequest find their entry by object name, sender or group name. Failure, cancel and
     * timeout paths remove the entry. Accepted audio and video Requests stay listed until a
     * code-33 close or Control.stop removes them.
     */
    private ArrayList<Request> requestList = new ArrayList<>();
    /**
     * Offers from peers, each wrapped in a RequestBean whose control listener
     * (setRequestBeanListener) answers the peer. The app sees them through
     * msgListener.receiveRequest. They leave the list on cancel, on some accepts, on failed
     * accepts, or once both of their media sides are closed.
     */
    private ArrayList<RequestBean> requestBeans = new ArrayList<>();
    /**
     * Holds 1 while logged out and 0 once the server has answered the pgLogin request. While it is
     * 1, request, push and the live starters refuse to work. The login countdown polls it, and
     * both logout methods set it back to 1.
     */
    private int loginResult = 1;
    /**
     * Context stored by init; the orientation sensor, live sessions, recording playback audio and
     * the tunnel config copy all read it later, so init has to run first.
     */
    private Context mContext;
    private String mUserName;
    private String mDeviceName;
    private pgLibJNINode sPgLibJNINode;
    private pgLibJNINodeProc mNodeProc;
    private LoginListener loginListener;
    /**
     * Pushes this client offered to peers. Status 1 means the offer is pending, 2 means it was
     * accepted and 0 means it was closed by closePush. The per-push answer countdown also stops
     * itself when it sees status 3.
     */
    private ArrayList<Push> mPushList = new ArrayList<>();
    /**
     * Local preview window created once by init on the shared node; it is handed to msgListener
     * when a channel opens and when the last session ends.
     */
    public SurfaceView mSurfaceView;
    /**
     * App callback for offers, previews and broadcast messages; every use is guarded by a null
     * check, so leaving it unset only silences notifications.
     */
    public P2PMsgListener msgListener;
    /**
     * TIME_OUT and REQUEST_REFUSE are only handed to listeners as failure codes; TIME_OUT is also
     * the code for a refused meeting join.
     */
    private int TIME_OUT = 88;
    private int REQUEST_REFUSE = 89;
    private String mAddress;
    private String mPort;
    /**
     * Logged-in user name as used on the node, set by login after the address and node checks.
     * OnExtRequest parses only code-36 messages whose peer equals it, and it is written into
     * answers and angle messages.
     */
    private String msSuser;
    /**
     * Last quarter-turn orientation (0, 90, 180 or 270) for which angle messages were sent. It
     * starts at 0, so nothing is sent until the device turns away from that position.
     */
    private int mOrientation = 0;
    private AlbumOrientationEventListener mAlbumOrientationEventListener;
    /**
     * Read by the orientation listener to choose between 90 and 270 degrees; nothing in this class
     * assigns it, so the "1" branch is always taken.
     */
    private String cameraNo = "1";
    /**
     * Node name of the connect server, used by login, logout and the old-mode group owner.
     * initPGlibJNINode writes the same literal into the Server setting, so the two have to change
     * together.
     */
    private String S_S_SERVER = "pgConnectSvr";
    /**
     * Own group name, by default "PGOL" followed by the server name. When login picks the new mode
     * it is replaced by the user name without GROUP_PREFIX. start creates it and both logout paths
     * delete it.
     */
    private String selfGroupName = "PGOL" + S_S_SERVER;
    /**
     * Mode chosen by each login. When true, every peer gets its own group through
     * addNewGroupAndPeer, sendMsg can send, and sessions are recorded per peer in mConnectList.
     * When false, sendMsg always returns 99.
     */
    private boolean isNewVersion = false;
    /**
     * Group ids, without GROUP_PREFIX, already created by addNewGroupAndPeer, so each peer's group
     * is built once; deleteGroup and both logout methods take ids out again.
     */
    private ArrayList<String> mJoinGroups = new ArrayList<>();
    /**
     * Maps a peer id to the Requests and RequestBeans currently using that peer, filled only in
     * new mode; checkAndCloseGroup deletes the peer's group once the list empties.
     */
    private HashMap<String, ArrayList<Object>> mConnectList = new HashMap<>();
    /**
     * Camera used for preview, toggled between 1 and 0 by switchCamera; it maps to 90 degrees for
     * 0 and 270 for 1 in both switchCamera and changeAngle.
     */
    private int mCurrentCameraNo = 1;
    /**
     * Relay address written into the node's Relay setting; login overwrites it with its address2
     * argument before the node is configured.
     */
    private String mTranspondAddress = "203.0.113.10:9000";
    /**
     * Copied into the node's Option setting. Any value other than 1 also makes this client decline
     * incoming video, audio and broadcast offers at once instead of passing them to the app.
     */
    private int mNodeOptions = 1;

    public String getmAddress() {
        return mAddress;
    }

    public String getmPort() {
        return mPort;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Returns mUserName, not msSuser. login gives both the same name, but it stores mUserName even
     * when it returns early for an empty address.
     */
    public String getMsSuser() {
        return mUserName;
    }

    /**
     * Private, so the only instance is Holder.INSTANCE, reached through getInstance.
     */
    private P2PSdk() {
    }

    /**
     * Flips between camera 1 and 0 and points the node's preview object at the new camera. It then
     * sends the matching angle (90 for camera 0, 270 for camera 1) to every offering peer and
     * every accepted video push whose serial type is "0006" or "0003". Peers of other types are
     * not told.
     */
    public void switchCamera() {
        if (mCurrentCameraNo == 1) {
            mCurrentCameraNo = 0;
        } else {
            mCurrentCameraNo = 1;
        }
        // Request code 2 on the Prvw object carries the camera number as item 0, e.g.
        // "(Item){0}(Value){0}" after switching to camera 0.
        getDefault().ObjectRequest("Prvw", 2, "(Item){0}(Value){" + mCurrentCameraNo + "}", "");
        int s;
        if (mCurrentCameraNo == 0) {
            s = 90;
        } else {
            s = 270;
        }
        for (RequestBean requestBean : requestBeans) {
            String peer = requestBean.getPeer();
            // Drops the first five characters, the length of GROUP_PREFIX, to get the serial; a
            // peer id shorter than five characters throws StringIndexOutOfBoundsException here.
            String serial = peer.substring(5);
            if ("0006".equals(SerialNumberUtils.getType(serial)) || "0003".equals(SerialNumberUtils.getType(serial))) {
                String sData = "0008@0@" + msSuser + "@" + s;
                getDefault().ObjectRequest(peer, 36, sData, "");
            }
        }
        // Only accepted pushes (status 2) that carry video are told.
        for (Push push : mPushList) {
            if (push.getStatus() == 2 && push.isVideoPush()) {
                String peer = push.getUuid();
                String serial = peer.substring(5);
                if ("0006".equals(SerialNumberUtils.getType(serial)) || "0003".equals(SerialNumberUtils.getType(serial))) {
                    String sData = "0008@0@" + msSuser + "@" + s;
                    getDefault().ObjectRequest(peer, 36, sData, "");
                }
            }
        }
    }

    /**
     * Native callback for extended requests; it holds this instance's lock for the whole dispatch,
     * so two callbacks never interleave here. Code-36 messages whose peer is the own user name are
     * split on '@' and routed by kind (field 0) and step (field 1: "0" offer, "1" answer, "2"
     * cancel). Code 33 closes and code 32 opens the media channel of the session that owns object
     * sPeer. Everything unmatched returns 0; only a declined broadcast offer returns the send
     * status instead.
     */
    @Override
    public int OnExtRequest(String sPeer, int sCode, String sData, int sysoObj, String sSendID) {
        synchronized (this) {
            if (!sPeer.contains("0008") && sCode != 35 && sCode != 39) {
                Log.i("onExtRequest", "接收数据：" + sPeer + "=" + sCode + "=" + sData + "=" + sysoObj + "=" + sSendID);
            }
            if (sPeer.equals(msSuser) && sCode == 36) {
                // A message without '@' is not parsed and falls to the code 33 and 32 checks
                // below, which cannot match because sCode is 36 in this branch.
                if (sData.contains("@")) {
                    String[] strs = sData.split("@");
                    int length = strs.length;
                    if (length > 0) {
                        switch (strs[0]) {
                            // Video messages. An answer carries the object name in field 7, and an
                            // offer needs ten fields. A cancel names the offered object in field
                            // 2, e.g. "0003@2@D1_Talking_Video5@..." removes the bean whose stored
                            // video field 2 is "D1_Talking_Video5".
                            case "0003":
                                if (length > 1) {
                                    if ("1".equals(strs[1])) {//对方回复视频
                                        // When no Request owns the named object, the answer is
                                        // dropped by breaking out of the switch.
                                        if (handleVideoReplyForRequest(strs)) return 0;
                                    } else if ("0".equals(strs[1])) {//对方请求视频
                                        return handleIncomingVideo(sPeer, sSendID, strs);
                                    } else if ("2".equals(strs[1]) && length > 2) {//对方取消视频
                                        if (cancelVideoRequestBean(sSendID, strs[2])) {
                                            return 0;
                                        }
                                    }
                                }
                                break;
                            // Audio messages mirror the video ones, but an answer carries the
                            // object name in field 6. An offer is always consumed here, whether it
                            // joins a push or becomes a new bean.
                            case "0002":
                                if (length > 1) {
                                    if ("1".equals(strs[1])) {
                                        if (handleAudioReplyForRequest(strs)) return 0;
                                    } else if ("0".equals(strs[1])) {// 接收语音
                                        passiveAudio(sSendID, strs);
                                        return 0;
                                    } else if ("2".equals(strs[1]) && length > 2) {
                                        if (cancelAudioRequestBean(sSendID, strs[2])) {
                                            return 0;
                                        }
                                    }
                                }
                                break;
                            // Push messages need three fields. Field 2 of an offer is the push
                            // type, and the bean type becomes that type plus 3.
                            case "0007":
                                if (length > 2) {
                                    if ("1".equals(strs[1])) {
                                        if (handlePushReply(sSendID, strs)) return 0;
                                    } else if ("0".equals(strs[1])) {// 推送请求
                                        handleIncomingRequest(sSendID, strs);
                                        return 0;
                                    } else if ("2".equals(strs[1])) {
                                        if (cancelIncomingRequest(sSendID, strs[2])) {
                                            return 0;
                                        }
                                    }
                                }
                                break;
                            // "0202@0@100" withdraws a live offer from sSendID. "0202@1@..." is
                            // forwarded to joinBroadMsg only with six or more fields and field 5
                            // other than "100", but it is treated as handled either way.
                            case "0202":
                                if (length > 2 && "0".equals(strs[1]) && "100".equals(strs[2])) {
                                    if (cancelLiveRequest(sSendID)) return 0;
                                    break;
                                }
                                if (length > 1 && "1".equals(strs[1])) {
                                    if (msgListener != null && strs.length >= 6 && !strs[5].equals("100")) {
                                        msgListener.joinBroadMsg(sData, sSendID);
                                    }
                                    return 0;
                                }
                                break;
                            case "0201":
                                // Offers need seven fields because handleBroadcastRequest reads
                                // the device name from field 6. An answer that matches no
                                // broadcast Request yields null and falls through to break.
                                if (length > 6 && "0".equals(strs[1])) {
                                    return handleBroadcastRequest(sSendID, strs);
                                } else if (length > 2 && "1".equals(strs[1])) {
                                    Integer result = handleBroadcastResponse(sData, sSendID, strs);
                                    if (result != null) return result;
                                }
                                break;
                            // Record query answers go to the first type-4 Request from the sender;
                            // a message with only one field is ignored.
                            case "0100":
                                if (length > 1 && handleRecordQueryResponse(sSendID, strs)) return 0;
                                break;
                            // Voice check answers need step "1" and at least six fields, which the
                            // handler checks itself.
                            case "0013":
                                if (length > 1 && "1".equals(strs[1])) {
                                    if (handleVoiceCheckResponse(sSendID, strs)) return 0;
                                }
                                break;
                            // Playback answers: 0101 goes to type-4 Requests and 0102 to type-5
                            // Requests, matched by the object name in field 4.
                            case "0101":
                                if (handleRecordPlayResponse(strs, 4))
                                    return 0;
                                break;
                            case "0102":
                                if (handleRecordPlayResponse(strs, 5))
                                    return 0;
                                break;
                            // Meeting answers carry a JSON object in field 2, which
                            // meetingApplyResponse reads.
                            case "0204":
                                if (length > 2 && "1".equals(strs[1])) {
                                    meetingApplyResponse(strs);
                                    return 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Close path. Requests are searched first, then Pushes, then RequestBeans. The first
            // owner of sPeer is handled and the method returns, so an object name has to belong to
            // exactly one session.
            if (sCode == 33) {
                int size = requestList.size();
                for (int i = 0; i < size; i++) {
                    Request r = requestList.get(i);
                    // A talk Request (type 3) owns a second object, named by replacing "Video"
                    // with "Audio", which is deleted as well.
                    if (sPeer.equals(r.getVideoClassName())) {
                        if (r.getListener() != null) {
                            r.getListener().close(r);
                        }
                        deleteObj(r.getVideoClassName());
                        if (r.getType() == 3) {
                            deleteObj(r.getVideoClassName().replace("Video", "Audio"));
                        }
                        if (r.getTimer() != null) {
                            r.getTimer().cancel();
                        }
                        r.setTimer(null);
                        requestList.remove(r);
                        // checkReCount may now close the preview and the orientation sensor, since
                        // one session fewer is active.
                        checkReCount();
                        return 0;
                    }
                }
                int size2 = mPushList.size();
                for (int i = 0; i < size2; i++) {
                    Push push = mPushList.get(i);
                    // A push keeps its media object names at index 2 of its audio and video
                    // strings. Closing one side keeps a type-1 push alive while its other side
                    // still runs. Types 3 (audio) and 2 or 8 (video) close on their single side.
                    if (push.getAudioStr() != null && sPeer.equals(push.getAudioStr()[2])) {
                        push.setAudioPush(false);
                        deleteObj(push.getAudioStr()[2]);
                        if (push.getListener() != null)
                            push.getListener().closeAudio(push);
                        if (push.getType() == 1 && !push.isVideoPush()) {
                            closePush(push);
                            checkReCount();
                            return 0;
                        }
                        if (push.getType() == 3) {
                            closePush(push);
                            checkReCount();
                            return 0;
                        }
                    }
                    if (push.getVideoStr() != null && sPeer.equals(push.getVideoStr()[2])) {
                        push.setVideoPush(false);
                        deleteObj(push.getVideoStr()[2]);
                        if (push.getListener() != null) {
                            push.getListener().closeVideo(push);
                        }
                        if (push.getType() == 1 && !push.isAudioPush()) {
                            closePush(push);
                            checkReCount();
                            return 0;
                        }
                        if (push.getType() == 2 || push.getType() == 8) {
                            closePush(push);
                            checkReCount();
                            return 0;
                        }
                    }
                }
                // Each side of a bean closes separately: its status drops to 0 and msgListener is
                // told. The bean leaves the list only if the other side is already 0, e.g. closing
                // the video of a bean whose audio status is 3 keeps it listed.
                int size3 = requestBeans.size();
                for (int i = 0; i < size3; i++) {
                    RequestBean bean = requestBeans.get(i);
                    if (bean.getVideoStr() != null && sPeer.equals(bean.getVideoStr()[2])) {
                        if (msgListener != null) {
                            msgListener.closeRequestBean(bean);
                        }
                        bean.setVideoStatus(0);
                        if (bean.getAudioStatus() == 0) {
                            requestBeans.remove(bean);
                            checkReCount();
                        }
                        return 0;
                    }
                    if (bean.getAudioStr() != null && sPeer.equals(bean.getAudioStr()[2])) {
                        if (msgListener != null) {
                            msgListener.closeRequestBean(bean);
                        }
                        bean.setAudioStatus(0);
                        if (bean.getVideoStatus() == 0) {
                            requestBeans.remove(bean);
                            checkReCount();
                        }
                        return 0;
                    }
                }
            }

            // Open path. The orientation sensor is created on first use, reused afterwards and
            // enabled on every open. Then the owner of sPeer is answered through ObjectExtReply
            // with the handle sysoObj. The search order is Requests (video, then derived audio),
            // Pushes, then RequestBeans.
            if (sCode == 32) {
                if (mAlbumOrientationEventListener == null)
                    mAlbumOrientationEventListener = new AlbumOrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL);
                if (mAlbumOrientationEventListener.canDetectOrientation()) {
                    mAlbumOrientationEventListener.enable();
                }
                int size = requestList.size();
                for (int i = 0; i < size; i++) {
                    Request r = requestList.get(i);
                    if (sPeer.equals(r.getVideoClassName())) {
                        reChannelVideo(sysoObj, r);
                        return 0;
                    }
                    // An outgoing talk Request "D1_Talking_Video5" answers its audio object
                    // "D1_Talking_Audio5" here; an audio Request's own name contains no "Video",
                    // so the check above already matched it.
                    if (sPeer.equals(r.getVideoClassName().replace("Video", "Audio"))) {
                        reChannelAudio(sysoObj, r);
                        return 0;
                    }
                }
                for (Push p : mPushList) {
                    if (p.getAudioStr() != null && sPeer.equals(p.getAudioStr()[2])) {
                        reChannelAudio(sysoObj, p);
                        return 0;
                    }
                    if (p.getVideoStr() != null && sPeer.equals(p.getVideoStr()[2])) {
                        reChannelVideo(sysoObj, p);
                        return 0;
                    }
                }
                int size3 = requestBeans.size();
                for (int i = 0; i < size3; i++) {
                    RequestBean bean = requestBeans.get(i);
                    if (bean.getAudioStr() != null && sPeer.equals(bean.getAudioStr()[2])) {
                        reChannelAudio(sysoObj, bean);
                        return 0;
                    }

                    // A free-talk bean (type 3) gets a second window through reChannelVideoDouble.
                    // The derived audio object of any bean's video is answered by the string
                    // overload of reChannelAudio.
                    if (bean.getVideoStr() != null) {
                        if (sPeer.equals(bean.getVideoStr()[2])) {
                            if (bean.getType() == 3) { // 自由对讲双发
                                reChannelVideoDouble(bean.getVideoStr(), sysoObj, bean);
                            } else {
                                reChannelVideo(sysoObj, bean);
                            }
                            return 0;
                        }

                        if (sPeer.equals(bean.getVideoStr()[2].replace("Video", "Audio"))) {
                            reChannelAudio(sysoObj, sPeer);
                            return 0;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Matches the type-17 Request whose group name equals "gn" in the JSON of field 2. If "cd" is
     * 0 it reports success without a window; any other value reports the refusal with the TIME_OUT
     * code. The timer is cancelled and the entry removed. Bad JSON or an absent key is printed and
     * the Request stays listed.
     */
    private void meetingApplyResponse(String[] strs) {
        try {
            JSONObject jsonObject = new JSONObject(strs[2]);
            int size = requestList.size();
            for (int i = 0; i < size; i++) {
                Request request = requestList.get(i);
                if (request.getType() == 17 && jsonObject.getString("gn").equals(request.getGroupName())) {
                    request.setStatus(2);
                    RequestListener listener = request.getListener();
                    if (jsonObject.getInt("cd") == 0) {
                        if (listener != null) {
                            listener.requestSucceed(request, null);
                        }
                    } else {
                        if (listener != null) {
                            listener.requestFailed("拒绝加入", TIME_OUT);
                        }
                    }
                    if (request.getTimer() != null) {
                        request.getTimer().cancel();
                    }
                    request.setTimer(null);
                    requestList.remove(request);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes this user out of a peer's group. The group gets an Action 0 request naming mUserName,
     * the counterpart of the Action 1 request that start sends for the own group. Then the id
     * leaves mJoinGroups and both objects are deleted: for id "abc" that is "_DEV_abc" and "abc".
     * The mConnectList entry "_DEV_abc" is dropped as well.
     */
    public void deleteGroup(String groupName) {
        String sData = "(Action){0}{PeerList}{(" + mUserName + "){}}";
        sPgLibJNINode.ObjectRequest(groupName, 32, sData, "");
        mJoinGroups.remove(groupName);
        deleteObj(GROUP_PREFIX + groupName);
        deleteObj(groupName);
        mConnectList.remove(GROUP_PREFIX + groupName);
    }

    /**
     * recording is the Request type to match: 4 for 0101 answers, 5 for 0102. Answers with fewer
     * than five fields cannot name an object and are ignored.
     */
    private boolean handleRecordPlayResponse(String[] strs, int recording) {
        if (strs.length < 5) {
            return false;
        }
        for (Request request : requestList) {
            if (request.getType() == recording && request.getVideoClassName().equals(strs[4])) {
                returnRecordData(request, strs);
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the type-9 Request from sSendID whose input and channel equal fields 3 and 4. Field 2
     * "0" means success; any other value is passed on as the failure code. Field 5 becomes the
     * file name only when a listener is set. Non-numeric fields 2 to 4 throw NumberFormatException
     * out of the callback.
     */
    private boolean handleVoiceCheckResponse(String sSendID, String[] strs) {
        if (strs.length < 6) {
            return false;
        }
        int size = requestList.size();
        for (int i = 0; i < size; i++) {
            Request r = requestList.get(i);
            if (r.getType() == 9 && r.getUuid().equals(sSendID)
                    && r.getInput() == Integer.valueOf(strs[3]).intValue()
                    && r.getChannel() == Integer.valueOf(strs[4]).intValue()
            ) {
                if ("0".equals(strs[2])) {
                    if (r.getListener() != null) {
                        r.setFileName(strs[5]);
                        r.getListener().requestSucceed(r, null);
                    }
                } else {
                    if (r.getListener() != null) {
                        r.setFileName(strs[5]);
                        r.getListener().requestFailed("失败", Integer.valueOf(strs[2]));
                    }
                }
                if (r.getTimer() != null) {
                    r.getTimer().cancel();
                    r.setTimer(null);
                }
                // The loop returns right after removing by index, so the cached size never runs
                // past the shortened list.
                requestList.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first type-4 Request from the sender, whichever query it was sent for, and lets
     * recordResultHandler settle it.
     */
    private boolean handleRecordQueryResponse(String sSendID, String[] strs) {
        for (Request request : requestList) {
            if (request.getType() == 4 && request.getUuid().equals(sSendID)) {
                recordResultHandler(request, strs);
                return true;
            }
        }
        return false;
    }

    /**
     * Every broadcast answer goes to joinBroadMsg first. Then the first type-5 Request from the
     * sender is settled: field 2 "0" accepts it, while "1" to "10" fail it with the listed text
     * and that number as the code (e.g. "2" gives "对方正忙" with code 2). Returns 0 once a Request
     * matched, otherwise null so that OnExtRequest falls through.
     */
    private Integer handleBroadcastResponse(String sData, String sSendID, String[] strs) {
        if (msgListener != null) {
            msgListener.joinBroadMsg(sData, sSendID);
        }
        int size = requestList.size();
        for (int i = 0; i < size; i++) {
            Request r = requestList.get(i);
            if (r.getType() == 5 && sSendID.equals(r.getUuid())) {
                switch (strs[2]) {
                    case "0":
                        r.setStatus(2);
                        if (r.getListener() != null) {
                            r.getListener().requestSucceed(r, null);
                            // On success the Request leaves the list only when it has a listener;
                            // status 2 keeps its timeout task from failing it.
                            requestList.remove(r);
                        }
                        break;
                    case "1":
                        failedHandler("对方拒绝开启广播", strs[2], r);
                        break;
                    case "2":
                        failedHandler("对方正忙", strs[2], r);
                        break;
                    case "3":
                        failedHandler("对方正忙", strs[2], r);
                        break;
                    case "4":
                        failedHandler("无人操作", strs[2], r);
                        break;
                    case "5":
                        failedHandler("当前设备输入口无视频输入", strs[2], r);
                        break;
                    case "6":
                        failedHandler("当前设备输入口无音频输入", strs[2], r);
                        break;
                    case "7":
                        failedHandler("当前设备输入口无视频，音频输入", strs[2], r);
                        break;
                    case "8":
                        failedHandler("当前音频被占用", strs[2], r);
                        break;
                    case "9":
                        failedHandler("当前视频被占用", strs[2], r);
                        break;
                    case "10":
                        failedHandler("当前视频、音频同时被占用", strs[2], r);
                        break;
                    // An unknown result leaves the Request at status 1, so its timeout task fails
                    // it later.
                    default:
                        break;
                }
                return 0;
            }
        }
        return null;
    }

    /**
     * With mNodeOptions other than 1, the offer is declined at once with "0201@1@1@device", the
     * same text the bean listener sends on refusal, and the send status is returned. Otherwise the
     * bean type depends on which of field 3 (video) and field 4 (audio) are empty, plus a
     * colon-separated flag. Audio only reads part 2 of field 4 ("1" gives 9, "0" gives 12). Video
     * reads part 1 of field 3 ("1" gives 7 or 8, "0" gives 10 or 11).
     */
    private int handleBroadcastRequest(String sSendID, String[] strs) {
        if (mNodeOptions != 1) {
            String sMsg = "0201@1@1@" + mDeviceName;
            return sendMsg(sSendID, sMsg);
        } else {
            RequestBean bean = new RequestBean();
            String deviceName = strs[6];
            String videoPath = strs[3];
            String audioPath = strs[4];
            // Example: field 3 empty and field 4 "a:b:0" gives type 12. A flag other than "0" or
            // "1" leaves the type unset here, and a field with too few colon parts throws
            // ArrayIndexOutOfBoundsException.
            if (TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(audioPath)) {
                String flag = audioPath.split(":")[2];
                if ("1".equals(flag)) {//音频自由对讲
                    bean.setType(9);
                } else if ("0".equals(flag)) {//音频广播
                    bean.setType(12);
                }
            } else if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(audioPath)) {
                String flag = videoPath.split(":")[1];
                if ("1".equals(flag)) {//音视频自由对讲
                    bean.setType(7);
                } else if ("0".equals(flag)) {
                    bean.setType(10);
                }
            } else if (!TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(audioPath)) {
                String flag = videoPath.split(":")[1];
                if ("1".equals(flag)) {//视频自由对讲
                    bean.setType(8);
                } else if ("0".equals(flag)) {//视频广播
                    bean.setType(11);
                }
            }
            bean.setDeviceName(deviceName);
            bean.setPeer(sSendID);
            bean.setLiveStr(strs);
            // sObjec is the third colon part of field 2; startWatchLive later passes it to
            // PgLive.Start.
            bean.setsObjec(strs[2].split(":")[2]);
            setRequestBeanListener(bean, sSendID);
            requestBeans.add(bean);
            // setConnectBean does nothing outside new mode, so this records the bean for its peer
            // only there.
            setConnectBean(sSendID, bean);
            if (msgListener != null) {
                msgListener.receiveRequest(bean);
            }
        }
        return 0;
    }

    /**
     * Appends obj to the session list of peer id and creates the list on first use. It works only
     * in new mode, and adding the same object twice keeps two entries, which checkAndCloseGroup
     * then removes one at a time.
     */
    public void setConnectBean(String id, Object obj) {
        if (isNewVersion) {
            ArrayList<Object> connectList = mConnectList.get(id);
            if (connectList == null) {
                connectList = new ArrayList<>();
                connectList.add(obj);
                mConnectList.put(id, connectList);
            } else {
                connectList.add(obj);
            }
        }
    }

    /**
     * Withdraws the first pending live offer (bean types 10 to 12) from sSendID. bean.cancel()
     * runs before the bean leaves the list. Returns false when no such bean exists, so
     * OnExtRequest breaks out.
     */
    private boolean cancelLiveRequest(String sSendID) {
        for (int i = 0; i < requestBeans.size(); i++) {
            RequestBean bean = requestBeans.get(i);
            if ((bean.getType() == 10
                    || bean.getType() == 11
                    || bean.getType() == 12)
                    && bean.getPeer().equals(sSendID)) {
                // 取消该请求
                bean.cancel();
                requestBeans.remove(bean);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes obj from the session list of peer id. When there is no list, or the list is or
     * becomes empty, it deletes the peer's group, whose id is id without its first five
     * characters: "_DEV_7" closes group "7". Ids shorter than six characters are left alone.
     */
    public void checkAndCloseGroup(String id, Object obj) {
        if (isNewVersion) {
            ArrayList<Object> connectList = mConnectList.get(id);
            if (connectList == null || connectList.size() == 0) {
                if (id.length() >= 6) {
                    deleteGroup(id.substring(5));
                }
            } else {
                connectList.remove(obj);
                if (connectList.size() == 0) {
                    if (id.length() >= 6) {
                        deleteGroup(id.substring(5));
                    }
                }
            }
        }
    }

    /**
     * Turns a push offer into a bean. Field 2 plus 3 gives the bean type, so push types 1, 2 and 3
     * become 4, 5 and 6, which the bean listener answers with "0007@1@...". The whole message is
     * kept as the video string and the arrival time is stamped. A non-numeric field 2 throws.
     */
    private void handleIncomingRequest(String sSendID, String[] strs) {
        RequestBean bean = new RequestBean();
        bean.setType(Integer.valueOf(strs[2]) + 3);
        bean.setPeer(sSendID);
        bean.setVideoStr(strs);
        bean.setTime(System.currentTimeMillis());
        if (strs.length >= 7) {
            String deviceName = strs[6];
            bean.setDeviceName(deviceName);
        }
        setRequestBeanListener(bean, sSendID);
        requestBeans.add(bean);
        if (msgListener != null) {
            msgListener.receiveRequest(bean);
        }
    }

    /**
     * Matches the bean with the same sender and type sData plus 3, the mapping
     * handleIncomingRequest uses, so a cancel for push type 2 removes a type-5 bean.
     */
    private boolean cancelIncomingRequest(String sSendID, String sData) {
        for (int i = 0; i < requestBeans.size(); i++) {
            RequestBean bean = requestBeans.get(i);
            if (bean.getPeer().equals(sSendID) && bean.getType() == (Integer.valueOf(sData) + 3)) {
                bean.cancel();
                requestBeans.remove(bean);
                return true;
            }
        }
        return false;
    }

    /**
     * The first Push to sSendID receives the answer whatever its type; reRespond ignores it unless
     * the push is still pending.
     */
    private boolean handlePushReply(String sSendID, String[] strs) {
        for (Push push : mPushList) {
            if (push.getUuid().equals(sSendID)) {
                reRespond(push, strs);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the sender and the object name at index 2 of the stored video string; the first
     * match is cancelled and removed.
     */
    private boolean cancelVideoRequestBean(String sSendID, String sData) {
        for (int i = 0; i < requestBeans.size(); i++) {
            RequestBean bean = requestBeans.get(i);
            if (sSendID.equals(bean.getPeer()) && sData.equals(bean.getVideoStr()[2])) {
                bean.cancel();
                requestBeans.remove(bean);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as cancelVideoRequestBean, but checked against the stored audio string.
     */
    private boolean cancelAudioRequestBean(String sSendID, String sData) {
        for (int i = 0; i < requestBeans.size(); i++) {
            RequestBean bean = requestBeans.get(i);
            if (sSendID.equals(bean.getPeer()) && sData.equals(bean.getAudioStr()[2])) {// 取消该请求
                bean.cancel();
                requestBeans.remove(bean);
                return true;
            }
        }
        return false;
    }

    /**
     * Audio answers need seven fields. The name in field 6 is compared with each Request's video
     * class name, which for audio Requests holds the audio object name.
     */
    private boolean handleAudioReplyForRequest(String[] strs) {
        if (strs.length >= 7) {
            for (Request request : requestList) {
                if (request.getVideoClassName().equals(strs[6])) {// 该请求 回复接通
                    reAudio(strs, request);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Offers need ten fields because replies copy fields 7 to 9. A declining node (mNodeOptions
     * not 1) sends "0003@1@6@...", where result 6 marks the refusal. A name containing
     * "_Talking_Video" becomes a free-talk bean of type 3 whose sObjec is the own user name, later
     * echoed in acceptChatVideo's answer. Any other name goes to passiveVideo.
     */
    private int handleIncomingVideo(String sPeer, String sSendID, String[] strs) {
        if (strs.length < 10) {
            return 0;
        }
        if (mNodeOptions != 1) {
            String sMsg = "0003@1@6@" + strs[7] + "@" + strs[8] + "@" + strs[9] + "@" + sSendID + "@" + strs[2] + "@" + mDeviceName;
            sendMsg(sSendID, sMsg);
        } else if (strs[2].contains("_Talking_Video")) { // 自由对讲请求
            RequestBean bean = new RequestBean();
            bean.setType(3);
            bean.setVideoStr(strs);
            bean.setPeer(sSendID);
            bean.setVideoName(strs[2]);
            bean.setsObjec(sPeer);
            if (strs.length >= 12) {
                String deviceName = strs[11];
                bean.setDeviceName(deviceName);
            }
            setRequestBeanListener(bean, sSendID);
            requestBeans.add(bean);
            if (isNewVersion) {
                setConnectBean(sSendID, bean);
            }
            if (msgListener != null) {
                msgListener.receiveRequest(bean);
            }
        } else {
            passiveVideo(sSendID, strs);
        }
        return 0;
    }

    /**
     * Video answers need eight fields; the object name is in field 7.
     */
    private boolean handleVideoReplyForRequest(String[] strs) {
        if (strs.length < 8) {
            return false;
        }
        for (Request request : requestList) {
            if (request.getVideoClassName().equals(strs[7])) {
                // 该请求 回复接通
                reVideo(strs, request);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts what still uses the camera: all offer beans, all pushes, plus one if any outgoing
     * talk Request (type 3) is listed. Other outgoing types do not count. Only at zero are the
     * preview closed and the orientation sensor switched off; e.g. one remaining push keeps both
     * running.
     */
    private void checkReCount() {
        boolean isTalk = false;
        Iterator<Request> iterator = requestList.iterator();
        while (iterator.hasNext()) {
            Request request = iterator.next();
            if (request.getType() == 3) {
                isTalk = true;
                break;
            }
        }
        if (requestBeans.size() + mPushList.size() + (isTalk ? 1 : 0) == 0) {
            if (msgListener != null) {
                msgListener.closePreview(mSurfaceView);
            }
            if (mAlbumOrientationEventListener != null) {
                mAlbumOrientationEventListener.disable();
            }
        }
    }

    /**
     * Native reply callback. Replies from the server peer always return 1, and a non-zero type is
     * dropped. A successful pgLogin sets loginResult to 0 and runs start to build the group and
     * preview before loginSucceed is called. A failed login is not reported here, so the app
     * learns of it only from the login countdown. Meeting audio successes go to meetingMsg;
     * everything else returns 0.
     */
    @Override
    public int OnReply(final String sPeer, final int sysoType, final String sData, final String iSource) {
        if (sPeer.equals(S_S_SERVER)) {
            if (sysoType != 0) { // 登录失败
                return 1;
            }
            if ("pgLogin".equals(iSource)) {
                loginResult = 0;
                start();
                if (loginListener != null)
                    loginListener.loginSucceed();
            }
            return 1;
        } else {
            if (sPeer.contains("meeting_audio")
                    && sysoType == 0) {
                if (msgListener != null) {
                    msgListener.meetingMsg(sPeer);
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * Must run once before login. It stops silently if the native layer cannot be initialized.
     * Otherwise it creates the shared node and a pgLibJNINodeProc that forwards to this object;
     * initPGlibJNINode later installs that proc as the node's callback receiver. Finally it
     * creates the 320x240 preview window.
     */
    public void init(Context context) {
        mContext = context;
        // 加载SDK
        if (!pgLibJNINode.Initialize(context)) {
            return;
        }
        getDefault();
        mNodeProc = new pgLibJNINodeProc();
        mNodeProc.setListener(this);

        // 创建预览对象
        mSurfaceView = (SurfaceView) P2PSdk.Holder.INSTANCE.getDefault().WndNew(0, 0, 320, 240);//创建预览界面
    }

    /**
     * Stores the connection settings, chooses the messaging mode, configures and starts the node,
     * then sends the login request. An empty address returns before anything else without calling
     * the listener. A node that fails to start reports "登录失败". Success or timeout arrives later
     * through OnReply or the login countdown.
     */
    public void login(String userName, String DeviceName, final String address, final String port, long countDownTime, String test, String address2, int nodeOptions, LoginListener loginListener) {
        this.mDeviceName = DeviceName;
        this.mUserName = userName;
        this.mAddress = address;
        this.mPort = port;
        this.mNodeOptions = nodeOptions;
        this.mTranspondAddress = address2;

        if (TextUtils.isEmpty(mAddress)) {
            return;
        }

        // the mode follows each login's org code, so another account logging in after a logout gets its own
        isNewVersion = false;
        // Example: test "x_1" with userName "_DEV_42" gives group "42". The first five characters
        // are cut whenever the name contains the prefix anywhere.
        if (!TextUtils.isEmpty(test) && test.endsWith("_1")) {
            selfGroupName = userName;
            if (selfGroupName.contains(GROUP_PREFIX)) {
                selfGroupName = selfGroupName.substring(5);
            }
            isNewVersion = true;
        }
        if (P2PSdk.Holder.INSTANCE.getDefault() == null) {
            return;
        }
        msSuser = userName;
        this.loginListener = loginListener;
        // initialize configures the node and calls Start(0); only after that are the codec setting
        // and the login request sent.
        if (initialize(address, port)) {
            forceSoftCodec();
            p2pLogin(userName, countDownTime);
        } else {
            if (loginListener != null) {
                loginListener.loginFailed("登录失败");
            }
        }
    }

    /**
     * Applies one node-wide video setting (item 16 set to 0) through a throwaway _vTemp object
     * that is deleted right after; if the object cannot be added, nothing is set.
     */
    private void forceSoftCodec() {
        pgLibJNINode pgLibJNINode = P2PSdk.Holder.INSTANCE.getDefault();
        if (pgLibJNINode == null) return;
        if (pgLibJNINode.ObjectAdd("_vTemp", "PG_CLASS_Video", "", 0)) {
            pgLibJNINode.ObjectRequest("_vTemp", 2, "(Item){16}(Value){0}", "");
            pgLibJNINode.ObjectDelete("_vTemp");
        }
    }

    /**
     * Sends the login with an empty password and the tag "pgLogin", which OnReply uses to
     * recognise the answer. The countdown is created with countDownTime and a step of 100. Each
     * step cancels it once loginResult is 0. If it finishes while loginResult is still 1,
     * loginFailed("登录超时") is called.
     */
    private void p2pLogin(String userName, Long countDownTime) {
        Holder.INSTANCE.getDefault().ObjectRequest(S_S_SERVER, 32,
                "(User){" + userName + "}" + "(Pass){}(Param){}", "pgLogin");
        new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (loginResult == 0) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (loginResult == 1) {
                    if (loginListener != null) {
                        loginListener.loginFailed("登录超时");
                    }
                }
            }
        }.start();
    }

    /**
     * Stops every push and offer bean through their own stop method, empties both lists and
     * switches off the orientation sensor; outgoing Requests in requestList are left running.
     */
    public void stopAllRequest() {
        Iterator<Push> iterator = mPushList.iterator();
        while (iterator.hasNext()) {
            Push next = iterator.next();
            next.stop(next);
        }
        mPushList.clear();
        Iterator<RequestBean> iterator1 = requestBeans.iterator();
        while (iterator1.hasNext()) {
            RequestBean next = iterator1.next();
            next.stop(next);
        }
        requestBeans.clear();
        if (mAlbumOrientationEventListener != null) {
            mAlbumOrientationEventListener.disable();
        }
    }

    /**
     * Shared failure path for broadcast answers: it sets status 0, reports the text with sData
     * parsed as the code ("8" gives 8), cancels the timer and removes the Request.
     */
    private void failedHandler(String string, String sData, Request r) {
        r.setStatus(0);
        if (r.getListener() != null) {
            r.getListener().requestFailed(string, Integer.valueOf(sData));
        }
        if (r.getTimer() != null) {
            r.getTimer().cancel();
        }
        r.setTimer(null);
        requestList.remove(r);
    }

    /**
     * Playback answer. Field 1 "0" gives the Request a new 320x180 window on its own node and
     * starts the stream; a positive start status fails it with code 99. Fields "1" and "2" fail it
     * with codes 1 and 2. Every failure also deletes the object named in field 4.
     */
    private void returnRecordData(Request r, String[] strs) {
        switch (strs[1]) {
            case "0":
                // 接受视频
                r.setSurfaceView((SurfaceView) r.getPgLibJNINode().WndNew(0, 0, 320, 180));
                int i = onAcceptRecordVideo(strs, r.getPgLibJNINode());
                if (i > 0) {
                    requestFailedHandler(r, "请求失败", strs[4], "99");
                } else {
                    P2PUtils.INSTANCE.setPGVideo((short) 10, "1");
                    r.setStatus(2);
                    if (r.getTimer() != null) {
                        r.getTimer().cancel();
                    }
                    r.setTimer(null);
                    if (r.getListener() != null) {
                        r.getListener().requestSucceed(r, r.getSurfaceView());
                    }
                }

                break;
            case "1":
                requestFailedHandler(r, "播放失败", strs[4], "1");
                break;
            case "2":
                requestFailedHandler(r, "录像文件不存在", strs[4], "2");
                break;
            default:
                break;
        }
    }

    /**
     * Needs eight fields, since code, mode and rate come from fields 5 to 7; a shorter answer
     * returns 99 without touching the node. The window rectangle comes from the Request's own
     * node, so the stream is shown in that Request's window.
     */
    private int onAcceptRecordVideo(String[] strs, pgLibJNINode pgLibJNINode) {
        if (strs.length < 8) {
            return 99;
        }
        String sData = "(Code){" + strs[5] + "}(Mode){" + strs[6] + "}(Rate){" + strs[7] + "}(Wnd){" + pgLibJNINode.utilGetWndRect() + "}";
        int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(strs[4], 32, sData, "VideoStart");
        return status;
    }

    /**
     * Query answer. Field 1 "0" stores the comma-separated list in field 3 and reports success,
     * e.g. "0100@0@x@f1,f2" stores ["f1", "f2"]. A "0" with fewer than four fields is ignored and
     * left to the timeout. Fields "1" to "3" fail the Request with that number as the code.
     */
    private void recordResultHandler(Request r, String[] strs) {
        switch (strs[1]) {
            case "0":
                // 获取录像文件
                if (strs.length < 4) {
                    break;
                }
                String[] vfGroupStr = strs[3].split(",");
                r.setRecordingData(vfGroupStr);
                r.setStatus(2);
                if (r.getListener() != null) {
                    r.getListener().requestSucceed(r, null);
                }
                if (r.getTimer() != null) {
                    r.getTimer().cancel();
                }
                r.setTimer(null);
                requestList.remove(r);
                break;
            case "1":
                recordResultFailedHandler("没有录像文件", r, strs[1]);
                break;
            case "2":
                recordResultFailedHandler("没有录像文件", r, strs[1]);
                break;
            case "3":
                recordResultFailedHandler("矩阵系统版本不支持该录像回放", r, strs[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Same cleanup as failedHandler, using field 1 of the query answer as the code.
     */
    private void recordResultFailedHandler(String string, Request r, String sData) {
        r.setStatus(0);
        if (r.getListener() != null) {
            r.getListener().requestFailed(string, Integer.valueOf(sData));
        }
        if (r.getTimer() != null) {
            r.getTimer().cancel();
        }
        r.setTimer(null);
        requestList.remove(r);
    }

    /**
     * Answers an audio object by name. The handle sysoObj is replied with code 0 and mode 0, and
     * then the object is started with the same parameters. Unlike the overloads that take a
     * session, it opens no preview.
     */
    private void reChannelAudio(int sysoObj, String videoClassName) {
        // 接受音频
        P2PSdk.Holder.INSTANCE.getDefault().ObjectExtReply(videoClassName, 0, "(Code){0}(Mode){0}", sysoObj);
        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(videoClassName, 32, "(Code){0}(Mode){0}", "");
    }

    /**
     * Names the twin audio object by replacing every "Video" in field 2 with "Audio", so
     * "D1_Talking_Video5" becomes "D1_Talking_Audio5", and adds it with the sender as owner.
     */
    private void acceptAudioDouble(String[] strs, String sender) {
        String audioName = strs[2].replace("Video", "Audio");
        P2PSdk.Holder.INSTANCE.getDefault().ObjectAdd(audioName, "PG_CLASS_Audio", sender, 65552);
    }

    /**
     * Audio offer, which needs ten fields because replies copy fields 8 and 9; a declining node
     * answers "0002@1@6@...". If a pending or accepted push of type 1 or 3 to the sender exists,
     * the audio joins it. A failed accept closes that push with the accept status as the code. A
     * success stores the fields and reports the push once all its media are in, so type 1 also
     * waits for video. Otherwise a bean is created that waits for a matching video offer.
     */
    private void passiveAudio(String sSendID, String[] strs) {
        if (strs.length < 10) {
            return;
        }
        if (mNodeOptions != 1) {
            String sMsg = "0002@1@6@" + strs[8] + "@" + strs[9] + "@" + sSendID + "@" + strs[2] + "@" + mDeviceName;
            sendMsg(sSendID, sMsg);
            return;
        }
        for (Push push : mPushList) {
            if (push.getUuid().equals(sSendID)
                    && (push.getStatus() == 2 || push.getStatus() == 1)
                    && (push.getType() == 1 || push.getType() == 3)) {
                int status1 = acceptAudio(strs, sSendID);
                if (status1 > 0) {
                    closePush(push, status1, "拒绝音频推送");
                } else {
                    push.setAudioStr(strs);
                    push.setAudioPush(true);
                    switch (push.getType()) {
                        case 1:
                            if (push.isVideoPush() && push.getListener() != null) {
                                push.getListener().pushSucceed(push);
                            }
                            break;
                        case 3:
                            if (push.getListener() != null) {
                                push.getListener().pushSucceed(push);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
        }
        // 增加语音请求
        RequestBean bean = new RequestBean();
        // The bean starts without a type; the delayed task below assigns 1 or 16 unless a video
        // offer has already claimed it.
        bean.setPeer(sSendID);
        bean.setAudioStr(strs);
        bean.setTime(System.currentTimeMillis());
        setRequestBeanListener(bean, sSendID);
        requestBeans.add(bean);
        if (isNewVersion) {
            setConnectBean(sSendID, bean);
        }
        // 等待可能随后到达的视频请求，仍无视频时按纯音频请求通知
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timing example: audio arrives at 0 ms and video at 200 ms. passiveVideo's task
                // runs at about 500 ms, finds this bean (under 1000 ms old), attaches the video
                // and announces it as type 2. When this task runs at 1000 ms the video string is
                // set, so nothing is announced twice. A name containing "connect" selects type 16.
                if (bean.getVideoStr() == null) {
                    if (strs[2].contains("connect")) {
                        bean.setType(16);
                    } else {
                        bean.setType(1);
                    }
                    if (msgListener != null) {
                        msgListener.receiveRequest(bean);
                    }
                }
            }
        };
        // One-shot executor. By default, shutting it down right after schedule still lets the
        // delayed task run, and then the thread ends. The task runs on that thread, outside the
        // callback lock.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(timerTask, 1000, TimeUnit.MILLISECONDS);
        scheduledExecutorService.shutdown();
    }

    /**
     * Installs the callbacks the app uses to act on an offer. Handler action 0 accepts according
     * to the bean type, 1 sends the matching refusal, 3 stops the preview and deletes the bean's
     * media objects, and any other value only drops the bean. Only live types 10 to 12 return
     * something: the PgLive from startLive. Recording, screenshots and camera control require
     * video status 3.
     */
    private void setRequestBeanListener(RequestBean requestBean, String sPeer) {
        requestBean.setControlListen(new RequestBean.ControlListen() {
            @Override
            public Object handler(final int i, final RequestBean bean) {
                Object o = null;
                switch (i) {
                    case 0:
                        switch (bean.getType()) {
                            // Audio-only offers (types 1 and 16) accept the audio, 0 accepts
                            // video, 2 accepts both, and 3 opens the free-talk pair.
                            case 1:
                            case 16:
                                audio00021(bean.getAudioStr(), sPeer, bean);
                                break;
                            case 0:
                                onAcceptRequestVideo(bean.getVideoStr(), sPeer);
                                break;
                            case 2:
                                audio00021(bean.getAudioStr(), sPeer, bean);
                                onAcceptRequestVideo(bean.getVideoStr(), sPeer);
                                break;
                            case 3:
                                acceptChatVideo(bean);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                // Push offers (types 4 to 6) are accepted with "0007@1@0", which
                                // the sender's reRespond turns into success, and the bean is
                                // dropped at once.
                                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, "0007@1@0", "recevieAudio");
                                requestBeans.remove(bean);
                                break;
                            case 7:
                            case 8:
                            case 9:
                                // Talk-style broadcast offers (types 7 to 9) are joined with
                                // "0201@1@0@device", the answer handleBroadcastResponse treats as
                                // success, and the bean is removed.
                                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, "0201@1@0@" + mDeviceName, "join_broadcast");
                                requestBeans.remove(requestBean);
                                break;
                            case 10:
                            case 11:
                            case 12:  // scs live
                                return startLive(bean);
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (bean.getType()) {
                            case 1:
                            case 16: {
                                // Refusals copy the offer's code fields (8 and 9 for audio, 7 to 9
                                // for video) and its object name into an "@1@6@" answer. For
                                // example, an audio offer with "a" in field 8 and "b" in field 9
                                // is refused with "0002@1@6@a@b@peer@name@device". These refusals
                                // leave the bean listed.
                                String sMsg = "0002@1@6@" + bean.getAudioStr()[8] + "@" + bean.getAudioStr()[9] + "@" + sPeer + "@" + bean.getAudioStr()[2] + "@" + mDeviceName;
                                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, sMsg, "");
                                break;
                            }
                            case 0:
                                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, "0003@1@6@" + bean.getVideoStr()[7] + "@" + bean.getVideoStr()[8] + "@" + bean.getVideoStr()[9] + "@" + sPeer + "@" + bean.getVideoStr()[2] + "@" + mDeviceName, "");
                                break;
                            case 2:
                                if (bean.getAudioStr() != null) {
                                    String sMsg = "0002@1@6@" + bean.getAudioStr()[8] + "@" + bean.getAudioStr()[9] + "@" + sPeer + "@" + bean.getAudioStr()[2] + "@" + mDeviceName;
                                    P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, sMsg, "");
                                }
                                if (bean.getVideoStr() != null) {
                                    String sInsMsg = "0003@1@6@" + bean.getVideoStr()[7] + "@" + bean.getVideoStr()[8] + "@" + bean.getVideoStr()[9] + "@" + sPeer + "@" + bean.getVideoStr()[2] + "@" + mDeviceName;
                                    P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, sInsMsg, "");
                                }
                                break;
                            case 3: {
                                String[] videoStr = bean.getVideoStr();
                                // The free-talk refusal puts mUserName where the other refusals
                                // put the peer, and omits the device name.
                                String sInsMsg = "0003@1@6@" + videoStr[7] + "@" + videoStr[8] + "@" + videoStr[9] + "@" + mUserName + "@" + videoStr[2];
                                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, sInsMsg, "");
                                break;
                            }
                            case 4:
                            case 5:
                            case 6:
                                // Push offers are refused with "0007@1@2", which the sender's
                                // reRespond turns into "拒绝推送".
                                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, "0007@1@2", "recevieAudio");
                                requestBeans.remove(bean);
                                break;
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, "0201@1@1@" + mDeviceName, "refuse_broadcast");
                                requestBeans.remove(bean);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Teardown stops the shared preview with code 33 first. It then deletes each
                    // media object named at index 2, including the derived audio twin of a video
                    // object. The bean stays in the list.
                    case 3:
                        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 33, "", "pgChat.PrvwStart");
                        if (bean.getVideoStr() != null
                                && bean.getVideoStr().length >= 3) {
                            deleteObj(bean.getVideoStr()[2]);
                            deleteObj(bean.getVideoStr()[2].replace("Video", "Audio"));
                        }
                        if (bean.getAudioStr() != null
                                && bean.getAudioStr().length >= 3) {
                            deleteObj(bean.getAudioStr()[2]);
                        }
                        break;
                    default:
                        requestBeans.remove(bean);
                        break;

                }
                return o;
            }

            @Override
            public boolean startRecording(String path) {
                // Recording requires video status 3. The request is retried back to back up to 100
                // more times while the node returns a positive status, so there are at most 101
                // attempts. The result is true once a status of 0 or less comes back.
                if (requestBean.getVideoStatus() != 3) {
                    Log.i("P2PSdk", "视频未开始播放，无法录像");
                    return false;
                }

                String para = "(Peer){" + requestBean.getPeer() + "}" + "(Path){" + path + "}";
                int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(requestBean.getVideoStr()[2], 38, para, "RecordVideo");
                int i = 0;
                while (status > 0 && i < 100) {
                    status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(requestBean.getVideoStr()[2], 38, para, "RecordVideo");
                    i++;
                }
                boolean b = status <= 0;
                return b;
            }

            @Override
            public void stopRecording() {
                // Stopping repeats the same retry loop with an empty path; nothing is sent unless
                // the bean reports that it is recording.
                if (requestBean.isRecording()) {
                    int sysoType;
                    String para = "(Peer){" + requestBean.getPeer() + "}" + "(Path){" + "" + "}";
                    sysoType = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(requestBean.getVideoStr()[2], 38, para, "RecordVideoStop");
                    int i = 0;
                    while (sysoType > 0 && i < 100) {
                        sysoType = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(requestBean.getVideoStr()[2], 38, para, "RecordVideoStop");
                        i++;
                    }
                } else {
                    Log.i("P2PSdk", "未开始录像");
                }
            }

            @Override
            public boolean screenshot(String path) {
                // Screenshots require video status 3 and a bean type that carries video (0, 2, 5
                // or 6). They use code 37 instead of 38, with the same limit of 101 attempts.
                if (requestBean.getVideoStatus() != 3) {
                    Log.e("P2PSdk", "视频未开始播放，无法截图");
                    return false;
                } else if (requestBean.getType() != 0 && requestBean.getType() != 2 && requestBean.getType() != 5
                        && requestBean.getType() != 6) {
                    Log.e("P2PSdk", "音频类型，无法截图");
                    return false;
                }
                String para = "(Peer){" + requestBean.getPeer() + "}" + "(Path){" + path + "}";
                int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(requestBean.getVideoStr()[2], 37, para, "screenshot");
                int i = 0;
                while (status > 0 && i < 100) {
                    status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(requestBean.getVideoStr()[2], 37, para, "screenshot");
                    i++;
                }
                Log.e("P2PSdk", status + "");
                boolean b = status <= 0;
                return b;
            }

            @Override
            public void ptzControl(int tilt, int tilf) {
                if (requestBean.getVideoStatus() != 3) {
                    Log.i("P2PSdk", "视频未开始播放，无法录像");
                    return;
                } else if (requestBean.getType() != 0 && requestBean.getType() != 2 && requestBean.getType() != 5
                        && requestBean.getType() != 6) {
                    Log.i("P2PSdk", "音频类型，无法录像");
                    return;
                }
                // Field 6 of the video offer holds "input:channel". For example, "2:1" with tilt 3
                // and tilf 0 sends "0005@0@0500@向上@2,1,3,0,0" to the peer.
                String[] vfGroupStr = requestBean.getVideoStr()[6].split(":");
                String sData = vfGroupStr[0] + "," + vfGroupStr[1] + "," + tilt + "," + tilf + "," + 0;
                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, "0005@0@0500@向上@" + sData, "control_up");
            }
        });
    }

    /**
     * Accepts a free-talk offer. It adds the video object for the offered name with the peer as
     * owner, adds its audio twin, and answers "0003@1@0@code@mode@rate@own name@object" using
     * fields 7 to 9 of the offer. If the video object cannot be added, nothing is sent and the
     * offer stays unanswered.
     */
    private void acceptChatVideo(RequestBean bean) {
        String[] strs = bean.getVideoStr();
        String videoName = strs[2];
        String str0 = strs[0];
        String str7 = strs[7];
        String str8 = strs[8];
        String str9 = strs[9];
        if (!P2PSdk.Holder.INSTANCE.getDefault().ObjectAdd(videoName, "PG_CLASS_Video", bean.getPeer(), 65584)) {
            return;
        }
        acceptChatAudio(strs, bean.getPeer());
        String sInsMsg = str0 + "@1@0@" + str7 + "@" + str8 + "@" + str9 + "@" + bean.getsObjec() + "@" + videoName;
        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(bean.getPeer(), 36, sInsMsg, "");
    }

    private void acceptChatAudio(String[] strs, String sSendID) {
        String audioName = strs[2].replace("Video", "Audio");
        P2PSdk.Holder.INSTANCE.getDefault().ObjectAdd(audioName, "PG_CLASS_Audio", sSendID, 65552);
    }

    /**
     * 观看直播
     */
    public PgLive startWatchLive(RequestBean requestBean) {
        // Joins a live session described by the bean, using the bean's own node as the second
        // node. Names come from the offer fields, each the part before the first colon: peer from
        // field 3, live name from field 2, group from field 5, voice from field 4. A BroadParam
        // overrides them. The mode is 2 for type 8, 3 for type 9 and 1 otherwise, and is forced to
        // 1 when a local path is set. Returns null if the param or node is absent or Initialize
        // fails.
        if (requestBean.getLiveParam() == null) {
            return null;
        }
        LiveParam liveParam = requestBean.getLiveParam();
        if (requestBean.getNode() == null) {
            return null;
        }
        pgLibJNINode node = requestBean.getNode();

        String groupName = "", liveName = "", voiceName = "", peer = "";
        int type = 2;
        String[] strings = requestBean.getLiveStr();
        if (strings != null) {
            // An empty video or audio field gives an empty name instead of reaching the split.
            peer = !TextUtils.isEmpty(strings[3]) ? strings[3].split(":")[0] : "";
            liveName = strings[2].split(":")[0];
            groupName = strings[5].split(":")[0];
            voiceName = !TextUtils.isEmpty(strings[4]) ? strings[4].split(":")[0] : "";
        }
        if (requestBean.getBroadParam() != null) {
            BroadParam broadParam = requestBean.getBroadParam();
            peer = broadParam.getLiveName();
            liveName = broadParam.getGroupName().split(":")[0];
            groupName = broadParam.getDataName();
            voiceName = broadParam.getAudioName();
        }
        switch (requestBean.getType()) {
            case 8:
                break;
            case 9:
                type = 3;
                break;
            default:
                type = 1;
                break;
        }
        if (!TextUtils.isEmpty(requestBean.getLocalPath())) {
            type = 1;
        }

        // MaxStream is 0 here, while the publishing starters pass 3.
        String args = "(Code){" + liveParam.getCode() + "}" +
                "(Mode){" + liveParam.getMode() + "}" +
                "(Rate){" + liveParam.getRate() + "}" +
                "(Portrait){1}" +
                "(BitRate){" + liveParam.getBitRate() + "}" +
                "(MaxStream){0}" +
                "(Forward){0}";


        int nodeMode = type;
        PgLive pgLive = new PgLive(nodeMode);
        boolean initSuccess = pgLive.Initialize(0, msSuser, "", mAddress + ":" + mPort, "", 0, args, mContext,
                P2PSdk.Holder.INSTANCE.getDefault(), node, peer, voiceName, liveName, groupName, false);
        if (!initSuccess) {
            return null;
        }
        // Start receives sObjec, the third colon part of the offer's field 2.
        pgLive.Start(requestBean.getsObjec());
        // This switch uses the bean type, not the computed mode: type 9 starts only audio, type 8
        // only video, and every other type both.
        switch (requestBean.getType()) {
            case 7:
                pgLive.VideoStart(requestBean.getLocalPath());
                pgLive.AudioStart();
                break;
            case 8:
                pgLive.VideoStart(requestBean.getLocalPath());
                break;
            case 9:
                pgLive.AudioStart();
                break;
            default:
                pgLive.VideoStart(requestBean.getLocalPath());
                pgLive.AudioStart();
                break;
        }
        return pgLive;
    }

    /**
     * Accepts an audio offer for a bean. On failure the object is deleted and the first bean whose
     * stored audio fields equal these, element by element, is removed. On success the bean's audio
     * status becomes 3, which video-dependent actions do not check.
     */
    private void audio00021(String[] strs, String sSendID, RequestBean bean) {
        int i = acceptAudio(strs, sSendID);
        if (i > 0) {
            deleteObj(strs[2]);
            for (int j = 0; j < requestBeans.size(); j++) {
                RequestBean listenBean = requestBeans.get(j);
                if (Arrays.equals(strs, listenBean.getAudioStr())) {
                    requestBeans.remove(listenBean);
                    return;
                }
            }
        } else {
            bean.setAudioStatus(3);
        }
    }

    /**
     * Adds the audio object for the name in field 2 and answers "0002@1@0@f8@f9@own name@object".
     * Field 4 "0x10", which startRequest sends for type 16, selects flag 65552; any other value,
     * e.g. "0x0004", selects 4. Returns the send status, or 50 when the object cannot be added.
     */
    private int acceptAudio(String[] strs, String sSendID) {
        boolean status;
        if (strs[4].equals("0x10")) {
            status = Holder.INSTANCE.getDefault().ObjectAdd(strs[2], "PG_CLASS_Audio", sSendID, 65552);
        } else {
            status = Holder.INSTANCE.getDefault().ObjectAdd(strs[2], "PG_CLASS_Audio", sSendID, 4);
        }
        if (status) {
            String sInsMsg = "0002@1@0@" + strs[8] + "@" + strs[9] + "@" + msSuser + "@" + strs[2];
            return P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sSendID, 36, sInsMsg, "");
        }
        return 50;
    }

    /**
     * 被动视频控制
     */
    private void passiveVideo(String sSendID, String[] strs) {
        // Video offer. A pending or accepted push of type 1 or 2 to the sender takes it: a failure
        // closes the push with "通讯失败" and the accept status, and a success is reported once the
        // push's media are complete. Otherwise, after 300 ms, the video joins a bean from the same
        // peer created within the last 1000 ms (the audio half of an audio-plus-video offer),
        // which becomes type 2. Failing that, a new type-0 bean is created and announced.
        for (Push p : mPushList) {
            if (p.getUuid().equals(sSendID)
                    && (p.getStatus() == 2 || p.getStatus() == 1)
                    && (p.getType() == 1 || p.getType() == 2)) {
                int test = onAcceptRequest(strs, sSendID, msSuser);
                if (test > 0) {
                    closePush(p, test, "通讯失败");
                } else {
                    p.setVideoStr(strs);
                    p.setVideoPush(true);
                    switch (p.getType()) {
                        case 1:
                            if (p.isAudioPush() && p.getListener() != null) {
                                p.getListener().pushSucceed(p);
                            }
                            break;
                        case 2:
                            if (p.getListener() != null) {
                                p.getListener().pushSucceed(p);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Beans from that peer older than 1000 ms are skipped, so a long-lived bean is
                // never merged with a fresh video offer.
                for (RequestBean bean : requestBeans) {
                    if (sSendID.equals(bean.getPeer())) {
                        long l = System.currentTimeMillis() - bean.getTime();
                        if (l <= 1000) {
                            bean.setVideoStr(strs);
                            bean.setType(2);
                            if (msgListener != null) {
                                msgListener.receiveRequest(bean);
                            }
                            return;
                        }
                    }
                }
                RequestBean bean = new RequestBean();
                bean.setPeer(sSendID);
                bean.setVideoStr(strs);
                bean.setTime(System.currentTimeMillis());
                bean.setType(0);
                setRequestBeanListener(bean, sSendID);
                requestBeans.add(bean);
                if (isNewVersion) {
                    setConnectBean(sSendID, bean);
                }
                if (msgListener != null) {
                    msgListener.receiveRequest(bean);
                }
            }
        };
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(timerTask, 300, TimeUnit.MILLISECONDS);
        scheduledExecutorService.shutdown();
    }

    /**
     * Accepts a video offer for a bean. On failure the object is deleted and the bean whose stored
     * video fields equal these is removed. Unlike audio00021, it does not set the bean's video
     * status.
     */
    private void onAcceptRequestVideo(String[] strs, String sSendID) {
        int test = onAcceptRequest(strs, sSendID, msSuser);
        if (test > 0) {
            deleteObj(strs[2]);
            for (int j = 0; j < requestBeans.size(); j++) {
                RequestBean listenBean = requestBeans.get(j);
                if (Arrays.equals(strs, listenBean.getVideoStr())) {
                    requestBeans.remove(listenBean);
                    return;
                }
            }
        }
    }

    /**
     * 接受对方请求 发送允许应答
     */
    private int onAcceptRequest(String[] strs, String sSendID, String sMsgUser) {
        // Adds the video object for field 2 and sets encoding before answering. The bit rate is
        // 1024 when field 8 is "10" or "11" and 512 otherwise, e.g. "7" gives 512. The setting is
        // applied even when the add fails. If the add succeeded, "0003@1@0@f7@f8@f9@user@object"
        // is sent and its status returned; otherwise the result is 50.
        if (strs == null || strs.length < 2) {
            return 99;
        }
        boolean blFlag = P2PSdk.Holder.INSTANCE.getDefault().ObjectAdd(strs[2], "PG_CLASS_Video", sSendID, 65572);
        // 设置门限参数
        int rating;//码率
        if (strs[8].equals("10") || strs[8].equals("11")) {
            rating = 1024;
        } else {
            rating = 512;
        }
        String callParam = "(BitRate){" + rating + "}" + "(FrmRate){40}" + "(KeyFrmRate){3000} (LossAllow){0}";
        // The parameter string passes through the node's omlEncode before setPGVideo receives it,
        // as the setting-6 strings do in start.
        callParam = P2PSdk.Holder.INSTANCE.getDefault().omlEncode(callParam);
        P2PUtils.INSTANCE.setPGVideo((short) 5, callParam);
        if (blFlag) {
            // 回复视频 接通
            String sInsMsg = "0003@1@0@" + strs[7] + "@" + strs[8] + "@" + strs[9] + "@" + sMsgUser + "@" + strs[2];
            return P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(sSendID, 36, sInsMsg, "");
        }
        return 50;

    }

    /**
     * 收到推送后  回复选项
     */
    private void reRespond(Push push, String[] strs) {
        // Only a push still waiting for its answer (status 1) reacts. Field 2 "0" accepts it, sets
        // status 2 and reports success. "1", "2", "3" and any other value close it with
        // REQUEST_REFUSE and a text: no user on the matrix, refused, no video output, or unknown.
        // Later answers to an accepted push are ignored.
        switch (push.getStatus()) {
            case 1:
                int feedBackType;
                switch (strs[2]) {
                    case "0"://同意推送
                        feedBackType = 1;
                        break;
                    case "1":
                        feedBackType = 2;
                        break;
                    case "2"://拒绝推送
                        feedBackType = 0;
                        break;
                    case "3":
                        feedBackType = 3;
                        break;
                    default:
                        feedBackType = -1;
                        break;
                }
                switch (feedBackType) {
                    case 0:
                        closePush(push, REQUEST_REFUSE, "拒绝推送");
                        break;
                    case 1:
                        push.setStatus(2);
                        PushListener listener = push.getListener();
                        if (listener != null) {
                            listener.pushSucceed(push);
                        }
                        break;
                    case 2:
                        closePush(push, REQUEST_REFUSE, "没有用户登录矩阵");
                        break;
                    case 3:
                        closePush(push, REQUEST_REFUSE, "当前设备没有视频输出");
                        break;
                    default:
                        closePush(push, REQUEST_REFUSE, "未知错误");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens an outgoing audio channel. The audio object name is the video class name with "Video"
     * replaced by "Audio". The handle is answered and the object started with code 0 and mode 0. A
     * plain audio Request (type 2) asks the app to open its preview with no window.
     */
    private void reChannelAudio(int sysoObj, Request request) {
        // 回复音频请求请求已接通
        int s = Holder.INSTANCE.getDefault().ObjectExtReply(request.getVideoClassName().replace("Video",
                "Audio"), 0, "(Code){0}(Mode){0}", sysoObj);
        Holder.INSTANCE.getDefault().ObjectRequest(request.getVideoClassName().replace("Video",
                "Audio"), 32, "(Code){0}(Mode){0}", "");
        if (request.getType() == 2) {
            if (msgListener != null) {
                msgListener.openPreview(null, null);
            }
        }
        Log.e("flag--", "reChannelAudio(P2PSdk.java:1530)-->>" + s);
    }

    /**
     * Push variant: the object name is index 2 of the push's audio string, and only an audio-only
     * push (type 3) opens the preview.
     */
    private void reChannelAudio(int sysoObj, Push push) {
        Holder.INSTANCE.getDefault().ObjectExtReply(push.getAudioStr()[2], 0, "(Code){0}(Mode){0}", sysoObj);
        Holder.INSTANCE.getDefault().ObjectRequest(push.getAudioStr()[2], 32, "(Code){0}(Mode){0}", "");
        if (push.getType() == 3) {
            if (msgListener != null) {
                msgListener.openPreview(null, null);
            }
        }
    }

    /**
     * Bean variant: audio-only beans (types 1 and 16) pass the bean to openPreview together with
     * no window.
     */
    private void reChannelAudio(int sysoObj, RequestBean bean) {
        // 回复音频请求 对方允许视频
        Holder.INSTANCE.getDefault().ObjectExtReply(bean.getAudioStr()[2], 0, "(Code){0}(Mode){0}", sysoObj);
        Holder.INSTANCE.getDefault().ObjectRequest(bean.getAudioStr()[2], 32, "(Code){0}(Mode){0}", "");
        if (bean.getType() == 1 || bean.getType() == 16) {
            if (msgListener != null) {
                msgListener.openPreview(null, bean);
            }
        }
    }

    /**
     * Opens the video channel a peer pulls from a push. The app receives the shared preview
     * window, and the preview object starts with code 3, mode 7 and rate 40. The handle is
     * answered with code, mode and rate from fields 7 to 9 of the offer and the shared node's
     * window rectangle.
     */
    private void reChannelVideo(int sysoObj, Push push) {
        if (msgListener != null) {
            msgListener.openPreview(mSurfaceView, null);
        }
        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 32, "(Code){3}(Mode){7}(Rate){40}(Wnd){}", "pgChat.PrvwStart");
        String parameter = "(Code){" + push.getVideoStr()[7] + "}" + "(Mode){" + push.getVideoStr()[8] + "}" + "(Rate){" + push.getVideoStr()[9] + "}" + "(Wnd){" + P2PSdk.Holder.INSTANCE.getDefault().utilGetWndRect() + "}";
        P2PSdk.Holder.INSTANCE.getDefault().ObjectExtReply(push.getVideoStr()[2], 0, parameter, sysoObj);
        P2PUtils.INSTANCE.setPGVideo((short) 10, "1");
    }

    /**
     * Bean variant of the same steps; it passes the bean to openPreview.
     */
    private void reChannelVideo(int sysoObj, RequestBean bean) {
        if (msgListener != null) {
            msgListener.openPreview(mSurfaceView, bean);
        }
        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 32, "(Code){3}(Mode){7}(Rate){40}(Wnd){}", "pgChat.PrvwStart");
        String parameter = "(Code){" + bean.getVideoStr()[7] + "}" + "(Mode){" + bean.getVideoStr()[8] + "}" + "(Rate){" + bean.getVideoStr()[9] + "}" + "(Wnd){" + P2PSdk.Holder.INSTANCE.getDefault().utilGetWndRect() + "}";
        P2PSdk.Holder.INSTANCE.getDefault().ObjectExtReply(bean.getVideoStr()[2], 0, parameter, sysoObj);
        P2PUtils.INSTANCE.setPGVideo((short) 10, "1");
    }

    /**
     * Restarts the local preview object with the fixed parameters the channel openers use; the
     * returned status is only logged.
     */
    public void openPreview() {
        int s = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 32, "(Code){3}(Mode){7}(Rate){40}(Wnd){}", "pgChat.PrvwStart");
        Log.e("flag--", "openPreview(P2PSdk.java:1659)-->>" + s);
    }


    /**
     * Free-talk bean. A new node and 320x240 window are created for the bean, and that window's
     * rectangle goes into the answer, so the peer's video shows there while the own camera stays
     * in mSurfaceView. Both windows reach the app only when the answer status is 0 or less. The
     * preview and video settings, including setting 4 with the offer's rate, are applied either
     * way.
     */
    private void reChannelVideoDouble(String[] strs, int sysoObj, RequestBean bean) {
        String code = strs[7];
        String mode = strs[8];
        String rate = strs[9];
        bean.setNode(new pgLibJNINode());
        SurfaceView surfaceView = (SurfaceView) bean.getNode().WndNew(0, 0, 320, 240);
        // 回复视频请求 对方允许视频
        String parameter = "(Code){" + code + "}" + "(Mode){" + mode + "}" + "(Rate){" + rate + "}" + "(Wnd){" + bean.getNode().utilGetWndRect() + "}";
        int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectExtReply(strs[2], 0, parameter, sysoObj);
        // 启动预览对象
        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 32, "(Code){3}(Mode){7}(Rate){40}(Wnd){}", "pgChat.PrvwStart");
        P2PUtils.INSTANCE.setPGVideo((short) 10, "1");
        P2PUtils.INSTANCE.setPGVideo((short) 4, rate);
        if (status <= 0) {
            if (msgListener != null) {
                msgListener.openPreview(mSurfaceView, bean);
                msgListener.openDoubleView(surfaceView, bean);
            }
        }
    }

    /**
     * Outgoing video. The preview object starts first. Then the handle is answered with fixed code
     * 3, mode 7 and rate 40 and the window rectangle of the Request's own node, so each Request is
     * shown in its own window.
     */
    private void reChannelVideo(int sysoObj, Request request) {
        // 回复视频 接通
        String su = request.getPgLibJNINode().utilGetWndRect();
        // 启动预览对象
        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 32, "(Code){3}(Mode){7}(Rate){40}(Wnd){}", "pgChat.PrvwStart");
        // 接受对方视频
        String parameter = "(Code){3}(Mode){7}(Rate){40}(Wnd){" + su + "}";
        P2PSdk.Holder.INSTANCE.getDefault().ObjectExtReply(request.getVideoClassName(), 0, parameter, sysoObj);
        P2PUtils.INSTANCE.setPGVideo((short) 10, "1");
    }

    /**
     * 收到音频通知 回复接通
     */
    private void reAudio(String[] strs, Request request) {
        // Audio answer for an outgoing Request. Result "0" starts the object in field 6 with code
        // and mode from fields 3 and 4 and marks the Request accepted. "6", "2", "1" and a failed
        // start fail it with the result as the code (0 for a failed start) and delete the object.
        // The timeout stays scheduled but only fails Requests still at status 1.
        String sData = strs[2];
        switch (sData) {
            case "6"://被对方拒绝
                requestFailedHandler(request, "对方拒绝了音频请求", strs[6], strs[2]);
                break;
            case "2"://设备无音频输出
                requestFailedHandler(request, "该设备无音频输出", strs[6], strs[2]);
                break;
            case "0":
                // 接受音频
                String parameter = "(Code){" + strs[3] + "}" + "(Mode){" + strs[4] + "}";
                int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(strs[6], 32, parameter, "AudioStart");
                Log.e("flag--", "reAudio(P2PSdk.java:1603)-->>" + parameter + "    " + status);
                if (status > 0) {
                    requestFailedHandler(request, "请求失败", strs[6], strs[2]);
                } else {
                    request.setStatus(2);
                    if (request.getListener() != null) {
                        request.getListener().requestSucceed(request, null);
                    }
                }
                break;
            case "1":
                // 服务器接受处理失败
                requestFailedHandler(request, "服务器接受处理失败", strs[6], strs[2]);

                break;
            default:
                break;
        }
    }

    /**
     * 收到视频通知 回复接通
     */
    private void reVideo(String[] strs, Request request) {
        // Video answer. Result "0" starts the object in field 7 with code, mode and rate from
        // fields 3 to 5 and the Request's own window, cancels the timeout and reports the window;
        // a failed start reports code 99. Results "1" to "8" fail the Request with their number as
        // the code and delete the object.
        switch (strs[2]) {
            case "0":
                int i = onAcceptVideo(strs, request.getPgLibJNINode());
                if (i > 0) {
                    requestFailedHandler(request, "请求失败", strs[7], "99");
                } else {
                    P2PUtils.INSTANCE.setPGVideo((short) 10, "1");
                    request.setStatus(2);
                    if (request.getTimer() != null) {
                        request.getTimer().cancel();
                    }
                    request.setTimer(null);

                    if (request.getListener() != null) {
                        request.getListener().requestSucceed(request, request.getSurfaceView());
                    }
                    // A talk Request also shows the local preview and starts its audio twin.
                    // Preview rotation (setting 2 to "90") is applied only when msgListener is
                    // set.
                    if (request.getType() == 3) {
                        if (msgListener != null) {
                            P2PUtils.INSTANCE.setPGVideo((short) 2, "90");
                            msgListener.openPreview(mSurfaceView, null);
                        }
                        Holder.INSTANCE.getDefault().ObjectRequest(request.getVideoClassName().replace("Video",
                                "Audio"), 32, "(Code){0}(Mode){0}", "AudioStart");
                    }
                }
                break;
            case "1":
                requestFailedHandler(request, "接收处理失败", strs[7], strs[2]);
                break;
            case "2":
                requestFailedHandler(request, "连接输入源失败", strs[7], strs[2]);
                break;
            case "3":
                requestFailedHandler(request, "建立视频节点失败", strs[7], strs[2]);
                break;
            case "4":
                requestFailedHandler(request, "码流超出解码", strs[7], strs[2]);
                break;
            case "5":
                requestFailedHandler(request, "对方正忙", strs[7], strs[2]);
                break;
            case "6":
                requestFailedHandler(request, "拒绝接收视频请求", strs[7], strs[2]);
                break;
            case "7":
                requestFailedHandler(request, "分辨率协议未对接", strs[7], strs[2]);
                break;
            case "8":
                requestFailedHandler(request, "超出转发能力", strs[7], strs[2]);
                break;
            default:
                break;
        }
    }

    /**
     * Common failure path for outgoing media. It deletes the named object, reports sData as the
     * code (empty gives 0, "5" gives 5), sets status 0, cancels the timer and removes the Request.
     * A non-numeric sData throws NumberFormatException.
     */
    private void requestFailedHandler(Request request, String errMsg, String name, String sData) {
        deleteObj(name);
        if (request.getListener() != null) {
            request.getListener().requestFailed(errMsg, TextUtils.isEmpty(sData) ? 0 : Integer.valueOf(sData));
        }
        request.setStatus(0);
        if (request.getTimer() != null) {
            request.getTimer().cancel();
            request.setTimer(null);
        }
        requestList.remove(request);
    }

    /**
     * Sends code 33 with the tag name + "Stop" and then deletes the object. For a null or empty
     * name it returns false without touching the node.
     */
    public boolean deleteObj(String name) {
        if (!TextUtils.isEmpty(name)) {
            Holder.INSTANCE.getDefault().ObjectRequest(name, 33, "", name + "Stop");
            Holder.INSTANCE.getDefault().ObjectDelete(name);
            Log.e("flag--", "deleteObj(P2PSdk.Kt:580)-->>删除对象：" + name);
            return true;
        }
        return false;
    }

    /**
     * Builds the start parameters from fields 3 to 5 of a video answer and the given node's
     * window, then starts the object named in field 7 and returns the node's status.
     */
    private int onAcceptVideo(String[] strs, pgLibJNINode pgLibJNINode) {
        String parameter = "(Code){" + strs[3] + "}(Mode){" + strs[4] + "}(Rate){" + strs[5] + "}(Wnd){" + pgLibJNINode.utilGetWndRect() + "}";
        return P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(strs[7], 32, parameter, "VideoStart");
    }

    /**
     * Runs once after a successful login. New mode adds the own group and sends Action 1 naming
     * this user; old mode adds the group with the server as owner. Then the preview object is
     * added, and if that fails the rest is skipped. The preview is started and stopped once, and
     * capture modes 9 and 12 to 15 are registered with their sizes. Two encoder profiles are
     * applied: mode 10 at bit rate 1024 and mode 11 at 2048, both with key frame value 30 * 1000 =
     * 30000. Finally both volume types are queried.
     */
    private void start() {
        if (Holder.INSTANCE.getDefault() != null) {
            //group init
            if (isNewVersion) {
                Holder.INSTANCE.getDefault().ObjectAdd(selfGroupName, "PG_CLASS_Group", "", 21);
                Holder.INSTANCE.getDefault().ObjectRequest(selfGroupName, 32, "(Action){1}(PeerList){(" + mUserName + "){}}", "");
            } else {
                Holder.INSTANCE.getDefault().ObjectAdd(selfGroupName, "PG_CLASS_Group", S_S_SERVER, 1);
            }
            //Preview init
            // 创建预览对象
            boolean add = Holder.INSTANCE.getDefault().ObjectAdd("Prvw", "PG_CLASS_Video", "", 34);
            if (!add) {
                return;
            }

            Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 32, "(Code){3}(Mode){10}(Rate){40}(Wnd){}", "");
            Holder.INSTANCE.getDefault().ObjectRequest("Prvw", 33, "(Code){3}(Mode){10}(Rate){40}(Wnd){}", "");
            changeMode(9, 1280, 960);
            changeMode(12, 512, 288);
            changeMode(13, 720, 576);
            changeMode(14, 720, 480);
            changeMode(15, 640, 360);
            String callParam = "(Code){" + 3 + "}" + "(Mode){" + 10 + "}" + "(BitRate){" + 1024 + "}"
                    + "(FrmRate){" + 40 + "}" + "(KeyFrmRate){" + 30 * 1000 + "}" + "(LossAllow){" + 0 + "}";
            callParam = Holder.INSTANCE.getDefault().omlEncode(callParam);
            P2PUtils.INSTANCE.setPGVideo((short) 6, callParam);

            callParam = "(Code){" + 3 + "}" + "(Mode){" + 11 + "}" + "(BitRate){" + 1024 * 2 + "}"
                    + "(FrmRate){" + 40 + "}" + "(KeyFrmRate){" + 30 * 1000 + "}" + "(LossAllow){"
                    + 0 + "}";
            callParam = Holder.INSTANCE.getDefault().omlEncode(callParam);
            P2PUtils.INSTANCE.setPGVideo((short) 6, callParam);

            audioGetVolume(0);
            audioGetVolume(1);
        }
    }

    /**
     * Registers a width and height for a mode code through a throwaway _vTemp video object. For
     * example, changeMode(15, 640, 360) sends item 12 with the encoded
     * "(Mode){15}(Width){640}(Height){360}" and deletes the object. Nothing happens when the add
     * fails.
     */
    private void changeMode(int code, int width, int height) {
        if (Holder.INSTANCE.getDefault() == null) {
            return;
        }
        if (!Holder.INSTANCE.getDefault().ObjectAdd("_vTemp", "PG_CLASS_Video", "Chat", 65536)) {
            return;
        }
        String str = "(Mode){" + code + "}" + "(Width){" + width + "}"
                + "(Height){" + height + "}";
        str = Holder.INSTANCE.getDefault().omlEncode(str);
        String setPram = "(Item){12}(Value){" + str + "}";
        Holder.INSTANCE.getDefault().ObjectRequest("_vTemp", 2, setPram, "");
        Holder.INSTANCE.getDefault().ObjectDelete("_vTemp");
    }

    /**
     * Sends the node's "Audio" object a code-34 request with Action 0 for volume type 0 or 1,
     * tagged "audioGetVolume".
     */
    private void audioGetVolume(int type) {
        String sData = "(Peer){}(Action){0}(Type){" + type + "}(Volume){0}(Max){100}(Min){"
                + 0 + "}";
        Holder.INSTANCE.getDefault().ObjectRequest("Audio", 34, sData, "audioGetVolume");
    }

    /**
     * Configures the shared node and starts it; a false result makes login report "登录失败".
     */
    private boolean initialize(String sAddress, String mport) {
        initPGlibJNINode(sAddress, mport);
        return Holder.INSTANCE.getDefault().Start(0);
    }

    /**
     * Makes sure a peer object and a group exist for tempId. The result is inverted: false means
     * ready (already joined, or both objects added) and true means failure. Joined ids are tracked
     * without their first five characters, so "_DEV_9A" is looked up as "9A", and ids shorter than
     * five characters throw. The group is named by the stripped id and owned by GROUP_PREFIX + id.
     * If the group add fails, the object named id is deleted.
     */
    public boolean addNewGroupAndPeer(String tempId) {
        if (mJoinGroups.contains(tempId.substring(5))) {
            return false;
        }
        boolean peerMsg = Holder.INSTANCE.getDefault().ObjectAdd(tempId, "PG_CLASS_Peer", "", 65536);
        if (peerMsg) {
            String id = tempId;
            if (tempId.contains(GROUP_PREFIX)) {
                id = tempId.substring(5);
            }
            boolean groupMsg = Holder.INSTANCE.getDefault().ObjectAdd(id, "PG_CLASS_Group", GROUP_PREFIX + id, 21);
            if (groupMsg) {
                mJoinGroups.add(id);
                return false;
            } else {
                Holder.INSTANCE.getDefault().ObjectDelete(id);
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Sends a code-36 control message, but only in new mode and only after the peer's group is in
     * place. It returns 99 in old mode or when the group setup fails; otherwise it returns the
     * node's status, which callers treat as sent when 0 or less.
     */
    public int sendMsg(String sPeer, String sMsg) {
        if (isNewVersion) {
            if (addNewGroupAndPeer(sPeer)) {
                return 99;
            }
            return Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, sMsg, "");
        } else {
            return 99;
        }
    }

    /**
     * 远程广播
     */
    public void requestBroadcast(String uuid, BroadMsg broadMsg, RequestListener listener) {
        // Starts a type-5 broadcast Request with a 30-second timeout. requestSetting lists it
        // before the message goes out, so an early answer already finds it. A failed send is only
        // logged and the timeout reports it. Answers are handled by handleBroadcastResponse.
        Request r = new Request();
        r.setGroupName(broadMsg.getGroup().GroupName);
        r.setType(5);
        r.setUuid(uuid);
        r.setListener(listener);
        r.setStatus(1);
        requestSetting(r, 1000 * 30);
        int test = sendMsg(uuid, broadMsg.Build());
        Log.e("flag--", "requestBroadcast(P2PSdk.java:1865)-->>" + broadMsg.Build() + "  sendMsg:" + test);
    }

    /**
     * Returns the single instance held by Holder; init and login still have to be called on it.
     */
    public static P2PSdk getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Creates the shared native node on first use, using double-checked locking on the class.
     * p2pLogout sets it back to null, so the next call builds a new node that must be configured
     * and started again.
     */
    public pgLibJNINode getDefault() {
        if (sPgLibJNINode == null) {
            synchronized (P2PSdk.class) {
                if (sPgLibJNINode == null) {
                    sPgLibJNINode = new pgLibJNINode();
                }
            }
        }
        return sPgLibJNINode;
    }

    /**
     * Writes the node configuration read by Start(0): the option from mNodeOptions, the server
     * name and address, the relay from mTranspondAddress, and mNodeProc as callback receiver.
     * mNodeProc comes from init, so init has to run first for callbacks to be wired.
     */
    private void initPGlibJNINode(String address, String port) {
        if (Holder.INSTANCE.getDefault() == null) {
            return;
        }
        Holder.INSTANCE.getDefault().Control = "Type=1;Sandbox=/mnt/sdcard/pgDemo";
        Holder.INSTANCE.getDefault().Node = "Type=0;Option=" + mNodeOptions + ";SKTBufSize2=1024;P2PTryTime=2";
        Holder.INSTANCE.getDefault().Class = "PG_CLASS_Data:4;PG_CLASS_File:64;PG_CLASS_Audio:16;PG_CLASS_Video:16;PG_CLASS_Board:4;PG_CLASS_Share:128;PG_CLASS_Table:4;PG_CLASS_Live:4";
        Holder.INSTANCE.getDefault().Local = "Addr=0:0:0:127.0.0.1:0:0";
        Holder.INSTANCE.getDefault().Server = "Name=pgConnectSvr;Addr=" + address + ":" + port + ";Digest=1";
        // 设置中转
        Holder.INSTANCE.getDefault().Relay = "(Relay0){(Type){0}(Load){0}(Addr){" + mTranspondAddress + "}}";
        // 设置P2PProc回调函数
        Holder.INSTANCE.getDefault().NodeProc = mNodeProc;
    }

    /**
     * Starts an outgoing session of the given type; before login it fails at once with code 99 and
     * returns null. Each Request gets its own node and a window sized by its VideoParameter
     * (defaults when null). requestSetting adds a timeout of time ms and the list entry, then
     * startRequest sends the offer. isRequest adds "_switch" to the object name.
     */
    public Request request(Request.Device deviceInfo, long time, Request.VideoParameter videoParameter, int type, String filePath, RequestListener listener, boolean isRequest) {
        if (Holder.INSTANCE.getDefault() == null) {
            if (listener != null) {
                listener.requestFailed("请求失败", 99);
            }
            return null;
        }
        if (loginResult == 1) {
            if (listener != null) {
                listener.requestFailed("请求失败", 99);
            }
            return null;
        }
        Request r = new Request();
        r.setUserName(mDeviceName);
        r.setGroupName(deviceInfo.meetingGroupName);
        r.setUuid(deviceInfo.uuid);
        r.setInput(deviceInfo.input);
        r.setChannel(deviceInfo.channel);
        if (!TextUtils.isEmpty(deviceInfo.extraUuid)) {
            r.setExtraUuid(deviceInfo.extraUuid);
        }
        r.setListener(listener);
        r.setType(type);
        r.setRequestTime(System.currentTimeMillis());
        videoParameter = videoParameter == null ? new Request.VideoParameter() : videoParameter;
        r.setParameter(videoParameter);
        r.setPgLibJNINode(new pgLibJNINode());
        r.setFileName(filePath);
        r.setSurfaceView((SurfaceView) r.getPgLibJNINode().WndNew(0, 0, r.getParameter().width, r.getParameter().height));
        requestSetting(r, time);
        startRequest(r, isRequest);
        return r;
    }

    /**
     * Schedules the timeout: after time ms, a Request still at status 1 fails with code 400, is
     * stopped and is removed, while answered ones are left alone. Then it installs the Control
     * behind the Request's public actions, lists the Request and, in new mode, records it for its
     * peer.
     */
    private void requestSetting(final Request r, long time) {
        r.setTimer(new Timer());
        r.getTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (r.getTimer() != null) {
                    if (r.getStatus() == 1) {
                        if (r.getListener() != null) {
                            r.getListener().requestFailed("请求超时", 400);
                        }
                        r.stop();
                        requestList.remove(r);
                    }
                }
                r.setTimer(null);
            }
        }, time);
        r.setControl(new Request.Control() {
            @Override
            public void stop(Request request) {
                // Finds the listed Request with the same object name. If it is still waiting, the
                // peer receives a cancel: "0003" for video and talk types, "0002" for the rest,
                // e.g. type 2 sends "0002@2@name@0@0@0@0@user". Then the objects are deleted, the
                // timer is cancelled and the listener is cleared so no callback follows.
                int size = requestList.size();
                for (int i = 0; i < size; i++) {
                    Request r1 = requestList.get(i);
                    if (r1 != null && request != null
                            && request.getVideoClassName() != null && request.getVideoClassName().equals(r1.getVideoClassName())) {
                        String sPeer = r1.getUuid();
                        if (r1.getStatus() == 1) {
                            String s = r1.getType() == 1 || r1.getType() == 3 ? "0003" : "0002";
                            s = s + "@2@" + r1.getVideoClassName() + "@0@0@0@0@" + r1.getUserName();
                            Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, s, "video_cancel");
                        }
                        deleteObj(r1.getVideoClassName());
                        if (r1.getType() == 3) {
                            deleteObj(r1.getVideoClassName().replace("Video", "Audio"));
                        }
                        r1.setStatus(0);
                        if (r1.getTimer() != null) {
                            r1.getTimer().cancel();
                            r1.setTimer(null);
                        }
                        r1.setListener(null);
                        requestList.remove(r1);
                        break;
                    }
                }


            }

            @Override
            public boolean startRecording(String sData, int type) {
                // Recording requires status 2. Audio Requests (type 2) use code 37 and add
                // HasVideo. Video Requests (type 1) use 38 and add HasAudio with the given type.
                // Other types use 38 without either. At most 101 attempts are made, as in the bean
                // variant.
                if (r.getStatus() != 2) {
                    Log.i("P2PSdk", "视频未开始播放，无法录像");
                    return false;
                }

                int sysoType = 38;
                if (r.getType() == 2) {
                    sysoType = 37;
                }
                String para = "(Peer){" + r.getUuid() + "}" + "(Path){" + sData + "}";
                if (r.getType() == 1) {
                    para += "(HasAudio){" + type + "}";
                } else if (r.getType() == 2) {
                    para += "(HasVideo){" + type + "}";
                }
                int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getVideoClassName(), sysoType, para, "RecordVideo");
                int i = 0;
                while (status > 0 && i < 100) {
                    status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getVideoClassName(), sysoType, para, "RecordVideo");
                    i++;
                }
                boolean b = status <= 0;
                return b;
            }

            @Override
            public void stopRecording() {
                if (r.isRecording()) {
                    int sysoType = 38;
                    if (r.getType() == 2) {
                        sysoType = 37;
                    }
                    String sData = "(Peer){" + r.getUuid() + "}" + "(Path){" + "" + "}";
                    int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getVideoClassName(), sysoType, sData, "RecordVideoStop");
                    int i = 0;
                    while (status > 0 && i < 100) {
                        status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getVideoClassName(), sysoType, sData, "RecordVideoStop");
                        i++;
                    }
                } else {
                    Log.i("P2PSdk", "未开始录像");
                }
            }

            @Override
            public boolean screenshot(String sData) {
                // Screenshots are refused for type 5 and Request.AUDIO and require status 2.
                if (r.getType() == 5) {
                    return false;
                }
                if (r.getStatus() != 2) {
                    Log.i("P2PSdk", "视频未开始播放，无法截图");
                    return false;
                } else if (r.getType() == Request.AUDIO) {
                    Log.i("P2PSdk", "音频类型，无法截图");
                    return false;
                }
                String para = "(Peer){" + r.getUuid() + "}" + "(Path){" + sData + "}";
                Log.e("P2PSdk", para);
                int status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getVideoClassName(), 37, para, "screenshot");
                int i = 0;
                while (status > 0 && i < 100) {
                    status = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getVideoClassName(), 37, para, "screenshot");
                    i++;
                }
                Log.e("P2PSdk", status + "");
                boolean b = status <= 0;
                return b;
            }

            @Override
            public void ptzControl(int tilt, int tilf) {
                if (r.getType() == 5) {
                    return;
                }
                if (r.getStatus() != 2) {
                    Log.i("P2PSdk", "视频未开始播放，无法控制");
                    return;
                } else if (r.getType() == Request.AUDIO) {
                    Log.i("P2PSdk", "音频类型，无法控制");
                    return;
                }
                // Input and channel come from the Request, e.g. input 2, channel 1, tilt 3 and
                // tilf 0 send "0005@0@0500@向上@2,1,3,0,0".
                String sData = r.getInput() + "," + r.getChannel() + "," + tilt + "," + tilf + "," + 0;
                sData = "0005@0@0500@向上@" + sData;
                Log.e("flag--", "ptzControl(P2PSdk.java:1843)-->>" + sData);
                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getUuid(), 36, sData, "control_up");
            }

            @Override
            public void cancel() {
                // Cancel only sends a message. Video and talk Requests send "0003@2@name...".
                // Broadcast Requests send "0202@0@100@group", which the other side's
                // cancelLiveRequest acts on. Meeting Requests send "0204@2@{gn}" and are removed
                // if their timer is still set. Other types send nothing and stay listed.
                if (r.getType() == 1 || r.getType() == 3) {
                    String sInsMsg = "0003@2@" + r.getVideoClassName() + "@0@0@0@0@" + mDeviceName;
                    P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getUuid(), 36, sInsMsg, "chat_cancel");
                } else if (r.getType() == 5) {
                    P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(r.getUuid(), 36, "0202@0@100@" + r.getGroupName(),
                            "cancelRequest");
                } else if (r.getType() == 17) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("gn", r.getGroupName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendMsg(r.getUuid(), "0204@2@" + jsonObject.toString());
                    if (r.getTimer() != null) {
                        r.getTimer().cancel();
                        r.setTimer(null);
                        requestList.remove(r);
                    }
                }
            }
        });
        // The Request is listed only after its Control is installed and before startRequest sends
        // the offer, so the first answer can find it.
        requestList.add(r);
        setConnectBean(r.getUuid(), r);
    }

    /**
     * Offers a push to a peer and returns its Push. It returns null before login, when the peer
     * group fails in new mode (pushFailed 101), or when the offer cannot be sent (pushFailed with
     * the send status). A heartbeat "0006@0@0@device@token" is sent once right away and then at
     * each 25000 step of a 1000000 countdown.
     */
    public Push push(final String uuId, int type, String token, long time, PushListener listener, int width, int height) {
        //网络正常才入栈管理
        if (Holder.INSTANCE.getDefault() == null) {
            return null;
        }
        if (loginResult == 1) {
            return null;
        }
        if (isNewVersion && addNewGroupAndPeer(uuId)) {
            if (listener != null) {
                listener.pushFailed(101, "通讯失败");
            }
            return null;
        }
        final CountDownTimer countDownTimer = new CountDownTimer(1000000, 15000 + 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(uuId, 36, "0006@0@0@" + mDeviceName + "@" + token, "");
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
        P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(uuId, 36, "0006@0@0@" + mDeviceName + "@" + token, "");
        String sPush0006 = "0007@0@" + type + "@0@0@0@" + mDeviceName;
        // The size suffix is dropped when width is 0. For example, type 2 with width 640 and
        // height 480 sends "0007@0@2@0@0@0@device@0:0:640:480", while width 0 sends only
        // "0007@0@2@0@0@0@device".
        String sPush = sPush0006 + "@0:0:" + width + ":" + height;
        sPush = width == 0 ? sPush0006 : sPush;
        int sysoType = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(uuId, 36, sPush, "");
        if (sysoType > 0) {
            countDownTimer.cancel();
            if (listener != null) {
                listener.pushFailed(sysoType, "设备不在线");
            }
            return null;
        }
        final Push c = new Push();
        c.setStatus(1);
        c.setHeartTimer(countDownTimer);
        c.setTime(System.currentTimeMillis());
        c.setUuid(uuId);
        c.setListener(listener);
        c.setType(type);
        // Answer countdown of time ms with step 1000. Each step cancels it once status is 3. When
        // it finishes, a push still at status 1 is closed with TIME_OUT and "请求超时".
        c.setCountDownTimer(new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (c.getStatus() == 3 && c.getCountDownTimer() != null) {
                    c.getCountDownTimer().cancel();
                }
            }

            @Override
            public void onFinish() {
                if (c.getStatus() == 1) {
                    closePush(c, TIME_OUT, "请求超时");
                }
            }
        });
        // Stopping a pending push sends "0007@2@type...", which the peer's cancelIncomingRequest
        // matches as bean type plus 3; an accepted push deletes its media objects instead. Both
        // cases then close the push without notifying the listener.
        c.setControlListen(push -> {
            switch (push.getStatus()) {
                case 1:
                    String sData = "0007@2@" + push.getType() + "@0@0@0@0@" + mDeviceName;
                    P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(push.getUuid(), 36, sData, "");
                    closePush(push);
                    break;
                case 2:
                case 3:
                    if (push.getVideoStr() != null && push.getVideoStr().length >= 3) {
                        deleteObj(push.getVideoStr()[2]);
                    }
                    if (push.getAudioStr() != null && push.getAudioStr().length >= 3) {
                        deleteObj(push.getAudioStr()[2]);
                    }
                    closePush(push);
                    break;
                default:
                    break;
            }
        });
        // The push is listed before its countdown starts, so both the countdown and any answer
        // find it in mPushList.
        mPushList.add(c);
        c.getCountDownTimer().start();
        return c;
    }

    /**
     * Cancels both countdowns, reports the code and message through pushFailed, sets status 0 and
     * removes the push from mPushList.
     */
    private void closePush(Push c, int code, String message) {
        if (c.getCountDownTimer() != null) {
            c.getCountDownTimer().cancel();
        }
        if (c.getListener() != null) {
            c.getListener().pushFailed(code, message);
        }
        if (c.getHeartTimer() != null) {
            c.getHeartTimer().cancel();
        }
        c.setStatus(0);
        mPushList.remove(c);
    }

    /**
     * Same cleanup as the overload above, but without calling the listener; teardown paths use it
     * after the app has already acted.
     */
    private void closePush(Push c) {
        if (c.getCountDownTimer() != null) {
            c.getCountDownTimer().cancel();
        }
        if (c.getHeartTimer() != null) {
            c.getHeartTimer().cancel();
        }
        c.setStatus(0);
        mPushList.remove(c);
    }

    /**
     * Names the session object uuid + type suffix (+ "_switch") + current milliseconds, e.g. uuid
     * "D1" of type 3 gives "D1_Talking_Video" followed by the time, then sends the offer for that
     * type. A positive status fails the Request with "输入源连接失败" and the status as the code.
     * Otherwise status becomes 1, and a talk Request also adds its audio twin.
     */
    private void startRequest(Request r, boolean isSwitch) {
        String suffix;
        switch (r.getType()) {
            case 1:
                suffix = "_Video_main";
                break;
            case 2:
                suffix = "_Audio_main";
                break;
            case 3:
                suffix = "_Talking_Video";
                break;
            case 4:
                suffix = "_recoding_Video";
                break;
            case 5:
                suffix = "_recoding_Audio";
                break;
            case 16:
                suffix = "watch_connect_audio";
                break;
            default:
                suffix = "_Video_main";
                break;
        }
        suffix = isSwitch ? suffix + "_switch" : suffix;
        // The millisecond suffix makes names from requests made in different milliseconds differ;
        // answers and closes find the Request by this name.
        r.setVideoClassName(r.getUuid() + suffix + System.currentTimeMillis());
        Request.VideoParameter videoParameter = r.getParameter();
        // 创建对象
        if (isNewVersion) {
            // In new mode a failed peer group stops here with code 101; the timer is cancelled and
            // the status is left unchanged.
            if (addNewGroupAndPeer(r.getUuid())) {
                if (r.getListener() != null) {
                    r.getListener().requestFailed("通讯失败", 101);
                }
                Timer timer = r.getTimer();
                if (timer != null) {
                    timer.cancel();
                }
                requestList.remove(r);
                return;
            }
        }
        int add = 0;
        switch (r.getType()) {
            case 17: {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("gn", r.getGroupName());
                    jsonObject.put("deviceName", mDeviceName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String sInsMsg = "0204@0@" + jsonObject.toString();
                add = sendMsg(r.getUuid(), sInsMsg);
                Log.e("flag--", "startRequest(P2PSdk.java:2377)-->>" + r.getUuid() + "   " + add);
                break;
            }
            case 1: {
                // Video offer layout:
                // "0003@0@name@PG_CLASS_Video@0x0004@0@input:channel[:extraUuid]@code@mode@rate@codeRate@5@1@user".
                // The peer's answer carries the name back in field 7.
                String str = "0003@0@" + r.getVideoClassName() + "@PG_CLASS_Video@0x0004@0@" + r.getInput() + ":" + r.getChannel() + "@" +
                        videoParameter.code + "@" + videoParameter.mode + "@" + videoParameter.rate + "@" + videoParameter.codeRate
                        + "@5@1@" + r.getUserName();
                if (!TextUtils.isEmpty(r.getExtraUuid())) {
                    str = "0003@0@" + r.getVideoClassName() + "@PG_CLASS_Video@0x0004@0@" + r.getInput() + ":"
                            + r.getChannel() + ":" + r.getExtraUuid() + "@" +
                            videoParameter.code + "@" + videoParameter.mode + "@" + videoParameter.rate + "@" + videoParameter.codeRate
                            + "@5@1@" + r.getUserName();
                }
                add = videoRequest(r.getVideoClassName(), r.getUuid(), str);
                break;
            }
            case 2: {
                String sys;
                // Audio offer layout:
                // "0002@0@name@PG_CLASS_Audio@0x0004@0@input:channel[:extraUuid]@100@audioCode@format@deviceType1[@deviceType2]@user";
                // deviceType2 is included only when it is non-zero.
                if (r.getParameter().deviceType2 == 0) {
                    sys = "0002@0@" + r.getVideoClassName() + "@PG_CLASS_Audio@0x0004@0@" + r.getInput() + ":" + r.getChannel() +
                            "@100@" + videoParameter.audioCode + "@" + videoParameter.format + "@" + videoParameter.deviceType1 + "@" + r.getUserName();
                    if (!TextUtils.isEmpty(r.getExtraUuid())) {
                        sys = "0002@0@" + r.getVideoClassName() + "@PG_CLASS_Audio@0x0004@0@" + r.getInput() + ":"
                                + r.getChannel() + ":" + r.getExtraUuid() +
                                "@100@" + videoParameter.audioCode + "@" + videoParameter.format + "@" + videoParameter.deviceType1 + "@" + r.getUserName();
                    }
                } else {
                    sys = "0002@0@" + r.getVideoClassName() + "@PG_CLASS_Audio@0x0004@0@" + r.getInput() + ":" + r.getChannel() +
                            "@100@" + videoParameter.audioCode + "@" + videoParameter.format + "@" + videoParameter.deviceType1 + "@" + videoParameter.deviceType2 + "@" + r.getUserName();
                    if (!TextUtils.isEmpty(r.getExtraUuid())) {
                        sys = "0002@0@" + r.getVideoClassName() + "@PG_CLASS_Audio@0x0004@0@" + r.getInput() + ":" + r.getChannel() + ":" + r.getExtraUuid() +
                                "@100@" + videoParameter.audioCode + "@" + videoParameter.format + "@" + videoParameter.deviceType1 + "@" + videoParameter.deviceType2 + "@" + r.getUserName();
                    }
                }
                add = requestAudio(r.getVideoClassName(), r.getUuid(), sys);
                break;
            }
            case 3: {
                // Free talk adds the video object before sending the offer. The offer appends ":0"
                // to input:channel and has no "@5@1" part. The audio twin is added after a
                // successful send.
                boolean result = Holder.INSTANCE.getDefault().ObjectAdd(r.getVideoClassName(), "PG_CLASS_Video", r.getUuid(), 65584);
                if (result) {
                    String sInsMess = "0003@0@" + r.getVideoClassName() + "@PG_CLASS_Video@0x0004@0@" + r.getInput() + ":" + r.getChannel() + ":0@" +
                            videoParameter.code + "@" + videoParameter.mode + "@" + videoParameter.rate + "@" + videoParameter.codeRate + "@" + r.getUserName();
                    add = Holder.INSTANCE.getDefault().ObjectRequest(r.getUuid(), 36, sInsMess, "sendMes");
                } else {
                    add = 50;
                }
                break;
            }
            case 4: {
                // The playback time is taken from the fifth '/'-separated part of the file name:
                // the text before the first '-', with dots turned into colons and each one-digit
                // part zero-padded. For example, "a/b/c/d/9.5.7-x" gives "09:05:07". A name with
                // fewer than five parts throws.
                String sDate = r.getFileName();
                String[] split = sDate.split("/");
                sDate = split[4];
                sDate = sDate.split("-")[0];
                sDate = sDate.replace(".", ":");
                sDate = new StringBuilder(sDate).toString();
                split = sDate.split(":");
                StringBuilder builder = new StringBuilder();

                // 补齐两位数字的时间段
                for (int length = split.length, i = 0; i < length; i++) {
                    String str = split[i];
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    if (i < length - 1) {
                        builder.append(str);
                        builder.append(":");
                    } else {
                        builder.append(str);

                    }
                }
                String sYData = "0101@" + r.getInput() + ":" + r.getChannel() + "@" + r.getFileName() + "@" + builder + "@" + r.getVideoClassName();
                add = videoRequest(r.getVideoClassName(), r.getUuid(), sYData);
                break;
            }
            case 5: {
                String sDate = r.getFileName();
                String[] split = sDate.split("/");
                sDate = split[4];
                sDate = sDate.split("-")[0];
                sDate = sDate.replace(".", ":");
                sDate = new StringBuilder(sDate).toString();
                split = sDate.split(":");
                StringBuilder builder = new StringBuilder();

                for (int length = split.length, i = 0; i < length; i++) {
                    String str = split[i];
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    if (i < length - 1) {
                        builder.append(str);
                        builder.append(":");
                    } else {
                        builder.append(str);
                    }
                }
                // Audio playback (0102) formats the time the same way as 0101; its answer is
                // matched by the object name at the end of the message.
                String sYData = "0102@" + r.getInput() + ":" + r.getChannel() + "@" + r.getFileName() + "@" + builder + "@" + r.getVideoClassName();
                add = videoRequest(r.getVideoClassName(), r.getUuid(), sYData);
                break;
            }
            case 9: {
                // The voice check sends input and channel; handleVoiceCheckResponse matches the
                // answer by sender, input and channel.
                String sYData = "0013@0@" + r.getInput() +
                        "@" + r.getChannel();
                add = Holder.INSTANCE.getDefault().ObjectRequest(r.getUuid(), 36, sYData, "check_voice");
                break;
            }
            case 16: {
                // The "0x10" marker in field 4 is what the receiving side's acceptAudio checks to
                // pick flag 65552 for its own audio object.
                boolean status = Holder.INSTANCE.getDefault().ObjectAdd(r.getVideoClassName(), "PG_CLASS_Audio", r.getUuid(), 65552);
                if (status) {
                    String sInsMess = "0002@0@" + r.getVideoClassName() + "@PG_CLASS_Audio@0x10@0@0:0@100@" +
                            videoParameter.audioCode + "@" + videoParameter.format + "@" + videoParameter.deviceType1 + "@" + videoParameter.deviceType2 + "@" + mDeviceName;
                    add = Holder.INSTANCE.getDefault().ObjectRequest(r.getUuid(), 36, sInsMess, "sendMes");
                } else {
                    add = 50;
                }
                break;
            }
            default:
                break;
        }
        // A positive status from any branch fails the Request and removes it; 0 or less marks it
        // as waiting for the peer's answer.
        if (add > 0) {
            if (r.getListener() != null) {
                r.getListener().requestFailed("输入源连接失败", add);
            }
            requestList.remove(r);
        } else {
            r.setStatus(1);

            if (r.getType() == 3) {
                String audioStr = r.getVideoClassName().replace("Video", "Audio");
                Holder.INSTANCE.getDefault().ObjectAdd(audioStr, "PG_CLASS_Audio", r.getUuid(), 65552);
            }
        }
    }

    /**
     * Adds the outgoing video object (flag 40) with the peer as owner and sends the offer. Returns
     * the send status, or 50 when the object cannot be added.
     */
    private int videoRequest(String className, String uuid, String sData) {
        if (Holder.INSTANCE.getDefault() != null) {
            boolean blFlag = Holder.INSTANCE.getDefault().ObjectAdd(className, "PG_CLASS_Video", uuid, 40);
            if (blFlag) {
                int sysoType = Holder.INSTANCE.getDefault().ObjectRequest(uuid, 36, sData, "sendMes");
                Log.e("TAG", "视频播放cName:" + className + "  sData:" + sData + " sysoType"
                        + sysoType + "  sPeer=" + uuid);
                return sysoType;
            } else {
                return 50;
            }
        } else {
            return 99;
        }
    }

    /**
     * Audio counterpart of videoRequest, using flag 8; it also returns 50 when the add fails.
     */
    private int requestAudio(String className, String sPeer, String sData) {
        boolean blFlag = Holder.INSTANCE.getDefault().ObjectAdd(className, "PG_CLASS_Audio", sPeer, 8);
        if (blFlag) {
            int sysoType = Holder.INSTANCE.getDefault().ObjectRequest(sPeer, 36, sData, "sendMes");
            Log.e("TAG", "视频播放cName:" + className + "  sData:" + sData + " sysoType"
                    + sysoType + "  sPeer=" + sPeer);
            return sysoType;
        } else {
            return 50;
        }
    }

    /**
     * Sends the current camera angle (90 for camera 0, 270 for camera 1) to one peer and returns
     * the send status.
     */
    public int changeAngle(String peer) {
        int s;
        if (mCurrentCameraNo == 0) {
            s = 90;
        } else {
            s = 270;
        }
        String sData = "0008@0@" + msSuser + "@" + s;
        int sysoType = P2PSdk.Holder.INSTANCE.getDefault().ObjectRequest(peer, 36, sData, "");
        return sysoType;
    }

    /**
     * Publishes this user's own live stream: a PgLive in nodeMode with MaxStream 3, started under
     * mUserName. Mode 1 starts video, plus audio only when no file is given. Mode 2 starts only
     * video. Mode 3 starts audio only when no file is given. Returns null before login.
     */
    public PgLive startLive(LiveParam param, Context context, int nodeMode, String file) {
        if (Holder.INSTANCE.getDefault() == null) {
            return null;
        }
        if (loginResult == 1) {
            return null;
        }
        PgLive pgLive = new PgLive(nodeMode);
        String args = "(Code){" + param.getCode() + "}" +
                "(Mode){" + param.getMode() + "}" +
                "(Rate){" + param.getRate() + "}" +
                "(Portrait){1}" +
                "(BitRate){" + param.getBitRate() + "}" +
                "(MaxStream){3}" +
                "(Forward){0}";
        pgLive.Initialize(1, mUserName, "", mAddress + ":" + mPort, "", 3, args, context, Holder.INSTANCE.getDefault(), null, null, null, null, null, true);
        pgLive.Start(mUserName);
        switch (nodeMode) {
            case 1:
                pgLive.VideoStart(file);
                if (TextUtils.isEmpty(file)) {
                    pgLive.AudioStart();
                }
                break;
            case 2:
                pgLive.VideoStart(file);
                break;
            case 3:
                if (TextUtils.isEmpty(file)) {
                    pgLive.AudioStart();
                }
                break;
            default:
                break;
        }
        return pgLive;
    }

    /**
     * Publishes a broadcast named by the BroadParam (live, audio, group and data names) from this
     * user. Unlike startLive, audio starts in modes 1 and 3 even when a path is given.
     */
    public PgLive startBroadcast(BroadParam param, Context context, int nodeMode, String path, BroadListener listener) {
        if (Holder.INSTANCE.getDefault() == null) {
            return null;
        }
        if (loginResult == 1) {
            return null;
        }
        PgLive pgLive = new PgLive(nodeMode);
        String args = "(Code){" + param.getCode() + "}" +
                "(Mode){" + param.getMode() + "}" +
                "(Rate){" + param.getRate() + "}" +
                "(Portrait){1}" +
                "(BitRate){" + param.getBitRate() + "}" +
                "(MaxStream){3}" +
                "(Forward){0}";
        pgLive.Initialize(1, mUserName, "", mAddress + ":" + mPort, "", 6, args, context, Holder.INSTANCE.getDefault(), null, param.getLiveName(), param.getAudioName(), param.getGroupName(), param.getDataName(), false);
        pgLive.Start(mUserName);
        switch (nodeMode) {
            case 1:
                pgLive.VideoStart(path);
                pgLive.AudioStart();
                break;
            case 2:
                pgLive.VideoStart(path);
                break;
            case 3:
                pgLive.AudioStart();
                break;
            default:
                break;
        }
        return pgLive;
    }

    /**
     * Publishes a broadcast whose audio comes from a file. It uses fixed encoding arguments and
     * installs a pgDevAudioIn callback that feeds the file. Then it calls Start, applies the
     * external-audio setting and calls VideoStart(path).
     */
    public PgLive startInExternal(BroadParam param, int nodeMode, String path) {
        if (Holder.INSTANCE.getDefault() == null) {
            return null;
        }
        if (loginResult == 1) {
            return null;
        }
        PgLive pgLive = new PgLive(1);
        String args = "(Code){" + 0x3 + "}" + "(Mode){" + 0x3 + "}"
                + "(Rate){" + 0x42 + "}" + "(BitRate){" + 500 + "}" + "(CameraNo){" + 1 + "}";
        pgLive.Initialize(1, mUserName, "", mAddress + ":" + mPort, "", 6, args, mContext,
                Holder.INSTANCE.getDefault(), null, param.getLiveName(), param.getAudioName(), param.getGroupName(), param.getDataName(), false);
        pgDevAudioIn.SetCallback(new pgDevAudioIn.OnCallback() {
            @Override
            public int Open(int sampleRate, int bits, int samples, int channels, int vgVal) {
                // Treats the file at path as raw mono 16-bit PCM at 11025 Hz. Each buffer of
                // AudioTrack.getMinBufferSize bytes is played locally and handed to RecordProc
                // under handle 1234, the value Open returns, until no bytes remain. The stream and
                // track are stored in dis and track so Close can release them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(path);
                        int srcBits = 11025;
                        int bytes = AudioTrack.getMinBufferSize(srcBits,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        byte[] temp = new byte[bytes];
                        InputStream is = null;
                        try {
                            is = new FileInputStream(file);
                            int tempLength;

                            dis = new DataInputStream(new BufferedInputStream(is));
                            track = new AudioTrack(AudioManager.STREAM_MUSIC, srcBits,
                                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                    10 * bytes, AudioTrack.MODE_STREAM);
                            track.play(); //开始播放
                            while (dis.available() > 0) {
                                for (tempLength = 0; dis.available() > 0 && tempLength < temp.length; tempLength++) {
                                    temp[tempLength] = dis.readByte();
                                }
                                track.write(temp, 0, temp.length);
                                int duration = 240;
                                pgDevAudioIn.RecordProc(1234, temp, 0, duration);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return 1234;
            }

            @Override
            public void Close(int event) {
                // Close releases the stream and track of the most recent Open, if any.
                if (dis != null)
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (track != null) {
                    track.stop();
                    track.release();
                }
            }
        });
        pgLive.Start(mUserName);
        SetAudioInExter();
        pgLive.VideoStart(path);
        return pgLive;
    }

    /**
     * Shared between Open's reader thread and Close; each later Open replaces them.
     */
    private DataInputStream dis;
    private AudioTrack track;


    /**
     * Applies one audio setting (item 4 set to 1) through a throwaway _aTemp object, the same way
     * forceSoftCodec applies its video setting.
     */
    private void SetAudioInExter() {
        pgLibJNINode pgLibJNINode = P2PSdk.Holder.INSTANCE.getDefault();
        if (pgLibJNINode == null) return;
        if (pgLibJNINode.ObjectAdd("_aTemp", "PG_CLASS_Audio", "", 0)) {
            pgLibJNINode.ObjectRequest("_aTemp", 2, "(Item){4}(Value){1}", "");
            pgLibJNINode.ObjectDelete("_aTemp");
        }
    }

    /**
     * 查询设备上是否有录像
     */
    public void inquireRecording(String startTime, String endTime, String peer, int channel, int input, RequestListener requestListener) {
        // Queries recordings on a peer between two times that must fall on the same day; otherwise
        // it fails with code 98. A 15-second timer fails the query with code 1 unless an answer
        // has set status 2. The message is "0100@channel,input,8,end,start", with the space in
        // each time replaced by 'T'. The Request is listed only when the send returns 0 or less.
        final Request r = new Request();
        r.setListener(requestListener);
        // Times use the format "yyyy-MM-dd HH:mm:ss". Text that does not parse gives null, and
        // isSameDate then throws NullPointerException.
        Date start = strToDateLong(endTime);
        Date end = strToDateLong(startTime);
        if (!isSameDate(start, end)) {
            // 开始时间 与 结束时间不是同一天的
            if (r.getListener() != null) {
                r.getListener().requestFailed("录像起始时间必须为同一天内", 98);
            }
            return;
        }
        r.setUuid(peer);
        r.setStatus(1);
        r.setType(4);
        r.setRequestTime(System.currentTimeMillis());
        r.setTimer(new Timer());
        r.getTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (r.getStatus() != 2) {
                    cancel();
                    requestList.remove(r);
                    if (r.getListener() != null) {
                        r.getListener().requestFailed("查询录像超时", 1);
                    }
                }
                if (r.getTimer() != null) {
                    r.getTimer().cancel();
                }
                r.setTimer(null);
            }
        }, 15 * 1000);
        String sInsMsg = "0100@" + channel + "," + input + ",8," + endTime.replace(" ", "T") + "," + startTime.replace(" ", "T");
        Log.e("flag--", "inquireRecording(P2PSdk.java:2652)-->>" + sInsMsg);
        if (isNewVersion) {
            if (addNewGroupAndPeer(peer)) {
                if (requestListener != null) {
                    requestListener.requestFailed("通讯失败", 99);
                }
                return;
            }
        }
        int test = Holder.INSTANCE.getDefault().ObjectRequest(peer, 36, sInsMsg, r.getRequestTime() + "");
        if (test <= 0) {
            requestList.add(r);
            setConnectBean(peer, r);
        }

    }

    /**
     * Compares year, month and day in the default time zone; two times on the same date give true
     * whatever their hours.
     */
    private boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses with a ParsePosition, so a mismatch returns null instead of throwing ParseException.
     */
    private Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        ParsePosition pos = new ParsePosition(0);
        Date date = formatter.parse(strDate, pos);
        return date;
    }

    /**
     * Accepts a live offer by publishing this user's stream and answering "0201@1@0@device". Bean
     * type 11 publishes only video, 12 only audio, and any other type both. Returns null without a
     * LiveParam or before login.
     */
    public PgLive startLive(RequestBean requestBean) {
        if (requestBean.getLiveParam() == null) {
            return null;
        }
        LiveParam liveParam = requestBean.getLiveParam();
        if (Holder.INSTANCE.getDefault() == null) {
            return null;
        }
        if (loginResult == 1) {
            return null;
        }

        int type = 1;
        switch (requestBean.getType()) {
            case 11:
                type = 2;
                break;
            case 12:
                type = 3;
                break;
            default:
                break;
        }
        PgLive pgLive = new PgLive(type);
        String args = "(Code){" + liveParam.getCode() + "}" +
                "(Mode){" + liveParam.getMode() + "}" +
                "(Rate){" + liveParam.getRate() + "}" +
                "(Portrait){1}" +
                "(BitRate){" + liveParam.getBitRate() + "}" +
                "(MaxStream){3}" +
                "(Forward){0}";
        pgLive.Initialize(1, mUserName, "", mAddress + ":" + mPort, "", 3, args, mContext, Holder.INSTANCE.getDefault(), null, null, null, null, null, true);
        pgLive.Start(mUserName);
        switch (type) {
            case 1:
                pgLive.VideoStart(requestBean.getLocalPath());
                pgLive.AudioStart();
                break;
            case 2:
                pgLive.VideoStart(requestBean.getLocalPath());
                break;
            case 3:
                pgLive.AudioStart();
                break;
            default:
                break;
        }
        Holder.INSTANCE.getDefault().ObjectRequest(requestBean.getPeer(), 36, "0201@1@0@" + mDeviceName, "broadcast");
        return pgLive;
    }

    /**
     * Full logout. It switches the sensor off, deletes all joined groups and the own group, logs
     * out of the server, sets loginResult to 1 and releases the preview through WndDelete. It then
     * drops the node so the next getDefault creates a new one. The session lists are not cleared.
     */
    public void p2pLogout() {
        synchronized (P2PSdk.class) {
            if (sPgLibJNINode != null) {
                if (mAlbumOrientationEventListener != null) {
                    mAlbumOrientationEventListener.disable();
                    mAlbumOrientationEventListener = null;
                }

                for (String group : mJoinGroups) {
                    deleteObj(group);
                }
                mJoinGroups.clear();
                Holder.INSTANCE.getDefault().ObjectDelete(selfGroupName);
                Holder.INSTANCE.getDefault().ObjectRequest(S_S_SERVER, 33, "", "pgLogout");
                loginResult = 1;
                // 释放预览对象
                Holder.INSTANCE.getDefault().WndDelete();
                sPgLibJNINode = null;
            }
        }
    }

    /**
     *  登出指定的服务器
     *
     */
    public void logout() {
        // Logout that keeps the node: the group and server cleanup is the same, but WndDelete is
        // not called and sPgLibJNINode stays set, so a later login reuses the same node.
        synchronized (P2PSdk.class) {
            if (sPgLibJNINode != null) {
                if (mAlbumOrientationEventListener != null) {
                    mAlbumOrientationEventListener.disable();
                    mAlbumOrientationEventListener = null;
                }

                for (String group : mJoinGroups) {
                    deleteObj(group);
                }
                mJoinGroups.clear();
                Holder.INSTANCE.getDefault().ObjectRequest(S_S_SERVER, 33, "", "pgLogout");
                loginResult = 1;
                Holder.INSTANCE.getDefault().ObjectDelete(selfGroupName);
            }
        }
    }

    /**
     * Five characters long, which is why peer ids are cut with substring(5) throughout this class.
     */
    private static final String GROUP_PREFIX = "_DEV_";

    /**
     * Peer of the open tunnel; it is set only after both connections succeed, and tunnelStop uses
     * it to remove them.
     */
    private String peerId;
    /**
     * Rounds sensor angles to the nearest quarter turn. On each change it sends every offer bean
     * and every accepted video push a "0008@0@user@angle" message. It reads and writes the outer
     * fields directly.
     */
    private class AlbumOrientationEventListener extends OrientationEventListener {

        AlbumOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) return;
            int s;
            String sData;
            // Rounding example: 44 becomes 0, 46 becomes 90, and 350 becomes 360 and then 0 after
            // the modulo.
            orientation = (orientation + 45) / 90 * 90;
            orientation = orientation % 360;
            if (orientation != mOrientation) {
                mOrientation = orientation;
                // With cameraNo "1" the table is 0 to 270, 90 to 180, 180 to 90 and 270 to 0; with
                // any other camera the results for 0 and 180 swap to 90 and 270.
                switch (mOrientation) {
                    case 0:
                        if ("1".equals(cameraNo)) {
                            s = 270;
                        } else {
                            s = 90;
                        }
                        break;
                    case 90:
                        s = 180;
                        break;
                    case 180:
                        if ("1".equals(cameraNo)) {
                            s = 90;
                        } else {
                            s = 270;
                        }
                        break;
                    default:
                        s = 0;
                        break;
                }
                // Unlike switchCamera, every bean gets the angle, whatever its serial type.
                if (requestBeans != null && requestBeans.size() != 0) {
                    for (RequestBean bean : requestBeans) {
                        sData = "0008@0@" + msSuser + "@" + s;
                        if (Holder.INSTANCE.getDefault() != null) {
                            Holder.INSTANCE.getDefault().ObjectRequest(bean.getPeer(), 36, sData, "");
                        }
                    }
                }
                if (mPushList.size() != 0) {
                    for (Push push : mPushList) {
                        if (push.getStatus() == 2 && push.isVideoPush()) {
                            sData = "0008@0@" + msSuser + "@" + s;
                            if (Holder.INSTANCE.getDefault() != null) {
                                Holder.INSTANCE.getDefault().ObjectRequest(push.getUuid(), 36, sData, "");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the demoTunnel.cfg asset into the app's files directory on a background thread,
     * overwriting any earlier copy, then starts the tunnel to peer from that file. A failed copy
     * is only printed and the listener is not called.
     */
    public void tunnelStart(final String peer, TunnelListener tunnelListener) {

        final String savePath = mContext.getFilesDir().getAbsolutePath();
        final String cfgPath = savePath + "/demoTunnel.cfg";
        final AssetManager am = mContext.getAssets();
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(() -> {
            try {

                InputStream is = am.open("demoTunnel.cfg");
                FileOutputStream fos = new FileOutputStream(savePath + "/demoTunnel.cfg");
                byte[] buffer = new byte[1024 * 4];
                int length = is.read(buffer);
                while (length != -1) {
                    fos.write(buffer, 0, length);
                    length = is.read(buffer);
                }
                is.close();
                fos.flush();
                fos.close();
                P2PSdk.this.tunnel(cfgPath, peer, tunnelListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, TimeUnit.MILLISECONDS);
        scheduledExecutorService.shutdown();

    }


    /**
     * Starts the tunnel service with the copied config and a device description built from the
     * user name plus "tunnel" and the MAC address; a non-zero result goes to connectFailed. On
     * success the connections are added one second later on another one-shot thread.
     */
    private void tunnel(String source, String peerId, TunnelListener tunnelListener) {

        String devID = mUserName + "tunnel";
        String macAddr = P2PUtils.INSTANCE.getMacAddr(mContext);
        String cpu = "0";
        String mem = "0";
        String brwv = "";
        String osv = "";
        String osspk = "";
        String ostype = "Android";
        int iRet = pgJniTunnel.Start(source, "(DevID){" + devID + "}(MacAddr){" + macAddr + "}(CpuMHz){" + cpu + "}(MemSize){" + mem + "}(BrwVer){" + brwv + "}(OSVer){" + osv + "}(OSSpk){" + osspk + "}(OSType){" + ostype + "}");
        if (iRet != 0) {//启动服务
            if (tunnelListener != null) {
                tunnelListener.connectFailed(iRet);
            }
            return;
        }
        Runnable runnable = () -> connectAdd(peerId, tunnelListener);
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(runnable, 1000, TimeUnit.MILLISECONDS);
        scheduledExecutorService.shutdown();

    }

    /**
     * Adds two fixed local mappings for peerId; both must return 0, and only then is peerId kept
     * and success reported. On failure the first call's result is reported, which is 0 when only
     * the second call failed.
     */
    private void connectAdd(String peerId, TunnelListener tunnelListener) {

        /* CONNECT add*/
        pgJniTunnel.a cha = new pgJniTunnel.a();
        pgJniTunnel.a chaCmd = new pgJniTunnel.a();
        int iRet1 = pgJniTunnel.ConnectAdd("", peerId, 0, 0, "127.0.0.1:80", "127.0.0.1:9001", cha);
        int iRet2 = pgJniTunnel.ConnectAdd("", peerId, 0, 0, "127.0.0.1:9880", "127.0.0.1:9880", chaCmd);
        if (iRet1 == 0 && iRet2 == 0) {
            this.peerId = peerId;
            if (tunnelListener != null) {
                tunnelListener.connectSucceed();
            }
        } else {
            if (tunnelListener != null) {
                tunnelListener.connectFailed(iRet1);
            }
        }
    }

    /**
     * Removes the two mappings and forgets the peer when a tunnel peer is recorded, then stops the
     * tunnel service in every case.
     */
    public void tunnelStop() {
        if (!TextUtils.isEmpty(peerId)) {
            pgJniTunnel.ConnectDelete("", peerId, 0, 0, "127.0.0.1:80", "127.0.0.1:9001");
            pgJniTunnel.ConnectDelete("", peerId, 0, 0, "127.0.0.1:9880", "127.0.0.1:9880");
            peerId = null;
        }
        pgJniTunnel.Stop();
    }

    /**
     * Holds the instance, so it is created the first time Holder is used; class initialization
     * makes that happen exactly once.
     */
    private static class Holder {
        private static final P2PSdk INSTANCE = new P2PSdk();
    }
}
