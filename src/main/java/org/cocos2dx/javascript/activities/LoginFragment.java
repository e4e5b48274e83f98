/*
 * Runs the login screen: email-or-mobile plus password, Google sign-in, and Facebook login, with a
 * second form that asks for an email when the server reports that Facebook gave none. All four
 * request paths post RequestParams to Constants.LOGIN_API_URL through RestClientImpl. Their
 * handlers follow one pattern: parse the JSON into LoginResponse with Jackson, record analytics,
 * and on success store the user id and cookies before launchLobby starts AppActivity with the
 * deeplink read from the host intent. The two forms are swapped by setting the visibility of two
 * widget groups. The isFragmentStopped and canDisplayDropdown flags, set from lifecycle callbacks,
 * gate the suggestion dropdown and some late error messages.
 */
package org.cocos2dx.javascript.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.responses.Error;
import org.cocos2dx.javascript.pojo.responses.LoginResponse;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.ErrorUtil;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener so a Google API client can report connection errors here;
 * the client used for sign-in is taken from the host LoginRegActivity, not created in this class.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set in onAttach by a cast, so the host activity must be a LoginRegActivity or attaching
     * throws ClassCastException; googleSignIn relies on it for the Google API client.
     */
    private LoginRegActivity activity;
    private Button login;
    private Button fbLogin;
    private SignInButton googleLogin;
    private Button forgotPassword;
    private ImageButton togglePasswordVisibility;
    private TextView termsConditions;
    private ProgressDialog headerProgress;
    private EditText emailOrMobile;
    private EditText password;
    private TextView errorTextView;
    private String TAG;
    /**
     * Host activity captured in onCreate; passed as the context of every HTTP post and event call,
     * so those calls need onCreate to have run first.
     */
    private Activity app;
    /**
     * The three listeners below are whatever the fields carried right after inflation, read in
     * onCreateView before the add...FocusChangeListener methods install replacements.
     */
    private View.OnFocusChangeListener emailOrMobileFocusListener;
    private View.OnFocusChangeListener passwordFocusListener;
    private View.OnFocusChangeListener fbEmailFocusListener;
    /**
     * Request code 100 routes a result to Google handling in onActivityResult; every other code
     * goes to the Facebook callback manager, so a Facebook request code equal to this value would
     * be parsed as a Google result.
     */
    private int RC_SIGN_IN = 100;
    /**
     * Read from the host intent's "deeplink" extra in onCreate and again on every onResume, then
     * copied into the lobby intent by launchLobby.
     */
    private String deeplinkData;
    private TextInputLayout inputLayoutEmailOrMobile;
    private TextInputLayout inputLayoutPassword;
    private TextInputLayout inputLayoutFbEmail;
    private ImageView emailOrMobileValidationImage;
    private ImageView fbEmailValidationImage;
    private AutoCompleteTextView fbEmail;
    private TextView fbErrorText;
    private Button fbEmailConfirm;
    private Button fbEmailCancel;

    private TextView fbEmailInfo;

    /**
     * Facebook access token string kept after a Facebook login reaches the server, so
     * loginFbEmailConfirm can send it again together with the email the user typed; it stays null
     * until a Facebook login has succeeded on the device.
     */
    private String fbAuthToken;

    private ImageView separator;

    private LinearLayout fbEmailLinearLayout;

    /**
     * Location from the host intent's "lat" and "lng" extras, 0 when an extra is absent.
     */
    private double lat;
    private double lng;

    /**
     * Receives Facebook login results: onActivityResult forwards every result whose request code
     * is not RC_SIGN_IN here, which fires the callback registered in facebookSignIn.
     */
    public CallbackManager callbackmanager;

    private AppEventsLogger fbEventLogger;

    /**
     * Starts Google sign-in with the host's API client. Launching from the fragment rather than
     * the activity sends the result to this fragment's onActivityResult, where RC_SIGN_IN selects
     * handleGoogleSignInResult.
     */
    public void googleSignIn(View view) {
        // The clicked view's resource name is the event label, so the view needs a real id;
        // getResourceName throws Resources.NotFoundException for a view without one.
        GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(view.getId()), "android");
        AppUtil.cleverTapEvent("AndroidClickGoogleLogin", app);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(activity.getmGoogleApiClient());
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Lifecycle flags: isFragmentStopped is true between onStop and the next onResume, and
     * canDisplayDropdown is true only between onResume and onPause; the fbEmail focus listener and
     * two network failure handlers read them.
     */
    private boolean isFragmentStopped = false;
    private boolean canDisplayDropdown = false;

    @Override
    public void onStop() {
        Log.d(TAG, "onStop called");
        // Once stopped, the fbEmail dropdown is not shown and the unreachable-server message is
        // not written by login or loginFbEmailConfirm.
        isFragmentStopped = true;
        super.onStop();
    }

    @Override
    public void onPause() {
        // Blocks the suggestion dropdown while paused; only onResume sets it back to true.
        canDisplayDropdown = false;
        super.onPause();
    }


   @Override
    public void onResume() {
       // Re-read on each resume, so launchLobby forwards the extra from the activity's current
       // intent rather than only the value seen in onCreate.
       this.deeplinkData = getActivity().getIntent().getStringExtra("deeplink");
       Log.d(TAG, "DEBUGDEV : onResume called with deeplinkData" + this.deeplinkData);
        super.onResume();
        // Cleared after super.onResume, so the focus listener may show the dropdown from this
        // point on.
        isFragmentStopped = false;
       canDisplayDropdown = true;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The cast fails with ClassCastException when any other activity hosts this fragment.
        this.activity = (LoginRegActivity)activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started here with reporting enabled, before any view exists; the fbEmail
        // focus listener reports dropdown exceptions through it.
        Fabric.with(getActivity(), new Crashlytics.Builder().core(
                new CrashlyticsCore.Builder().disabled(false).build()).build());
        // One callback manager per fragment instance; facebookSignIn registers its callback on it,
        // and onActivityResult feeds it the Facebook results.
        callbackmanager = CallbackManager.Factory.create();
        fbEventLogger = AppEventsLogger.newLogger(this.getActivity());
        app = this.getActivity();
        TAG = this.getClass().getName();
        // getDoubleExtra returns the default 0 when the extra is missing, so a launch without
        // location gives 0, 0.
        this.lat = getActivity().getIntent().getDoubleExtra("lat", 0);
        this.lng = getActivity().getIntent().getDoubleExtra("lng", 0);
        this.deeplinkData = getActivity().getIntent().getStringExtra("deeplink");
    }

    /**
     * Views are looked up first, then the normal form is shown, listeners are attached, and the
     * saved username and account suggestions are filled in; the listener methods read the fields
     * assigned here, so this order must hold.
     */
    @Override
	/* Inflates the view and initializes the UI widgets */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_login, container, false);
        // Defining all the UI elements
        emailOrMobile = view.findViewById(R.id.login_input_email_or_mobile);
        password = view.findViewById(R.id.login_input_password);
        errorTextView = view.findViewById(R.id.login_error_text);
        login = view.findViewById(R.id.login_button_login);
        fbLogin = view.findViewById(R.id.login_button_fb_signup);
        googleLogin = view.findViewById(R.id.login_button_google_signup);
        forgotPassword = view.findViewById(R.id.login_button_forgot_password);
        togglePasswordVisibility = view.findViewById(R.id.login_button_toggle_password_visibility);
	inputLayoutEmailOrMobile = view.findViewById(R.id.login_input_layout_email_or_mobile);
	inputLayoutPassword = view.findViewById(R.id.login_input_layout_password);
	termsConditions = view.findViewById(R.id.login_terms_conditions);
	emailOrMobileValidationImage = view.findViewById(R.id.login_email_or_mobile_validation);

	inputLayoutFbEmail = view.findViewById(R.id.login_input_layout_email_fb);
	fbEmail = view.findViewById(R.id.login_input_email_fb);
	fbEmailConfirm = view.findViewById(R.id.login_button_fb_register_email_confirm);
	fbEmailCancel = view.findViewById(R.id.login_button_fb_register_email_cancel);
	fbEmailValidationImage = view.findViewById(R.id.login_email_validation_fb);

	fbEmailInfo = view.findViewById(R.id.login_fb_email_info);
	fbErrorText = view.findViewById(R.id.login_fb_error_text);

	separator = view.findViewById(R.id.login_separator);

	fbEmailLinearLayout = view.findViewById(R.id.login_fb_email_layout);

        // Starts with the show icon; togglePasswordVisibility picks the next icon from whether the
        // field has a transformation method, not from this image.
        togglePasswordVisibility.setImageResource(R.drawable.showpasswordicon);

	termsConditions.setClickable(true);
	// LinkMovementMethod lets links inside the terms text respond to taps; without it the text
	// would show links that cannot be opened.
	termsConditions.setMovementMethod(LinkMovementMethod.getInstance());

        // Captured before attachListeners replaces the focus listeners of emailOrMobile and
        // fbEmail.
        emailOrMobileFocusListener = emailOrMobile.getOnFocusChangeListener();
        passwordFocusListener = password.getOnFocusChangeListener();
        fbEmailFocusListener = fbEmail.getOnFocusChangeListener();

        // Shows the normal form and hides the Facebook email form, so the two groups start in
        // opposite states.
        showNormalLoginView();

        attachListeners();
        // Restores the username that an earlier form login or Facebook email confirm stored under
        // saved_username.
        prefillEmailOrMobileTextView();
        // Fills the fbEmail suggestions from the device accounts before the Facebook email form is
        // ever shown.
        getAllAndroidAccounts();
        return view;
    }

    /**
     * Applies one visibility value to every widget of the normal login form; View.GONE also
     * removes them from layout, so the Facebook email form can take their space.
     */
    private void showHideOriginalView(int value) {
	emailOrMobile.setVisibility(value);
	password.setVisibility(value);
	errorTextView.setVisibility(value);
	login.setVisibility(value);
	fbLogin.setVisibility(value);
	googleLogin.setVisibility(value);
	forgotPassword.setVisibility(value);
	togglePasswordVisibility.setVisibility(value);
	inputLayoutEmailOrMobile.setVisibility(value);
	inputLayoutPassword.setVisibility(value);
	termsConditions.setVisibility(value);
	emailOrMobileValidationImage.setVisibility(value);
	separator.setVisibility(value);
    }

    /**
     * Same as showHideOriginalView but for the Facebook email group, including its error text and
     * the confirm and cancel buttons.
     */
    private void showHideFbEmailView(int value) {
	fbEmailLinearLayout.setVisibility(value);
	fbEmailInfo.setVisibility(value);
	inputLayoutFbEmail.setVisibility(value);
	fbEmail.setVisibility(value);
	fbErrorText.setVisibility(value);
	fbEmailCancel.setVisibility(value);
	fbEmailConfirm.setVisibility(value);
    }

    /**
     * Called when the server answers a Facebook login with EMAIL_NOT_FOUND; hides the normal form
     * so only the email prompt remains.
     */
    private void showFbEmailView() {
	showHideOriginalView(View.GONE);
	showHideFbEmailView(View.VISIBLE);
    }

    /**
     * Used at start-up and by loginFbEmailCancel to return from the email prompt.
     */
    private void showNormalLoginView() {
	showHideOriginalView(View.VISIBLE);
	showHideFbEmailView(View.GONE);
    }

    /**
     * Reads the stored username with the helper and puts it straight into the email-or-mobile
     * field.
     */
    private void prefillEmailOrMobileTextView() {
        final Context context = getContext();
        String keyPopulatedFromShared = SharedPreferenceUtil.getValueForKey(context, getString(R.string.saved_username));
        emailOrMobile.setText(keyPopulatedFromShared);
    }

    /**
     * Builds the fbEmail suggestions from account names on the device, keeping only names that
     * Patterns.EMAIL_ADDRESS fully matches; with no matching accounts the adapter is empty and the
     * dropdown has nothing to list.
     */
    private void getAllAndroidAccounts() {
        List<String> possibleEmail = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getContext());

        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            String possibleEmailId = account.name;
            // matches() needs the whole name to be an email, so an account named with a phone
            // number or plain text is skipped.
            if(emailPattern.matcher(possibleEmailId).matches()) {
                Log.i(TAG, "Registered Email : " + possibleEmailId);

                // populate autoSuggest here
                possibleEmail.add(possibleEmailId);
            }
        }
        // The adapter uses the platform one-line dropdown row; AutoCompleteTextView filters these
        // entries as the user types.
        ArrayAdapter<String> emailSuggestAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, possibleEmail);
        fbEmail.setAdapter(emailSuggestAdapter);
    }

    /**
     * Accepts exactly 10 characters that Long.parseLong can parse. For example, "9876543210"
     * passes, "987654321" fails the length check, and "98765-4321" has 10 characters but throws in
     * parseLong and fails.
     */
    private boolean validateMobile() {
        String mobile = emailOrMobile.getText().toString();

        if(mobile.length() != 10)
            return false;
        try {
            // The parsed number is dropped; only whether parsing throws matters.
            long longMobile = Long.parseLong(mobile);
        } catch(Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Passes when the text is either a 10-digit mobile or a full email match. It sets the tick or
     * cross icon beside the field as a side effect and returns the same answer.
     */
    private boolean validateEmailOrMobile() {
        if (!validateMobile()  && !Patterns.EMAIL_ADDRESS.matcher(emailOrMobile.getText()).matches()) {
            emailOrMobileValidationImage.setImageResource(R.drawable.cross);
            return false;
        } else {
            emailOrMobileValidationImage.setImageResource(R.drawable.checked);
            return true;
        }

    }

    /**
     * Email-only check for the Facebook email prompt. It sets fbEmailValidationImage to a tick or
     * cross and returns whether the text matched.
     */
    private boolean validateFbEmail() {
	if (!Patterns.EMAIL_ADDRESS.matcher(fbEmail.getText()).matches()) {
	    fbEmailValidationImage.setImageResource(R.drawable.cross);
	    return false;
	} else {
	    fbEmailValidationImage.setImageResource(R.drawable.checked);
	    return true;
	}
    }

    /**
     * After each edit the icon is refreshed only once the text has become valid, so typing shows a
     * tick as soon as the input qualifies but never a cross; the cross comes from the focus
     * listener.
     */
    private void addEmailFieldListener() {
        emailOrMobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This repeats the test inside validateEmailOrMobile, so the call here always
                // takes its tick branch.
                if(validateMobile() || Patterns.EMAIL_ADDRESS.matcher(emailOrMobile.getText()).matches())
                    validateEmailOrMobile();
            }
        });
    }

    /**
     * On losing focus, non-empty text is validated to a tick or cross and empty text clears the
     * icon with resource id 0; gaining focus changes nothing.
     */
    private void addEmailFieldFocusChangeListener() {
        emailOrMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                if(!hasFocus && emailOrMobile.getText().length() > 0) {
                    Log.i(TAG, "Focus changed from email/mobile field");
                    validateEmailOrMobile();
                } else if(!hasFocus && emailOrMobile.getText().length() == 0) {
                    emailOrMobileValidationImage.setImageResource(0);
                }
            }
        });
    }

    /**
     * Same pattern as addEmailFieldListener for the Facebook email field: the icon becomes a tick
     * once the text is a valid email, and invalid text is left to the focus listener.
     */
    private void addFbEmailFieldListener() {
        fbEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(Patterns.EMAIL_ADDRESS.matcher(fbEmail.getText()).matches())
                    validateFbEmail();
            }
        });
    }

    /**
     * On losing focus with text, the Facebook email is validated. Otherwise, when the field gains
     * focus or loses it while empty, the account suggestions drop down, but only while the
     * fragment is resumed and the activity is not finishing.
     */
    private void addFbEmailFocusChangeListener() {
        fbEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                if(!hasFocus && fbEmail.getText().length() > 0) {
                    validateFbEmail();
                } else if(canDisplayDropdown && !isFragmentStopped && getActivity()!=null && !getActivity().isFinishing()) {
                    // Failures while showing the dropdown are reported to Crashlytics instead of
                    // crashing the screen.
                    try {
                        fbEmail.showDropDown();
                    } catch(Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Wires the field watchers and every button; it reads views found in onCreateView, so it must
     * run after them.
     */
    private void attachListeners() {
        addEmailFieldListener();
        addEmailFieldFocusChangeListener();
        addFbEmailFieldListener();
        addFbEmailFocusChangeListener();

        // The form login button calls showProgressBar before login so the handlers can pair it
        // with hideProgressBar.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Login button clicked");
                showProgressBar();
                login(v);
            }
        });

        fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Fb Login button clicked");
                facebookSignIn(v);
            }
        });

        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Google Login button clicked");
                googleSignIn(v);
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Google Login button clicked");
                forgotPassword(v);
            }
        });

        togglePasswordVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Toggle Password button clicked");
                togglePasswordVisibility(v);
            }
        });

        fbEmailConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Google Register button clicked");
                loginFbEmailConfirm(v);
            }
        });

        fbEmailCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Google Register button clicked");
                loginFbEmailCancel(v);
            }
        });
    }

    /**
     * Returns to the normal form; fbAuthToken and the typed email are kept, so reopening the
     * prompt can reuse them.
     */
    public void loginFbEmailCancel(View view) {
	GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(view.getId()), "android");
    AppUtil.cleverTapEvent("AndroidClickFbLoginEmailCancel", app);
    showNormalLoginView();
    }

    /**
     * Deletes the stored referral channel and code after a successful Google or Facebook login, so
     * a later request does not send them again; each key is removed only if present.
     */
    private void removeReferralInfo() {
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL) != null)
            SharedPreferenceUtil.removeKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL);
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE) != null)
            SharedPreferenceUtil.removeKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE);

    }
    /**
     * Copies the referral channel and code from shared preferences into the request under the same
     * key names; absent keys are left out. The Google, Facebook and Facebook-email requests call
     * it; the form login does not.
     */
    private void addReferralParams(RequestParams params) {
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL) != null)
            params.add(Constants.REFERRAL_CHANNEL, SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL));
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE) != null)
            params.add(Constants.REFERRAL_CODE, SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE));
    }

    /**
     * Adds the stored APK path under Constants.APK_PATH when one is saved; otherwise the request
     * has no such parameter.
     */
    private void addApkPathParam(RequestParams params) {
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.APK_PATH) != null)
            params.add(Constants.APK_PATH, SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.APK_PATH));
    }
    /**
     * Splits results by request code: RC_SIGN_IN goes to Google parsing, and everything else goes
     * to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"<<< resultcode" + resultCode + " " + requestCode);
        if (requestCode == RC_SIGN_IN) {
            // The extracted result can be null; handleGoogleSignInResult treats that like a failed
            // sign-in.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else {
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Turns a Google sign-in result into a server login. A failed or null result is recorded and
     * shown as the default error; a successful one sends the ID token to the login API and handles
     * the reply like the other paths.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "<<< auth " + (result != null ? result.getStatus() : null));
	// Covers both a missing result and a non-success status, such as the user backing out; the
	// status is toasted only when a result exists.
	if (result == null || !result.isSuccess()) {
	    if (result != null) Toast.makeText(getActivity(), result.getStatus().toString(), Toast.LENGTH_LONG).show();
	    Map<String,Object> eventValues = new HashMap<>();
	    eventValues.put("af_param_2", "Google");
	    eventValues.put("af_success", false);
	    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
	    // The failure event sends an empty JSON object, "{}", as its payload.
	    JsonObject event = new JsonObject();

	    GkAnalytics.sendAnalyticsEvent(getContext(), "googleLogin", null, event.toString(), Constants.DEFAULT_ERROR_CODE_GOOGLE_LOGIN, "android");
	    errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
	    return;
	}
        GoogleSignInAccount acct = result.getSignInAccount();
        final RequestParams params = new RequestParams();
        // Only the Google ID token goes to the server, under googleAuthToken, together with
        // apkName, the referral parameters and the APK path.
        String token = acct.getIdToken();
        params.add("googleAuthToken", token);
        Log.d(TAG, "<<< auth token received");
        params.add("apkName", getResources().getString(R.string.apk_identifier));
	addReferralParams(params);
	addApkPathParam(params);
        String url = Constants.LOGIN_API_URL;
        showProgressBar();
        RestClientImpl.post(this.app, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "<<< response" + response.toString());
                // The fragment may have detached while the request was in flight; returning early
                // avoids getResources and launchLobby on a detached fragment.
                if (getActivity() == null)
                    return;

                hideProgressBar();
                ObjectMapper mapper = new ObjectMapper();
                LoginResponse loginResponse;
                try {
                    // A body that does not map onto LoginResponse shows the default error and
                    // stops before any analytics.
                    loginResponse = mapper.readValue(response.toString(), LoginResponse.class);
                } catch (IOException e) {
                    Log.e("Parse error", e.getMessage(), e);
                    errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                    return;
                }
		JsonObject event = new JsonObject();
		event.addProperty("serverResponse", response.toString());
		event.addProperty("uuid", getResources().getString(R.string.apk_identifier));
                // On success, referral data is cleared, the user id and cookies are saved and
                // events are sent, with launchLobby last because it finishes the host activity.
                if (loginResponse.getStatus().isSuccess()) {
		    removeReferralInfo();
                    receivedUserId(loginResponse.getData().getUserId());
                    RestClientImpl.setCookies(app, headers);
                    Bundle loginParams = new Bundle();
                    Log.i(TAG, "Successful login");
                    AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(loginResponse.getData().getUserId()));
                    Map<String,Object> eventValues = new HashMap<>();
                    eventValues.put("af_customer_user_id", String.valueOf(loginResponse.getData().getUserId()));
                    eventValues.put("af_param_1", "No");
                    eventValues.put("af_param_2", "Google");
                    eventValues.put("af_success", true);
                    // An auto-registered account is a first-time Google user, reported as a
                    // registration; otherwise the same values go out as a login event.
                    if (loginResponse.getData().isAutoRegistered()) {
                        AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_complete_registration", eventValues);
                        AppUtil.ctUpdateProfileIdentifier(loginResponse.getData().getUserId(), getActivity());
                        fbEventLogger.logEvent("fb_mobile_complete_registration");
                        GkAnalytics.sendAnalyticsEvent(getContext(), "googleRegister", null, event.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android" );

                    } else {
                        AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
			GkAnalytics.sendAnalyticsEvent(getContext(), "googleLogin", null, event.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android" );
                    }
                    launchLobby();
                } else {
		    Map<String,Object> eventValues = new HashMap<>();
		    eventValues.put("af_param_2", "Google");
		    eventValues.put("af_success", false);
                    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
                    // A failed status is expected to carry at least one error; the first one
                    // supplies both the code logged here and the message shown.
                    Integer errorCode = loginResponse.getStatus().getErrors().get(0).getCode();
		    GkAnalytics.sendAnalyticsEvent(getContext(), "googleLogin", null, event.toString(), errorCode, "android" );
                    Log.i(TAG, "Unsuccessful login : " + Integer.toString(errorCode));
                    setErrorTextView(loginResponse.getStatus().getErrors().get(0), errorTextView);
                }

            }

            // Handles HTTP failures with a text body; a null body is stored in the event as JSON
            // null.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
		Log.d(TAG, "<<< response = " + response);
                hideProgressBar();
		JsonObject event = new JsonObject();
		event.addProperty("serverResponse", response);
		GkAnalytics.sendAnalyticsEvent(getContext(), "googleLoginFailure", null, event.toString(), statusCode, "android" );
		Map<String,Object> eventValues = new HashMap<>();
		eventValues.put("af_param_2", "Google");
		eventValues.put("af_success", false);
		AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
                Log.e(TAG, response);
                // The error text is written only while the fragment is still attached.
                if (getActivity() != null) errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
            }

            // loopj calls this variant for a JSON error body, or none (no network).
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // String.valueOf turns a null JSON body into the text "null", so the text handler
                // logs and records that word.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
    
    /**
     * Prefers the server's own message; a null or empty message falls back to the localized string
     * for the error code.
     */
    private void setErrorTextView(Error error, TextView errorText) {
        if(error.getMessage() != null && !error.getMessage().isEmpty()) {
            errorText.setText(error.getMessage());
        } else {
            errorText.setText(ErrorUtil.getErrorString(getResources(), error.getCode()));
        }
    }

	/* Method to handle login via facebook */
    public void facebookSignIn(View view){
	// Records the click, then starts the Facebook login with email and public_profile read
	// permissions.
	GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(view.getId()), "android");
    AppUtil.cleverTapEvent("AndroidClickFbLogin", app);

        // The login is started before the callback is registered, which still works because the
        // result arrives later through onActivityResult and callbackmanager.
        LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The local Facebook session is dropped at once; the token is still read
                        // from loginResult afterwards and handed to the server, which does the
                        // actual login.
                        LoginManager.getInstance().logOut();
                        final RequestParams params = new RequestParams();
                        AccessToken token = loginResult.getAccessToken();
                        // Kept in the field for a possible retry from the email prompt.
                        fbAuthToken = token.getToken();
			params.add("facebookAuthToken", fbAuthToken);
			params.add("apkName", getResources().getString(R.string.apk_identifier));
            addReferralParams(params);
            addApkPathParam(params);
            String url = Constants.LOGIN_API_URL;
            showProgressBar();
            RestClientImpl.post(app, url, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.d(TAG, "<<< response " + response);
                            // Returns early when detached, as in the Google handler.
                            if (getActivity() == null)
                                return;
                            hideProgressBar();
                            ObjectMapper mapper = new ObjectMapper();
                            LoginResponse loginResponse;
                            try {
                                loginResponse = mapper.readValue(response.toString(), LoginResponse.class);
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage(), e);
                                errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                                return;
                            }
			    JsonObject event = new JsonObject();
			    event.addProperty("serverResponse", response.toString());
			    event.addProperty("uuid", getResources().getString(R.string.apk_identifier));

                            Bundle loginParams = new Bundle();
                            // Success follows the Google path: clear referral data, store the user
                            // id and cookies, report the login or registration, then launch the
                            // lobby.
                            if (loginResponse.getStatus().isSuccess()) {
				removeReferralInfo();
                                receivedUserId(loginResponse.getData().getUserId());
                                RestClientImpl.setCookies(app, headers);
                                Log.i(TAG, "Successful login");
				AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(loginResponse.getData().getUserId()));
				Map<String, Object> eventValue = new HashMap<>();
				eventValue.put("af_customer_user_id", String.valueOf(loginResponse.getData().getUserId()));
				eventValue.put("af_param_1", "No");
				eventValue.put("af_param_2", "Facebook");
				eventValue.put("af_success", true);
                                if (loginResponse.getData().isAutoRegistered()) {
				    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_complete_registration", eventValue);
				    AppUtil.ctUpdateProfileIdentifier(loginResponse.getData().getUserId(), getActivity());
                                    fbEventLogger.logEvent("fb_mobile_complete_registration");
                                    GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegister", null, event.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android" );
                                } else {
				    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValue);
				    GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLogin", null, event.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android" );
                                }
                                launchLobby();
                            } else {
				// The first server error decides the branch; every failure is first reported as a
				// facebookRegister event with its code.
				Integer errorCode = loginResponse.getStatus().getErrors().get(0).getCode();
                                GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegister", null, event.toString(), errorCode, "android" );
				// EMAIL_NOT_FOUND opens the email prompt instead of an error message and sends no
				// af_login failure event.
				if (Constants.EMAIL_NOT_FOUND.equals(errorCode)) {
				    // Facebook gave no e-mail: ask the user for one
				    showFbEmailView();
                     	    } else {
				    Map<String, Object> eventValues = new HashMap<>();
				    eventValues.put("af_param_2", "Facebook");
				    eventValues.put("af_success", false);
				    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
				    Log.i(TAG, "Unsuccessful login : " + Integer.toString(errorCode));
				    setErrorTextView(loginResponse.getStatus().getErrors().get(0), errorTextView);
                                }
                            }
                        }

                        // Network or HTTP failure: records the failed login, then shows the
                        // default error if still attached.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                            Log.d(TAG, "<<<< response = " + response);
                            hideProgressBar();
			    Map<String, Object> eventValues = new HashMap<>();
			    eventValues.put("af_param_2", "Facebook");
			    eventValues.put("af_success", false);
			    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
			    JsonObject event = new JsonObject();
			    event.addProperty("serverResponse", response);
			    GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLogin", null, event.toString(), statusCode, "android" );
                            super.onFailure(statusCode, headers, response, throwable);
                            Log.e(TAG, response);
                            if (getActivity() != null) errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                        }

                        // loopj calls this variant for a JSON error body, or none (no network).
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // Same delegation as in the Google handler; a missing body becomes the
                            // text "null".
                            onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                        }


                    });

	    }


            // The user closed the Facebook dialog; the cancel is recorded and the session logged
            // out, and no error text is shown.
            @Override
                    public void onCancel() {
                        Log.d(TAG, "On cancel");
			Map<String,Object> eventValues = new HashMap<>();
			eventValues.put("af_param_2", "Facebook");
			eventValues.put("af_param_3", "Cancelled");
			eventValues.put("af_success", false);
			AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
			JsonObject event = new JsonObject();
			event.addProperty("id", "facebookLoginCancel");
            GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLoginCancel", null, event.toString(), Constants.FACEBOOK_LOGIN_CANCEL_STATUS_CODE, "android" );
                        LoginManager.getInstance().logOut();
                    }

                    // The Facebook SDK reported an error; the session is logged out and the
                    // default error is shown on the normal form.
                    @Override
                    public void onError(FacebookException exception) {
                        LoginManager.getInstance().logOut();
			Map<String,Object> eventValues = new HashMap<>();
			eventValues.put("af_param_2", "Facebook");
			eventValues.put("af_success", false);
			AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
			JsonObject event = new JsonObject();
			event.addProperty("id", "facebookLoginError");
            GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLoginError", null, event.toString(), Constants.FACEBOOK_LOGIN_CANCEL_STATUS_CODE, "android" );
                        Log.e(TAG, exception.toString(), exception);
                        errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                    }
                });


    }

    /**
     * Sends the saved Facebook token plus the typed email, but only when validateFbEmail passes;
     * an invalid email just shows the cross icon. Errors from this request go to fbErrorText
     * inside the prompt, not to errorTextView.
     */
    public void loginFbEmailConfirm(View view) {
	GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(view.getId()), "android");
	AppUtil.cleverTapEvent("AndroidClickFbLoginEmailConfirm", app);
	if (validateFbEmail()) {
	    final RequestParams data = new RequestParams();
	    String email =fbEmail.getText().toString();
	    data.add("facebookAuthToken", fbAuthToken);
	    data.add("email", email);
	    data.add("apkName", getResources().getString(R.string.apk_identifier));
	    addReferralParams(data);
	    addApkPathParam(data);
	    String url = Constants.LOGIN_API_URL;
	    RestClientImpl.post(app, url, data, new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		    // Stops when detached; there is no progress bar to hide on this path.
		    if (getActivity() == null)
			return;

		    ObjectMapper mapper = new ObjectMapper();
		    LoginResponse loginResponse;
		    try {
			loginResponse = mapper.readValue(response.toString(), LoginResponse.class);
		    } catch (IOException e) {
			Log.e("Parse error", e.getMessage(), e);
			fbErrorText.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
			return;
		    }
		    Bundle loginParams = new Bundle();
		    if (loginResponse.getStatus().isSuccess()) {
			removeReferralInfo();
			receivedUserId(loginResponse.getData().getUserId());
			RestClientImpl.setCookies(app, headers);
			Log.i(TAG, "Successful login");
			JsonObject event = new JsonObject();
			event.addProperty("serverResponse", response.toString());
			event.addProperty("uuid", getResources().getString(R.string.apk_identifier));
			Map<String,Object> eventValues = new HashMap<>();
			eventValues.put("af_customer_user_id", String.valueOf(loginResponse.getData().getUserId()));
			eventValues.put("af_param_1", "No");
			eventValues.put("af_param_2", "FacebookNoEmail");
			eventValues.put("af_success", true);
			if (loginResponse.getData().isAutoRegistered()) {
			    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_complete_registration", eventValues);
			    AppUtil.ctUpdateProfileIdentifier(loginResponse.getData().getUserId(), getActivity());
			    fbEventLogger.logEvent("fb_without_email_mobile_complete_registration");
			    GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegisterWithoutEmail", null, event.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android" );
			} else {
			    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
			    GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLoginWithoutEmail", null, event.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android" );
			}
			// The confirmed email becomes the saved username, so prefillEmailOrMobileTextView
			// shows it on the next visit.
			SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), getString(R.string.saved_username), email);
			launchLobby();
		    } else {
			Map<String,Object> eventValues = new HashMap<>();
			eventValues.put("af_param_2", "FacebookNoEmail");
			eventValues.put("af_success", false);
			AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
			Integer errorCode = loginResponse.getStatus().getErrors().get(0).getCode();
			JsonObject event = new JsonObject();
			event.addProperty("serverResponse", response.toString());
			GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegisterWithoutEmail", null, event.toString(), errorCode, "android" );
			Log.i(TAG, "Unsuccessful login : " + Integer.toString(errorCode));
			// The server's message is shown inside the email prompt, so the user can correct the
			// address and confirm again.
			setErrorTextView(loginResponse.getStatus().getErrors().get(0), fbErrorText);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
		Map<String,Object> eventValues = new HashMap<>();
		eventValues.put("af_param_2", "FacebookNoEmail");
		eventValues.put("af_success", false);
		AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
		JsonObject event = new JsonObject();
		event.addProperty("serverResponse", response);
		GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegisterWithoutEmail", null, event.toString(), statusCode, "android" );
                    // Logs out of Facebook on an HTTP failure with a text body.
                    LoginManager.getInstance().logOut();
                    Log.e(TAG, response);
                    if (getActivity() != null) fbErrorText.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                }

                // The JSON or no-body failure is handled separately here: it shows the
                // unreachable-server message, and only while the fragment has not been stopped.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    Map<String,Object> eventValues = new HashMap<>();
		    eventValues.put("af_param_2", "FacebookNoEmail");
		    eventValues.put("af_success", false);
		    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
                    Log.d(TAG, "Error in Login API - " + String.valueOf(statusCode), throwable);
                        if (!isFragmentStopped) {
                            fbErrorText.setText(ErrorUtil.getErrorString(getResources(), Constants.NOT_REACHABLE_ERROR_CODE));
                        }
                    }
            });
	}
    }

    /**
     * Form login with the raw field text and password. The handlers mirror the social paths but
     * send no referral or APK-path parameters and do not call removeReferralInfo.
     */
    public void login(View view) {
        Log.d(TAG, "DEBUGDEV : firing Login, deeplink Data = " + this.deeplinkData);
	GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(view.getId()), "android");
        HashMap<String, Object> value = new HashMap<>();
        // The typed email or mobile goes to the click event as data.
        value.put("emailOrMobile", emailOrMobile.getText().toString());
        AppUtil.cleverTapEventWithData("AndroidClickLogin", value, app);

        // Refreshes the tick or cross next to the field before sending; the request is posted
        // whatever the check returns.
        validateEmailOrMobile();

        RequestParams params = new RequestParams();
        // The server receives the text exactly as typed, under email_or_mobile and password.
        params.add("email_or_mobile", emailOrMobile.getText().toString());
        params.add("password", password.getText().toString());
        String url = Constants.LOGIN_API_URL;
        RestClientImpl.post(app, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The progress bar is hidden before the detached check, so it is cleared even when
                // the reply is ignored.
                hideProgressBar();
                if (getActivity() == null)
                    return;

                ObjectMapper mapper = new ObjectMapper();
                LoginResponse loginResponse;
                try {
                    loginResponse = mapper.readValue(response.toString(), LoginResponse.class);
                } catch (IOException e) {
                    Log.e("Parse error", e.getMessage(), e);
                    errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                    return;
                }
		JsonObject event = new JsonObject();
		event.addProperty("serverResponse", response.toString());
		// On success the AppsFlyer customer id is set and a login event is sent; the form path
		// never reports a registration.
		if (loginResponse.getStatus().isSuccess()) {
		    AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(loginResponse.getData().getUserId()));
		    Map<String,Object> eventValues = new HashMap<>();
		    eventValues.put("af_customer_user_id", String.valueOf(loginResponse.getData().getUserId()));
		    eventValues.put("af_param_1", "No");
		    eventValues.put("af_param_2", "Email");
		    eventValues.put("af_success", true);
		    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
           AppUtil.ctUpdateProfileIdentifier(loginResponse.getData().getUserId(), getActivity());
           RestClientImpl.setCookies(app, headers);
		    Log.i(TAG, "Successful login");
		    Bundle loginParams = new Bundle();
		    // Saves the username for the next prefill.
		    SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), getString(R.string.saved_username), emailOrMobile.getText().toString());
		    receivedUserId(loginResponse.getData().getUserId());
		    SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), getString(R.string.saved_username), emailOrMobile.getText().toString());
		    GkAnalytics.sendAnalyticsEvent(getActivity().getApplicationContext(), "formLogin", null, event.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android" );
		    launchLobby();
		} else {
		    Map<String,Object> eventValues = new HashMap<>();
		    eventValues.put("af_param_2", "Email");
		    eventValues.put("af_success", false);
		    AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
		    Integer errorCode = loginResponse.getStatus().getErrors().get(0).getCode();
		    GkAnalytics.sendAnalyticsEvent(getContext(), "formLogin", null, event.toString(), errorCode, "android" );
		    Log.i(TAG, "Unsuccessful login : " + Integer.toString(errorCode));
		    // A rejected form login also logs a failed-registration event to the Facebook event
		    // logger.
		    fbEventLogger.logEvent("fb_mobile_failed_registration");
		    Bundle failedParams = new Bundle();
		    failedParams.putString("result", "failed");
		    setErrorTextView(loginResponse.getStatus().getErrors().get(0), errorTextView);
                }
            }

            // HTTP failure with a text body: hides the progress bar, records the failure and shows
            // the default error if attached.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
                hideProgressBar();
		Map<String,Object> eventValues = new HashMap<>();
		eventValues.put("af_param_2", "Email");
		eventValues.put("af_success", false);
		AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
		JsonObject event = new JsonObject();
		event.addProperty("serverResponse", response);
                GkAnalytics.sendAnalyticsEvent(getContext(), "formLogin", null, event.toString(), statusCode, "android" );
                if (getActivity() != null) errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
            }
            // JSON or no-body failure: shows the unreachable-server message unless the fragment
            // has been stopped.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		Map<String,Object> eventValues = new HashMap<>();
		eventValues.put("af_param_2", "Email");
		eventValues.put("af_success", false);
		AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_login", eventValues);
                Log.d(TAG, "Error in Login API - " + String.valueOf(statusCode), throwable);
                hideProgressBar();
                if (!isFragmentStopped) {
                    errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.NOT_REACHABLE_ERROR_CODE));
                }
            }
        });
    }

    /**
     * Opens the password-reset page in an external app through ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no installed app can handle the URL.
     */
    private void forgotPassword(View view) {
	GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(view.getId()), "android");
	AppUtil.cleverTapEvent("AndroidClickForgotPassword", app);
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FORGOT_PASSWORD_URL));
	startActivity(browserIntent);
    }

    /**
     * A null transformation method means the password is shown in clear text: the click masks it
     * and shows the show icon, and the other way round. Resetting the transformation moves the
     * cursor, so setSelection puts it back at the end.
     */
    private void togglePasswordVisibility(View view) {
	    GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(view.getId()), "android");
        if(password.getTransformationMethod()==null) {
            password.setTransformationMethod(new PasswordTransformationMethod());
            password.setSelection(password.getText().length());
            togglePasswordVisibility.setImageResource(R.drawable.showpasswordicon);
        } else {
            password.setTransformationMethod(null);
            password.setSelection(password.getText().length());
            togglePasswordVisibility.setImageResource(R.drawable.hidepasswordicon);
        }
    }

    public void showProgressBar() {
    }

    public void hideProgressBar() {
    }

    /**
     * Stores the user id as text under COOKIE_USER_ID and passes the same text to the identify
     * helper; for example, 42L is stored as "42", and a null id as "null".
     */
    private void receivedUserId(Long userId) {
        String stringValueOfUserId = String.valueOf(userId);
        Context context = getActivity().getApplicationContext();
        SharedPreferenceUtil.addNewKey(context, Constants.COOKIE_USER_ID, stringValueOfUserId);
        AppUtil.smartlookIdentifyUser(context, stringValueOfUserId);
    }

    /**
     * Marks IS_FRESH_LOGIN false, starts AppActivity with the deeplink extra, and finishes the
     * host activity, so Back from the lobby does not return to the login screen.
     */
    private void launchLobby(){
        Log.d(TAG, "launching lobby");
	SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), Constants.IS_FRESH_LOGIN, false);
	Intent lobbyIntent = new Intent(getActivity(), AppActivity.class);
    Log.d(TAG, "Deeplink data sending to launchLobby = " + this.deeplinkData);
    lobbyIntent.putExtra("deeplink", this.deeplinkData);
        Log.i(TAG, "DeepLink data : " + this.deeplinkData);
	startActivity(lobbyIntent);
	// The activity is finished after startActivity so that the lobby launch is already queued.
	getActivity().finish();
    }

    /**
     * Shows Google API connection failures as a long toast with the platform's error message.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getActivity(), "onConnectionFailed():\n" + connectionResult.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

}
