/*
 * Runs a phone sign-in step: a four-digit one-time code is requested, typed in or filled from an
 * SMS, then sent to the server together with the mobile number. onCreateView requests a code and
 * starts a resend countdown. The nested MySMSBroadcastReceiver turns a retrieved SMS into an
 * "OTP_MESSAGE" broadcast, and the fragment's own receiver spreads that code over the four digit
 * boxes. Tapping continue posts the code; on success the screen stores cookies and the user id,
 * sends an AppsFlyer event and opens AppActivity. Two Handlers on the main thread drive the
 * countdown text and the continue-button animation, and the static counters count and
 * dotsTimeCount decide when each stops.
 */
package org.cocos2dx.javascript.activities;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.responses.AllResponses;
import org.cocos2dx.javascript.pojo.responses.LoginResponse;
import org.cocos2dx.javascript.pojo.responses.MobileValidation;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.json.JSONObject;

/**
 * Acts as the OnKeyListener for all four digit boxes, moving focus forward on a digit key and back
 * on delete.
 */
public class NewLoginOTPFragment extends Fragment implements TextWatcher, View.OnKeyListener {

    private String TAG = getClass().getName();
    private TextView mobileInfo;
    private EditText referalCode;
    private EditText mPinFirstDigitEditText;
    private EditText mPinSecondDigitEditText;
    private EditText mPinThirdDigitEditText;
    private EditText mPinForthDigitEditText;
    private Button continueButton;
    /**
     * Per-box emptiness flags: makeOTPFieldsEmpty sets all four true, a digit key sets that box's
     * flag false and a delete sets it true.
     */
    private boolean ismPinFirstDigitEditTextEmpty, ismPinSecondDigitEditTextEmpty, ismPinThirdDigitEditTextEmpty, ismPinForthDigitEditTextEmpty;
    private String mobileNumber;
    private ImageButton skipButton;
    private ImageButton backButton;
    private EditText currentFocusedEditText = null;
    private Toast toast = null;
    /**
     * Seconds left in the resend countdown. The field is static, so every instance of this
     * fragment shares it and it survives view recreation; onDestroyView removes the countdown
     * callback only while it is above zero.
     */
    private static int count;
    private static int dotsCount;
    /**
     * Ticks left for the continue-button animation at 500 ms each, so 20 ticks last about ten
     * seconds. Setting it to zero anywhere ends the animation on the next tick.
     */
    private static int dotsTimeCount = 20;
    private ProgressDialog headerProgress;
    private TextView timerText;
    private String screenName;
    /**
     * Counts taps on the resend prompt since the view was created; from the second tap on, the
     * support line is shown.
     */
    private int resendCount = 0;
    private Handler timerHandler;
    private Handler timerForContinueButton;
    private Runnable updater;
    private Runnable continueButtonTextUpdater;
    private FrameLayout continueButtonFrame;
    private TextView continueButtonText;
    private TextView referal_textview;

    /**
     * Receives the app-internal OTP_MESSAGE broadcast and copies the first four characters of its
     * "OTP" extra into the four boxes, one per box.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Clearing first means a code that proves too short leaves the boxes empty rather than
            // mixed with earlier digits.
            makeOTPFieldsEmpty();
            Bundle b = intent.getExtras();

            String otp = (String) b.get("OTP");


            // A missing extra or a code shorter than four characters throws inside charAt and
            // lands in the catch, and characters after the fourth are ignored. For "123456" the
            // boxes get 1, 2, 3 and 4.
            try {
                mPinFirstDigitEditText.setText(String.valueOf(otp.charAt(0)));
                mPinSecondDigitEditText.setText(String.valueOf(otp.charAt(1)));
                mPinThirdDigitEditText.setText(String.valueOf(otp.charAt(2)));
                mPinForthDigitEditText.setText(String.valueOf(otp.charAt(3)));
                // Focus goes to the last box so the caret sits after the filled-in code.
                setFocus(mPinForthDigitEditText);
                showSoftKeyboard(mPinForthDigitEditText);


            } catch (Exception e) {
                Log.e(TAG, "OTP is not valid");
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SMS Retriever is started before the view exists, so a code that arrives soon after
        // the request can be caught; whether it started is only logged.
        startSmsRetriever();
    }

    private TextView facingIssues;
    private ConstraintLayout constraintLayout;

    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "<<<< succesfully started retriver");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "<<<< failed to start retriver");

            }
        });

    }

    // Logs for each denied permission whether a rationale should be shown.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1123) {
            boolean showRationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        showRationale = shouldShowRequestPermissionRationale(permission);

                    Log.d(TAG, "<<<< " + showRationale);
                }
            }
        }
    }

    private void generateOTP() {

        // Asks the server to send a code to mobileNumber. A successful reply is only logged, and
        // the countdown started by the caller is what later lets the user ask again.
        String url = Constants.GENERATE_OTP_API_URL;

        RequestParams requestParams = new RequestParams();
        requestParams.add("mobile", mobileNumber);
        requestParams.add("verificationChannel", "5");

        RestClientImpl.post(getActivity(), url, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "otp succ " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The user may have gone back before the reply: no activity is left for a toast.
                if (getActivity() == null) return;
                // Cancelling the previous toast keeps repeated failures from queuing up messages.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getActivity(), "Try again", Toast.LENGTH_SHORT);
                toast.show();

                Log.e(TAG, "otp validation failed " + responseString);
            }

            // loopj calls this variant for a JSON error body, or none (no network).
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver call in onCreateView, so each new view registers the
        // receiver afresh.
        getActivity().unregisterReceiver(receiver);
        // The countdown reposts itself while count is above zero, so removing it here stops
        // updates to the timerText of a destroyed view.
        if (count > 0) {
            timerHandler.removeCallbacks(updater);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Resets per-view state. The Handlers are created on the main thread, so the Runnables
        // posted to them update views on that thread.
        resendCount = 0;
        timerHandler = new Handler();
        timerForContinueButton = new Handler();
        new IntentFilter().addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Listens only for the app-internal action that MySMSBroadcastReceiver sends.
        getActivity().registerReceiver(receiver, new IntentFilter(
                "OTP_MESSAGE"));
        View v = inflater.inflate(R.layout.new_login_otp_layout, container, false);
        init(v);
        // The code is requested as soon as the screen opens, and the countdown starts at the same
        // moment, so the resend prompt can appear only about half a minute later.
        generateOTP();
        startResendCountdown();
        timerText.setTypeface(Typeface.DEFAULT);
        setPINListeners();
        setListenerOnSkipButton();
        setListenerOnBackButton();
        setListenerOnTimerText();
        setClickListenerOnContinueButton(v);
        setClickListenerOnEditText(mPinFirstDigitEditText);
        setClickListenerOnEditText(mPinSecondDigitEditText);
        setClickListenerOnEditText(mPinThirdDigitEditText);
        setClickListenerOnEditText(mPinForthDigitEditText);
        setClickAbleSpanOnIssueFacedText();

        return v;
    }

    public void setListenerOnSkipButton() {

        // Skipping goes straight to the lobby with no code check and no server call.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentController().sendCleverTapEvent(screenName, "skipped", getActivity());
                hideSoftKeyboard(currentFocusedEditText);
                launchLobby();
            }
        });

    }

    public void setListenerOnBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing the tick count ends a running button animation on its next tick, and
                // that tick also re-enables the button.
                dotsTimeCount = 0;
                hideSoftKeyboard(currentFocusedEditText);
                getFragmentManager().popBackStack();
            }
        });
    }

    public void hideSoftKeyboard(EditText view) {

        // Null is ignored, and failures such as a detached activity are logged instead of thrown.
        if (view == null)
            return;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, "error in closing keyboard" + e.getMessage());
        }

    }

    private void init(View v) {
        facingIssues = v.findViewById(R.id.facing_issues);
        mPinFirstDigitEditText = v.findViewById(R.id.pin_first_edittext);
        mPinSecondDigitEditText = v.findViewById(R.id.pin_second_edittext);
        mPinThirdDigitEditText = v.findViewById(R.id.pin_third_edittext);
        mPinForthDigitEditText = v.findViewById(R.id.pin_forth_edittext);
        constraintLayout = v.findViewById(R.id.main_layout);
        skipButton = v.findViewById(R.id.skipButton);
        backButton = v.findViewById(R.id.backbutton);
        mobileInfo = v.findViewById(R.id.mobile_number);
        timerText = v.findViewById(R.id.timer);
        referal_textview = v.findViewById(R.id.referal_textview);
        referalCode = v.findViewById(R.id.referal_code);
        continueButtonText = v.findViewById(R.id.continue_button_text);
        continueButtonFrame = v.findViewById(R.id.continue_button_frame_layout);
        // The referral link is offered only to new users, as recorded in the shared AllResponses
        // singleton.
        if(AllResponses.getInstance().isNewUser()){
            referal_textview.setVisibility(View.VISIBLE);
            setClickListenerOnReferalCodeText();
        }else{
            referal_textview.setVisibility(View.INVISIBLE);
        }
        // Arguments must be set before the view is built. Without a "mobile" entry the label shows
        // the fallback text, and both requests send that text as the number.
        mobileNumber = getArguments().getString("mobile", "Number Not Found");
        mobileInfo.setText("OTP sent to " + mobileNumber);
        // The "skip" argument picks the analytics screen name and which one of skip or back is
        // visible; the two buttons are never shown together.
        if (getArguments().getBoolean("skip", false)) {
            screenName = "SkippableOTPScreen";
            skipButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else {
            screenName = "NonSkippableOTPScreen";
            skipButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListenerOnReferalCodeText() {
        referal_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the link for the entry field, then changes the vertical bias of three
                // views through a cloned ConstraintSet so the extra field fits; applyTo writes the
                // change back to the layout.
                referal_textview.setVisibility(View.GONE);
                referalCode.setVisibility(View.VISIBLE);
                ConstraintSet set = new ConstraintSet();
                set.clone(constraintLayout);
                set.setVerticalBias(R.id.referal_code, 0.03f);
                set.setVerticalBias(R.id.continue_button_frame_layout, 0.075f);
                set.setVerticalBias(R.id.enter_otp, 0.05f);
                set.applyTo(constraintLayout);
                setFocus(referalCode);
            }
        });
    }

    private void setClickAbleSpanOnIssueFacedText() {
        String prefix = "";
        // Resources are read only while the fragment is attached; otherwise a single space is used
        // as the prefix.
        if (getActivity() != null && isAdded()) {
            prefix = getResources().getString(R.string.facing_issue);
        } else {
            prefix = " ";
        }
        String phoneText = "5550100100";
        SpannableString stringWithNumber = new SpannableString(phoneText);
        stringWithNumber.setSpan(new ForegroundColorSpan(Color.WHITE), 0, phoneText.length(), 0);

        stringWithNumber.setSpan(new UnderlineSpan(), 0, phoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringWithNumber.setSpan(new StyleSpan(Typeface.BOLD), 0, phoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is needed.
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:5550100100"));
                startActivity(dial);
            }
        };

        stringWithNumber.setSpan(myClickableSpan, 0, phoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(prefix);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(stringWithNumber);


        facingIssues.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the number
        // would only be styled.
        facingIssues.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void setListenerOnTimerText() {


        timerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textOnTimer = timerText.getText().toString();
                // The first character tells the two states apart. The countdown text begins with
                // "Resend OTP in" and the prompt from putResendText begins with "Did not receive",
                // so taps during the countdown do nothing.
                if (textOnTimer.charAt(0) == 'D') {

                    new FragmentController().sendCleverTapEvent(screenName, "ResendOTP", getActivity());

                    // On the first resend resendCount becomes 1 and the support line stays hidden;
                    // on the second it becomes 2 and the line shows, staying visible for later
                    // taps.
                    resendCount++;
                    if (resendCount >= 2) {
                        facingIssues.setVisibility(View.VISIBLE);
                    } else {
                        facingIssues.setVisibility(View.INVISIBLE);
                    }
                    // Restarting the countdown posts a fresh updater that replaces the prompt with
                    // countdown text, which stops further resend taps from acting until the
                    // countdown ends.
                    startResendCountdown();
                    timerText.setTypeface(Typeface.DEFAULT);
                    generateOTP();


                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment becomes visible, forces the keyboard open and puts the caret in
        // the first box.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        setFocus(mPinFirstDigitEditText);
        showSoftKeyboard(mPinFirstDigitEditText);
    }

    /**
     * Besides clearing the text, marks all four boxes empty so the delete-key bookkeeping starts
     * fresh.
     */
    private void makeOTPFieldsEmpty() {
        mPinFirstDigitEditText.setText("");
        mPinSecondDigitEditText.setText("");
        mPinThirdDigitEditText.setText("");
        mPinForthDigitEditText.setText("");

        ismPinFirstDigitEditTextEmpty = true;
        ismPinSecondDigitEditTextEmpty = true;
        ismPinThirdDigitEditTextEmpty = true;
        ismPinForthDigitEditTextEmpty = true;
    }

    private void setClickListenerOnContinueButton(View v) {
        v.findViewById(R.id.continue_button_frame_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The frame stays disabled until removeTimerForContinueButtonText runs, which
                // blocks double submits. The animation started next is the only path in this code
                // that re-enables it.
                continueButtonFrame.setEnabled(false);
                runTimerToSetTextOnContinueButton();
                String OTP = getOTP().trim();
                // With fewer than four digits, zeroing dotsTimeCount makes the first animation
                // tick end everything. Trace: that tick sets dotsCount to 1, drops dotsTimeCount
                // from 0 to -1 and, since that is at or below zero, restores the button and its
                // CONTINUE text.
                if (OTP.length() < 4) {
                    dotsTimeCount = 0;
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getActivity(), "Some OTP fields are empty", Toast.LENGTH_SHORT);
                    toast.show();
                    hideSoftKeyboard(currentFocusedEditText);
                    hideProgressBar();
                    return;
                }

                // The name and the value of one extra request parameter both come from the
                // AllResponses singleton, so the request body depends on what an earlier screen
                // stored there.
                String firstInput = AllResponses.getInstance().getFirstInput();
                String value = AllResponses.getInstance().getFirstInputValue();

                RequestParams requestParams = new RequestParams();
                requestParams.add("mobile", mobileNumber);
                requestParams.add("apkName", "sample1");
                requestParams.add("otp", OTP);
                requestParams.add("verificationChannel", "5");
                requestParams.add(firstInput, value);
                // With a referral code, apkName is switched to the resource identifier while the
                // fragment is attached, and the code is sent along with referralChannel "4".
                if(referalCode.getText().toString().trim().length() > 0){
                    if (getActivity() != null && isAdded()) {
                        requestParams.remove("apkName");
                        requestParams.add("apkName", getResources().getString(R.string.apk_identifier));
                    }
                    requestParams.add("referralCode", referalCode.getText().toString().trim());
                    requestParams.add("referralChannel", "4");
                }


                RestClientImpl.post(getActivity(), Constants.FINAL_OTP_LOGIN, requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Any reply ends the button animation on its next tick.
                        dotsTimeCount = 0;
                        ObjectMapper objectMapper = new ObjectMapper();
                        LoginResponse loginResponse = null;
                        MobileValidation errorResponse = null;
                        try {
                            // The same JSON is read as both response types. If mapping fails, the
                            // stack trace is printed and handling stops there.
                            loginResponse = objectMapper.readValue(response.toString(), LoginResponse.class);
                            errorResponse = objectMapper.readValue(response.toString(), MobileValidation.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // The validation view's status is checked first; the login view's status
                        // is consulted only when that check reports success.
                        if (!errorResponse.getStatus().isSuccess()) {
                            // wrong OTP entered
                            new FragmentController().sendCleverTapEvent(screenName, "WrongOTPEntered", getActivity());
                            hideSoftKeyboard(currentFocusedEditText);
                            if (toast != null) {
                                toast.cancel();
                            }
                            // Shows the first error message the server returned.
                            toast = Toast.makeText(getActivity(), errorResponse.getStatus().getErrors().get(0).getMessage(), Toast.LENGTH_LONG);
                            toast.show();

                        } else if (loginResponse.getStatus().isSuccess()) {
                            FragmentController controller = new FragmentController();
                            controller.sendCleverTapEvent(screenName, "OTPEnteredSuccessfully", getActivity());
                            // Cookies from the response headers are stored for later requests
                            // before the lobby starts.
                            RestClientImpl.setCookies(getActivity(), headers);
                            if (AllResponses.getInstance().isNewUser()) {

                                controller.sendCleverTapEvent(screenName, "NewUser", getActivity());

                            }
                            hideSoftKeyboard(currentFocusedEditText);
                            try {

                                // The user id is read from data.userId and stored under
                                // COOKIE_USER_ID before launchLobby runs, because sendAppsFlyer
                                // reads that key. A missing or non-numeric id is only printed, and
                                // the lobby still opens.
                                long userId = Long.parseLong(response.getJSONObject("data").get("userId").toString());
                                SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), Constants.COOKIE_USER_ID, Long.toString(userId));
                                AppUtil.ctUpdateProfileIdentifier(userId, getActivity());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            launchLobby();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dotsTimeCount = 0;
                        if (getActivity() == null) return;
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(getActivity(), "Try again", Toast.LENGTH_LONG);
                        toast.show();

                    }

                    // loopj calls this variant for a JSON error body, or none (no network).
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }
                });


            }
        });
    }


    /**
     * Joins the four boxes in order. An empty box adds nothing, so the length check on continue
     * catches any gap.
     */
    private String getOTP() {
        String otp = "";
        otp += mPinFirstDigitEditText.getText().toString();
        otp += mPinSecondDigitEditText.getText().toString();
        otp += mPinThirdDigitEditText.getText().toString();
        otp += mPinForthDigitEditText.getText().toString();

        return otp;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {


        // Only key-down events are acted on, and returning false lets every key still go on to the
        // EditText's own handling.
        switch (keyEvent.getAction()) {

            case KeyEvent.ACTION_DOWN:
                final int id = view.getId();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        // The result is not used; the call marks the box as empty before focus
                        // moves back.
                        checkIfEditTextWasEmptyOrNot(id);
                        changeFocusToPrevious(id);

                        break;
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                    case KeyEvent.KEYCODE_0:
                        // In the last box a digit hides the keyboard instead of moving focus on.
                        changeFocusToNext(id);
                        break;
                }


                break;
        }


        return false;
    }

    /**
     * Returns the box's previous emptiness flag, then sets that flag through toggleEditTextStatus.
     * An unknown id returns false and changes nothing.
     */
    private boolean checkIfEditTextWasEmptyOrNot(int editTextId) {

        boolean isEditTextEmpty = false;

        if (editTextId == R.id.pin_first_edittext) {
            isEditTextEmpty = ismPinFirstDigitEditTextEmpty;

            ismPinFirstDigitEditTextEmpty = toggleEditTextStatus(ismPinFirstDigitEditTextEmpty);
        } else if (editTextId == R.id.pin_second_edittext) {
            isEditTextEmpty = ismPinSecondDigitEditTextEmpty;

            ismPinSecondDigitEditTextEmpty = toggleEditTextStatus(ismPinSecondDigitEditTextEmpty);
        } else if (editTextId == R.id.pin_third_edittext) {
            isEditTextEmpty = ismPinThirdDigitEditTextEmpty;

            ismPinThirdDigitEditTextEmpty = toggleEditTextStatus(ismPinThirdDigitEditTextEmpty);
        } else if (editTextId == R.id.pin_forth_edittext) {
            isEditTextEmpty = ismPinForthDigitEditTextEmpty;

            ismPinForthDigitEditTextEmpty = toggleEditTextStatus(ismPinForthDigitEditTextEmpty);
        }

        return isEditTextEmpty;
    }

    private void changeFocusToNext(int editTextId) {
        if (editTextId == R.id.pin_first_edittext) {

            setFocus(mPinSecondDigitEditText);
            showSoftKeyboard(mPinSecondDigitEditText);

            ismPinFirstDigitEditTextEmpty = false;
        } else if (editTextId == R.id.pin_second_edittext) {

            setFocus(mPinThirdDigitEditText);
            showSoftKeyboard(mPinThirdDigitEditText);

            ismPinSecondDigitEditTextEmpty = false;
        } else if (editTextId == R.id.pin_third_edittext) {

            setFocus(mPinForthDigitEditText);
            showSoftKeyboard(mPinForthDigitEditText);

            ismPinThirdDigitEditTextEmpty = false;
        } else if (editTextId == R.id.pin_forth_edittext) {

            ismPinForthDigitEditTextEmpty = false;
            hideSoftKeyboard(mPinForthDigitEditText);
        }
    }

    private void changeFocusToPrevious(int editTextId) {
        // Delete in the first box keeps focus there, since there is no earlier box.
        if (editTextId == R.id.pin_first_edittext) {
            setFocus(mPinFirstDigitEditText);
            showSoftKeyboard(mPinFirstDigitEditText);

        } else if (editTextId == R.id.pin_second_edittext) {
            setFocus(mPinFirstDigitEditText);
            showSoftKeyboard(mPinFirstDigitEditText);
        } else if (editTextId == R.id.pin_third_edittext) {

            setFocus(mPinSecondDigitEditText);
            showSoftKeyboard(mPinSecondDigitEditText);

            ismPinThirdDigitEditTextEmpty = false;
        } else if (editTextId == R.id.pin_forth_edittext) {
            setFocus(mPinThirdDigitEditText);
            showSoftKeyboard(mPinThirdDigitEditText);
        }
    }

    /**
     * Returns true whatever it is given, so every delete marks the box empty.
     */
    private boolean toggleEditTextStatus(boolean isEditTextEmpty) {
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        if (s.length() == 0) {

            mPinFirstDigitEditText.setText("");
        } else if (s.length() == 1) {

            mPinFirstDigitEditText.setText("" + s.charAt(0));
            mPinSecondDigitEditText.setText("");
            mPinThirdDigitEditText.setText("");
            mPinForthDigitEditText.setText("");

        } else if (s.length() == 2) {

            mPinSecondDigitEditText.setText("" + s.charAt(1));
            mPinThirdDigitEditText.setText("");
            mPinForthDigitEditText.setText("");

        } else if (s.length() == 3) {

            mPinThirdDigitEditText.setText("" + s.charAt(2));
            mPinForthDigitEditText.setText("");
        } else if (s.length() == 4) {
            mPinForthDigitEditText.setText("" + s.charAt(3));
            hideSoftKeyboard(mPinForthDigitEditText);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    /**
     * Records the box for later keyboard hiding and puts the caret after any digit already there;
     * null is ignored.
     */
    public void setFocus(EditText editText) {

        if (editText == null)
            return;
        currentFocusedEditText = editText;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * All four boxes share this fragment's onKey, which tells them apart by view id.
     */
    private void setPINListeners() {
        mPinFirstDigitEditText.setOnKeyListener(this);
        mPinSecondDigitEditText.setOnKeyListener(this);
        mPinThirdDigitEditText.setOnKeyListener(this);
        mPinForthDigitEditText.setOnKeyListener(this);
    }

    public void showSoftKeyboard(EditText view) {
        if (view == null) {
            return;
        }
        // Needs an attached activity, because getActivity() supplies the input service.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    private void hideProgressBar() {
        if (headerProgress != null) {
            headerProgress.dismiss();
            headerProgress = null;
        }
    }

    private void setClickListenerOnEditText(final EditText editText) {
        // Tapping a box also updates currentFocusedEditText, which the hide-keyboard calls rely
        // on.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFocus(editText);
            }
        });
    }

    private void startResendCountdown() {
        // Each tick shows count and then lowers it, so the text runs from 30 secs downward. The
        // tick that shows 1 secs also drops count to zero, so the prompt replaces it at once,
        // about 29 seconds after the first tick.
        count = 30;
        // A new Runnable is built on every start, and removeTimer removes only the one held in
        // updater, so this field must always hold the live instance.
        updater = new Runnable() {
            public void run() {
                String secondsText = "" + count + " " + "secs";
                SpannableString spannableString = new SpannableString(secondsText);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, secondsText.length(), 0);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append("Resend OTP in ");
                spannableStringBuilder.append(spannableString);
                timerText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                count--;
                if (count <= 0) {
                    removeTimer();
                    putResendText();
                } else {
                    timerHandler.postDelayed(updater, 1000);
                }
            }
        };
        timerHandler.post(updater);
    }

    private void runTimerToSetTextOnContinueButton() {
        dotsCount = 0;
        dotsTimeCount = 20;
        continueButtonTextUpdater = new Runnable() {
            public void run() {
                // dotsCount cycles 1, 2, 3, 0, adding one dot per tick along with the same number
                // of leading spaces.
                dotsCount = (dotsCount + 1) % 4;
                if (dotsCount == 0) {
                    continueButtonText.setText("Signing in");
                } else if (dotsCount == 1) {
                    continueButtonText.setText(" Signing in.");
                } else if (dotsCount == 2) {
                    continueButtonText.setText("  Signing in..");
                } else if (dotsCount == 3) {
                    continueButtonText.setText("   Signing in...");
                }
                // The animation stops after 20 ticks of 500 ms, about ten seconds, unless a reply
                // or a check zeroes dotsTimeCount sooner.
                dotsTimeCount -= 1;
                if (dotsTimeCount <= 0) {
                    removeTimerForContinueButtonText();
                } else {
                    timerForContinueButton.postDelayed(continueButtonTextUpdater, 500);
                }

            }
        };
        timerForContinueButton.post(continueButtonTextUpdater);
    }

    private void launchLobby() {

        // Sends the analytics event first, while the stored user id is in place, then marks the
        // login as no longer fresh. Location and deeplink arguments are passed on, with location
        // defaulting to 0.0, and the hosting activity is finished so back does not return here.
        sendAppsFlyer();
        SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), Constants.IS_FRESH_LOGIN, false);
        Intent i = new Intent(getActivity(), AppActivity.class);
        i.putExtra("lat", getArguments().getDouble("lat", 0.0));
        i.putExtra("lng", getArguments().getDouble("lng", 0.0));
        i.putExtra("deeplink", getArguments().getString("deeplink"));
        Log.i(TAG, "DeepLink data : "+getArguments().getString("deeplink"));
        startActivity(i);
        getActivity().finish();
        dotsTimeCount = 0;

    }

    private void sendAppsFlyer() {

        try {

            // New and returning users send the same payload, only under different event names.
            if (AllResponses.getInstance().isNewUser()) {
                //new user

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_param_1", AllResponses.getInstance().getFirstInput());
                eventValue.put("af_customer_user_id", SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.COOKIE_USER_ID));
                eventValue.put("af_success",true);
                AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_complete_registration", eventValue);

            } else {

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_param_1", AllResponses.getInstance().getFirstInput());
                eventValue.put("af_customer_user_id", SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.COOKIE_USER_ID));
                eventValue.put("af_success",true);
                AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_login", eventValue);

            }
        } catch (Exception e) {
            Log.e(TAG, "error in sending the AppsFlyer events");
        }

    }

    private void putResendText() {
        // Builds the tappable "Did not receive the OTP? Resend" prompt, whose leading D the timer
        // click handler checks for.
        String resendText = "Resend";
        SpannableString spannableString = new SpannableString(resendText);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, resendText.length(), 0);
        spannableString.setSpan(new UnderlineSpan(), 0, resendText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, resendText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("Did not receive the OTP? ");
        spannableStringBuilder.append(spannableString);

        timerText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // The bold typeface marks the prompt as tappable. startResendCountdown() and the timer click
        // handler set it back to the default.
        timerText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void removeTimer() {
        // Removes the pending tick so the countdown stops.
        timerHandler.removeCallbacks(updater);
    }

    private void removeTimerForContinueButtonText() {


        // Acts only while the button is disabled, so repeated calls restore it just once.
        if (!continueButtonFrame.isEnabled()) {
            continueButtonFrame.setForeground(null);
            continueButtonFrame.setEnabled(true);
            continueButtonText.setText("CONTINUE");
            timerForContinueButton.removeCallbacks(continueButtonTextUpdater);
            dotsTimeCount = 0;
        }

    }

    /**
     * Receives the SMS Retriever result broadcast and forwards a code found in the message to the
     * OTP screen.
     */
    public static class MySMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

                Bundle extras = intent.getExtras();
                // The status tells whether a message arrived or the retriever's wait ran out.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                        // Keep only the digits and pass them on to the OTP screen
                        if (message.contains("RummyCulture")) {
                            // Every run of non-digits is removed, so all digits in the message are
                            // joined together: "Code 1234 valid 10 min" becomes "123410", and the
                            // screen uses only the first four.
                            message = message.replaceAll("\\D+", "");
                            Intent otpIntent = new Intent("OTP_MESSAGE");
                            otpIntent.putExtra("OTP", message);
                            // Limiting the broadcast to this app's package keeps the code from
                            // reaching other apps.
                            otpIntent.setPackage(context.getPackageName());

                            context.sendBroadcast(otpIntent);
                        }

                        break;

                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        Log.d("smsdebug", "<<<< timeout = ");
                        break;
                }
            }

        }

    }
}
