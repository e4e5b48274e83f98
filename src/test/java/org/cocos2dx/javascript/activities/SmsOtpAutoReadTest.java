/*
 * Checks OTP auto-read through the app's manifest receivers, which deliver() finds through the
 * package manager and runs directly. Two kinds of input are sent in: a raw SMS_RECEIVED broadcast
 * carrying a hand-built PDU, and SMS Retriever result intents. relayedOtp() then reads back the
 * code the app rebroadcast as OTP_MESSAGE, and one test also opens the OTP screen to see the code
 * land in its four boxes. The last test sends a retriever success whose text does not name the
 * app, a timeout with no text, and an SMS without a format extra, and expects none of them to be
 * relayed.
 */
package org.cocos2dx.javascript.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppComponentFactory;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.cocos2dx.javascript.AppRun;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An SMS naming the app hands its digits to the OTP screen through the "OTP_MESSAGE" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SmsOtpAutoReadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @ClassRule
    public static final ExternalResource server = AppRun.standInServer();

    /**
     * Delivers the broadcast as Android does to manifest receivers: each receiver the package
     * manager finds is made by the app's component factory from its class name, then receives it.
     */
    private void deliver(Intent intent) throws Exception {
        // Exactly one receiver must match each action, so a missing or duplicate registration
        // fails here.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals("manifest receivers for " + intent.getAction(), 1, receivers.size());
        // AppComponentFactory creates the receiver by reflection from the manifest class name, so
        // the receiver needs a public no-argument constructor.
        BroadcastReceiver receiver = new AppComponentFactory()
                .instantiateReceiver(app.getClassLoader(), receivers.get(0).activityInfo.name, intent);
        // Called on the test thread, so the receiver's direct work is done when deliver returns.
        receiver.onReceive(app, intent);
    }

    /** The "OTP" extra of the last "OTP_MESSAGE" broadcast to this app, or null if none was sent. */
    private String relayedOtp() {
        String otp = null;
        // Each OTP_MESSAGE must be addressed to this package, and a later one overwrites an
        // earlier one, so only the last counts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("OTP_MESSAGE".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
                otp = sent.getStringExtra("OTP");
            }
        }
        return otp;
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from a numeric sender, GSM 7-bit text. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC address
        pdu.write(0x04);                 // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: 12 for 919800012345.
        pdu.write(from.length());
        pdu.write(0x91);                 // international number
        // Digits are packed as swapped nibbles, with F padding an odd count, so "91" becomes byte
        // 0x19.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                 // protocol id
        pdu.write(0x00);                 // GSM 7-bit default alphabet
        pdu.write(new byte[] {0x52, 0x10, 0x11, 0x21, 0x43, 0x00, 0x00}, 0, 7); // timestamp
        // The user data length counts septets, that is characters, not bytes.
        pdu.write(text.length());
        // Seven bits per character, rounded up to whole bytes: 29 characters need (203 + 7) / 8 =
        // 26 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7i, and masking to seven bits keeps the ASCII code, which
            // matches the GSM default alphabet for digits, letters and space.
            int bit = i * 7, septet = text.charAt(i) & 0x7f;
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // At a shift of 2 or more, the septet's top bits spill into the next byte; for i = 1
            // the shift is 7, so 1 bit stays in byte 0 and the upper 6 bits go to byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }

    private static Intent retrieved(int statusCode, String message) {
        // Scoped to this package; the message may be null, as for a timeout.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(statusCode));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        return intent.putExtras(extras);
    }

    @Test
    public void incomingSmsNamingTheAppRelaysItsDigits() throws Exception {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("919800012345", "4821 is your RummyCulture OTP")})
                .putExtra("format", "3gpp");
        deliver(sms);
        assertEquals("4821", relayedOtp());
    }

    @Test
    public void retrievedSmsFillsTheOpenOtpScreen() throws Exception {
        NewLoginActivity activity = (NewLoginActivity) AppRun.open(new Intent(app, NewLoginActivity.class));
        NewLoginOTPFragment otp = new NewLoginOTPFragment();
        Bundle args = new Bundle();
        args.putString("mobile", "9800012345");
        otp.setArguments(args);
        // The OTP screen is placed directly, without the login steps, and commitNow makes its view
        // exist before the settle.
        activity.getFragmentManager().beginTransaction().replace(R.id.placeholder, otp).commitNow();

        // The screen requests an OTP when it starts; settling lets that request reach the server,
        // so otpFor can read the sent code.
        AppRun.settle(1500);
        String sent = AppRun.otpFor("9800012345");
        deliver(retrieved(CommonStatusCodes.SUCCESS, "<#> " + sent + " is your RummyCulture OTP\nFA+9qCX9VSu"));
        AppRun.settle(200);
        // The relayed extra carries two 9s after the sent code, yet the four boxes must hold the
        // sent code alone.
        assertEquals(sent + "99", relayedOtp());
        StringBuilder boxes = new StringBuilder();
        for (int id : new int[] {R.id.pin_first_edittext, R.id.pin_second_edittext, R.id.pin_third_edittext, R.id.pin_forth_edittext}) {
            boxes.append(((EditText) otp.getView().findViewById(id)).getText());
        }
        assertEquals(sent, boxes.toString());
    }

    @Test
    public void onlyASuccessfulMessageNamingTheAppIsRelayed() throws Exception {
        // A successful result whose text does not name the app.
        deliver(retrieved(CommonStatusCodes.SUCCESS, "<#> 5512 is your bank OTP\nFA+9qCX9VSu"));
        deliver(retrieved(CommonStatusCodes.TIMEOUT, null));
        // A raw SMS without the format extra, whose text does not name the app either.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("919800012345", "5512 is your bank OTP")});
        deliver(sms);
        // None of the three may produce an OTP_MESSAGE broadcast.
        assertNull(relayedOtp());
    }
}
