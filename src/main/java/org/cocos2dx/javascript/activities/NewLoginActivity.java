/*
 * Hosts the login fragments in one container and fills in a phone number when the device can
 * supply one. On creation it sets up Google sign-in plus the credentials API, places the
 * email/phone fragment with the location and deeplink extras, and opens the phone-number hint
 * picker. Hint results (request code 11) and the phone-state permission fallback (request code
 * 129) both end by setting the fragment's phone field, but only while that fragment is visible.
 */
package org.cocos2dx.javascript.activities;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.javascript.utils.Constants;

public class NewLoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private NewLoginEmailidAndPhoneNumberFragment newLoginEmailidAndPhoneNumberFragment;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    private String TAG = getClass().getName();
    private Activity app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, which can recreate saved fragments, so the SDK is ready
        // before any of them run.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        this.app=this;

        new FragmentController();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        Intent intent = getIntent();

        // The ID token is requested for Constants.APP_KEY, so sign-in results carry a token as
        // well as the email. enableAutoManage ties the client's connection to this activity and
        // routes failures to onConnectionFailed.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(Constants.APP_KEY)
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        Bundle bundle = new Bundle();

        newLoginEmailidAndPhoneNumberFragment = new NewLoginEmailidAndPhoneNumberFragment();
        // Missing extras become 0 for the coordinates and null for the deeplink; the bundle
        // becomes the fragment's arguments.
        bundle.putDouble("lat",intent.getDoubleExtra("lat",0));
        bundle.putDouble("lng",intent.getDoubleExtra("lng",0));
        bundle.putString("deeplink",intent.getStringExtra("deeplink"));
        setContentView(R.layout.dummy_replace_later);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        newLoginEmailidAndPhoneNumberFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.placeholder,newLoginEmailidAndPhoneNumberFragment);
        fragmentTransaction.commit();
        // The picker opens on every creation, and its answer returns through onActivityResult with
        // code 11.
        requestHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to whatever fragment sits in the placeholder, so that
        // fragment handles its own requests. This expects a fragment to be present.
        getFragmentManager().findFragmentById(R.id.placeholder).onActivityResult(requestCode,resultCode,data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // Obtain the phone number from the result
                Credential credentials = data.getParcelableExtra(Credential.EXTRA_KEY);
                // The credential id is the chosen number. It is used only if the email/phone
                // fragment is on screen; otherwise it is dropped.
                String phoneNumber = credentials.getId();
                if(phoneNumber!=null && newLoginEmailidAndPhoneNumberFragment!=null &&newLoginEmailidAndPhoneNumberFragment.isVisible()) {
                    newLoginEmailidAndPhoneNumberFragment.setPhoneNumber(phoneNumber);
                }
            }
        }
    }

    /**
     * Left empty so the back button cannot leave or step back through the login flow.
     */
    @Override
    public void onBackPressed() {
        // back button is ignored
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed:\n" + connectionResult.getErrorMessage() , Toast.LENGTH_LONG).show();
    }

    /**
     * Exposes the auto-managed client built in onCreate.
     */
    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    private void requestHint() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mGoogleApiClient, hintRequest);


        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    11, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.d(TAG, ">>>>>> This was not expected");
            // When the picker cannot be launched, READ_PHONE_STATE is requested with code 129, but
            // only if it is not already granted. Both rationale outcomes make the same request.
            if (ContextCompat.checkSelfPermission(this.app, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.app,
                        Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(this.app,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            129);
                } else {
                    ActivityCompat.requestPermissions(this.app,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            129);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean exists = false;
        // The grant is checked through checkSelfPermission rather than grantResults. A null line
        // number or a hidden fragment leaves the field untouched.
        if (requestCode == 129 && ContextCompat.checkSelfPermission(this.app, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
            String mobileNumber = telephonyManager.getLine1Number();
            exists = (mobileNumber != null);
            if (newLoginEmailidAndPhoneNumberFragment!=null
                    && exists && newLoginEmailidAndPhoneNumberFragment.isVisible()) {
                newLoginEmailidAndPhoneNumberFragment.setPhoneNumber(mobileNumber);
            }
        }
    }
}
