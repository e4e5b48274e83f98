// Stand-in for the AppsFlyer SDK, which no registry serves at the versions the app calls: only
// the listener type that LinkGenerator.generateLink answers.
package com.appsflyer;

public class CreateOneLinkHttpTask {

    public interface ResponseListener {

        void onResponse(String link);

        void onResponseError(String error);
    }
}
