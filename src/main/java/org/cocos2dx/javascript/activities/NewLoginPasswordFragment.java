/*
 * Runs the password step of a login flow: the continue button posts the typed password together
 * with the mobile number or email held in the AllResponses singleton, and a successful reply moves
 * to an OTP or phone-number fragment chosen by FragmentController. onCreateView calls init, which
 * binds the views and attaches the continue, back and forgot-password listeners. While a request
 * is pending, the continue button is disabled and a Handler runnable animates "Signing in" dots.
 * The empty-password check, each reply handler and the back button set the static dotsTimeCount to
 * 0, and the next tick then restores the button.
 */
package org.cocos2dx.javascript.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvorio.rummyculturelite.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.responses.AllResponses;
import org.cocos2dx.javascript.pojo.responses.NewLoginResponse;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;
import org.json.JSONObject;

public class NewLoginPasswordFragment extends Fragment {
    private EditText password;
    private ImageView backButton;
    private TextView termsConditions, forgot_password;
    private String TAG = this.getClass().getName();
    private Toast toast;
    private FrameLayout continueButtonFrame;
    /**
     * dotsCount picks which of four dot patterns the next tick shows, and dotsTimeCount is how
     * many ticks remain. Both are static, so every instance of this class shares them, and writing
     * 0 to dotsTimeCount is how other code stops the animation.
     */
    private static int dotsCount;
    private static int dotsTimeCount = 20;
    /**
     * Created in onCreateView with no Looper argument, so it posts to the thread that created it
     * (the main thread here), and the runnable may update views.
     */
    private Handler timerForContinueButton;
    private Runnable continueButtonTextUpdater;
    private TextView continueButtonText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login_password_layout, container,false);
        // The Handler below is created after init. This works because init only attaches
        // listeners, and the Handler is first needed when the continue button is clicked.
        init(view);
        termsConditions = view.findViewById(R.id.termsAndconditions);
        timerForContinueButton = new Handler();
        termsConditions.setClickable(true);
        // LinkMovementMethod makes link spans in the terms text respond to taps.
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    private void setListenerOnContinueButton(View view) {
        view.findViewById(R.id.continue_button_frame_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button first stops a second tap from sending a duplicate request
                // while this one is pending; removeTimerForContinueButtonText re-enables it.
                continueButtonFrame.setEnabled(false);
                runTimerToSetTextOnContinueButton();
                String passwordString = password.getText().toString();
                // Only an empty string is rejected; a password made only of spaces is sent as
                // typed.
                if(passwordString.equals("")){
                    // The animation was posted just above but has not run yet, so its first tick
                    // takes the count from 0 to -1 and restores the button at once.
                    dotsTimeCount = 0;
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getActivity(), "Please enter password", Toast.LENGTH_SHORT);
                    toast.show();

                    hideSoftKeyboard(NewLoginPasswordFragment.this.password);
                    return;

                }
                RequestParams params = new RequestParams();
                // The identifier comes from the reply stored by an earlier login step. Mobile is
                // used when present, and email only when mobile is null.
                if(AllResponses.getInstance().getNewLoginResponse().getData().getMobile() != null) {
                    params.add("email_or_mobile", AllResponses.getInstance().getNewLoginResponse().getData().getMobile());
                } else {
                    params.add("email_or_mobile", AllResponses.getInstance().getNewLoginResponse().getData().getEmail());
                }
                params.add("password", password.getText().toString());
                String url = Constants.LOGIN_API_URL;

                // The request runs asynchronously: onClick returns at once, and the result arrives
                // in one of the handler methods below.
                RestClientImpl.post(NewLoginPasswordFragment.this.getActivity(), url, params, new JsonHttpResponseHandler() {
                    NewLoginResponse loginResponse;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        dotsTimeCount = 0;
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            // Jackson maps the whole JSON body onto NewLoginResponse. A parse
                            // error, or any exception later in this block, ends in the catch with
                            // no toast, so the button resets but no message appears.
                            loginResponse = objectMapper.readValue(response.toString(), NewLoginResponse.class);
                            // A missing or unsuccessful status is treated as a wrong password. No
                            // cookies are stored, and the user stays on this screen.
                            if (loginResponse == null ||  loginResponse.getStatus() == null || !loginResponse.getStatus().isSuccess()) {
                                hideSoftKeyboard(NewLoginPasswordFragment.this.password);
                                if (toast != null) {
                                    toast.cancel();
                                }
                                toast = Toast.makeText(getActivity(), "Wrong Password! Please try again." ,Toast.LENGTH_LONG);
                                toast.show();
                                return;
                            }
                            // Response headers reach RestClientImpl.setCookies only after the
                            // status check passes.
                            RestClientImpl.setCookies(getActivity(), headers);
                            FragmentController fragmentController = new FragmentController();
                            // FragmentController picks the next screen from the string "password".
                            // Three results are handled below, and any other value makes no
                            // transaction.
                            String nextPage = fragmentController.decideNextFragment("password", null, null);
                            if (nextPage.equals("showOTPWithSkip")) {
                                try {
                                    Log.d(TAG, "<<<< userIIID = " + loginResponse.getData().getUserId());
                                    // The user id is stored only on the skip path. A failure here,
                                    // such as a null data object, is logged without stopping
                                    // navigation.
                                    SharedPreferenceUtil.addNewKey(getContext(), Constants.COOKIE_USER_ID, Long.toString(loginResponse.getData().getUserId()));
                                }catch(Exception e){
                                    Log.e(TAG, "exception = " + e.getMessage());
                                }

                            }
                            Bundle bundle = new Bundle();


                            // The incoming arguments name the previous screen under "last" and
                            // keep its token under a key equal to that name. For example, last =
                            // "googleAuthToken" means the token sits under "googleAuthToken". Both
                            // entries are copied forward so the next fragment can read them the
                            // same way.
                            String lastNavigatedScreen =  getArguments().getString("last");
                            String lasNavigatedScreenVerificationCode = getArguments().getString(lastNavigatedScreen);
                            bundle.putString("last", lastNavigatedScreen);
                            bundle.putString(lastNavigatedScreen, lasNavigatedScreenVerificationCode);

                            // getDouble returns 0.0 when lat or lng is absent from the arguments.
                            bundle.putDouble("lat", getArguments().getDouble("lat"));
                            bundle.putDouble("lng", getArguments().getDouble("lng"));
                            bundle.putString("deeplink", getArguments().getString("deeplink"));


                            if (nextPage.equals("showOTPWithoutSkip")){
                                fragmentController.sendCleverTapEvent("passwordScreen", "OTPWithoutSkipScreen", getActivity());

                                Fragment fragment = null;
                                // This OTP screen gets skip=false plus the mobile number from this
                                // login reply, not from the request.
                                bundle.putString("mobile", loginResponse.getData().getMobile());
                                bundle.putBoolean("skip", false);
                                fragment = new NewLoginOTPFragment();
                                fragment.setArguments(bundle);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.replace(R.id.placeholder, fragment);
                                // Keeping the transaction on the back stack lets popBackStack on
                                // the next screen return here.
                                transaction.addToBackStack(null);
                                transaction.commit();

                            } if(nextPage.equals("showOTPWithSkip")){

                                // Same as the branch above except skip=true. The checks are
                                // separate ifs, but nextPage can equal only one of the strings.
                                fragmentController.sendCleverTapEvent("passwordScreen", "OTPWithSkipScreen", getActivity());
                                Fragment fragment = null;
                                bundle.putBoolean("skip", true);
                                bundle.putString("mobile", loginResponse.getData().getMobile());
                                fragment = new NewLoginOTPFragment();
                                fragment.setArguments(bundle);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.replace(R.id.placeholder, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                            if(nextPage.equals("showMobile")){

                                fragmentController.sendCleverTapEvent("passwordScreen", "mobileScreen", getActivity());
                                Fragment fragment = null;
                                // Moves to the phone-number step with the bundle as built, which
                                // has no mobile or skip entry.
                                fragment = new NewLoginPhoneNumberFragment();
                                fragment.setArguments(bundle);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.replace(R.id.placeholder, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }

                        } catch(Exception e) {
                            // Exceptions are only printed. dotsTimeCount was zeroed at the top, so
                            // the button still resets.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dotsTimeCount = 0;
                        // The fragment may be detached when the reply arrives; getActivity is then
                        // null and no toast is shown, though the animation has already been told
                        // to stop.
                        if (getActivity() == null) return;
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(getActivity(), "Try again", Toast.LENGTH_LONG);
                        toast.show();
                        Log.e(TAG, "failed " + responseString);
                    }

                    // loopj calls this variant for a JSON error body, or none (no network).
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // String.valueOf turns a missing body into the text "null", so the string
                        // handler and its log line still work.
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }
                });

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Toggles the soft keyboard each time the fragment starts. Because it toggles, a keyboard
        // already showing would be closed instead.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Any exception, such as getActivity returning null after detach, is logged and ignored.
     */
    public void hideSoftKeyboard(EditText password){
        if(password == null)
            return;
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }catch(Exception e){
            Log.e(TAG,"error while closing the keyboard " + e.getMessage());
        }
    }

    /**
     * The field is made focusable by key and by touch first, because requestFocus does nothing on
     * a view that cannot take focus.
     */
    public static void setFocus(EditText editText){
        if(editText == null)
            return ;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    private void setListenerOnBackbutton () {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing the count stops a running animation on its next tick.
                dotsTimeCount = 0;

                hideSoftKeyboard(NewLoginPasswordFragment.this.password);
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Resets both counters and posts the first tick at once. Each tick advances the dot pattern
     * and reposts itself after 500 ms until the count runs out. Starting from 20, ticks run at 0,
     * 0.5, ... 9.5 s, so with no reply the button is restored after about 9.5 s.
     */
    private void runTimerToSetTextOnContinueButton () {
        dotsCount = 0;
        dotsTimeCount = 20;
        continueButtonTextUpdater = new Runnable() {
            @Override
            public void run() {
                // Cycles 1, 2, 3, 0, so the first tick shows " Signing in." with one dot.
                dotsCount = (dotsCount + 1)%4;
                if (dotsCount == 0) {
                    continueButtonText.setText("Signing in");
                } else if (dotsCount == 1) {
                    continueButtonText.setText(" Signing in.");
                } else if (dotsCount == 2){
                    continueButtonText.setText("  Signing in..");
                } else if(dotsCount == 3) {
                    continueButtonText.setText("   Signing in...");
                }
                dotsTimeCount = dotsTimeCount - 1;
                // The check is <= 0 because other code sets the count to 0 between ticks, leaving
                // the next decrement at -1.
                if (dotsTimeCount <= 0) {
                    removeTimerForContinueButtonText();
                } else {
                    timerForContinueButton.postDelayed(continueButtonTextUpdater, 500);
                }
            }
        };
        timerForContinueButton.post(continueButtonTextUpdater);
    }

    private void removeTimerForContinueButtonText() {
        // Only a disabled button, meaning a click is pending, is reset, so repeated calls do
        // nothing.
        if(!continueButtonFrame.isEnabled()) {
            continueButtonFrame.setForeground(null);
            continueButtonFrame.setEnabled(true);
            continueButtonText.setText("CONTINUE");
            timerForContinueButton.removeCallbacks(continueButtonTextUpdater);
            dotsTimeCount = 0;
        }
    }

    private void setListenerOnForgotPassword () {
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens FORGOT_PASSWORD_URL in an app that handles ACTION_VIEW for that URI;
                // startActivity throws if no app can.
                Intent browserIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FORGOT_PASSWORD_URL));
                startActivity(browserIntent);
            }
        });
    }

    private void init(View view) {
        // The password is read from the view whose id is mobile_number in this layout.
        password = view.findViewById(R.id.mobile_number);
        backButton = view.findViewById(R.id.backbutton);
        forgot_password = view.findViewById(R.id.forgot_password);
        continueButtonText = view.findViewById(R.id.continue_button_text);
        continueButtonFrame = view.findViewById(R.id.continue_button_frame_layout);
        // The back and forgot-password setters dereference backButton and forgot_password at once,
        // so those findViewById calls must come before them.
        setListenerOnContinueButton(view);
        setListenerOnBackbutton();
        setListenerOnForgotPassword();
    }
}
