/*
 * Tests P2PSdk logging in, requesting video, receiving pushes and logging out, against a second
 * node driven directly through pgLibJNINode. The SDK is a singleton initialised in setUp. Each
 * test logs it in as "_DEV_A", creates the Device helper for "_DEV_B" when a peer is needed, and
 * pumps the main looper with idle() after every step, because replies are delivered there. Device
 * keeps the data of every method-36 request it receives; a test reads what the SDK sent with
 * last() and answers by calling ObjectRequest towards "_DEV_A". tearDown clears the listener and
 * logs out both nodes.
 */
package sdk;

import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import briletor.pgLibJNINode;
import briletor.pgLibJNINodeProc;
import entity.Request;
import entity.RequestBean;
import listener.LoginListener;
import listener.P2PMsgListener;
import listener.RequestListener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK (node "_DEV_A") against a device node "_DEV_B" that the test drives through the node
 * stand-in, both logged in to the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PSdkTest {
    private static String host;
    private P2PSdk sdk;
    private Device deviceB;
    private final Login login = new Login();

    @BeforeClass
    public static void pointHosts() {
        if (System.getProperty(pgLibJNINode.HOST_PROPERTY) == null) {
            System.setProperty(pgLibJNINode.HOST_PROPERTY, "127.0.0.1");
        }
        host = System.getProperty(pgLibJNINode.HOST_PROPERTY).replaceAll(":\\d+$", "");
    }

    @Before
    public void setUp() {
        // getInstance returns the shared SDK, so state left by one test reaches the next unless
        // tearDown resets it.
        sdk = P2PSdk.getInstance();
        sdk.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The listener is dropped before logout, so nothing arriving during logout reaches this
        // test's listener.
        sdk.msgListener = null;
        sdk.p2pLogout();
        if (deviceB != null) {
            // Logs the peer node out with method 33 and "pgLogout" on pgConnectSvr, the same
            // object Device logged in through with method 32 and "pgLogin".
            deviceB.node.ObjectRequest("pgConnectSvr", 33, "", "pgLogout");
        }
        // A single idle lets both logouts take effect before the next test.
        idle();
    }

    @Test
    public void loginToPointedHost_succeeds() {
        loginA(host);
        assertTrue(login.succeeded);
        assertNull(login.failure);
    }

    @Test
    public void loginToUnservedHost_reachesFailure() {
        // No server answers this address. idleFor moves the looper's clock 1500 ms forward, so
        // delayed tasks in that span run and the failure "登录超时" is reported without real waiting.
        sdk.login("_DEV_A", "手机A", "p2p9.unserved.example", "7781", 1000, "", host + ":9000", 1, login);
        shadowOf(getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertEquals("登录超时", login.failure);
        assertFalse(login.succeeded);
    }

    @Test
    public void videoRequest_acceptedByPeer_reportsSuccess() {
        loginA(host);
        Calls calls = new Calls();
        Request r = sdk.request(deviceB(), 15000, null, Request.VIDEO, null, calls, false);
        idle();
        // The SDK's request reaches B as an "@"-separated string whose first field is "0003".
        // Fields 2, 7, 8 and 9 are copied into the answer.
        String[] s = deviceB.last().split("@");
        assertEquals("0003", s[0]);
        // Before answering, B adds a PG_CLASS_Video object named by field 2 and linked to
        // "_DEV_A".
        deviceB.node.ObjectAdd(s[2], "PG_CLASS_Video", "_DEV_A", 65572);
        // The answer has 0 in its third field; the refusal test sends 6 there instead.
        deviceB.node.ObjectRequest("_DEV_A", 36, "0003@1@0@" + s[7] + "@" + s[8] + "@" + s[9] + "@_DEV_B@" + s[2], "");
        idle();
        // Acceptance hands back the very Request that request() returned, together with a surface,
        // and leaves its status at 2.
        assertSame(r, calls.succeeded);
        assertNotNull(calls.surface);
        assertEquals(2, r.getStatus());
    }

    @Test
    public void videoRequest_refusedByPeer_reportsRefusal() {
        loginA(host);
        Calls calls = new Calls();
        Request r = sdk.request(deviceB(), 15000, null, Request.VIDEO, null, calls, false);
        idle();
        String[] s = deviceB.last().split("@");
        deviceB.node.ObjectRequest("_DEV_A", 36, "0003@1@6@" + s[7] + "@" + s[8] + "@" + s[9] + "@_DEV_B@" + s[2], "");
        idle();
        // With 6 in the third field, the failure carries "拒绝接收视频请求" and code 6, and the status
        // falls back to 0.
        assertEquals("拒绝接收视频请求", calls.failure);
        assertEquals(6, calls.code);
        assertEquals(0, r.getStatus());
    }

    @Test
    public void pushAndMessageFromPeer_reachMsgListener() {
        loginA(host);
        Messages messages = new Messages();
        sdk.msgListener = messages;
        deviceB();
        // B sends a "0007" message with its display name as the last field.
        deviceB.node.ObjectRequest("_DEV_A", 36, "0007@0@1@0@0@0@设备B", "");
        idle();
        RequestBean bean = messages.received;
        // It arrives at the listener as a RequestBean of type 4 from "_DEV_B".
        assertEquals(4, bean.getType());
        assertEquals("_DEV_B", bean.getPeer());
        assertEquals("设备B", bean.getDeviceName());
        // Answering through the bean's handler with 0 makes the SDK send "0007@1@0" back to B.
        bean.handler(0, bean);
        idle();
        assertEquals("0007@1@0", deviceB.last());

        // A "0202" message reaches joinBroadMsg with its full data and the sender.
        String join = "0202@1@0@live:0:1:0@audio:0:1:0@data:0@设备B";
        deviceB.node.ObjectRequest("_DEV_A", 36, join, "");
        idle();
        assertEquals(join, messages.joinData);
        assertEquals("_DEV_B", messages.joinPeer);
    }

    @Test
    public void afterLogout_peerCannotReachAndRequestFails() {
        loginA(host);
        Request.Device b = deviceB();
        sdk.p2pLogout();
        idle();
        // B's ObjectRequest still returns a value above 0 after A has logged out; the lines below
        // check the SDK's side.
        assertTrue(deviceB.node.ObjectRequest("_DEV_A", 36, "0007@0@1@0@0@0@设备B", "") > 0);
        Calls calls = new Calls();
        // Once logged out, request returns null and reports "请求失败" with code 99 without any
        // idling.
        assertNull(sdk.request(b, 15000, null, Request.VIDEO, null, calls, false));
        assertEquals("请求失败", calls.failure);
        assertEquals(99, calls.code);
    }

    private void loginA(String address) {
        // The same arguments as the failing-host test except the address; the idle delivers the
        // login answer.
        sdk.login("_DEV_A", "手机A", address, "7781", 1000, "", host + ":9000", 1, login);
        idle();
    }

    /**
     * Logs in B, then returns a Request.Device that names it by uuid only; the idle lets B's login
     * complete before the SDK contacts it.
     */
    private Request.Device deviceB() {
        deviceB = new Device("_DEV_B");
        idle();
        Request.Device d = new Request.Device();
        d.uuid = "_DEV_B";
        return d;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A device node logged in to the same server; keeps the messages it receives.
     */
    private static class Device implements pgLibJNINodeProc.OnMJNINodeProcListener {
        final pgLibJNINode node = new pgLibJNINode();
        final List<String> messages = new ArrayList<>();

        Device(String user) {
            pgLibJNINodeProc proc = new pgLibJNINodeProc();
            proc.setListener(this);
            node.NodeProc = proc;
            node.Server = "Name=pgConnectSvr;Addr=" + host + ":7781;Digest=1";
            node.Start(0);
            node.ObjectRequest("pgConnectSvr", 32, "(User){" + user + "}(Pass){}(Param){}", "pgLogin");
        }

        /**
         * Throws if no message has arrived yet.
         */
        String last() {
            return messages.get(messages.size() - 1);
        }

        @Override
        public int OnExtRequest(String sObj, int uMeth, String sData, int uHandle, String sPeer) {
            // Only method-36 data is kept, and every call answers 0.
            if (uMeth == 36) {
                messages.add(sData);
            }
            return 0;
        }

        @Override
        public int OnReply(String sObj, int uErr, String sData, String sParam) {
            return 0;
        }
    }

    /**
     * Records the login outcome for assertions; both fields keep their defaults until a callback
     * runs.
     */
    private static class Login implements LoginListener {
        boolean succeeded;
        String failure;

        @Override
        public void loginSucceed() {
            succeeded = true;
        }

        @Override
        public void loginFailed(String msg) {
            failure = msg;
        }
    }

    /**
     * Keeps the last success or failure for assertions; close is ignored.
     */
    private static class Calls implements RequestListener {
        Request succeeded;
        SurfaceView surface;
        String failure;
        int code;

        @Override
        public void requestSucceed(Request request, SurfaceView surfaceView) {
            succeeded = request;
            surface = surfaceView;
        }

        @Override
        public void requestFailed(String msg, int code) {
            failure = msg;
            this.code = code;
        }

        @Override
        public void close(Request request) {
        }
    }

    /**
     * Keeps the last request and the last join message; the preview, meeting and close callbacks
     * are ignored.
     */
    private static class Messages implements P2PMsgListener {
        RequestBean received;
        String joinData, joinPeer;

        @Override
        public void receiveRequest(RequestBean requestBean) {
            received = requestBean;
        }

        @Override
        public void openPreview(SurfaceView surfaceView, RequestBean requestBean) {
        }

        @Override
        public void openDoubleView(SurfaceView surfaceView, RequestBean requestBean) {
        }

        @Override
        public void closeRequestBean(RequestBean requestBean) {
        }

        @Override
        public void closePreview(SurfaceView surfaceView) {
        }

        @Override
        public void meetingMsg(String liveName) {
        }

        @Override
        public void joinBroadMsg(String data, String peer) {
            joinData = data;
            joinPeer = peer;
        }
    }
}
