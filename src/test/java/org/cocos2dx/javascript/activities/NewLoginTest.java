/*
 * Drives NewLoginActivity under Robolectric through each login path against the HTTP server the
 * class rule starts: email or mobile entry, password, adding a mobile, OTP, Facebook and Google
 * tokens, and phone hints. The tests check the screens shown, toasts, stored cookies and the
 * server's request log. Each test calls open() first, which fills the fields a and hintPicker that
 * every helper reads. Helpers act on the current fragment's views and then call AppRun.settle, so
 * replies and fragment swaps land before assertions run. lobby() is the shared end check: the game
 * activity started with open()'s extras, the login activity is finishing, and session cookies are
 * stored.
 */
package org.cocos2dx.javascript.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.utils.Constants;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The new login flow as a user plays it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginTest {

    /**
     * The activity under test, set only by open(), so every helper assumes open() ran first.
     */
    private Activity a;
    /**
     * The first activity started at launch; reading it here leaves later getNextStartedActivity
     * calls to see only what a test's own clicks start.
     */
    private Intent hintPicker;

    /**
     * One server for the whole class; tests that put a fake server in place call back() in
     * finally, so later tests still reach a server.
     */
    @ClassRule
    public static final ExternalResource server = AppRun.standInServer();

    /** NewLoginActivity as LogoActivity starts it; the hint picker it opens is kept aside. */
    private void open() throws Exception {
        // lobby() expects these lat, lng and deeplink extras to reach the game activity unchanged,
        // so changing a value here means changing it there too.
        a = AppRun.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), NewLoginActivity.class.getName())
                .putExtra("lat", 12.12).putExtra("lng", 77.12).putExtra("deeplink", "rummy://lobby"));
        // Taken before any click, so the phone-hint picker is not mistaken for an activity a test
        // starts later.
        hintPicker = shadowOf(a).getNextStartedActivity();
        // Lets startup requests finish first, such as the online-users count that the first test
        // reads from the server log.
        AppRun.settle(800);
    }

    /**
     * Tests use the type of this fragment to tell which login screen is showing.
     */
    private Fragment shown() {
        return a.getFragmentManager().findFragmentById(R.id.placeholder);
    }

    /**
     * Looked up on the whole activity, so it finds views inside the current fragment; a missing id
     * fails with a NullPointerException.
     */
    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text only; unlike click(), it does not wait afterwards.
     */
    private void type(int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The 1200 ms settle lets a request and its reply, a fragment swap or a toast complete before
     * the caller asserts.
     */
    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        AppRun.settle(1200);
    }

    /** Types into the current screen's field and taps its continue frame. */
    private void enter(int id, String value) throws Exception {
        type(id, value);
        click(R.id.continue_button_frame_layout);
    }

    private void enterOtp(String otp) throws Exception {
        // Expects a four-character code with one character per box, so "4821" gives 4, 8, 2, 1; a
        // shorter string throws StringIndexOutOfBoundsException and extra characters are ignored.
        int[] pins = {R.id.pin_first_edittext, R.id.pin_second_edittext, R.id.pin_third_edittext, R.id.pin_forth_edittext};
        for (int i = 0; i < 4; i++) {
            type(pins[i], otp.substring(i, i + 1));
        }
        click(R.id.continue_button_frame_layout);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean visible(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Intent lobby() throws Exception {
        // Waits up to 3000 ms for the next started activity; the delta of 0 below makes the
        // doubles match exactly.
        Intent next = AppRun.awaitStarted(a, 3000);
        assertNotNull(next);
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12.12, next.getDoubleExtra("lat", 0), 0);
        assertEquals(77.12, next.getDoubleExtra("lng", 0), 0);
        assertEquals("rummy://lobby", next.getStringExtra("deeplink"));
        assertTrue(a.isFinishing());
        assertSessionStored();
        return next;
    }

    private String stored(String key) {
        // The app keeps its session cookies in this preferences file; the result is null for a key
        // that was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("rummy-prefs", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /** The login reply's session cookies are kept, so the next start's session check succeeds. */
    private void assertSessionStored() {
        assertNotNull(stored(Constants.COOKIE_SESSION_ID));
        assertNotNull(stored(Constants.COOKIE_DEVICE_ID));
    }

    private static String toast() {
        // Returns the latest toast even if an earlier step showed it, unless ShadowToast.reset()
        // ran in between.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void entryChecksTheInputAndShowsTheOnlineUsers() throws Exception {
        open();
        // The server may log several online-user replies; the loop keeps the last match, which is
        // the count the label must show.
        Matcher count = Pattern.compile("\"onlineUsers\":(\\d+)").matcher(AppRun.serverLog());
        String last = null;
        while (count.find()) {
            last = count.group(1);
        }
        assertEquals(last + " Online Users", text(R.id.onlineUsers));
        // A snapshot of the log, so the equality check after "98765abc" proves the invalid input
        // sent no request at all.
        String log = AppRun.serverLog();
        enter(R.id.login_input_email_or_mobile, "98765abc");
        assertEquals("Mobile OR Email is not valid", toast());
        assertEquals(log, AppRun.serverLog());
        assertTrue(shown() instanceof NewLoginEmailidAndPhoneNumberFragment);
    }

    @Test
    public void passwordUserGoesOnToSkippableOtpAndSkipOpensTheGame() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "ravi@example.com");
        // The email is sent form-encoded, so "@" is logged as %40.
        assertTrue(AppRun.serverLog().contains("POST /api/user/status email=ravi%40example.com"));
        assertTrue(shown() instanceof NewLoginPasswordFragment);
        // The password fragment reuses the mobile_number id for its password field.
        enter(R.id.mobile_number, "wrong");
        assertEquals("Wrong Password! Please try again.", toast());
        assertTrue(shown() instanceof NewLoginPasswordFragment);
        enter(R.id.mobile_number, "ravi1234");
        assertTrue(shown() instanceof NewLoginOTPFragment);
        // The user id cookie is already stored at the password step, before the OTP screen is
        // passed.
        assertEquals("101", stored(Constants.COOKIE_USER_ID));
        // A password user may skip OTP, so skip is shown and back is hidden;
        // mobileUserGoesStraightToOtp checks the reverse.
        assertTrue(visible(R.id.skipButton));
        assertFalse(visible(R.id.backbutton));
        assertEquals("OTP sent to 9876543210", text(R.id.mobile_number));
        click(R.id.skipButton);
        lobby();
    }

    @Test
    public void passwordUserWithoutMobileAddsOneAndForgotPasswordOpensTheBrowser() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "asha@example.com");
        click(R.id.forgot_password);
        // Forgot-password opens a VIEW intent outside the app, and the password screen stays, so
        // the password can still be typed next.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Constants.FORGOT_PASSWORD_URL, browser.getDataString());
        enter(R.id.mobile_number, "asha1234");
        // A right password for an account without a mobile leads to the add-mobile screen instead
        // of OTP.
        assertTrue(shown() instanceof NewLoginPhoneNumberFragment);
    }

    @Test
    public void mobileUserGoesStraightToOtp() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "9123456780");
        assertTrue(shown() instanceof NewLoginOTPFragment);
        assertFalse(visible(R.id.skipButton));
        assertTrue(visible(R.id.backbutton));
        // A known mobile user gets no referral link; only the new-user path shows it.
        assertFalse(visible(R.id.referal_textview));
        // The server already holds an OTP for the number, so opening this screen requested one.
        assertNotNull(AppRun.otpFor("9123456780"));
    }

    @Test
    public void newUserAddsMobileThenVerifiesOtpWithReferralCode() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "new.user@example.com");
        assertTrue(shown() instanceof NewLoginPhoneNumberFragment);
        // A five-digit number is rejected on the device with a toast, and the screen stays for the
        // ten-digit retry.
        enter(R.id.mobile_number, "12345");
        assertEquals("Mobile Number is not valid", toast());
        enter(R.id.mobile_number, "9111111111");
        assertTrue(shown() instanceof NewLoginOTPFragment);
        assertTrue(visible(R.id.referal_textview));
        // The referral code field appears only after the referral link is tapped, so typing into
        // it must follow the click.
        click(R.id.referal_textview);
        assertTrue(visible(R.id.referal_code));
        type(R.id.referal_code, "FRIEND7");
        enterOtp(AppRun.otpFor("9111111111"));
        lobby();
        String log = AppRun.serverLog();
        assertTrue(log.contains("referralCode=FRIEND7") && log.contains("referralChannel=4"));
        // The server logs the id it gave the new user, and the stored user id must equal it:
        // "created user 110 ..." requires "110" to be stored.
        Matcher created = Pattern.compile("created user (\\d+) email=new.user@example.com mobile=9111111111").matcher(log);
        assertTrue(created.find());
        assertEquals(created.group(1), stored(Constants.COOKIE_USER_ID));
    }

    @Test
    public void otpWrongCodeResendAndRightCode() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "9000000005");
        assertTrue(shown() instanceof NewLoginOTPFragment);
        String first = AppRun.otpFor("9000000005");
        assertNotNull(first);
        // Picks a code sure to be wrong: "0000", or "1111" when the real code is "0000".
        enterOtp(first.equals("0000") ? "1111" : "0000");
        assertEquals("Wrong OTP entered", toast());
        assertTrue(text(R.id.timer).startsWith("Resend OTP in"));
        // Moves the clock past the 30-second resend wait, after which the timer text becomes a
        // resend link.
        AppRun.advance(31000);
        assertTrue(text(R.id.timer).startsWith("Did not receive the OTP?"));
        // split's length grows by one for each new occurrence, so comparing before and after the
        // tap shows exactly one more OTP was sent.
        int sent = AppRun.serverLog().split("OTP for 9000000005").length;
        click(R.id.timer);
        assertEquals("Resend OTP in 30 secs", text(R.id.timer));
        assertEquals(sent + 1, AppRun.serverLog().split("OTP for 9000000005").length);
        assertFalse(visible(R.id.facing_issues));
        // After a second resend, the facing-issues view, which stayed hidden after the first, must
        // show.
        AppRun.advance(31000);
        click(R.id.timer);
        assertTrue(visible(R.id.facing_issues));
        enterOtp(AppRun.otpFor("9000000005"));
        lobby();
        assertEquals("105", stored(Constants.COOKIE_USER_ID));
    }

    @Test
    public void smsRetrieverMessageFillsTheFourBoxes() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "9123456780");
        assertTrue(shown() instanceof NewLoginOTPFragment);
        // Play services sends it and holds the permission the receiver asks of its sender.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        // setPackage keeps the broadcast within this app, where the OTP screen's receiver puts the
        // four digits into the four boxes.
        a.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(a.getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> 4821 is your RummyCulture OTP"));
        AppRun.settle(300);
        assertEquals("4821", text(R.id.pin_first_edittext) + text(R.id.pin_second_edittext)
                + text(R.id.pin_third_edittext) + text(R.id.pin_forth_edittext));
    }

    @Test
    public void blockedUserSeesInvalidLoginAndBackReturns() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "blocked@example.com");
        assertTrue(shown() instanceof NewLoginInvalidLoginFragment);
        // Back on the invalid-login screen returns to the entry screen instead of leaving the
        // activity.
        click(R.id.backbutton);
        assertTrue(shown() instanceof NewLoginEmailidAndPhoneNumberFragment);
    }

    @Test
    public void facebookTokenCancelAndError() throws Exception {
        open();
        click(R.id.login_button_fb_signup);
        Intent facebook = shadowOf(a).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The login request the SDK put in the started intent is reused to build results the SDK's
        // own result handling accepts.
        Object request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // LoginClient's Result and Request are looked up by name, and their factory methods are
        // called by reflection with setAccessible.
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");

        // A canceled result with no data gives the closed-window toast.
        shadowOf(a).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertEquals("You closed the Facebook window, Please try again", toast());

        Method error = result.getDeclaredMethod("createErrorResult", requestType, String.class, String.class);
        error.setAccessible(true);
        // An error result under the LoginFragment result key gives the generic failure toast.
        shadowOf(a).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) error.invoke(null, request, "denied", null)));
        assertEquals("Ooops... something went wrong,Please try again", toast());

        // The token string fb-asha is what the log checks below look for, in both the status
        // request and the add-mobile request.
        AccessToken token = new AccessToken("fb-asha", "app", "fbuser", Collections.singleton("public_profile"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Method success = result.getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        success.setAccessible(true);
        shadowOf(a).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) success.invoke(null, request, token)));
        // A longer wait, because a token result triggers a status request and then a fragment
        // change.
        AppRun.settle(1500);
        assertTrue(AppRun.serverLog().contains("POST /api/user/status facebookAuthToken=fb-asha"));
        assertTrue(shown() instanceof NewLoginPhoneNumberFragment);
        enter(R.id.mobile_number, "9222222222");
        assertTrue(AppRun.serverLog().contains("accessToken=fb-asha"));
        assertTrue(shown() instanceof NewLoginOTPFragment);
        assertEquals("OTP sent to 9222222222", text(R.id.mobile_number));
    }

    @Test
    public void googleTokenLogsInToSkippableOtpAndFailureIsSilent() throws Exception {
        open();
        Fragment entry = shown();
        String log = AppRun.serverLog();
        // Request code 100 with an error status must send nothing, so the log must stay exactly as
        // it was.
        entry.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.ERROR)));
        AppRun.settle(500);
        assertEquals(log, AppRun.serverLog());
        // Builds an account whose token id is google-ravi, which the logged login request below
        // must carry.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(
                "{\"tokenId\":\"google-ravi\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g1\"}");
        entry.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        AppRun.settle(2000);
        // Unlike the Facebook token, which goes to /api/user/status, the Google token goes
        // straight to /api/login, so session cookies exist before OTP.
        assertTrue(AppRun.serverLog().contains("POST /api/login googleAuthToken=google-ravi"));
        assertTrue(shown() instanceof NewLoginOTPFragment);
        assertSessionStored();
        assertTrue(visible(R.id.skipButton));
        assertEquals("OTP sent to 9876543210", text(R.id.mobile_number));
    }

    @Test
    public void phoneHintAndReadPhoneStateFillThePhoneField() throws Exception {
        open();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", hintPicker.getAction());
        // The picker returns an international number and the field shows it without +91:
        // +919876543210 becomes 9876543210.
        shadowOf(a).receiveResult(hintPicker, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919876543210").build()));
        assertEquals("9876543210", text(R.id.login_input_email_or_mobile));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+919123456780");
        // Granting request code 129 makes the activity read the line1 number and strip +91 the
        // same way, giving 9123456780.
        a.onRequestPermissionsResult(129, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("9123456780", text(R.id.login_input_email_or_mobile));
    }

    private static void back(HttpServer fake) throws Exception {
        // Stops the fake at once, then starts a server again through AppRun.startServer with an
        // empty map.
        fake.stop(0);
        AppRun.startServer(Collections.emptyMap());
    }

    /** A failed login or mobile check with a JSON body (as without network: none) says "Try again". */
    @Test
    public void passwordAndPhoneSayTryAgainOnAJsonFailure() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "asha@example.com");
        // The first pass fails at the password step; after the retry the user is on add-mobile, so
        // the second pass fails at the mobile step.
        for (String input : new String[] {"asha1234", "9222222222"}) {
            HttpServer fake = AppRun.fakeServer(500, "{\"status\":{\"success\":false}}", 0);
            try {
                enter(R.id.mobile_number, input);
                assertEquals("Try again", toast());
            } finally {
                back(fake);
            }
            // Clears the earlier "Try again" so it can't be read again by a later check.
            ShadowToast.reset();
            enter(R.id.mobile_number, input);
            // Either screen is accepted, because the first pass ends on add-mobile and the second
            // on OTP.
            assertTrue(shown() instanceof NewLoginPhoneNumberFragment || shown() instanceof NewLoginOTPFragment);
        }
    }

    /** An OTP reply that fits no reply type leaves the user on the screen; a resend failing after back is dropped. */
    @Test
    public void otpOddReplyAndFailureAfterBack() throws Exception {
        open();
        enter(R.id.login_input_email_or_mobile, "9123456780");
        // Its status is a plain string, whereas the failure replies above carry a status object.
        HttpServer fake = AppRun.fakeServer(200, "{\"status\":\"ok\"}", 0);
        try {
            enterOtp("1234");
            assertTrue(shown() instanceof NewLoginOTPFragment);
            fake.stop(0);
            fake = AppRun.fakeServer(500, "busy", 300);
            AppRun.advance(31000);
            // Resend is tapped without settling and back follows, so the 500 reply can arrive
            // after the entry screen is already shown.
            a.findViewById(R.id.timer).performClick();
            click(R.id.backbutton);
            assertTrue(shown() instanceof NewLoginEmailidAndPhoneNumberFragment);
        } finally {
            back(fake);
        }
    }
}
