/*
 * Runs the sign-up screen: a form with email, mobile, referral code and password, plus Google and
 * Facebook sign-in buttons, each posting to a REST endpoint and opening AppActivity when the
 * server reports success. onCreateView binds the views and fills the email suggestions, then
 * attachListeners wires the validation icons and buttons. Google and Facebook results both return
 * through onActivityResult, which routes them by request code. If the server answers a Facebook
 * login with EMAIL_NOT_FOUND, the form is swapped for a second panel whose confirm button resends
 * the Facebook token held in fbAuthToken together with a typed address. Each successful path
 * stores the user id, clears saved referral data, keeps the response cookies and ends in
 * launchLobby.
 */
package org.cocos2dx.javascript.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.responses.LoginResponse;
import org.cocos2dx.javascript.pojo.responses.RegisterResponse;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.ErrorUtil;
import org.cocos2dx.javascript.utils.GkAnalytics;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.json.JSONObject;

/**
 * The host must be a LoginRegActivity, because onAttach casts to it, and that host supplies the
 * GoogleApiClient used by googleSignIn. The Google client's connection-failure callback is
 * implemented at the bottom and takes no action.
 */
public class RegisterFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Set in onCreate to the fully qualified class name, which runs before onCreateView, so log
     * calls in view setup already have a tag.
     */
    private String TAG;

    private AutoCompleteTextView email;
    private EditText mobile;
    private EditText referralCode;
    private EditText password;
    private TextView errorTextView;
    private Button register;
    private Button fbRegister;
    /**
     * Host activity captured in onCreate; it is the Context passed to every HTTP post, analytics
     * call and the lobby intent.
     */
    private Activity app;
    private AutoCompleteTextView fbEmail;
    private Button fbEmailConfirm;
    private Button fbEmailCancel;
    private ImageView fbEmailValidationImage;
    private TextView fbEmailInfo;
    private TextView fbErrorText;
    private LinearLayout fbEmailLinearLayout;


    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to tell
     * Google results apart from Facebook results.
     */
    private int RC_SIGN_IN = 100;
    private SignInButton googleRegister;
    /**
     * Created once in onCreate; every activity result whose request code is not RC_SIGN_IN is
     * forwarded here, which is how the Facebook callback registered in facebookSignIn gets its
     * LoginResult.
     */
    private CallbackManager callbackmanager;
    private AppEventsLogger fbEventLogger;
    private Boolean isFbEmailPresent = true;

    /**
     * Holds the token from the last successful Facebook login so registerFbEmailConfirm can resend
     * it after the user types an email; it is still null until a Facebook login has succeeded.
     */
    private String fbAuthToken = null;
    /**
     * True between onStop and the next onResume; the email dropdowns and the network-error handler
     * in register check it so they don't touch a stopped screen.
     */
    private boolean isFragmentStopped = false;

    private View.OnFocusChangeListener emailFocusListener;
    private View.OnFocusChangeListener fbEmailFocusListener;
    private View.OnFocusChangeListener mobileFocusListener;
    private View.OnFocusChangeListener referralCodeFocusListener;
    private View.OnFocusChangeListener passwordFocusListener;

    private ProgressDialog headerProgress;

    private ImageView emailValidationImage;
    private ImageView mobileValidationImage;
    private ImageView referralCodeValidationImage;
    private ImageButton togglePasswordVisibility;
    private TextView termsConditions;
    private TextInputLayout inputLayoutEmail, inputLayoutMobile, inputLayoutReferralCode, inputLayoutPassword, inputLayoutFbEmail;
    private ImageView separator;
    /**
     * lat and lng come from the launching intent (0.0 when absent) and are only passed on to
     * AppActivity in launchLobby.
     */
    private double lat;
    private double lng;
    /**
     * Deep-link string from the launching intent, possibly null, forwarded unchanged to
     * AppActivity.
     */
    private String deeplinkData;
    /**
     * Same host as app but typed as LoginRegActivity; set in onAttach, so it is available before
     * onCreate runs.
     */
    private LoginRegActivity activity;
    /**
     * True only while resumed (set in onResume, cleared in onPause); gates showDropDown so the
     * suggestion popup is never opened on a paused screen.
     */
    private boolean canDisplayDropdown = false;
    /**
     * Saves the server-issued user id as a string under COOKIE_USER_ID and passes the same string
     * to an identification call; every success path calls this before setting cookies and
     * launching the lobby.
     */
    private void receivedUserId(Long userId) {
        String userIDString=String.valueOf(userId);
        Context context=getActivity().getApplicationContext();
        SharedPreferenceUtil.addNewKey(context, Constants.COOKIE_USER_ID, userIDString);
        AppUtil.smartlookIdentifyUser(context, userIDString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // LoginRegActivity.
        this.activity = (LoginRegActivity) activity;
    }

    @Override
    public void onStop() {
        // Read by the email focus listeners and the register network-failure handler to skip UI
        // work once the screen is stopped.
        isFragmentStopped = true;
        super.onStop();
    }

    @Override
    public void onPause() {
        // Cleared here, before super, so a focus change while pausing cannot open an email
        // dropdown.
        canDisplayDropdown = false;
        super.onPause();
    }

    @Override
        public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Builds a Crashlytics kit with reporting explicitly enabled and registers it with Fabric,
        // so the Crashlytics.logException calls in the focus listeners have a kit to report to.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();

        Fabric.with(getActivity(), crashlyticsKit);
        // Must exist before facebookSignIn registers its callback and before onActivityResult
        // forwards results to it.
        callbackmanager= CallbackManager.Factory.create();
        fbEventLogger=AppEventsLogger.newLogger(getActivity());
        app = getActivity();
        TAG = getClass().getName();
        // getDoubleExtra returns 0.0 when the key is missing, so a launch without a location sends
        // 0.0, 0.0 to the lobby.
        lat = getActivity().getIntent().getDoubleExtra("lat",0.0);
        lng = getActivity().getIntent().getDoubleExtra("lng",0.0);
        deeplinkData = getActivity().getIntent().getStringExtra("deeplink");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are reset on every resume, re-enabling the dropdowns after a pause or stop.
        this.isFragmentStopped = false;
        this.canDisplayDropdown=true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.i(TAG,"Setting screen name: " + TAG);
        Log.d(TAG, "isFragmentStopped : " + this.isFragmentStopped);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        email = view.findViewById(R.id.register_input_email);
        mobile = view.findViewById(R.id.register_input_mobile);
        referralCode = view.findViewById(R.id.register_referral);
        password = view.findViewById(R.id.register_input_password);
        errorTextView = view.findViewById(R.id.register_error_text);
        register = view.findViewById(R.id.register_button_register);
        fbRegister = view.findViewById(R.id.register_button_fb_signup);
        googleRegister = view.findViewById(R.id.register_button_google_signup);
        inputLayoutEmail = view.findViewById(R.id.register_input_layout_email);
        inputLayoutMobile = view.findViewById(R.id.register_input_layout_mobile);
        inputLayoutReferralCode = view.findViewById(R.id.register_input_layout_referral_code);
        inputLayoutPassword = view.findViewById(R.id.register_input_layout_password);
        emailValidationImage = view.findViewById(R.id.register_email_validation);
        mobileValidationImage = view.findViewById(R.id.register_mobile_validation);
        referralCodeValidationImage = view.findViewById(R.id.register_referral_code_validation);
        termsConditions = view.findViewById(R.id.register_terms_conditions);
        togglePasswordVisibility = view.findViewById(R.id.register_button_toggle_password_visibility);
        inputLayoutFbEmail = view.findViewById(R.id.register_input_layout_email_fb);
        fbEmail = view.findViewById(R.id.register_input_email_fb);
        fbEmailConfirm = view.findViewById(R.id.register_button_fb_register_email_confirm);
        fbEmailCancel = view.findViewById(R.id.register_button_fb_register_email_cancel);
        fbEmailValidationImage = view.findViewById(R.id.register_email_validation_fb);
        fbEmailInfo = view.findViewById(R.id.register_fb_email_info);
        fbErrorText = view.findViewById(R.id.register_fb_error_text);
        separator = view.findViewById(R.id.register_separator);
        fbEmailLinearLayout = view.findViewById(R.id.register_fb_email_layout);

        // These reads happen before attachListeners replaces the listeners, so the fields hold
        // whatever listeners the views had straight after inflation, not the ones installed below.
        emailFocusListener = email.getOnFocusChangeListener();
        fbEmailFocusListener = fbEmail.getOnFocusChangeListener();
        mobileFocusListener = mobile.getOnFocusChangeListener();
        Log.d(TAG,"<<<< mob = "+mobileFocusListener);
        referralCodeFocusListener = referralCode.getOnFocusChangeListener();
        passwordFocusListener = password.getOnFocusChangeListener();

        // LinkMovementMethod makes links inside the terms text respond to taps instead of
        // rendering as inert text.
        termsConditions.setClickable(true);
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());

        // Starts with the main form visible and the Facebook email panel hidden; suggestions and
        // listeners are set up only after all views are bound, since both dereference the fields
        // above.
        showNormalRegisterView();
        getAllAndroidAccounts();
        attachListeners();

        return view;
    }


    /**
     * Offers the device's account names that look like email addresses as autocomplete suggestions
     * for both the main and the Facebook email fields.
     */
    private void getAllAndroidAccounts() {
        List<String> emailList = new ArrayList<String>();
        final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;

        Context myContext = getContext();
        Account[] accounts = AccountManager.get(myContext).getAccounts();
        for (Account account : accounts) {
            // Only names matching the platform email pattern are kept, so accounts whose name is a
            // phone number or username are skipped.
            if (EMAIL_ADDRESS_PATTERN.matcher(account.name).matches()) {
                Log.i(TAG,"Registered Email : " + account.name);
                emailList.add(account.name);
            }
        }

        // Round-trips through a HashSet to drop duplicates, for example the same address
        // registered under two account types; the HashSet does not keep the accounts' order, so
        // the suggestion order is arbitrary.
        Set<String> emailSet = new HashSet<>();
        emailSet.addAll(emailList);
        emailList.clear();
        emailList.addAll(emailSet);

        // Each field gets its own adapter because an AutoCompleteTextView filters its adapter
        // while the user types, so sharing one would let one field's filtering change the other's
        // list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, emailList);
        ArrayAdapter<String> fbAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, emailList);

        email.setAdapter(adapter);
        fbEmail.setAdapter(fbAdapter);
    }

    private boolean validateEmail(){
        if(!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()){
            emailValidationImage.setImageResource(R.drawable.cross);
            return false;
        } else {
            emailValidationImage.setImageResource(R.drawable.checked);
            return true;
        }
    }

    /**
     * Same check as validateEmail, applied to the Facebook email panel; registerFbEmailConfirm
     * uses its result to refuse sending an invalid address.
     */
    private boolean validateFbEmail(){
        if(!Patterns.EMAIL_ADDRESS.matcher(fbEmail.getText()).matches()){
            fbEmailValidationImage.setImageResource(R.drawable.cross);
            return false;
        } else {
            fbEmailValidationImage.setImageResource(R.drawable.checked);
            return true;
        }
    }

    /**
     * Prefers the server's own message; only when it is null or empty is the numeric code mapped
     * to a local string through ErrorUtil.
     */
    private void setErrorTextView(org.cocos2dx.javascript.pojo.responses.Error error, TextView textViewError) {
        if(error.getMessage() != null && !error.getMessage().isEmpty()){
            textViewError.setText(error.getMessage());
        } else {
            textViewError.setText(ErrorUtil.getErrorString(getResources(), error.getCode()));
        }
    }

    private void addEmailFieldListener(){

        // Validates only once the text already matches the email pattern, so typing can turn the
        // icon into a check but never into a cross; a cross appears only when focus leaves the
        // field.
        email.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()){
                    validateEmail();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Mirrors the main email watcher for the Facebook email field.
        fbEmail.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(Patterns.EMAIL_ADDRESS.matcher(fbEmail.getText()).matches()){
                    validateFbEmail();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

    }


    private void addEmailFieldFocusChangeListener(){

        // Losing focus with text validates, losing focus empty clears the icon (resource 0 means
        // no image), and gaining focus opens the suggestion list.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && email.getText().length() > 0) {
                    validateEmail();
                }else if (!hasFocus && email.getText().length() == 0) {
                    emailValidationImage.setImageResource(0);
                } else {
                    // The dropdown needs an attached, resumed, non-finishing activity; all four
                    // conditions are checked here, and any exception from showDropDown is reported
                    // to Crashlytics rather than propagated.
                    if (canDisplayDropdown && !RegisterFragment.this.isFragmentStopped && RegisterFragment.this.getActivity() != null && !RegisterFragment.this.getActivity().isFinishing()) {
                        try {
                            email.showDropDown();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
        });

        // Same focus behaviour as the main email field, for the Facebook email panel.
        fbEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && fbEmail.getText().length() > 0) {
                    validateFbEmail();
                }else if(!hasFocus && fbEmail.getText().length() == 0)
                {
                    fbEmailValidationImage.setImageResource(0);
                } else{
                    if (canDisplayDropdown && !RegisterFragment.this.isFragmentStopped && RegisterFragment.this.getActivity() != null && !RegisterFragment.this.getActivity().isFinishing()) {
                        try {
                            fbEmail.showDropDown();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
        });

    }


    /**
     * Accepts only text that parses as a long and has exactly ten characters. "9876543210" passes;
     * "98765" parses but fails the length test; "98765abcde" throws in Long.valueOf and lands in
     * the catch, so all three failure routes show the cross.
     */
    private boolean validateMobile(){
        String mobileText = mobile.getText().toString();
        try{
            // The return value is discarded; the parse is there only so non-numeric text throws
            // and reaches the catch below.
            Long.valueOf(mobileText);
            if(mobileText.length()==10){
                Log.i(TAG,"Valid mobile number");
                mobileValidationImage.setImageResource(R.drawable.checked);
                return true;
            }else{
                Log.i(TAG,"In Valid mobile number");
                mobileValidationImage.setImageResource(R.drawable.cross);
                return false;
            }
        }catch(Exception e){
            Log.i(TAG,"Invalid Mobile number");
            mobileValidationImage.setImageResource(R.drawable.cross);
            return false;
        }
    }

    private void addMobileFieldListener(){
        mobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Validates only when the length reaches exactly ten, so a shorter number shows no
                // cross while typing; it is marked when focus leaves.
                if(mobile.getText().length()==10){
                    Log.i(TAG,"validating mobile from addMobileFieldListener");
                    validateMobile();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    private void addMobileFieldFocusChangeListener()
    {
        // Unlike the email fields there is no else branch, so gaining focus does nothing here.
        mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG,"<<<< mob "+mobileFocusListener);
                // Non-empty text on focus loss is validated; empty text just clears the icon, so
                // leaving the field blank is never marked wrong at this point.
                if(!hasFocus && mobile.getText().length()>0){
                    Log.d(TAG,"Mobile field focus is changed");
                    validateMobile();
                }else if(!hasFocus && mobile.getText().length()==0)
                {
                    mobileValidationImage.setImageResource(0);
                }
            }
        });
    }

    /**
     * A referral code counts as valid purely by length: exactly six characters of any kind.
     * "AB12CD" gets a check; "AB12" and "AB12CDE" get a cross.
     */
    private boolean validateReferralCode(){
        if(referralCode.getText().length()==6){
            referralCodeValidationImage.setImageResource(R.drawable.checked);
            return true;
        } else{
            referralCodeValidationImage.setImageResource(R.drawable.cross);
            return false;
        }
    }

    private void addReferralCodeFieldListener(){
        referralCode.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Any non-empty text is checked on every change, so the cross shows from the first
                // character until the sixth, and a seventh turns it back to a cross.
                if(referralCode.getText().length()>0){
                    validateReferralCode();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    private void addReferralCodeFieldFocusChangeListener()
    {
        // On focus loss, non-empty text is validated and empty text clears the icon, so an
        // optional blank referral code is never flagged.
        referralCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && referralCode.getText().length()>0){
                    Log.d(TAG,"Focus changed for referral code field");
                    validateReferralCode();
                }else if(!hasFocus && referralCode.getText().length() == 0)
                {
                    referralCodeValidationImage.setImageResource(0);
                }
            }
        });
    }

    /**
     * Switches the password field between masked and plain text and logs the click by the view's
     * resource name.
     */
    private void togglePasswordVisibility(View v)
    {
        GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(v.getId()), "android");

        // A null transformation means the text is currently shown in plain form, so this branch
        // masks it; the icon shown afterwards is the opposite action.
        if(password.getTransformationMethod()==null)
        {
            password.setTransformationMethod(new PasswordTransformationMethod());
            // Moves the cursor back to the end of the text after the transformation change.
            password.setSelection(password.getText().length());
            togglePasswordVisibility.setImageResource(R.drawable.showpasswordicon);
        }else
        {
            password.setTransformationMethod(null);
            password.setSelection(password.getText().length());
            togglePasswordVisibility.setImageResource(R.drawable.hidepasswordicon);
        }
    }

    /**
     * Installs all text watchers, focus listeners and button handlers; it must run after the view
     * fields are bound in onCreateView.
     */
    private void attachListeners(){

        addEmailFieldListener();
        addEmailFieldFocusChangeListener();
        addMobileFieldListener();
        addMobileFieldFocusChangeListener();
        addReferralCodeFieldListener();
        addReferralCodeFieldFocusChangeListener();

        // The mobile number is checked here before anything is sent; email, password and referral
        // code are not checked before the request.
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"Register button clicked");
                String mob = mobile.getText().toString();
                Boolean isMobNumOnlyDigits=true;
                // Requires exactly ten characters, all digits. "98765 4321" has the right length
                // but fails the digit loop on the space; "987654321" fails the length test; both
                // show the same message and return without a request.
                if(mob!=null && !mob.isEmpty() && mob.length() == 10)
                {
                    char[] mobCharA = mob.toCharArray();
                    for(char mobChar:mobCharA)
                    {
                        if(!Character.isDigit(mobChar))
                        {
                            isMobNumOnlyDigits=false;
                            break;
                        }
                    }
                    if(!isMobNumOnlyDigits) {
                        RegisterFragment.this.errorTextView.setText("Please enter a valid mobile number.");
                        return;
                    }
                    else
                    {
                        // Progress is shown before register so it brackets the whole request;
                        // register's handlers call hideProgressBar on each outcome.
                        RegisterFragment.this.showProgressBar();
                        register(v);
                    }
                }
                else
                {
                    RegisterFragment.this.errorTextView.setText("Please enter a valid mobile number.");
                    return;
                }

            }

        });

        // Starts Facebook login; results arrive later through onActivityResult and the callback
        // registered in facebookSignIn.
        fbRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"Fb Register button clicked");
                facebookSignIn(v);
            }
        });

        googleRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"Google Register button clicked");
                googleSignIn(v);
            }
        });

        togglePasswordVisibility.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"Toggle Password button clicked");
                togglePasswordVisibility(v);
            }
        });

        // Shown only on the Facebook email panel, which appears after the server answers a
        // Facebook login with EMAIL_NOT_FOUND.
        fbEmailConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"Google Register button clicked");
                registerFbEmailConfirm(v);
            }
        });

        // Returns from the Facebook email panel to the normal form without sending anything.
        fbEmailCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"Google Register button clicked");
                registerFbEmailCancel(v);
            }
        });
    }

    /**
     * Logs the click, then launches the Google sign-in activity using the host's GoogleApiClient;
     * the result comes back to onActivityResult with RC_SIGN_IN.
     */
    public void googleSignIn(View v)
    {
        GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(v.getId()), "android");
        AppUtil.cleverTapEvent("AndroidClickGoogleRegister", app);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(activity.getmGoogleApiClient());
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult rather than only to the activity's.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Single entry point for both social logins: the Google request code goes to
     * handleGoogleSignInResult, and every other code is handed to the Facebook CallbackManager,
     * which triggers the callbacks registered in facebookSignIn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"<<< resultcode"+resultCode+" "+requestCode);
        if (requestCode == RC_SIGN_IN)
        {
            // getSignInResultFromIntent may return null, for example when data is null;
            // handleGoogleSignInResult treats that the same as a failed sign-in.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else
        {
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showProgressBar() {

    }

    public void hideProgressBar() {

    }

    /**
     * Applies one visibility to every control of the main form, so the form and the Facebook email
     * panel can be swapped as whole groups.
     */
    private void showHideOriginalView(int visibility) {
        email.setVisibility(visibility);
        mobile.setVisibility(visibility);
        referralCode.setVisibility(visibility);
        password.setVisibility(visibility);
        errorTextView.setVisibility(visibility);
        register.setVisibility(visibility);
        fbRegister.setVisibility(visibility);
        googleRegister.setVisibility(visibility);
        inputLayoutEmail.setVisibility(visibility);
        inputLayoutMobile.setVisibility(visibility);
        inputLayoutReferralCode.setVisibility(visibility);
        inputLayoutPassword.setVisibility(visibility);
        emailValidationImage.setVisibility(visibility);
        mobileValidationImage.setVisibility(visibility);
        referralCodeValidationImage.setVisibility(visibility);
        termsConditions.setVisibility(visibility);
        togglePasswordVisibility.setVisibility(visibility);
        separator.setVisibility(visibility);
    }

    /**
     * Applies one visibility to every control of the Facebook email panel.
     */
    private void showHideFbEmailView(int visibility) {
        fbEmailLinearLayout.setVisibility(visibility);
        fbEmailInfo.setVisibility(visibility);
        inputLayoutFbEmail.setVisibility(visibility);
        fbEmail.setVisibility(visibility);
        fbErrorText.setVisibility(visibility);
        fbEmailCancel.setVisibility(visibility);
        fbEmailConfirm.setVisibility(visibility);

    }

    /**
     * Hides the form before showing the panel so the two groups are never visible together.
     */
    private void showFbEmailView(){
        showHideOriginalView(View.GONE);
        showHideFbEmailView(View.VISIBLE);
    }

    /**
     * Inverse of showFbEmailView; used at startup and by the Facebook email cancel button.
     */
    private void showNormalRegisterView(){
        showHideOriginalView(View.VISIBLE);
        showHideFbEmailView(View.GONE);
    }


    /**
     * Deletes the stored referral channel and code after a successful login or registration, so
     * they are not sent again with later requests.
     */
    private void removeReferralInfo(){
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL)!=null) {
            SharedPreferenceUtil.removeKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL);
        }
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE)!=null) {
            SharedPreferenceUtil.removeKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE);
        }
    }

    /**
     * Appends the referral channel and code stored in shared preferences, under the key names from
     * Constants, whenever they exist. The form's own referral code is added separately by the
     * callers before this runs, so a request can carry both.
     */
    private void addReferralParams(RequestParams params)
    {
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL)!=null) {
            params.add(Constants.REFERRAL_CHANNEL, SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CHANNEL));
        }
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE)!=null) {
            params.add(Constants.REFERRAL_CODE, SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.REFERRAL_CODE));
        }
    }

    /**
     * Adds the stored APK path to the request only when one has been saved.
     */
    private void addApkPathParam(RequestParams params)
    {
        if(SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.APK_PATH)!=null) {
            params.add(Constants.APK_PATH, SharedPreferenceUtil.getValueForKey(getActivity().getApplicationContext(), Constants.APK_PATH));
        }
    }

    /**
     * Sends the Google ID token to the login endpoint, which either logs in an existing user or
     * auto-registers a new one, and reacts to the server's verdict.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // A null result and an unsuccessful one both go to the else branch; the toast there is
        // guarded because it reads the result's status.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            RequestParams params = new RequestParams();
            // The server receives the ID token, not the account email; it must verify the token
            // and read the user from it.
            params.add("googleAuthToken", acct.getIdToken());
            params.add("apkName",getResources().getString(R.string.apk_identifier));
            Log.d(TAG,"<<< auth token received");
            addReferralParams(params);
            addApkPathParam(params);

            // Google uses the login URL, not the register URL; whether an account was created is
            // taken from isAutoRegistered in the response.
            String url = Constants.LOGIN_API_URL;
            RegisterFragment.this.showProgressBar();
            RestClientImpl.post(app, url, params, new JsonHttpResponseHandler() {


                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    Log.d(TAG,"<<< response " + response);
                    // The response can arrive after the fragment has been detached; returning here
                    // avoids getResources and view access on a detached fragment.
                    if(getActivity() == null){
                        return;
                    }

                    hideProgressBar();
                    LoginResponse loginResponse = null;
                    try
                    {
                        // Jackson maps the raw JSON into LoginResponse; a parse failure shows the
                        // default error text and stops, so no events are sent for unreadable
                        // bodies.
                        loginResponse= new ObjectMapper().readValue(response.toString(), LoginResponse.class);
                    }
                    catch (IOException e)
                    {
                        Log.e("Parse error", e.getMessage(), e);
                        errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                        return;
                    }

                    // This JSON bundles the raw server response and the APK identifier and is
                    // passed as the payload of every analytics event below.
                    JsonObject json = new JsonObject();
                    json.addProperty("serverResponse", response.toString());
                    json.addProperty("uuid",getResources().getString(R.string.apk_identifier));

                    // On success the order is: clear referral data, store the user id, keep the
                    // session cookies, send events, then launchLobby, which finishes the host
                    // activity.
                    if (loginResponse.getStatus().isSuccess())
                    {
                        removeReferralInfo();
                        receivedUserId(loginResponse.getData().getUserId());
                        // The cookies from this response's headers are stored so later requests
                        // carry the session the server just opened.
                        RestClientImpl.setCookies(app, headers);
                        Log.i(TAG,"Successful login for user_id : " + loginResponse.getData().getUserId());
                        // isAutoRegistered separates a new account from a returning one, choosing
                        // register events (including the Facebook completion event and the
                        // AppsFlyer customer id) over login events.
                        if(loginResponse.getData().isAutoRegistered()){
                            AppUtil.ctUpdateProfileIdentifier(loginResponse.getData().getUserId(),getActivity());
                            fbEventLogger.logEvent("fb_mobile_complete_registration");
                            Bundle event_parameters = new Bundle();
                            GkAnalytics.sendAnalyticsEvent(getContext(), "googleRegister", null, json.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                            AppsFlyerLib.getInstance()
                                    .setCustomerUserId(String.valueOf(loginResponse.getData().getUserId()));
                            AppUtil.sendAppsFlyerRegisterEvent(app.getApplicationContext(), String.valueOf(loginResponse.getData().getUserId()),
                                    "No", "Google" , true);
                        } else {
                            GkAnalytics.sendAnalyticsEvent(getContext(), "googleLogin", null, json.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                            AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), String.valueOf(loginResponse.getData().getUserId()), "No" ,"Google", true);

                        }
                        launchLobby();
                    }
                    else
                    {

                        // Only the first error is read; a failed status must carry at least one
                        // error, or get(0) throws.
                        Integer errorCode = loginResponse.getStatus().getErrors().get(0).getCode();
                        GkAnalytics.sendAnalyticsEvent(getContext(), "googleLogin", null, json.toString(), errorCode, "android");
                        Log.i(TAG,"Unsuccessful login : " + Integer.toString(errorCode));
                        setErrorTextView(loginResponse.getStatus().getErrors().get(0), errorTextView);
                        AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null , "Google", false);
                    }
                }


                // Transport-level failure: hides progress, reports the HTTP status with the raw
                // body, and sets the error text only if the fragment is still attached.
                public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                    super.onFailure(statusCode, headers, response, t);
                    hideProgressBar();
                    JsonObject json = new JsonObject();
                    json.addProperty("serverResponse",response);
                    GkAnalytics.sendAnalyticsEvent(getContext(), "googleLoginFailure", null, json.toString(), statusCode, "android");
                    Log.e("Login",response);
                    if (getActivity() != null) errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                    AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null , "Google", false);
                }

                // loopj calls this variant for a JSON error body, or none (no network).
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        } else {
            // With a null result no toast is possible, but the analytics event, error text and
            // failure event are still sent.
            if (result != null) Toast.makeText(app, result.getStatus().toString(), Toast.LENGTH_LONG).show();
            JsonObject json = new JsonObject();
            // The event carries an empty JSON object and a fixed Google-login error code, since
            // there is no server response to attach.
            GkAnalytics.sendAnalyticsEvent(getContext(), "googleLogin", null, json.toString(), Constants.DEFAULT_ERROR_CODE_GOOGLE_LOGIN, "android");
            Log.i(TAG,"Login failed");
            errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
            AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null, "Google", false);

        }
    }

    /**
     * Starts a Facebook login for email and public profile read permissions, then registers the
     * callback that handles its outcome; the result reaches that callback through onActivityResult
     * and callbackmanager.
     */
    public void facebookSignIn(View v)
    {
        GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(v.getId()), "android");
        AppUtil.cleverTapEvent("AndroidClickFbRegister", app);
        // Passing the fragment makes the Facebook login activity report back to this fragment's
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("email", "public_profile"));
        // The callback is registered on every click, against the same CallbackManager created in
        // onCreate.
        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // The Facebook session is ended right away; the token string is copied out
                        // below and kept in fbAuthToken, and the server session, not the Facebook
                        // one, represents the user from here on.
                        LoginManager.getInstance().logOut();

                        RequestParams params = new RequestParams();

                        // Kept in a field, not only in the request, because the EMAIL_NOT_FOUND
                        // path needs it again when the user confirms an email.
                        fbAuthToken = loginResult.getAccessToken().getToken();
                        params.add("facebookAuthToken", fbAuthToken );
                        params.add("apkName",getResources().getString(R.string.apk_identifier));

                        // A referral code typed into the form is sent with channel "3"; stored
                        // referral data from preferences is appended afterwards as well.
                        if(referralCode.getText().length() > 0){
                            params.add("referralCode", referralCode.getText().toString());
                            params.add("referralChannel", "3");
                        }

                        addReferralParams(params);
                        addApkPathParam(params);

                        String url = Constants.LOGIN_API_URL;
                        RegisterFragment.this.showProgressBar();
                        // Same login endpoint as Google; the response decides between login,
                        // auto-registration and asking the user for an email.
                        RestClientImpl.post(app, url, params, new JsonHttpResponseHandler() {


                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // Unlike the Google handler, progress is hidden before the
                                // attachment check, so it is hidden even when the fragment has
                                // gone.
                                hideProgressBar();

                                if(getActivity() == null){
                                    return;
                                }
                                LoginResponse loginResponse = null;
                                try
                                {
                                    loginResponse= new ObjectMapper().readValue(response.toString(), LoginResponse.class);
                                }
                                catch (IOException e)
                                {
                                    Log.e("Parse error", e.getMessage(), e);
                                    errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                                    return;
                                }

                                JsonObject json = new JsonObject();
                                json.addProperty("serverResponse", response.toString());
                                json.addProperty("uuid",getResources().getString(R.string.apk_identifier));

                                // Success follows the same order as the Google path: clear
                                // referrals, save user id, set cookies, send events, launch the
                                // lobby.
                                if (loginResponse.getStatus().isSuccess())
                                {
                                    removeReferralInfo();
                                    receivedUserId(loginResponse.getData().getUserId());
                                    RestClientImpl.setCookies(app, headers);
                                    Log.i(TAG,"Successful login");

                                    // New accounts get the registration events and the AppsFlyer
                                    // customer id; returning users get login events only.
                                    if(loginResponse.getData().isAutoRegistered()){
                                        AppUtil.ctUpdateProfileIdentifier(loginResponse.getData().getUserId(), getActivity());
                                        fbEventLogger.logEvent("fb_mobile_complete_registration");
                                        Bundle event_parameters = new Bundle();

                                        AppsFlyerLib.getInstance()
                                                .setCustomerUserId(String.valueOf(loginResponse.getData().getUserId()));

                                        GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegister", null, json.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                                        AppUtil.sendAppsFlyerRegisterEvent(app.getApplicationContext(), String.valueOf(loginResponse.getData().getUserId()), "No" ,"Facebook", true);

                                    } else {
                                        GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLogin", null, json.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                                        AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), String.valueOf(loginResponse.getData().getUserId()), "No" ,"Facebook", true);
                                    }
                                    launchLobby();
                                }
                                else
                                {
                                    // Only the first server error is read, so a failed status must
                                    // carry at least one error.
                                    Integer errorCode = loginResponse.getStatus().getErrors().get(0).getCode();
                                    GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegister", null, json.toString(), errorCode, "android");
                                    AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null , "Facebook", false);
                                    // EMAIL_NOT_FOUND is the one error that is not shown as text;
                                    // instead the Facebook email panel opens so the user can
                                    // supply an address for the token held in fbAuthToken.
                                    if(Constants.EMAIL_NOT_FOUND.equals(errorCode)){
                                        showFbEmailView();
                                    }else {
                                        Log.i(TAG,"Unsuccessful login : " + Integer.toString(errorCode));
                                        setErrorTextView(loginResponse.getStatus().getErrors().get(0), errorTextView);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                super.onFailure(statusCode, headers, res, t);
                                hideProgressBar();
                                JsonObject json = new JsonObject();
                                json.addProperty("serverResponse",res);
                                com.facebook.login.LoginManager.getInstance().logOut();
                                Log.e(TAG,res);
                                GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLogin", null, json.toString(), statusCode, "android");
                                AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null, "Facebook", false);
                                if (getActivity() != null) errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                            }

                            // loopj calls this variant for a JSON error body, or none (no network).
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                            }
                        });


                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG,"On cancel");
                        JsonObject json = new JsonObject();
                        json.addProperty("id","facebookLoginCancel");
                        GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLoginCancel", null, json.toString(), Constants.FACEBOOK_LOGIN_CANCEL_STATUS_CODE, "android");
                        com.facebook.login.LoginManager.getInstance().logOut();
                    }

                    // Facebook SDK errors show the default error text and send failure events; the
                    // event uses the same status code constant as the cancel case.
                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG,exception.toString(), exception);
                        LoginManager.getInstance().logOut();
                        JsonObject json = new JsonObject();
                        json.addProperty("id","facebookLoginError");
                        AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null , "Facebook", false);
                        GkAnalytics.sendAnalyticsEvent(getContext(), "facebookLoginError", null, json.toString(), Constants.FACEBOOK_LOGIN_CANCEL_STATUS_CODE, "android");
                        errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                    }


                });
    }

    /**
     * Second step of Facebook sign-up for accounts without an email: resends the saved Facebook
     * token together with the email typed on the panel.
     */
    public void registerFbEmailConfirm(View v)
    {
        GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(v.getId()), "android");
        AppUtil.cleverTapEvent("AndroidClickFbRegisterEmailConfirm", app);

        // An invalid address stops here with only the cross icon set on the panel; nothing is
        // sent.
        if(!validateFbEmail())
        {
            return;
        }

        RequestParams params = new RequestParams();
        final String typedEmail = fbEmail.getText().toString();
        // Relies on fbAuthToken from an earlier successful Facebook login; the panel is only shown
        // after such a login.
        params.add("facebookAuthToken", fbAuthToken);
        params.add("email", typedEmail);
        params.add("apkName",getResources().getString(R.string.apk_identifier));

        if(referralCode.getText().length() > 0){
            params.add("referralCode", referralCode.getText().toString());
            params.add("referralChannel", "3");
        }

        addReferralParams(params);
        addApkPathParam(params);

        String url = Constants.LOGIN_API_URL;
        // No progress calls surround this request, unlike the other three requests.
        RestClientImpl.post(app, url, params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Errors on this path go to fbErrorText, the panel's own label, because the main
                // form's error text is hidden while the panel is shown.
                if(getActivity() == null){
                    return;
                }
                LoginResponse loginResponse = null;
                try
                {
                    loginResponse= new ObjectMapper().readValue(response.toString(), LoginResponse.class);
                }
                catch (IOException e)
                {
                    Log.e("Parse error", e.getMessage(), e);
                    fbErrorText.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                    return;
                }

                JsonObject json = new JsonObject();
                json.addProperty("serverResponse", response.toString());
                json.addProperty("uuid",getResources().getString(R.string.apk_identifier));

                if (loginResponse.getStatus().isSuccess())
                {
                    removeReferralInfo();
                    receivedUserId(loginResponse.getData().getUserId());
                    RestClientImpl.setCookies(app, headers);
                    Log.i(TAG,"Successful login");

                    // Registration events fire only for a newly created account; on this path no
                    // login events are sent for an existing one.
                    if(loginResponse.getData().isAutoRegistered()){
                        AppUtil.ctUpdateProfileIdentifier(loginResponse.getData().getUserId(), getActivity());
                        Bundle event_parameters = new Bundle();
                        fbEventLogger.logEvent("fb_without_email_mobile_complete_registration");
                        AppUtil.sendAppsFlyerRegisterEvent(app.getApplicationContext(), String.valueOf(loginResponse.getData().getUserId()), "No" ,"Facebook", true);
                        GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegisterWithoutEmail", null, json.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                    }

                    // The typed email is saved as the username whether the account is new or
                    // existing.
                    SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), getString(R.string.saved_username), typedEmail );
                    launchLobby();
                }
                else
                {
                    // Reads only the first error and shows it on the panel's error label.
                    Integer errorCode = loginResponse.getStatus().getErrors().get(0).getCode();
                    Log.i(TAG,"Unsuccessful login : " + Integer.toString(errorCode));
                    GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegisterWithoutEmail", null, json.toString(), errorCode, "android");
                    AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null, "Facebook", false);
                    setErrorTextView(loginResponse.getStatus().getErrors().get(0), fbErrorText);

                }
            }

            // Transport failure logs out of Facebook, reports the status and body, and shows the
            // default error on the panel only while attached.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                JsonObject json = new JsonObject();
                json.addProperty("serverResponse",res);
                AppUtil.sendAppsFlyerLoginEvent(app.getApplicationContext(), null, null , "Facebook", false);
                GkAnalytics.sendAnalyticsEvent(getContext(), "facebookRegisterWithoutEmail", null, json.toString(), statusCode, "android");
                com.facebook.login.LoginManager.getInstance().logOut();
                Log.e(TAG,res);
                if (getActivity() != null) fbErrorText.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
            }
        });
    }

    /**
     * Logs the click and returns to the main form; fbAuthToken is left as it was.
     */
    public void registerFbEmailCancel(View v)
    {
        GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(v.getId()), "android");
        AppUtil.cleverTapEvent("AndroidClickFbRegisterEmailCancel", app);
        showNormalRegisterView();
    }

    /**
     * Posts the form to the register endpoint; it is reached from the register button only after
     * the ten-digit mobile check, with progress already shown.
     */
    public void register(View v)
    {

        GkAnalytics.sendClickEvent(getContext(), getResources().getResourceName(v.getId()), "android");
        HashMap<String, Object> ctProps = new HashMap<String, Object>();
        ctProps.put("email", email.getText().toString());
        ctProps.put("mobile", mobile.getText().toString());
        AppUtil.cleverTapEventWithData("AndroidClickRegister", ctProps , app);
        // Both calls refresh the icons next to the fields; the request below is sent whatever they
        // return.
        validateEmail();
        validateMobile();

        RequestParams params = new RequestParams();
        params.add("email", email.getText().toString());
        params.add("password", password.getText().toString());
        params.add("mobile", mobile.getText().toString() );
        // A typed referral code is sent with channel "3", and stored referral data is appended
        // afterwards by addReferralParams.
        if(referralCode.getText().length() > 0){
            params.add("referralCode", referralCode.getText().toString());
            params.add("referralChannel", "3");
        }

        params.add("apkName",getResources().getString(R.string.apk_identifier));
        addReferralParams(params);
        addApkPathParam(params);

        // The only request sent to the register URL; the Google and Facebook paths use the login
        // URL.
        String url = Constants.REGISTER_API_URL;
        RestClientImpl.post(app, url, params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Exits before any view or resource access when the response arrives after the
                // fragment was detached.
                if(getActivity() == null){
                    return;
                }
                hideProgressBar();
                RegisterResponse registerResponse = null;
                try
                {
                    registerResponse = new ObjectMapper().readValue(response.toString(), RegisterResponse.class);
                }
                catch (IOException e)
                {
                    Log.e("Parse error", e.getMessage(), e);
                    errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
                    return;
                }
                JsonObject json = new JsonObject();
                json.addProperty("serverResponse", response.toString());
                json.addProperty("uuid", getResources().getString(R.string.apk_identifier));


                // A successful form registration always counts as a new account, so register
                // events fire without checking isAutoRegistered.
                if (registerResponse.getStatus().isSuccess())
                {
                    AppUtil.ctUpdateProfileIdentifier(registerResponse.getData().getUserId(), getActivity());
                    removeReferralInfo();
                    receivedUserId(registerResponse.getData().getUserId());
                    RestClientImpl.setCookies(app, headers);
                    Log.i(TAG,"Successful login");
                    fbEventLogger.logEvent("fb_mobile_complete_registration");
                    Bundle event_parameters = new Bundle();
                    // The entered email is saved as the username for later logins.
                    SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), getString(R.string.saved_username), email.getText().toString());
                    GkAnalytics.sendAnalyticsEvent(getContext(), "formRegister", null, json.toString(), Constants.ANALYTICS_DEFAULT_ERROR_CODE, "android");
                    AppsFlyerLib.getInstance()
                            .setCustomerUserId(String.valueOf(registerResponse.getData().getUserId()));
                    AppUtil.sendAppsFlyerRegisterEvent(app.getApplicationContext(), String.valueOf(registerResponse.getData().getUserId()), "No" ,"Email" , true);
                    launchLobby();
                }
                else
                {
                    // Only the first server error is used; the failure is reported to Facebook,
                    // the analytics service and AppsFlyer before the message is shown.
                    Integer errorCode = registerResponse.getStatus().getErrors().get(0).getCode();
                    Log.i(TAG,"Unsuccessful login : " + errorCode);
                    fbEventLogger.logEvent("fb_mobile_failed_registration");
                    Bundle event_parameters = new Bundle();
                    event_parameters.putString("result", "failed");
                    GkAnalytics.sendAnalyticsEvent(getContext(), "formRegister", null, json.toString(), errorCode, "android");
                    AppUtil.sendAppsFlyerRegisterEvent(app.getApplicationContext(), null, null ,"Email" , false);
                    setErrorTextView(registerResponse.getStatus().getErrors().get(0), errorTextView);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                hideProgressBar();
                JsonObject json = new JsonObject();
                json.addProperty("serverResponse",res);
                GkAnalytics.sendAnalyticsEvent(getContext(), "formRegister", null, json.toString(), statusCode, "android");
                AppUtil.sendAppsFlyerRegisterEvent(app.getApplicationContext(), null, null ,"Email" , false);
                if (getActivity() != null) errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.DEFAULT_ERROR_CODE));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                Log.d(TAG, "Error in Login API - " + String.valueOf(statusCode), e);
                // Skips UI updates when the screen has been stopped, so a late failure doesn't
                // write into a stopped screen.
                if(isFragmentStopped){
                    return;
                }
                hideProgressBar();
                errorTextView.setText(ErrorUtil.getErrorString(getResources(), Constants.NOT_REACHABLE_ERROR_CODE));
            }
        });
    }

    /**
     * Common final step of every successful path: marks the login as not fresh, passes the launch
     * location and deep link on to AppActivity, and finishes the host activity so Back cannot
     * return to the sign-up screen.
     */
    private void launchLobby(){
        // Stored before the lobby starts so AppActivity reads the updated value.
        SharedPreferenceUtil.addNewKey(getActivity().getApplicationContext(), Constants.IS_FRESH_LOGIN, false);
        Intent lobbyIntent = new Intent(app, AppActivity.class);
        // These values came from the intent that opened this screen in onCreate and are passed
        // through unchanged; 0.0 and null mean they were absent.
        lobbyIntent.putExtra("lat", lat);
        lobbyIntent.putExtra("lng", lng);
        lobbyIntent.putExtra("deeplink",deeplinkData);
        Log.i(TAG,"DeepLink data : "+deeplinkData);
        startActivity(lobbyIntent);
        // Finishing after startActivity removes the login activity from the back stack; it needs
        // the fragment to still be attached, which the response handlers check before reaching
        // here.
        getActivity().finish();
    }
    /**
     * Required by GoogleApiClient.OnConnectionFailedListener; a failed connection of the Google
     * client triggers no action here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
