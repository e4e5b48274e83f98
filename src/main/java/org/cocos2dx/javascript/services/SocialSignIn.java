/*
 * Hooks Facebook login results into a CallbackManager and serves as a Google API
 * connection-failure listener. facebookSignIn only registers the callback with the shared
 * LoginManager. The caller still has to start the login and forward activity results to the same
 * CallbackManager. Success is ignored, cancel and error are only logged, and connection failures
 * do nothing.
 */
package org.cocos2dx.javascript.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class SocialSignIn implements GoogleApiClient.OnConnectionFailedListener{
    public void facebookSignIn(Context context, CallbackManager callbackManager){
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
                Log.d("Cancel", "On cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Error", error.toString());
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
