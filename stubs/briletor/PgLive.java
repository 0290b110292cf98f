/*
 * Membership lives in static tables shared by every instance in the process, and these tables are
 * changed only while holding the sGroups monitor. Listener calls are posted to the main looper, so
 * they run after the calling method returns and never while that monitor is held. Initialize must
 * come first, because Start and the invite methods do nothing without a node.
 */
package briletor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.BroadMsg;
import entity.DeviceBean;
import entity.DeviceInputBean;

/**
 * Stand-in for the vendor's native live/meeting engine (part of the P2P node, see pgLibJNINode).
 * No media: video, audio, file play and recording only change state (VideoRecordStart fails).
 * What it does: Start(chair) joins the live group (one group table for the whole process), so
 * members of the same group get memberUpdate(0, peer) for each other and memberUpdate(1, peer)
 * when one stops; when the chair stops, the others get event("BroadClose", "0202@0@100@group",
 * chair). NotifySend reaches the other members' notifyMessage(peer, text). Messages (method 36)
 * that arrive at the node of a started live reach event("MeetingMessage", data, fromPeer).
 * setInviteList, forceToJoin and sendExcessMsg send their messages through the node.
 */
public class PgLive {
    private static final Map<String, List<PgLive>> sGroups = new HashMap<>();
    private static final List<PgLive> sStarted = new ArrayList<>();
    private static Handler sMain;

    public String m_sGroupName;

    private final int mMode;//1 音视频，2 视频，3 音频
    private pgLibJNINode mNode, mWndNode;
    private String mUser, mLiveName, mAudioName, mDataName, mChair;
    private String m_sVideoParam;
    private OnEventListener mListener;
    private boolean mVideoOn, mAudioOn;
    private int mVolume = 100;
    private SurfaceView mWatchView;
    private String mPlayFile;

    public PgLive(int mode) {
        mMode = mode;
    }

    public boolean Initialize(int iMode, String user, String pass, String svrAddr, String relay, int level,
                              String videoParam, Context context, pgLibJNINode node, pgLibJNINode wndNode,
                              String liveName, String audioName, String groupName, String dataName, boolean flag) {
        if (node == null || user == null) {
            return false;
        }
        mNode = node;
        mWndNode = wndNode;
        mUser = user;
        m_sVideoParam = videoParam;
        mLiveName = liveName != null ? liveName : "live_video" + user;
        mAudioName = audioName != null ? audioName : "live_audio" + user;
        mDataName = dataName != null ? dataName : "live_data" + user;
        m_sGroupName = groupName != null ? groupName : "live_group" + user;
        return true;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public void Start(String peer) {
        if (mNode == null) {
            return;
        }
        mChair = peer;
        mNode.ObjectAdd(m_sGroupName, "PG_CLASS_Group", "", 21);
        if (mMode != 3) mNode.ObjectAdd(mLiveName, "PG_CLASS_Video", "", 0);
        if (mMode != 2) mNode.ObjectAdd(mAudioName, "PG_CLASS_Audio", "", 0);
        synchronized (sGroups) {
            List<PgLive> members = sGroups.get(m_sGroupName);
            if (members == null) {
                members = new ArrayList<>();
                sGroups.put(m_sGroupName, members);
            }
            if (members.contains(this)) {
                return;
            }
            for (PgLive other : members) {
                other.postMemberUpdate(0, mUser);
                postMemberUpdate(0, other.mUser);
            }
            members.add(this);
            sStarted.add(this);
        }
    }

    public void Stop() {
        mVideoOn = false;
        mAudioOn = false;
        synchronized (sGroups) {
            sStarted.remove(this);
            List<PgLive> members = sGroups.get(m_sGroupName);
            if (members == null || !members.remove(this)) {
                return;
            }
            boolean chair = mUser.equals(mChair);
            for (PgLive other : members) {
                other.postMemberUpdate(1, mUser);
                if (chair) {
                    other.postEvent("BroadClose", "0202@0@100@" + m_sGroupName, mUser);
                }
            }
            if (members.isEmpty()) {
                sGroups.remove(m_sGroupName);
            }
        }
        mNode.ObjectDelete(mLiveName);
        mNode.ObjectDelete(mAudioName);
    }

    public void VideoStart(String filePath) {
        mVideoOn = mMode != 3;
        mPlayFile = filePath;
    }

    public void VideoStop() {
        mVideoOn = false;
    }

    public void AudioStart() {
        mAudioOn = mMode != 2;
    }

    public void AudioStop() {
        mAudioOn = false;
    }

    public void liveAudioStart() {
        AudioStart();
    }

    public void liveAudioStop() {
        AudioStop();
    }

    public void NotifySend(String text) {
        synchronized (sGroups) {
            List<PgLive> members = sGroups.get(m_sGroupName);
            if (members == null) {
                return;
            }
            for (PgLive other : members) {
                if (other != this) {
                    other.postNotify(mUser, text);
                }
            }
        }
    }

    /**
     * No media in the stand-in, so there is nothing to record.
     */
    public boolean VideoRecordStart(String path) {
        return false;
    }

    public void VideoRecordStop() {
    }

    public void resetParameter(int videoFlag, int audioFlag, String videoName, String audioName, pgLibJNINode wnd, String peer) {
        mLiveName = videoName;
        mAudioName = audioName;
        mWndNode = wnd;
    }

    public void resetLiveVideo(int flag, String videoName, pgLibJNINode wnd, String peer) {
        mLiveName = videoName;
        mWndNode = wnd;
    }

    public void resetAudioLive(int flag, String audioName) {
        mAudioName = audioName;
    }

    public void setWatchSurfaceView(SurfaceView view) {
        mWatchView = view;
    }

    public void startPlayFile(String path) {
        mPlayFile = path;
    }

    public void setM_sVideoParam(String param) {
        m_sVideoParam = param;
    }

    public void setVolume(int percent) {
        mVolume = percent;
    }

    /**
     * Invites every device of the list to this live: "0201@0@group:name:chair@video@audio@data:0@name",
     * video "live:1:input:channel:10:5:0" and audio "audio:0:1:input:channel:10:8:0" from the first
     * input of each list (the same form as PgMeeting's invites).
     */
    public void setInviteList(List<DeviceBean.InfoBean> list, String name, String chairName) {
        if (list == null || mNode == null) {
            return;
        }
        for (DeviceBean.InfoBean bean : list) {
            int[] video = first(bean.getVideoList());
            int[] audio = first(bean.getAudioList());
            mNode.ObjectRequest("_DEV_" + bean.getUuid(), 36,
                    invite(name, video[0], video[1], audio[0], audio[1]), "invite");
        }
    }

    /**
     * Invites one peer with the inputs that its join answer named.
     */
    public void forceToJoin(String peer, String name, String chairName, BroadMsg msg, int level) {
        if (peer == null || mNode == null) {
            return;
        }
        BroadMsg.Video v = msg == null ? null : msg.getVideo();
        BroadMsg.Audio a = msg == null ? null : msg.getAudio();
        mNode.ObjectRequest(peer, 36, invite(name, v == null ? 0 : v.Number, v == null ? 0 : v.Channel,
                a == null ? 0 : a.Number, a == null ? 0 : a.Channel), "invite");
    }

    /**
     * Tells a device to drop one output of this live: "0202@0@code@group@input:channel:playType".
     */
    public void sendExcessMsg(String uuid, int input, int channel, int playType, int code) {
        if (mNode == null) {
            return;
        }
        mNode.ObjectRequest("_DEV_" + uuid, 36, "0202@0@" + code + "@" + m_sGroupName + "@" + input + ":"
                + channel + ":" + playType, "excess");
    }

    private String invite(String name, int vInput, int vChannel, int aInput, int aChannel) {
        String msg = "0201@0@" + m_sGroupName + ":" + name + ":" + mChair;
        msg += mMode != 3 ? "@" + mLiveName + ":1:" + vInput + ":" + vChannel + ":10:5:0" : "@";
        msg += mMode != 2 ? "@" + mAudioName + ":0:1:" + aInput + ":" + aChannel + ":10:8:0" : "@";
        return msg + "@" + mDataName + ":0@" + name;
    }

    private static int[] first(List<DeviceInputBean.InfoBean.VideoBean> list) {
        if (list == null || list.isEmpty()) {
            return new int[]{0, 0};
        }
        return new int[]{list.get(0).getId(), list.get(0).getChannel()};
    }

    /**
     * A message that reached node: every live started on that node gets it as "MeetingMessage".
     */
    static void onNodeMessage(pgLibJNINode node, String data, String from) {
        List<PgLive> lives = new ArrayList<>();
        synchronized (sGroups) {
            for (PgLive live : sStarted) {
                if (live.mNode == node) lives.add(live);
            }
        }
        for (PgLive live : lives) {
            if (live.mListener != null) {
                live.mListener.event("MeetingMessage", data, from);
            }
        }
    }

    private void postMemberUpdate(final int action, final String peer) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.memberUpdate(action, peer);
            }
        });
    }

    private void postEvent(final String act, final String data, final String render) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.event(act, data, render);
            }
        });
    }

    private void postNotify(final String peer, final String text) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.notifyMessage(peer, text);
            }
        });
    }

    private static synchronized Handler main() {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        return sMain;
    }

    public interface OnEventListener {
        void event(String sAct, String sData, String sRender);

        void memberUpdate(int action, String peer);

        void notifyMessage(String peer, String data);
    }
}
