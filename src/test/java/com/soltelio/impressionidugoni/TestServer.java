/*
 * Each test, or test class, gets a StandInServer on a port the system picks, and the
 * storefront.url and cms.url system properties point at it until after() clears them. Callbacks
 * that run on other threads drop their result into one shared slot through answer(), and next()
 * idles the main looper until something is there and takes it. So each request needs its own
 * next() before the next request starts. signIn chains login, token storage, customer fetch and
 * storage in that order.
 */
package com.soltelio.impressionidugoni;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.Data.Cart;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import lib.core.app.network.listeners.AuthListener;
import shop.client.core.api.AuthRepository;
import standin.StandInServer;

/**
 * For tests: a fresh shop stand-in on a free port that the app's settings point at (as a JUnit
 * rule or class rule), and a bounded wait for answers that arrive on background threads.
 */
public final class TestServer extends ExternalResource {

    /**
     * Static so the static helpers can reach it; before() assigns it and after() stops it.
     */
    private static StandInServer server;
    /**
     * A single slot, not a queue: null means no answer yet, and a second answer overwrites one
     * that has not been taken.
     */
    private static final AtomicReference<Object> answer = new AtomicReference<>();

    /** Before each test (or class): a stand-in with fresh seed state; storefront.url and cms.url point at it. */
    @Override
    protected void before() throws IOException {
        // Port 0 lets the system choose a free port, so the real address is only known through
        // getBaseUrl.
        server = StandInServer.start(0);
        // Drops an answer a previous test may have left, so next() cannot return it.
        answer.set(null);
        System.setProperty("storefront.url", server.getBaseUrl() + "/api/graphql");
        System.setProperty("cms.url", server.getBaseUrl() + "/cms");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("storefront.url");
        System.clearProperty("cms.url");
    }

    public static String baseUrl() {
        return server.getBaseUrl();
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            // Idling runs the main-thread work that background callbacks posted; the 20 ms park
            // then gives those threads time, about 500 rounds before the 10 s deadline.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** Keeps an answer that a callback gives on a background thread, for next(). */
    public static void answer(Object value) {
        answer.set(value);
    }

    /** Waits for the next answer and takes it. */
    public static Object next() {
        await(() -> answer.get() != null);
        // getAndSet takes the answer and empties the slot in one step, so the next call waits for
        // a new answer.
        return answer.getAndSet(null);
    }

    /** Signs the customer in as the login screen does: token, customer data stored, logged in. */
    public static Cart signIn(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        AuthRepository.login(app, app, new AuthRepository.AuthCallback() {
            public void onAuthSuccess(String token) { answer.set(token); }
            public void onAuthError(String error) { answer.set(error); }
        }, email, password);
        AppUtils.saveToken(app, (String) next());
        AuthRepository.fetchUserData(app, app, new AuthListener() {
            public void onLoginSuccess(Cart user) { answer.set(user); }
            public void onLoginError(String error) { answer.set(error); }
        });
        // If fetchUserData reports an error, the answer is a String and this cast fails the test
        // with a ClassCastException.
        Cart user = (Cart) next();
        AppUtils.saveCart(app, user);
        AppUtils.setLoggedIn(app);
        return user;
    }
}
