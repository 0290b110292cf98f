/*
 * Drives the app from its splash screen under Robolectric, against a BackendServer that is started
 * once for the whole class. Each test builds SplashActivity, follows the activity it starts, and
 * then works the login form. Permissions are granted and services bound before every test, before
 * any activity is built. The last test relies on the login it performs being kept, so that a
 * second start goes straight to MainActivity.
 */
package com.ixmevex.xiaowei.ui.common;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmevex.xiaowei.R;
import com.ixmevex.xiaowei.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * Runs once per class, so every test talks to the same server and its records.
     */
    @BeforeClass
    public static void startServer() {
        BackendServer.start();
    }

    @Before
    public void allow() {
        Screens.grantPermissions();
        Screens.bindServices();
    }

    /**
     * Builds and sets up SplashActivity, then lets Screens.follow wait up to 5000 ms for the
     * activity it starts. That activity is returned, so callers get whichever screen the start
     * leads to.
     */
    private static Activity startProgram() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Screens.follow(splash, 5000);
    }

    /**
     * Sets both fields directly. The tests read the button's enabled state after these writes, so
     * the button has to follow text changes.
     */
    private static void type(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPwd)).setText(password);
    }

    @Test
    public void firstStartLandsOnLoginWhichNeedsBothFields() {
        Activity login = startProgram();
        assertTrue(login instanceof LoginActivity);
        View button = login.findViewById(R.id.btnLogin);
        assertFalse(button.isEnabled());
        // An account with an empty password still leaves the button disabled; only both fields
        // filled enable it.
        type(login, "13800000001", "");
        assertFalse(button.isEnabled());
        type(login, "13800000001", "123456");
        assertTrue(button.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Activity login = startProgram();
        type(login, "13800000001", "000000");
        login.findViewById(R.id.btnLogin).performClick();
        // The toast is expected to carry the server's own message. It is polled for up to 5000 ms
        // because the answer arrives asynchronously.
        assertTrue(Screens.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The login screen is not finishing, so it stayed open after the failed attempt.
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndTheNextStartLogsInByItself() {
        Activity login = startProgram();
        type(login, "13800000001", "123456");
        login.findViewById(R.id.btnLogin).performClick();
        Activity main = Screens.follow(login, 5000);
        assertTrue(main instanceof MainActivity);
        BottomNavigationView tabs = main.findViewById(R.id.mBottomNavigationView);
        // The bottom navigation has four items, and the last one (index 3) is titled "我的".
        assertEquals(4, tabs.getMenu().size());
        assertEquals("我的", tabs.getMenu().getItem(3).getTitle().toString());

        // A second start with nothing typed lands on MainActivity, which holds only if the
        // successful login above was kept between starts.
        assertTrue(startProgram() instanceof MainActivity);
    }
}
