/*
 * All nodes share static tables guarded by LOCK: online users, pending open handles and sequence
 * counters. Each node also keeps its own object map. The order is Initialize with a context, then
 * set Server, then Start, then log in with ObjectRequest on the server name, method 32 and a
 * "(User){name}" value. Peer requests made before login return ERR_NOT_LOGGED_IN. Callbacks are
 * always posted, so a reply arrives only after ObjectRequest has returned 0. WndNew needs the
 * context from Initialize and returns null without it.
 */
package briletor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briletor.plugin.android.pgSysJNI;
import com.briletor.plugin.android.pgSysWnd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's native P2P node (a JNI library that no registry serves). It opens no
 * socket: every node of this process logs in to one in-memory server, and requests, replies,
 * pushes, messages and invites between those nodes reach the other node's callbacks. Media
 * objects open and close without media: no frame or sample is captured, sent or drawn, so
 * screenshots and recordings (methods 37, 38 and 36 on a media object) fail with ERR_NO_MEDIA.
 *
 * Hosts: Start() takes the server address from Server ("Name=pgConnectSvr;Addr=host:port;...").
 * The stand-in serves the host that the JVM system property "xiaowei.host" names (e.g.
 * -Dxiaowei.host=127.0.0.1), that is a host pointed at this machine. The hosts the code names
 * (the P2P server p2p1.relay.example:7781, the relay 203.0.113.10:9000) are served only when the code that
 * chooses them has pointed them at that host; any other address is refused: the login reply comes
 * with ERR_REFUSED, and the SDK then reports the failure when its login timer runs out. The Relay
 * setting is kept and never used.
 *
 * Callbacks of the node (its NodeProc listener) are posted to the main looper, in order.
 *
 * Objects: ObjectAdd keeps the object (name, class, peer). On an object that has a peer,
 * ObjectRequest(obj, 32) opens it: the peer's node, if it holds an object of the same name, gets
 * OnExtRequest(obj, 32, data, handle, me), and its ObjectExtReply(obj, err, data, handle) comes
 * back as OnReply(obj, err, data, param). Once open, another 32 on it is answered at once.
 * ObjectRequest(obj, 33) closes it and the peer gets OnExtRequest(obj, 33, "", 0, me).
 * ObjectRequest(peer, 36, msg) to a logged-in peer (no object, or a PG_CLASS_Peer object) gives the
 * peer OnExtRequest(peer, 36, msg, 0, me); it also reaches the started PgLive instances on that
 * node. Results: 0 ok, otherwise one of the ERR_ codes below (codes of this stand-in).
 */
public class pgLibJNINode {
    public static final int ERR_BAD_PARAM = 2;
    public static final int ERR_NO_OBJECT = 5;
    public static final int ERR_NOT_LOGGED_IN = 6;
    public static final int ERR_NO_MEDIA = 8;
    public static final int ERR_OFFLINE = 11;
    public static final int ERR_REFUSED = 13;

    public static final String HOST_PROPERTY = "xiaowei.host";

    private static final Object LOCK = new Object();
    private static final Map<String, pgLibJNINode> sOnline = new HashMap<>();
    private static final Map<Integer, Pending> sPending = new HashMap<>();
    private static int sHandleSeq = 0;
    private static int sWndSeq = 0;
    private static Handler sMain;

    public String Control, Node, Class, Local, Server, Relay;
    public pgLibJNINodeProc NodeProc;

    private final Map<String, Obj> mObjects = new HashMap<>();
    private boolean mStarted;
    private String mServerName, mServerHost;
    private String mUser;
    private String mWndRect = "";

    public pgLibJNINode() {
    }

    public static boolean Initialize(Context context) {
        if (context == null) {
            return false;
        }
        pgSysJNI.SetContext(context.getApplicationContext());
        return true;
    }

    /**
     * Stand-in only: whether a node of this process is logged in as peer.
     */
    public static boolean IsOnline(String peer) {
        synchronized (LOCK) {
            return peer != null && sOnline.containsKey(peer);
        }
    }

    public boolean Start(int option) {
        synchronized (LOCK) {
            String name = configValue(Server, "Name");
            String addr = configValue(Server, "Addr");
            if (name == null || addr == null) {
                return false;
            }
            int colon = addr.lastIndexOf(':');
            mServerName = name;
            mServerHost = colon >= 0 ? addr.substring(0, colon) : addr;
            mStarted = true;
            return true;
        }
    }

    public boolean ObjectAdd(String obj, String cls, String group, int flag) {
        if (obj == null || obj.isEmpty()) {
            return false;
        }
        synchronized (LOCK) {
            mObjects.put(obj, new Obj(cls, group));
            return true;
        }
    }

    public void ObjectDelete(String obj) {
        synchronized (LOCK) {
            mObjects.remove(obj);
        }
    }

    public int ObjectRequest(String obj, int meth, String data, String param) {
        if (obj == null || obj.isEmpty()) {
            return ERR_BAD_PARAM;
        }
        synchronized (LOCK) {
            if (mStarted && obj.equals(mServerName)) {
                return serverRequest(meth, data, param);
            }
            Obj o = mObjects.get(obj);
            if (o == null || "PG_CLASS_Peer".equals(o.cls)) {
                if (meth == 36) {
                    return sendMessage(obj, data);
                }
                return o == null ? ERR_NO_OBJECT : 0;
            }
            boolean media = "PG_CLASS_Video".equals(o.cls) || "PG_CLASS_Audio".equals(o.cls);
            if (meth == 37 || meth == 38 || (meth == 36 && media)) {
                return ERR_NO_MEDIA;
            }
            boolean remote = o.peer != null && !o.peer.isEmpty() && media;
            if (!remote) {
                return 0;
            }
            if (meth == 32) {
                return open(obj, o, data, param);
            }
            if (meth == 33) {
                o.open = false;
                pgLibJNINode peer = sOnline.get(o.peer);
                if (peer != null && peer.mObjects.containsKey(obj)) {
                    peer.mObjects.get(obj).open = false;
                    peer.postExtRequest(obj, 33, "", 0, mUser);
                }
            }
            return 0;
        }
    }

    public int ObjectExtReply(String obj, int err, String data, int handle) {
        synchronized (LOCK) {
            Pending p = sPending.remove(handle);
            if (p == null || !p.obj.equals(obj)) {
                return ERR_NO_OBJECT;
            }
            if (err == 0) {
                Obj own = mObjects.get(obj);
                Obj theirs = p.node.mObjects.get(obj);
                if (own != null) own.open = true;
                if (theirs != null) theirs.open = true;
            }
            p.node.postReply(obj, err, data, p.param);
            return 0;
        }
    }

    /**
     * Escapes the characters that delimit oml values, so the text can be nested as one value.
     */
    public String omlEncode(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '{' || c == '}' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public String utilGetWndRect() {
        return mWndRect;
    }

    public Object WndNew(int x, int y, int w, int h) {
        Context context = pgSysJNI.SysGetContext(0);
        if (context == null) {
            return null;
        }
        pgSysWnd wnd = new pgSysWnd(context);
        int id;
        synchronized (LOCK) {
            id = ++sWndSeq;
        }
        wnd.SetParam(id, w, h);
        mWndRect = "(PosX){" + x + "}(PosY){" + y + "}(SizeX){" + w + "}(SizeY){" + h + "}(Wnd){" + id + "}";
        return wnd;
    }

    public void WndDelete() {
        mWndRect = "";
    }

    // ---- stand-in internals ----

    /**
     * The user this node is logged in as, or null.
     */
    String user() {
        return mUser;
    }

    private int serverRequest(int meth, String data, String param) {
        if (meth == 32) {
            String user = omlValue(data, "User");
            String host = System.getProperty(HOST_PROPERTY, "").replaceAll(":\\d+$", "");
            boolean served = host != null && !host.isEmpty() && host.equals(mServerHost)
                    && user != null && !user.isEmpty();
            if (served) {
                if (mUser != null) {
                    sOnline.remove(mUser);
                }
                mUser = user;
                sOnline.put(user, this);
            }
            postReply(mServerName, served ? 0 : ERR_REFUSED, "", param);
            return 0;
        }
        if (meth == 33) {
            if (mUser != null && sOnline.get(mUser) == this) {
                sOnline.remove(mUser);
            }
            mUser = null;
            return 0;
        }
        return mUser == null ? ERR_NOT_LOGGED_IN : 0;
    }

    private int sendMessage(String peerName, String data) {
        if (mUser == null) {
            return ERR_NOT_LOGGED_IN;
        }
        pgLibJNINode peer = sOnline.get(peerName);
        if (peer == null) {
            return ERR_OFFLINE;
        }
        peer.postExtRequest(peerName, 36, data, 0, mUser);
        return 0;
    }

    private int open(String obj, Obj o, String data, String param) {
        if (mUser == null) {
            return ERR_NOT_LOGGED_IN;
        }
        pgLibJNINode peer = sOnline.get(o.peer);
        if (peer == null) {
            return ERR_OFFLINE;
        }
        if (o.open) {
            postReply(obj, 0, "", param);
            return 0;
        }
        if (!peer.mObjects.containsKey(obj)) {
            postReply(obj, ERR_NO_OBJECT, "", param);
            return 0;
        }
        int handle = ++sHandleSeq;
        sPending.put(handle, new Pending(this, obj, param));
        peer.postExtRequest(obj, 32, data, handle, mUser);
        return 0;
    }

    private void postExtRequest(final String obj, final int meth, final String data, final int handle, final String from) {
        main().post(new Runnable() {
            @Override
            public void run() {
                pgLibJNINodeProc.OnMJNINodeProcListener l = NodeProc == null ? null : NodeProc.getListener();
                if (l != null) {
                    l.OnExtRequest(obj, meth, data, handle, from);
                }
                if (meth == 36) {
                    PgLive.onNodeMessage(pgLibJNINode.this, data, from);
                }
            }
        });
    }

    private void postReply(final String obj, final int err, final String data, final String param) {
        main().post(new Runnable() {
            @Override
            public void run() {
                pgLibJNINodeProc.OnMJNINodeProcListener l = NodeProc == null ? null : NodeProc.getListener();
                if (l != null) {
                    l.OnReply(obj, err, data, param);
                }
            }
        });
    }

    private static Handler main() {
        synchronized (LOCK) {
            if (sMain == null) {
                sMain = new Handler(Looper.getMainLooper());
            }
            return sMain;
        }
    }

    /**
     * "Name=pgConnectSvr;Addr=host:port" -> value of key
     */
    private static String configValue(String config, String key) {
        if (config == null) {
            return null;
        }
        for (String part : config.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /**
     * "(User){name}(Pass){}" -> value of key
     */
    private static String omlValue(String data, String key) {
        if (data == null) {
            return null;
        }
        String start = "(" + key + "){";
        int i = data.indexOf(start);
        if (i < 0) {
            return null;
        }
        int from = i + start.length();
        int end = data.indexOf('}', from);
        return end < 0 ? null : data.substring(from, end);
    }

    private static class Obj {
        final String cls, peer;
        boolean open;

        Obj(String cls, String peer) {
            this.cls = cls;
            this.peer = peer;
        }
    }

    private static class Pending {
        final pgLibJNINode node;
        final String obj, param;

        Pending(pgLibJNINode node, String obj, String param) {
            this.node = node;
            this.obj = obj;
            this.param = param;
        }
    }
}
