package org.cocos2dx.javascript.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fenvorio.rummyculturelite.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.javascript.utils.Constants;

/**
 * Older login screen: hosts LoginFragment and RegisterFragment side by side and owns the
 * GoogleApiClient both fragments use for Google sign-in. The fragments read the "lat", "lng" and
 * "deeplink" extras from this activity's intent and finish it after a login.
 */
public class LoginRegActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private String TAG = getClass().getName();
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ID token is requested with Constants.APP_KEY as the server client id, since the
        // fragments send getIdToken() to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(Constants.APP_KEY)
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        setContentView(R.layout.activity_login_reg);
        // Added only on a fresh start; after a re-creation the fragment manager restores them.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.login_container, new LoginFragment());
            fragmentTransaction.replace(R.id.register_container, new RegisterFragment());
            fragmentTransaction.commit();
        }
    }

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Google API client connection failed : " + connectionResult);
    }
}
