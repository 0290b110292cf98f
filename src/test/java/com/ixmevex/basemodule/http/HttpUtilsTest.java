/*
 * Tests HttpUtils' password login and the token login against the local BackendServer. login turns
 * the callback-based HttpUtils.login into a blocking call by storing the answer in an
 * AtomicReference and draining the main looper until it arrives. The token test reuses a saved
 * login to build an authenticated API service. One test points the login at a closed local port
 * through the xiaowei.host property and restores the property afterwards.
 */
package com.ixmevex.basemodule.http;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixmevex.basemodule.bean.LoginBean;
import com.ixmevex.basemodule.config.AppConfig;
import com.ixmevex.basemodule.utils.LoginUserInfoUtils;
import com.ixmevex.basemodule.utils.PreferenceUtils;
import com.ixmevex.basemodule.utils.RouteUtils;
import com.ixmevex.net.RxSchedulers;
import com.ixmevex.net.bean.HttpResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @BeforeClass
    public static void startServer() {
        BackendServer.start();
    }

    /** Runs the main looper until the condition holds (requests answer on the main thread). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of an idle and a 10 ms sleep, about 5 s or more, stopping as soon as
        // the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * Returns {bean, ok, msg} in the order the callback receives them.
     */
    private static Object[] login(String mobile, String password) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        HttpUtils.INSTANCE.login(mobile, password, 2, 1, (bean, ok, msg) -> {
            answer.set(new Object[]{bean, ok, msg});
            // The callback is a Kotlin function with a Unit result, so the Java lambda has to
            // return a value, and null serves.
            return null;
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void loginChecksMobileAndPassword() throws InterruptedException {
        Object[] right = login("13800000001", "123456");
        assertTrue((Boolean) right[1]);
        LoginBean bean = (LoginBean) right[0];
        assertEquals("bjg", bean.getInfo().getOrgattr());
        assertFalse(bean.getToken().isEmpty());

        // The same mobile with a wrong password answers ok = false along with the server's
        // message.
        Object[] wrong = login("13800000001", "000000");
        assertFalse((Boolean) wrong[1]);
        assertEquals("密码错误", wrong[2]);
    }

    @Test
    public void aLoginThatCannotReachTheServerIsAnsweredAsFailed() throws Exception {
        // Saved so the finally block can restore it for the later tests.
        String host = System.getProperty("xiaowei.host");
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the login's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("xiaowei.host", "localhost:" + closedPort);
        try {
            // The failure must still reach the callback, or the wait inside login ends in its
            // timeout assertion.
            assertFalse((Boolean) login("13800000001", "123456")[1]);
        } finally {
            System.setProperty("xiaowei.host", host);
        }
    }

    @Test
    public void tokenLoginReturnsTheSavedUser() throws InterruptedException {
        LoginBean bean = (LoginBean) login("13800000002", "654321")[0];
        Application app = RuntimeEnvironment.getApplication();
        LoginUserInfoUtils.INSTANCE.saveLoginUserInfo(app, AppConfig.INSTANCE.getFireLoginKey(), bean);

        AtomicReference<HttpResult<LoginBean>> answer = new AtomicReference<>();
        // The service carries the token of the login saved under saveKey and asks for the user by
        // that token alone.
        BaseCommonApiService.Companion.getService(AppConfig.INSTANCE.getApiUrl(), RouteUtils.INSTANCE.getLoginBean(AppConfig.INSTANCE.getSaveKey()).getToken())
                .loginByToken().compose(RxSchedulers.<HttpResult<LoginBean>>applySchedulers()).subscribe(answer::set);
        await(() -> answer.get() != null);
        assertTrue(answer.get().isStatus());
        // The token login must name the same user id as the password login that produced the
        // token.
        assertEquals(bean.getInfo().getId(), answer.get().getData().getInfo().getId());

        // what a new start reads: the login saved in the preferences
        String saved = PreferenceUtils.INSTANCE.getPrefString(app, AppConfig.INSTANCE.getFireLoginKey(), "");
        assertEquals(bean.getToken(), new Gson().fromJson(saved, LoginBean.class).getToken());
    }
}
