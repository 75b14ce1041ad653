/*
 * Covers the splash, login, password-recovery and registration flows, sharing one TestServer
 * across the class. These screens act on posted delays and server answers. The later helper
 * therefore advances the main Looper by 100 ms inside each TestServer.await poll, and next waits
 * that way until an activity finishes before taking the intent it started. The login and
 * registered helpers fill a form and tap its button, then return the screen so a test can keep
 * acting on it while requests are in flight. Token, login flag and stored customer are read back
 * through AppUtils and UiUtils.
 */
package com.soltelio.impressionidugoni.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.soltelio.impressionidugoni.Activities.Activities_Auth.Act_login;
import com.soltelio.impressionidugoni.Activities.Activities_Auth.Act_register;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.News;
import com.soltelio.impressionidugoni.R;
import com.soltelio.impressionidugoni.TestServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @ClassRule
    public static final TestServer shop = new TestServer();

    /** Lets time pass until the condition holds. */
    private static void later(BooleanSupplier condition) {
        TestServer.await(() -> {
            // Each poll advances the paused main Looper by 100 ms, so posted delays and
            // main-thread callbacks run. Without this, a condition that waits on them would never
            // become true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets time pass until the activity finishes; answers the screen it opened. */
    private static Intent next(Activity activity) {
        later(activity::isFinishing);
        // The intent is read only after finishing, so a screen that navigates and then finishes is
        // still caught. The result is null if it finished without starting anything.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns right after the tap, leaving the caller to decide whether to wait for the server's
     * answer.
     */
    private static Act_login login(String email, String password) {
        Act_login login = Robolectric.buildActivity(Act_login.class).setup().get();
        type(login, R.id.login_edt_email, email);
        type(login, R.id.login_edt_password, password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    @Test
    public void coldStartResetsOnceOpensLoginThenHomeOnceLoggedIn() {
        // Seeds a skipped-login flag and an old token so the test can see what the first cold
        // start clears.
        UiUtils.getEditor(ctx).putBoolean("login_skipped", true).putString("token", "old").apply();
        Act_new_splash splash = Robolectric.buildActivity(Act_new_splash.class).setup().get();
        // Setup alone clears the token and sets update_14_logout, the flag that stops the reset
        // from running again.
        assertNull(AppUtils.getToken(ctx));
        assertTrue(UiUtils.getPreferences(ctx).getBoolean("update_14_logout", false));

        assertEquals(Act_login.class.getName(), next(splash).getComponent().getClassName());
        // The splash also stores the login, register and placeholder image URLs, all built on the
        // test server's base URL.
        assertEquals(TestServer.baseUrl() + "/images/splash_login.png", AppUtils.getLoginImageUrl(ctx));
        assertEquals(TestServer.baseUrl() + "/images/splash_registrazione.png", AppUtils.getRegisterImageUrl(ctx));
        assertEquals(TestServer.baseUrl() + "/images/splash_placeholder.png", AppUtils.getPlaceholderImageUrl(ctx));

        Act_login login = login("mario.rossi@example.com", "Password123");
        assertEquals(Act_home.class.getName(), next(login).getComponent().getClassName());
        assertTrue(AppUtils.isLoggedIn(ctx));
        assertEquals("mario.rossi@example.com", AppUtils.getCart(ctx).getEmail());

        // A second start keeps the session and the CMS token: no reset again.
        ctx.getSharedPreferences("cms_sdk", Context.MODE_PRIVATE).edit().putString("token", "cms").apply();
        splash = Robolectric.buildActivity(Act_new_splash.class).setup().get();
        assertEquals(Act_home.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(AppUtils.isLoggedIn(ctx));
        assertEquals("cms", ctx.getSharedPreferences("cms_sdk", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void loginErrorsShowTheirMessageAndStay() {
        Act_login login = login("mario.rossi@example.com", "");
        // An empty password is rejected before any request, so the toast is checked at once. A
        // wrong password fails only after the server answers, hence the await below.
        assertEquals(ctx.getString(R.string.insert_email_and_password), ShadowToast.getTextOfLatestToast());

        login = login("mario.rossi@example.com", "Sbagliata1");
        TestServer.await(() -> "Email o password non corretti".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // No screen started and the login flag is still false: a failed login leaves the user on
        // this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppUtils.isLoggedIn(ctx));
    }

    @Test
    public void policyLinkAndForgotPasswordDialog() {
        Act_login login = Robolectric.buildActivity(Act_login.class).setup().get();
        // The terms text holds a ClickableSpan, and calling its onClick directly is how the test
        // taps the link inside the text.
        TextView terms = login.findViewById(R.id.login_txt_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Act_webview.class.getName(), page.getComponent().getClassName());
        assertEquals(ctx.getString(R.string.terms_conditions), page.getStringExtra("title"));

        login.findViewById(R.id.login_txt_forgot_password).performClick();
        // The dialog fragment is committed asynchronously, so the main Looper is idled before the
        // fragment manager is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().getFragments().get(0);
        dialog.requireView().findViewById(R.id.forgot_btn_send).performClick();
        // An empty email is rejected locally. An unknown email gets the server's own message. A
        // known email shows the sent message, and the dialog dismisses itself, leaving no
        // fragments.
        assertEquals(ctx.getString(R.string.insert_email), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.requireView().findViewById(R.id.forgot_edt_email)).setText("nessuno@example.com");
        dialog.requireView().findViewById(R.id.forgot_btn_send).performClick();
        TestServer.await(() -> "Nessun cliente registrato con questa email".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.requireView().findViewById(R.id.forgot_edt_email)).setText("mario.rossi@example.com");
        dialog.requireView().findViewById(R.id.forgot_btn_send).performClick();
        TestServer.await(() -> ctx.getString(R.string.recover_password_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void registrationChecksThenLogsInAndHomeStoresCustomerAndListsNews() {
        Act_register register = Robolectric.buildActivity(Act_register.class).setup().get();
        type(register, R.id.register_edt_first_name, "Anna");
        type(register, R.id.register_edt_email, "anna.bianchi@example.com");
        type(register, R.id.register_edt_password, "Segreta99");
        register.findViewById(R.id.register_btn_register).performClick();
        // With the last name empty, its toast shows first: the other checks are not reached.
        assertEquals(ctx.getString(R.string.insert_last_name), ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_edt_last_name, "Bianchi");
        type(register, R.id.register_edt_confirm_password, "Segreta99");
        ((SwitchCompat) register.findViewById(R.id.register_switch_privacy_policy)).setChecked(true);
        register.findViewById(R.id.register_btn_register).performClick();
        // Both switches must be on. With only the privacy one checked, the conditions toast shows
        // and nothing is sent.
        assertEquals(ctx.getString(R.string.accept_conditions), ShadowToast.getTextOfLatestToast());

        // Nothing was sent before: the same email registers now.
        ((SwitchCompat) register.findViewById(R.id.register_switch_terms_conditions)).setChecked(true);
        register.findViewById(R.id.register_btn_register).performClick();
        Intent home = next(register);
        assertEquals(Act_home.class.getName(), home.getComponent().getClassName());
        assertTrue(AppUtils.isLoggedIn(ctx));
        assertNotNull(AppUtils.getToken(ctx));
        // Right after registration there is a token but no stored customer. Home fetches the
        // customer, and the wait below holds until it is stored.
        assertNull(AppUtils.getCart(ctx));

        Act_home activity = Robolectric.buildActivity(Act_home.class, home).setup().get();
        TestServer.await(() -> AppUtils.getCart(ctx) != null);
        assertEquals("anna.bianchi@example.com", AppUtils.getCart(ctx).getEmail());
        LinearLayout news = activity.findViewById(R.id.home_layout_news);
        // Three news rows appear once loaded. The second opens the news screen with its News
        // object as a serializable extra.
        TestServer.await(() -> news.getChildCount() == 3);
        news.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_news.class.getName(), opened.getComponent().getClassName());
        assertEquals("Laboratorio aperto", ((News) opened.getSerializableExtra("news")).getTitle());

        activity.findViewById(R.id.home_txt_settings).performClick();
        assertEquals(Act_settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A register screen with the whole form filled in, the register button tapped. */
    private static ActivityController<Act_register> registered(String email) {
        // Returns the controller rather than the activity so a test can drive the lifecycle, for
        // example destroying the screen while its requests are pending.
        ActivityController<Act_register> controller = Robolectric.buildActivity(Act_register.class).setup();
        Act_register register = controller.get();
        type(register, R.id.register_edt_first_name, "Luca");
        type(register, R.id.register_edt_last_name, "Verdi");
        type(register, R.id.register_edt_email, email);
        type(register, R.id.register_edt_password, "Segreta99");
        type(register, R.id.register_edt_confirm_password, "Segreta99");
        ((SwitchCompat) register.findViewById(R.id.register_switch_privacy_policy)).setChecked(true);
        ((SwitchCompat) register.findViewById(R.id.register_switch_terms_conditions)).setChecked(true);
        register.findViewById(R.id.register_btn_register).performClick();
        return controller;
    }

    @Test
    public void registrationWithoutItsLoginStaysLoggedOut() {
        // The password changed during the wait: the login that follows fails.
        Act_register register = registered("luca.verdi@example.com").get();
        // Only the login that follows the registration sees this change. It fails with the
        // wrong-credentials toast, and the session stays logged out.
        type(register, R.id.register_edt_password, "Cambiata1");
        later(() -> "Email o password non corretti".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUtils.isLoggedIn(ctx));

        // The screen is closed before the login: nothing logs in later.
        ActivityController<Act_register> closed = registered("luca.neri@example.com");
        // pause, stop and destroy take the screen through full teardown while its registration is
        // still pending.
        closed.pause().stop().destroy();
        // 100 steps of 100 ms give ten seconds of main-Looper time, and the 20 ms real pause per
        // step adds two seconds of wall time for background work. Together they give any late
        // login every chance to show up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000);
        }
        assertFalse(AppUtils.isLoggedIn(ctx));
        // Nothing was started from the destroyed screen.
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }
}
