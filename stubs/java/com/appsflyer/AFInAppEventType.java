// Stand-in for the AppsFlyer SDK, which no registry serves at the versions the app calls: the
// event names the app uses (the same names it also writes out as "af_login" and
// "af_complete_registration").
package com.appsflyer;

public class AFInAppEventType {

    public static final String LOGIN = "af_login";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
}
