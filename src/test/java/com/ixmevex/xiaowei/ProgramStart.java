/*
 * Runs the program from SplashActivity through each screen it starts, with BackendServer answering
 * its requests. It then prints the texts of the last screen, the first one that starts nothing
 * within 3000 ms. Permissions and the PgService binding are set up before the first screen is
 * built.
 */
package com.ixmevex.xiaowei;

import android.app.Activity;

import com.ixmevex.xiaowei.ui.common.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackendServer;

/**
 * The program's start in its host (README): the backend stand-in, XiaoWeiApp, SplashActivity, then
 * each screen it opens, until one stays; prints what that screen shows.
 * Run with: mvn -B -q test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @BeforeClass
    public static void startServer() {
        BackendServer.start();
    }

    @Test
    public void start() {
        Screens.grantPermissions();
        Screens.bindServices();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each pass follows the screen built in the pass before. When follow returns null the loop
        // ends, and screen holds the last screen that opened.
        for (Activity next = screen; next != null; next = Screens.follow(screen, 3000)) {
            screen = next;
        }
        System.out.println("The program shows " + screen.getClass().getSimpleName() + ":");
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
