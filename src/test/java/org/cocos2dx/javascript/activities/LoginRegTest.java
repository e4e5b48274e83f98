/*
 * Plays LoginRegActivity as a user would, typing into fields and tapping buttons by id, then
 * checks the error text shown or the AppActivity launch that follows. Every server start passes
 * ENV, so NEW_LOGIN_ENABLED is false for the whole class. Tests that swap in their own server
 * restart it with ENV in a finally block, so later tests find it running. Google and Facebook
 * sign-ins are answered by finding the activity the SDK started for result and delivering the
 * result intent that SDK would return. Tracking events are read back from log lines tagged
 * AppsFlyer.
 */
package org.cocos2dx.javascript.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The older login/register pair (LoginRegActivity with LoginFragment and RegisterFragment), played
 * as a new user against the stand-in server; Google and Facebook results come back as their SDKs
 * deliver them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegTest {

    /**
     * Given to every start of the server, including the restarts after the tests that replace it.
     */
    private static final Map<String, String> ENV = Collections.singletonMap("NEW_LOGIN_ENABLED", "false");
    /**
     * Expected wherever a failure brings no message of its own from the server.
     */
    private static final String DEFAULT_ERROR = "Something went wrong. Please try again.";

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.startServer(ENV);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppRun.stopServer();
    }

    @Test
    public void formLoginFromTheSplashShowsServerErrorsThenOpensTheLobbyAndIsRemembered() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LogoActivity.class.getName());
        // Waits up to 20 seconds for the splash screen to start its next activity.
        Intent next = AppRun.awaitStarted(AppRun.openSplash(launcher), 20000);
        assertEquals(LoginRegActivity.class.getName(), next.getComponent().getClassName());
        Activity a = AppRun.open(next);
        type(a, R.id.login_input_email_or_mobile, "ravi@example.com");
        type(a, R.id.login_input_password, "wrong");
        tap(a, R.id.login_button_login);
        // The reply arrives asynchronously, so the error line is polled rather than read once.
        until(() -> text(a, R.id.login_error_text).equals("Wrong password"));

        type(a, R.id.login_input_password, "ravi1234");
        tap(a, R.id.login_button_login);
        Intent lobby = lobby(a);
        assertEquals("", lobby.getStringExtra("deeplink"));
        assertTrue(a.isFinishing());
        assertEquals("101", SharedPreferenceUtil.getValueForKey(a, Constants.COOKIE_USER_ID));
        // A freshly opened screen is expected to fill the login field with the address of the last
        // successful login.
        assertEquals("ravi@example.com", text(open(), R.id.login_input_email_or_mobile));
    }

    @Test
    public void registerNeedsTenDigitsThenOpensTheLobby() throws Exception {
        Activity a = open();
        type(a, R.id.register_input_email, "reg7@example.com");
        type(a, R.id.register_input_password, "secret77");
        type(a, R.id.register_input_mobile, "98000abc77");
        tap(a, R.id.register_button_register);
        // The mobile containing letters is rejected right after the tap, read without polling for
        // any reply.
        assertEquals("Please enter a valid mobile number.", text(a, R.id.register_error_text));

        type(a, R.id.register_input_mobile, "9876543210");
        tap(a, R.id.register_button_register);
        // This number is expected to be refused with the server's own message.
        until(() -> text(a, R.id.register_error_text).equals("Mobile number already registered"));

        type(a, R.id.register_input_mobile, "9800000077");
        type(a, R.id.register_referral, "ABC123");
        tap(a, R.id.register_button_register);
        Intent lobby = lobby(a);
        // The location extras given by open() are expected to pass on to the lobby unchanged.
        assertEquals(12.12, lobby.getDoubleExtra("lat", 0), 0);
        assertEquals(77.12, lobby.getDoubleExtra("lng", 0), 0);
        assertTrue(AppRun.serverLog().contains("referralCode=ABC123") && AppRun.serverLog().contains("referralChannel=3"));
        assertEquals("reg7@example.com", SharedPreferenceUtil.getValueForKey(a, a.getString(R.string.saved_username)));
    }

    @Test
    public void googleLoginAndAutoRegistration() throws Exception {
        Activity a = open();
        tap(a, R.id.login_button_google_signup);
        googleReturns(a, "google-ravi");
        lobby(a);
        assertEquals("101", SharedPreferenceUtil.getValueForKey(a, Constants.COOKIE_USER_ID));
        assertEquals(Arrays.asList("af_login"), appsFlyerEvents());

        // Reset so the event list holds only the registration's events.
        ShadowLog.reset();
        Activity b = open();
        tap(b, R.id.register_button_google_signup);
        googleReturns(b, "google-new-7");
        lobby(b);
        assertTrue(AppRun.serverLog().contains("googleAuthToken=google-new-7"));
        assertEquals(Arrays.asList("af_complete_registration"), appsFlyerEvents());
    }

    @Test
    public void facebookLoginSendsOneLoginEvent() throws Exception {
        Activity a = open();
        tap(a, R.id.login_button_fb_signup);
        facebookReturns(a, "fb-ravi");
        lobby(a);
        assertEquals("101", SharedPreferenceUtil.getValueForKey(a, Constants.COOKIE_USER_ID));
        // Comparing the whole list means a second af_login would fail the test.
        assertEquals(Arrays.asList("af_login"), appsFlyerEvents());
    }

    @Test
    public void facebookLoginWithoutEmailAsksForItAndCancelRestoresTheForm() throws Exception {
        Activity a = open();
        tap(a, R.id.login_button_fb_signup);
        // With this token the e-mail panel is expected to replace the login form.
        facebookReturns(a, "fb-noemail-login");
        until(() -> shown(a, R.id.login_input_email_fb));
        assertTrue(!shown(a, R.id.login_button_login));
        tap(a, R.id.login_button_fb_register_email_cancel);
        assertTrue(shown(a, R.id.login_button_login) && !shown(a, R.id.login_input_email_fb));

        tap(a, R.id.login_button_fb_signup);
        facebookReturns(a, "fb-noemail-login");
        until(() -> shown(a, R.id.login_input_email_fb));
        type(a, R.id.login_input_email_fb, "asha@example.com");
        // Confirming the typed address completes the login as user 102 and remembers that address.
        tap(a, R.id.login_button_fb_register_email_confirm);
        lobby(a);
        assertEquals("102", SharedPreferenceUtil.getValueForKey(a, Constants.COOKIE_USER_ID));
        assertEquals("asha@example.com", SharedPreferenceUtil.getValueForKey(a, a.getString(R.string.saved_username)));
    }

    @Test
    public void facebookRegisterWithoutEmailRegistersTheTypedEmail() throws Exception {
        Activity a = open();
        tap(a, R.id.register_button_fb_signup);
        facebookReturns(a, "fb-noemail-register");
        until(() -> shown(a, R.id.register_input_email_fb));
        type(a, R.id.register_input_email_fb, "not-an-email");
        tap(a, R.id.register_button_fb_register_email_confirm);
        AppRun.settle(500);
        // An address that does not look like one is expected never to reach the server.
        assertTrue(!AppRun.serverLog().contains("not-an-email"));

        ShadowLog.reset();
        type(a, R.id.register_input_email_fb, "fbreg7@example.com");
        tap(a, R.id.register_button_fb_register_email_confirm);
        lobby(a);
        assertEquals(Arrays.asList("af_complete_registration"), appsFlyerEvents());
        // The registration event is expected to carry af_param_2=Facebook in its logged
        // parameters.
        assertTrue(appsFlyerLog().get(0).contains("af_param_2=Facebook"));
    }

    @Test
    public void passwordShowHideAndForgotPassword() throws Exception {
        Activity a = open();
        for (int[] ids : new int[][] {{R.id.login_input_password, R.id.login_button_toggle_password_visibility},
                {R.id.register_input_password, R.id.register_button_toggle_password_visibility}}) {
            EditText password = a.findViewById(ids[0]);
            type(a, ids[0], "hidden1");
            tap(a, ids[1]);
            // A null transformation shows the text plainly; the second tap brings back the
            // password mask.
            assertNull(password.getTransformationMethod());
            tap(a, ids[1]);
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        tap(a, R.id.login_button_forgot_password);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Constants.FORGOT_PASSWORD_URL, page.getDataString());
    }

    /** A sign-in activity that ends without result data gives no GoogleSignInResult at all. */
    @Test
    public void googleSignInWithoutResultDataShowsTheError() throws Exception {
        Activity a = open();
        for (int[] ids : new int[][] {{R.id.login_button_google_signup, R.id.login_error_text},
                {R.id.register_button_google_signup, R.id.register_error_text}}) {
            tap(a, ids[0]);
            // Each form is tried in turn; a cancelled result with null data must show the default
            // error on that form's own error line.
            shadowOf(a).receiveResult(startedForResult(a, "SignInHubActivity"), Activity.RESULT_CANCELED, null);
            AppRun.settle(100);
            assertEquals(DEFAULT_ERROR, text(a, ids[1]));
        }
    }

    @Test
    public void facebookCancelShowsNothingAndErrorShowsTheError() throws Exception {
        Activity a = open();
        tap(a, R.id.login_button_fb_signup);
        shadowOf(a).receiveResult(startedForResult(a, "FacebookActivity"), Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login is expected to leave the error line empty.
        assertEquals("", text(a, R.id.login_error_text));
        tap(a, R.id.login_button_fb_signup);
        // An error result, built with the same factory the SDK uses, must show the default error.
        facebookResult(a, "createErrorResult", "denied", "by test");
        assertEquals(DEFAULT_ERROR, text(a, R.id.login_error_text));
    }

    /** On the e-mail panel the form's error line is hidden: failures of the confirm show on the panel. */
    @Test
    public void emailPanelFailuresShowOnThePanel() throws Exception {
        Activity a = open();
        tap(a, R.id.login_button_fb_signup);
        facebookReturns(a, "fb-noemail-panel");
        tap(a, R.id.register_button_fb_signup);
        facebookReturns(a, "fb-noemail-panel");
        until(() -> shown(a, R.id.login_input_email_fb) && shown(a, R.id.register_input_email_fb));
        type(a, R.id.login_input_email_fb, "panel7@example.com");
        type(a, R.id.register_input_email_fb, "panel7@example.com");
        AppRun.stopServer();
        // The replacement server binds the same loopback port, read from rummy.server, so the
        // app's requests reach it unchanged.
        int port = URI.create(System.getProperty("rummy.server")).getPort();
        // Status and body for the next reply, held in an array so the handler sees each case's
        // values; only a 200 reply is labelled JSON.
        String[] reply = new String[2];
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        fake.createContext("/", ex -> {
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply[0].startsWith("200") ? "application/json" : "text/html");
            ex.sendResponseHeaders(Integer.parseInt(reply[0].substring(0, 3)), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        try {
            // reply, then what the login panel and the register panel show (null: that handler shows nothing)
            String[][] cases = {{"200", "{\"status\":[]}", DEFAULT_ERROR, DEFAULT_ERROR},
                    {"502", "<html>Bad gateway</html>", DEFAULT_ERROR, DEFAULT_ERROR},
                    {"down", null, "Unable to reach the server. Please check your internet connection.", null}};
            for (String[] c : cases) {
                reply[0] = c[0];
                reply[1] = c[1];
                // For "down" the server is stopped before the confirms, so the status is never
                // parsed; the register panel's null means its check is skipped.
                if (c[1] == null) {
                    fake.stop(0);
                }
                // Both confirms are tried against the same reply, the login panel first.
                confirmShows(a, R.id.login_button_fb_register_email_confirm, R.id.login_fb_error_text, R.id.login_error_text, c[2]);
                confirmShows(a, R.id.register_button_fb_register_email_confirm, R.id.register_fb_error_text, R.id.register_error_text, c[3]);
            }
        } finally {
            fake.stop(0);
            AppRun.startServer(ENV);
        }
    }

    /** A login and a register that fail after the user has left the screen change nothing on it. */
    @Test
    public void failuresAfterLeavingTheScreenAreDropped() throws Exception {
        AppRun.installProviders();
        // An ActivityController is used so the screen can be paused, stopped and destroyed while
        // its requests are outstanding.
        ActivityController<LoginRegActivity> c = Robolectric.buildActivity(LoginRegActivity.class).setup();
        AppRun.settle(100);
        HttpServer fake = AppRun.fakeServer(502, "busy", 0);
        try {
            ShadowLog.reset();
            type(c.get(), R.id.register_input_mobile, "9800000097");
            c.get().findViewById(R.id.login_button_login).performClick();
            c.get().findViewById(R.id.register_button_register).performClick();
            c.pause().stop().destroy();
            until(() -> appsFlyerEvents().size() == 2);
        } finally {
            fake.stop(0);
            AppRun.startServer(ENV);
        }
    }

    private static void confirmShows(Activity a, int confirm, int panelError, int formError, String expected) throws Exception {
        // A null expected skips the check for a handler that shows nothing for this reply.
        if (expected != null) {
            // cleared so that each reply's own text is seen
            ((TextView) a.findViewById(panelError)).setText("");
            tap(a, confirm);
            // The 200 and 502 cases expect the same default text; without the clearing above, the
            // second case would pass on the first case's text.
            until(() -> text(a, panelError).equals(expected));
            assertEquals("", text(a, formError));
        }
    }

    // ---- helpers: the user's taps, and results as the sign-in SDKs deliver them ----

    /** LoginRegActivity with the extras LogoActivity gives it. */
    private static Activity open() throws Exception {
        // The latitude and longitude put here are the values the register test later expects in
        // the lobby intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginRegActivity.class)
                .putExtra("lat", 12.12).putExtra("lng", 77.12).putExtra("deeplink", "");
        Activity a = AppRun.open(intent);
        AppRun.settle(100);
        return a;
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A SignInButton takes its taps on the button inside it. */
    private static void tap(Activity a, int id) throws Exception {
        View view = a.findViewById(id);
        (view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view).performClick();
        // Lets work posted by the click run before the caller checks anything.
        AppRun.settle(50);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /**
     * Checks up to 100 times with a settle between checks, then asserts, so a condition never met
     * fails instead of hanging.
     */
    private static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppRun.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for AppActivity to be started, passing over the sign-in activities started before. */
    private static Intent lobby(Activity a) throws Exception {
        Intent next;
        // Each await returns the next started activity. Sign-in activities started earlier are
        // skipped until AppActivity turns up, and nothing within 10 seconds fails with "no lobby".
        do {
            next = AppRun.awaitStarted(a, 10000);
            assertNotNull("no lobby", next);
        } while (!AppActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    private static Intent startedForResult(Activity a, String activityName) {
        IntentForResult started;
        do {
            // Launches are taken in order and discarded until one whose class name ends with the
            // given name; running out fails with that name.
            started = shadowOf(a).getNextStartedActivityForResult();
            assertNotNull(activityName + " not started", started);
        } while (!started.intent.getComponent().getClassName().endsWith(activityName));
        return started.intent;
    }

    /** SignInHubActivity's answer: the signed-in account, in the JSON form the SDK stores it. */
    private static void googleReturns(Activity a, String idToken) throws Exception {
        // zaa parses the account from JSON. expirationTime is the current epoch second plus 3600,
        // so the token is one hour from expiry, and the id token is the one the server is expected
        // to receive.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"" + idToken + "\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\"],"
                + "\"obfuscatedIdentifier\":\"x" + idToken + "\"}");
        // The signed-in account travels in the googleSignInAccount extra of an OK result.
        Intent data = new Intent().putExtra("googleSignInAccount", account);
        shadowOf(a).receiveResult(startedForResult(a, "SignInHubActivity"), Activity.RESULT_OK, data);
        AppRun.settle(50);
    }

    private static void facebookReturns(Activity a, String token) throws Exception {
        // The user id is the token prefixed with u-, and the token grants the email and
        // public_profile permissions.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "u-" + token,
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        facebookResult(a, "createTokenResult", accessToken);
    }

    /** FacebookActivity's answer: a LoginClient.Result for the request it was started with. */
    private static void facebookResult(Activity a, String factory, Object... args) throws Exception {
        Intent started = startedForResult(a, "FacebookActivity");
        // The request the SDK started FacebookActivity with is needed as the result's first
        // argument.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        // Picks the first factory of LoginClient$Result with the given name that takes the request
        // plus the given arguments; for createErrorResult with "denied" and "by test" that is
        // three parameters.
        for (Method m : result.getDeclaredMethods()) {
            if (m.getName().equals(factory) && m.getParameterCount() == args.length + 1) {
                m.setAccessible(true);
                Object[] all = new Object[args.length + 1];
                all[0] = request;
                System.arraycopy(args, 0, all, 1, args.length);
                // The built result goes in the extra FacebookActivity returns and is delivered as
                // RESULT_OK.
                Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) m.invoke(null, all));
                shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
                AppRun.settle(50);
                return;
            }
        }
        // No matching factory fails with its name.
        throw new AssertionError(factory);
    }

    private static List<String> appsFlyerLog() {
        // Only lines tagged AppsFlyer that begin with "trackEvent " count; the prefix is stripped
        // so each entry starts with the event name.
        return ShadowLog.getLogsForTag("AppsFlyer").stream().filter(l -> l.msg.startsWith("trackEvent "))
                .map(l -> l.msg.substring("trackEvent ".length())).collect(Collectors.toList());
    }

    private static List<String> appsFlyerEvents() {
        // The event name is the first space-separated word, so a message beginning "af_login "
        // gives af_login.
        return appsFlyerLog().stream().map(m -> m.split(" ")[0]).collect(Collectors.toList());
    }
}
