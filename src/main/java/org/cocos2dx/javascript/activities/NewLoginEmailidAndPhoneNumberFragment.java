/*
 * Takes an email, a 10-digit mobile number, or a Facebook or Google token, and posts it to the
 * user-status endpoint to choose the next login screen. Every entry path ends in getUserStatus. It
 * stores the parsed reply in the AllResponses singleton and swaps the fragment in R.id.placeholder
 * for the invalid-login, OTP, password or phone screen that FragmentController picks; social
 * tokens on the skippable-OTP route go through loginRequest first. While a Continue request runs,
 * a Handler animates "Signing in" every 500 ms and re-enables the button when a static countdown
 * reaches zero, and a reply or invalid input forces that early. Building the view also calls
 * preCheck to show the online-user count, and the host must be a NewLoginActivity, whose
 * GoogleApiClient drives Google sign-in.
 */
package org.cocos2dx.javascript.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.responses.AllResponses;
import org.cocos2dx.javascript.pojo.responses.NewLoginResponse;
import org.cocos2dx.javascript.pojo.responses.PersonalInfoResponse;
import org.cocos2dx.javascript.pojo.responses.PreCheckResponse;
import org.cocos2dx.javascript.utils.Constants;
import org.json.JSONObject;

public class NewLoginEmailidAndPhoneNumberFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener
{
    private String TAG = getClass().getName();
    private TextView bonusString, onLineUsers,termsConditions;
    private EditText emailIdOrPhoneNumber;
    private FrameLayout continueButtonFrame;
    private ImageButton googleSignInButton, facebookSignInButton;
    private TextView continueButtonText;
    private NewLoginActivity activity;
    private CallbackManager callbackmanager;
    private Activity app;
    private Handler timerForContinueButtonText;
    /**
     * Static, so every instance of this fragment shares it; it holds the animation frame, 0 to 3.
     */
    private static int dotsCount;
    /**
     * Ticks left before the Continue animation stops; other code sets it to 0 so the next tick
     * stops the animation and re-enables the button.
     */
    private static int dotsTimeCount;
    /**
     * Request code that marks Google sign-in results in onActivityResult; all other codes go to
     * the Facebook callback manager.
     */
    private int RC_SIGN_IN = 100;
    private Runnable runnableForContinueButtonText;
    /**
     * Last toast shown; each new message cancels it first so messages do not pile up.
     */
    private Toast toast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so the host activity is available here; getUserStatus and
        // preCheck use it for REST calls.
        app = getActivity();
        // Facebook login results reach this manager through onActivityResult.
        callbackmanager = CallbackManager.Factory.create();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Precondition: the host must be a NewLoginActivity, or this cast throws
        // ClassCastException.
        this.activity = (NewLoginActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.new_login_mail_id_and_number_layout, container, false);
        emailIdOrPhoneNumber = view.findViewById(R.id.login_input_email_or_mobile);
        bonusString = view.findViewById(R.id.bonusString);
        onLineUsers = view.findViewById(R.id.onlineUsers);
        googleSignInButton = view.findViewById(R.id.login_button_google_signup);
        facebookSignInButton = view.findViewById(R.id.login_button_fb_signup);
        termsConditions = view.findViewById(R.id.termsAndconditions);
        continueButtonText = view.findViewById(R.id.continue_button_text);
        continueButtonFrame = view.findViewById(R.id.continue_button_frame_layout);
        // Created on the main thread, so the Continue animation's runnables run there and may
        // update views.
        timerForContinueButtonText = new Handler();
        termsConditions.setClickable(true);
        // LinkMovementMethod lets links in the terms text respond to taps.
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        setClickListenerOnFacebookSignIn();
        setClickListenerOnContinue(view);
        setClickListenerOnGoogleSignIn();
        // Runs each time the view is created, so coming back to this screen refreshes the
        // online-user count.
        preCheck();
        return view;
    }

    public void setClickListenerOnFacebookSignIn() {
        facebookSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Facebook login asking only for public_profile; the result arrives through
                // onActivityResult and callbackmanager.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
                // The callback is registered on each click, after the login request; it fires once
                // the activity result is forwarded.
                LoginManager.getInstance().registerCallback(callbackmanager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // The SDK session is logged out as soon as the token is read; only
                                // the token is sent, under the key facebookAuthToken.
                                LoginManager.getInstance().logOut();
                                String authToken = loginResult.getAccessToken().getToken();
                                getUserStatus("facebookAuthToken", authToken);
                            }

                            @Override
                            public void onCancel() {
                                if (toast != null) toast.cancel();
                                toast = Toast.makeText(getActivity(), "You closed the Facebook window, Please try again", Toast.LENGTH_LONG);
                                toast.show();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                if (toast != null) toast.cancel();
                                toast = Toast.makeText(getActivity(), "Ooops... something went wrong,Please try again", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
            }
        });
    }

    public void hideSoftKeyboard(EditText editText)
    {
        // Null input is ignored, and any failure from the input service is logged rather than
        // thrown.
        if (editText == null) return;
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, "error in closing the keyboard" + e.getMessage());
        }
    }
    public void setClickListenerOnGoogleSignIn() {
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds the sign-in intent from the host activity's GoogleApiClient.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(activity.getmGoogleApiClient());
                    // Clears the default Google account so the account chooser appears again. Any
                    // exception is logged and leaves the click with no effect.
                    activity.getmGoogleApiClient().clearDefaultAccountAndReconnect();
                    // The result comes back to onActivityResult with RC_SIGN_IN.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                } catch (Exception e) {
                    Log.e(TAG, "Google sign-in could not start", e);
                }
            }
        });
    }
    /**
     * Keeps the last 10 characters and fills the input only if validatePhoneNumber accepts them;
     * for example '+919876543210' becomes '9876543210'. Input shorter than 10 characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public void setPhoneNumber(String phoneNumber)
    {
        int size = phoneNumber.length();
        phoneNumber = phoneNumber.substring(size - 10, size);

        if (validatePhoneNumber(phoneNumber)) emailIdOrPhoneNumber.setText(phoneNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If parsing throws, result stays null; a null, failed or cancelled result is dropped with
        // no message. On success the ID token is sent as googleAuthToken.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = null;
            try {
                result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            } catch (Exception e) { }
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                String authToken = acct.getIdToken();
                getUserStatus("googleAuthToken", acct.getIdToken());
            }
        }
        else
        {
            // Any other request code is treated as Facebook's and goes to the callback manager,
            // which calls the FacebookCallback registered on click.
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void setClickListenerOnContinue(View view)
    {
        view.findViewById(R.id.continue_button_frame_layout).setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View view)
                {
                    // Stays disabled until removeTimerForContinueButtonText runs, which blocks
                    // repeat taps while a request is in flight.
                    continueButtonFrame.setEnabled(false);
                    runTimerToSetTextOnContinueButton();
                    hideSoftKeyboard(emailIdOrPhoneNumber);
                    String emailIdorPhone = emailIdOrPhoneNumber.getText().toString().trim();
                    if (validateEmailId(emailIdorPhone)) {
                        getUserStatus("email", emailIdorPhone);
                    }
                    else if (validatePhoneNumber(emailIdorPhone))
                    {
                        getUserStatus("mobile", emailIdorPhone);
                    } else {
                        // Zeroing the countdown makes the next tick, within 500 ms, stop the
                        // animation and re-enable the button.
                        dotsTimeCount = 0;
                        if (toast != null) toast.cancel();
                        toast = Toast.makeText(getActivity(), "Mobile OR Email is not valid", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
        });
    }
    /**
     * Animates the Continue label. The first frame is posted at once and the rest every 500 ms,
     * cycling through 1, 2, 3 and 0 dots. After 20 ticks, the last about 9.5 s after the tap, the
     * button is re-enabled even if no reply has come.
     */
    private void runTimerToSetTextOnContinueButton()
    {
        dotsCount = 0;
        dotsTimeCount = 20;
        runnableForContinueButtonText = new Runnable() {
            @Override
            public void run() {
                dotsCount = (dotsCount + 1) % 4;
                if (dotsCount == 0)
                    continueButtonText.setText("Signing in");
                else if (dotsCount == 1)
                    continueButtonText.setText(" Signing in.");
                else if (dotsCount == 2)
                    continueButtonText.setText("  Signing in..");
                else if (dotsCount == 3)
                    continueButtonText.setText("   Signing in...");
                dotsTimeCount--;
                // Stops at zero or below, so a reset to 0 from outside becomes -1 on the next tick
                // and still stops.
                if (dotsTimeCount <= 0)removeTimerForContinueButtonText();
                else {
                    timerForContinueButtonText.postDelayed(runnableForContinueButtonText, 500);
                }
            }
        };

        timerForContinueButtonText.post(runnableForContinueButtonText);
    }
    /**
     * Acts only while the button is disabled, so a second call does nothing; it restores the label
     * and cancels any pending tick.
     */
    private void removeTimerForContinueButtonText()
    {
        if (!continueButtonFrame.isEnabled())
        {
            continueButtonFrame.setForeground(null);
            continueButtonFrame.setEnabled(true);
            continueButtonText.setText("CONTINUE");
            timerForContinueButtonText.removeCallbacks(runnableForContinueButtonText);
            dotsTimeCount = 0;
        }
    }

    /**
     * Posts one key/value pair (email, mobile, facebookAuthToken or googleAuthToken) to the
     * user-status endpoint and routes on the reply. The key and value are also saved as the first
     * input in AllResponses.
     */
    public void getUserStatus(final String key, final String value) {
        String url = Constants.USER_STATUS_API_URL;
        RequestParams params = new RequestParams();
        params.add(key, value);
        RestClientImpl.post(app, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Ends the Continue animation on its next tick.
                dotsTimeCount = 0;
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    // The same JSON is mapped twice, once for each response type, and both results
                    // go into the AllResponses singleton for later screens.
                    NewLoginResponse loginResponse = objectMapper.readValue(jsonObject.toString(), NewLoginResponse.class);
                    PersonalInfoResponse personalInfoResponse = objectMapper.readValue(jsonObject.toString(), PersonalInfoResponse.class);
                    AllResponses allResponses = AllResponses.getInstance();
                    allResponses.setNewLoginResponse(loginResponse);
                    allResponses.setPersonalInfoResponse(personalInfoResponse);
                    allResponses.setNewUser(false);
                    //FirstInput refers to the first paramater they type in while starting the game.
                    allResponses.setFirstInput(key);
                    allResponses.setFirstInputValue(value);
                    // A blocked user has isUserBlocked == 1 and stays on the invalid-login screen.
                    if (loginResponse.getStatus().isSuccess() && loginResponse.getData().getIsUserBlocked() == 1) {
                        NewLoginInvalidLoginFragment invalidLoginFragment = new NewLoginInvalidLoginFragment();
                        FragmentController fragmentController = new FragmentController();
                        fragmentController.sendCleverTapEvent("mainLoginScreen", "loginInvalid", getActivity());
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.placeholder, invalidLoginFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        return;
                    }
                    FragmentController fragmentController = new FragmentController();
                    // FragmentController picks the screen from the key; only the four names tested
                    // below change the screen, and any other value leaves this one in place.
                    String fragment = fragmentController.decideNextFragment("emailOrPhone", null, key);
                    Bundle bundle = new Bundle();
                    // Location and deeplink are copied from this fragment's arguments. If none
                    // were set, getArguments returns null, the exception is caught and logged
                    // below, and the screen does not change.
                    bundle.putDouble("lat",getArguments().getDouble("lat"));
                    bundle.putDouble("lng",getArguments().getDouble("lng"));
                    bundle.putString("deeplink",getArguments().getString("deeplink"));
                    if (fragment.equals("showOTPWithoutSkip")) {
                        fragmentController.sendCleverTapEvent("mainLoginScreen", "OTPWithoutSkipScreen", getActivity());
                        bundle.putBoolean("skip", false);
                        // Sends the server's mobile when the status is a success and mobileStatus
                        // is 2; otherwise it sends the typed value.
                        if (loginResponse.getStatus().isSuccess() && loginResponse.getData().getMobileStatus() == 2) {
                            bundle.putString("mobile", loginResponse.getData().getMobile());
                        } else {
                            bundle.putString("mobile", value);
                        }
                        NewLoginOTPFragment otpFragment = new NewLoginOTPFragment();
                        otpFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.placeholder, otpFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                    if (fragment.equals("showPasswordScreen")) {
                        fragmentController.sendCleverTapEvent("mainLoginScreen", "passwordScreen", getActivity());
                        bundle.putString("last", key);
                        bundle.putString(key, value);
                        NewLoginPasswordFragment passwordFragment = new NewLoginPasswordFragment();
                        passwordFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.placeholder, passwordFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                    if (fragment.equals("showOTPWithSkip"))
                    {
                        // For email or mobile keys this branch changes no screen; social tokens
                        // first go through loginRequest.
                        if (key.equals("facebookAuthToken") || key.equals("googleAuthToken")) {

                            loginRequest(key, value, bundle, fragmentController, loginResponse, objectMapper);
                        }
                    }
                    if (fragment.equals("showMobile"))
                    {
                        fragmentController.sendCleverTapEvent("mainLoginScreen", "mobileScreen", getActivity());
                        NewLoginPhoneNumberFragment phoneNumberFragment = new NewLoginPhoneNumberFragment();
                        bundle.putString("last", key);
                        bundle.putString(key, value);
                        phoneNumberFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.placeholder, phoneNumberFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error" + e.getMessage());
                }
            }

            // An unknown user is answered 404 with a JSON body, which loopj hands here; it is
            // routed like any other reply (FragmentController reads its 404 error code).
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onSuccess(statusCode, headers, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
            {
                // Failures with no JSON body, such as network errors, only show a toast; the
                // animation keeps running until its countdown ends.
                Log.e(TAG, "URL not found");
                if (toast != null) toast.cancel();
                toast = Toast.makeText(getActivity(), "Try again", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
    /**
     * Fetches the online-user count with a GET. A non-success status leaves the label unchanged,
     * and a parse error is only logged.
     */
    public void preCheck() {
        String url = Constants.PRECHECK_API_URL;
        RestClientImpl.get(app, url, null, new JsonHttpResponseHandler() {
            PreCheckResponse preCheckresponse;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    preCheckresponse = objectMapper.readValue(jsonObject.toString(), PreCheckResponse.class);
                    if (preCheckresponse.getStatus().isSuccess()) {
                        String onlineUsers = Long.toString(preCheckresponse.getData().getOnlineUsers());
                        onLineUsers.setText(onlineUsers + " Online Users");
                    }
                } catch (Exception e) {
                    Log.e(TAG, " failed in precheck " + jsonObject);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e(TAG, "failed to connect" +response);
                if (toast != null) toast.cancel();
                toast = Toast.makeText(getActivity(), "Try again", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
    /**
     * Uses Android's Patterns.EMAIL_ADDRESS, and the whole string must match.
     */
    private boolean validateEmailId(String emailIdOrPhone)
    {
        if (Patterns.EMAIL_ADDRESS.matcher(emailIdOrPhone).matches()) {
            return true;
        }
        return false;
    }
    /**
     * Accepts exactly 10 characters that Long.parseLong can parse. parseLong also takes a leading
     * sign, so '-123456789' passes, while '98765 4321' fails.
     */
    private boolean validatePhoneNumber(String emailOrPhone)
    {
        if (emailOrPhone.length() != 10)
            return false;
        try {
            Long.parseLong(emailOrPhone);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Used only for social-token users routed to the skippable OTP screen, and posts the same
     * key/value to the login endpoint. A reply with exactly one top-level field is treated as an
     * error. Any other reply stores its cookies and opens the OTP screen with skip set to true and
     * the mobile from the earlier user-status reply.
     */
    private void loginRequest(String key,String value,Bundle bundle,FragmentController fragmentController,NewLoginResponse loginResponse,ObjectMapper objectMapper)
    {
        String url = Constants.LOGIN_API_URL;
        RequestParams params = new RequestParams();
        params.add(key, value);
        RestClientImpl.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    if (jsonObject.length() == 1) {
                        fragmentController.sendCleverTapEvent("mainLoginScreen", "Error", getActivity());
                        if (toast != null) toast.cancel();
                        toast = Toast.makeText(getActivity(), "Error. Please try again.", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // Cookies from this reply's headers go to RestClientImpl before the OTP
                        // screen opens.
                        RestClientImpl.setCookies(getActivity(), headers);
                        fragmentController.sendCleverTapEvent("mainLoginScreen", "OTPWithSkipScreen", getActivity());
                        bundle.putBoolean("skip", true);
                        bundle.putString("mobile", loginResponse.getData().getMobile());
                        NewLoginOTPFragment otpFragment = new NewLoginOTPFragment();
                        otpFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.placeholder, otpFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if (toast != null) toast.cancel();
                toast = Toast.makeText(getActivity(), "Try again", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getActivity(), "Try again", Toast.LENGTH_LONG);
        toast.show();
        Log.e(TAG,"connection failed");
    }
}
