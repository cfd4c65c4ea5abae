/*
 * Base class for the Robolectric tests: it gives each test a fresh ServisServer and helpers to
 * start activities and wait for answers. The waitFor loop idles the main looper while the server
 * answers on other threads, so assertions can follow requests.
 */
package com.synerel.spnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.helpers.ServerConfig;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ServisServer;

/** Starts the server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected ServisServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server, so data changed by one test does not carry over into the
        // next.
        server = ServisServer.start(0);
        System.setProperty("spnetwork.server", server.url());
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no later code can find the address
        // of a stopped server.
        System.clearProperty("spnetwork.server");
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until cond holds: the server's answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier cond) {
        // Gives up after 15 seconds. The error message includes the latest toast, which often
        // names the failure the app reported.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idling runs the callbacks the network threads have posted, so cond sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Compares only the latest toast, so an earlier toast with the same text does not satisfy
        // the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so onCreate's requests are
        // already sent on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent next(Activity activity) {
        // Robolectric records started activities instead of launching them, so tests start the
        // next screen themselves from this intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs the demo user in through LoginForm and marks the agreement as accepted. */
    protected static void signIn() {
        LoginForm form = start(LoginForm.class, null);
        form.getEmailInput().setText(ServisServer.DEMO_KULLANICI);
        form.getPasswordInput().setText(ServisServer.DEMO_SIFRE);
        form.getLoginButton().performClick();
        // Waits for the stored login, because the reply to the login request arrives
        // asynchronously.
        waitFor(() -> ServerConfig.isLoggedIn(app()));
        ServerConfig.INSTANCE.saveString(app(), "sozlesme", "1");
    }
}
