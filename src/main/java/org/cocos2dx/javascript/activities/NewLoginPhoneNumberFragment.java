/*
 * Runs the phone-number step of the login flow. A typed mobile number is checked locally, then
 * posted with the previous screen's auth token to a validation endpoint. A successful reply opens
 * NewLoginOTPFragment, with or without a skip option, as FragmentController decides. onCreateView
 * creates the Handler and calls init, which binds the views and attaches the back and continue
 * listeners. While the request is pending, the continue button is disabled and a repeating Handler
 * runnable animates "Signing in" dots; setting the static dotsTimeCount to 0 ends the animation on
 * its next tick and restores the button.
 */
package org.cocos2dx.javascript.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvorio.rummyculturelite.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.cocos2dx.javascript.network.RestClientImpl;
import org.cocos2dx.javascript.pojo.responses.LoginResponse;
import org.cocos2dx.javascript.pojo.responses.MobileValidation;
import org.cocos2dx.javascript.utils.Constants;
import org.json.JSONObject;

public class NewLoginPhoneNumberFragment extends Fragment {
    private EditText mobileNumber;
    private ImageButton backButton;
    private TextView termsConditions;
    private String TAG = this.getClass().getName();
    private Toast toast;
    private FrameLayout continueButtonFrame;
    private static int dotsCount;
    /**
     * Tick budget: 20 ticks of 500 ms limit the animation to about 9.5 s, and writing 0 ends it
     * early. This field is static, shared by instances of this class and separate from the
     * password fragment's counter.
     */
    private static int dotsTimeCount = 20;
    private Handler timerForContinueButton;
    private Runnable continueButtonTextUpdater;
    private TextView continueButtonText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login_phone_number_layout, container,false);
        // Created before init, on the main thread, so posted runnables run there and may update
        // views.
        timerForContinueButton = new Handler();
        init(view);
        return view;
    }

    private void init(View view ) {
        termsConditions = view.findViewById(R.id.termsAndconditions);
        termsConditions.setClickable(true);
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        mobileNumber = view.findViewById(R.id.mobile_number);
        backButton = view.findViewById(R.id.backbutton);
        continueButtonText = view.findViewById(R.id.continue_button_text);
        continueButtonFrame = view.findViewById(R.id.continue_button_frame_layout);
        setListenerOnBackbutton();
        setListenerOnContinueButton(view);
    }

    private void setListenerOnBackbutton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dotsTimeCount = 0;
                hideSoftKeyboard(mobileNumber);
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setListenerOnContinueButton(View view){
        view.findViewById(R.id.continue_button_frame_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before validation so a second tap cannot send a duplicate request. On
                // invalid input, the zeroed count makes the first tick re-enable the button.
                continueButtonFrame.setEnabled(false);
                runTimerToSetTextOnContinueButton();
                String mobileNumberString = mobileNumber.getText().toString().trim();
                // For example, "9876543210" passes the local check, "98765-4321" fails because
                // parsing throws, and a 9-digit number fails on length.
                if (validatePhoneNumber(mobileNumberString)) {
                    checkResponseForMobile();
                } else {
                    dotsTimeCount = 0;
                    hideSoftKeyboard(mobileNumber);
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getActivity(), "Mobile Number is not valid",
                        Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Focus goes to the number field right after the keyboard toggle, so typing lands there.
        setFocus(mobileNumber);

    }

    public static void setFocus(EditText editText){
        if(editText == null)
            return ;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public void hideSoftKeyboard(EditText mobileNumber){
        if(mobileNumber == null)
            return;
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mobileNumber.getWindowToken(), 0);
        }catch(Exception e){
            Log.d(TAG,"eror in closing the keyboard" + e.getMessage());
        }
    }

    private void checkResponseForMobile() {
        // The field is read and trimmed again here; the text is the same one the click handler
        // validated.
        final String mobile = mobileNumber.getText().toString().trim();

        String mobileVerificationUrl = Constants.VALIDATE_MOBILE;
        // The previous screen passes its token under a key equal to the value of "last". That key
        // becomes the request parameter name: facebookAuthToken is sent as accessToken,
        // googleAuthToken as tokenId, and any other name is sent unchanged.
        String lastNavigatedScreen =  getArguments().getString("last");
        String lastNavigatedScreenVerificationToken = getArguments().getString(lastNavigatedScreen);
        if (lastNavigatedScreen.equals("facebookAuthToken")) {
            lastNavigatedScreen = "accessToken";
        } else if (lastNavigatedScreen.equals("googleAuthToken")) {
            lastNavigatedScreen = "tokenId";
        }
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("verificationChannel" , "5");
        params.add(lastNavigatedScreen,lastNavigatedScreenVerificationToken);

        // The request runs asynchronously; the click handler has already returned when a reply
        // arrives.
        RestClientImpl.post(getActivity(), mobileVerificationUrl, params, new JsonHttpResponseHandler() {
            MobileValidation mobileValidationResponse;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Zeroed before parsing, so the button resets whatever happens below.
                dotsTimeCount = 0;

                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    // The same JSON is parsed twice: as MobileValidation for its error list and as
                    // LoginResponse for the success check. A parse failure in either ends in the
                    // catch with no message shown.
                    mobileValidationResponse = objectMapper.readValue(response.toString(),MobileValidation.class);
                    LoginResponse loginResponse = objectMapper.readValue(response.toString(),LoginResponse.class);
                    //if validation successful move to OTP screen
                    if (loginResponse.getStatus().isSuccess()) {
                        // Picks the next screen from "mobile". Only the two OTP results navigate;
                        // any other value leaves the user here with the button restored.
                        FragmentController fragmentController = new FragmentController();
                        String nextNavScreenBasedOnCondition = fragmentController.decideNextFragment("mobile" , null, "mobile");
                        Bundle bundle = new Bundle();

                        // The new bundle carries location, deeplink, skip and the typed mobile;
                        // getDouble gives 0.0 if lat or lng was not passed.
                        bundle.putDouble("lat", getArguments().getDouble("lat"));
                        bundle.putDouble("lng", getArguments().getDouble("lng"));
                        bundle.putString("deeplink", getArguments().getString("deeplink"));
                        if(nextNavScreenBasedOnCondition.equals("showOTPWithoutSkip"))
                        {
                            fragmentController.sendCleverTapEvent("mobileScreen", "OTPWithoutSkipScreen", getActivity());
                            bundle.putBoolean("skip", false);
                            bundle.putString("mobile", mobile);
                            Fragment fragment = new NewLoginOTPFragment();
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.placeholder, fragment);
                            // Kept on the back stack so the OTP screen can pop back here.
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        if(nextNavScreenBasedOnCondition.equals("showOTPWithSkip"))
                        {
                            fragmentController.sendCleverTapEvent("mobileScreen", "OTPWithSkipScreen", getActivity());
                            // skip=true is the only difference from the branch above.
                            bundle.putBoolean("skip", true);
                            bundle.putString("mobile", mobile);
                            Fragment fragment = new NewLoginOTPFragment();
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.placeholder, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();

                        }
                    } else if(!mobileValidationResponse.getStatus().isSuccess()) {
                        // Reached when the login status is not success. The toast shows the first
                        // server error; if the error list is empty, get(0) throws, the catch
                        // swallows it, and no message appears.
                        hideSoftKeyboard(NewLoginPhoneNumberFragment.this.mobileNumber);
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(getActivity(), mobileValidationResponse.getStatus().getErrors().get(0).getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dotsTimeCount = 0;
                // A detached fragment has no activity, so no toast is shown, though the animation
                // has already been told to stop.
                if (getActivity() == null) return;
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getActivity(), "Try again" ,Toast.LENGTH_LONG);
                toast.show();
            }

            // loopj calls this variant for a JSON error body, or none (no network).
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // String.valueOf turns a missing body into the text "null", so the string handler
                // still runs.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Posts the first tick at once. Each tick shows the next of four dot patterns and reposts
     * itself after 500 ms until dotsTimeCount drops to 0 or below, then calls
     * removeTimerForContinueButtonText.
     */
    private void runTimerToSetTextOnContinueButton () {
        dotsCount = 0;
        dotsTimeCount = 20;
        continueButtonTextUpdater = new Runnable() {
            @Override
            public void run() {
                // Cycles 1, 2, 3, 0, so the first tick shows one dot.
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
        // Acts only while the button is disabled, so a second call after the reset does nothing.
        if(!continueButtonFrame.isEnabled()) {
            continueButtonFrame.setForeground(null);
            continueButtonFrame.setEnabled(true);
            continueButtonText.setText("CONTINUE");
            timerForContinueButton.removeCallbacks(continueButtonTextUpdater);
            dotsTimeCount = 0;
        }
    }

    /**
     * Accepts exactly 10 characters that Long.parseLong can read; the caller has already trimmed
     * the input.
     */
    private boolean validatePhoneNumber(String mobileNumberString) {
        Log.d (TAG, "length : " + mobileNumberString.length());
        if (mobileNumberString.length() != 10){
            return false;
        } else {
            try {
                // The parsed value is discarded. Parsing only checks that the text is a number,
                // and the string itself is what gets sent.
                Long.parseLong(mobileNumberString);
            } catch (Exception ex) {
                return false;
            }
            return true;
        }
    }
}
