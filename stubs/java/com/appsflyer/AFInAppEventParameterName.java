// Stand-in for the AppsFlyer SDK, which no registry serves at the versions the app calls: the
// event value keys the app uses.
package com.appsflyer;

public class AFInAppEventParameterName {

    public static final String CUSTOMER_USER_ID = "af_customer_user_id";
    public static final String PARAM_1 = "af_param_1";
    public static final String PARAM_2 = "af_param_2";
    public static final String SUCCESS = "af_success";
}
