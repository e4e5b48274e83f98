/*
 * Receives incoming SMS broadcasts and turns each PDU in the intent's "pdus" extra into an
 * SmsMessage. For every message whose body contains "RummyCulture", it strips all non-digit
 * characters to form an OTP. It then rebroadcasts the OTP as an "OTP_MESSAGE" intent with an "OTP"
 * extra, so receivers registered for that action pick it up.
 */
package org.cocos2dx.javascript.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SMSreceiver extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String message ="";
        if (bundle != null) {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String mess = msgs[i].getMessageBody().toString();
                String from = msgs[i].getOriginatingAddress();
                message +=  "SMS from " + from + " : " + mess;
                // Every digit in the body is kept, not just one run. For example, "RummyCulture
                // OTP 4821, valid 10 min" yields "482110".
                if(mess.contains("RummyCulture")){
                    // the OTP is the digits of the message body
                    String otp = mess.replaceAll("\\D+", "");
                    Log.i(TAG, "__message is : " + from);

                    Intent smsIntent = new Intent("OTP_MESSAGE");
                    // setPackage limits delivery of the OTP intent to receivers inside this app's
                    // own package.
                    smsIntent.setPackage(context.getPackageName());
                    smsIntent.putExtra("OTP", otp);
                    context.sendBroadcast(smsIntent);
                }
            }
        }
    }

}
