package org.cocos2dx.javascript.utils;

/**
 * App-wide constants: server addresses, preference keys, dialog texts and codes. Every server
 * address is built on one base, read from the system property rummy.server.
 */
public class Constants {

    private static final String BASE_URL = System.getProperty("rummy.server", "http://localhost:8765");

    // Server addresses
    public static final String PRE_LOGIN_CHECK_URL = BASE_URL + "/api/prelogin";
    public static final String SESSION_API_URL = BASE_URL + "/api/session";
    public static final String APK_VERSION_FILE_URL = BASE_URL + "/apk/version.json";
    public static final String PRECHECK_API_URL = BASE_URL + "/api/precheck";
    public static final String USER_STATUS_API_URL = BASE_URL + "/api/user/status";
    public static final String LOGIN_API_URL = BASE_URL + "/api/login";
    public static final String VALIDATE_MOBILE = BASE_URL + "/api/mobile/validate";
    public static final String GENERATE_OTP_API_URL = BASE_URL + "/api/otp/generate";
    public static final String FINAL_OTP_LOGIN = BASE_URL + "/api/otp/login";
    public static final String REGISTER_API_URL = BASE_URL + "/api/register";
    public static final String FORGOT_PASSWORD_URL = BASE_URL + "/forgot-password";

    // Client ids
    public static final String APP_KEY = "YOUR_GOOGLE_SERVER_CLIENT_ID";
    public static final String HYPER_CLIENTID = "YOUR_HYPER_CLIENT_ID";

    // Cookie keys: the preference keys equal the server's cookie names
    public static final String COOKIE_USER_ID = "userId";
    public static final String COOKIE_SESSION_ID = "sessionId";
    public static final String COOKIE_DEVICE_ID = "deviceId";
    public static final String COOKIE_INTERACTION_ID = "interactionId";

    // Preference keys
    public static final String LOCATION_LATITUDE = "locationLatitude";
    public static final String LOCATION_LONGITUDE = "locationLongitude";
    public static final String LOCATION_TIMESTAMP = "locationTimestamp";
    public static final String HEADER_UUID = "headerUuid";
    public static final String HEADER_IS_ROOT = "headerIsRoot";
    public static final String HEADER_IMEI = "headerImei";
    public static final String HEADER_ANDROID_ID = "headerAndroidId";
    public static final String HEADER_ADVERTISING_ID = "headerAdvertisingId";
    public static final String INSTALLED_APP_VERSION = "installedAppVersion";
    public static final String UPGRADE_APP_TIME = "upgradeAppTime";
    public static final String ACTUAL_DEEPLINK_DATA = "actualDeeplinkData";
    public static final String NOTIFICATION_DEEPLINK_DATA = "notificationDeeplinkData";
    public static final String IS_FRESH_LOGIN = "isFreshLogin";
    public static final String IS_FIRST_TIME = "isFirstTime";
    public static final String STORAGE_PREFS_FIRST_TIME_KEY = "storagePermissionAskedOnce";
    public static final String WEB_VIEW_PARTITION_LOCATION = "webViewPartitionLocation";
    public static final String LOGIN_CAPTCHA_RESPONSE = "loginCaptchaResponse";
    public static final String GOOGLE_ID = "googleId";
    public static final String FACEBOOK_USER_ID = "facebookUserId";

    // Preference keys that are also request parameter names
    public static final String REFERRAL_CHANNEL = "referralChannel";
    public static final String REFERRAL_CODE = "referralCode";
    public static final String APK_PATH = "apkPath";

    // Intent extra holding a notification's deeplink
    public static final String NOTIFICATION_DEEPLINK_KEY = "notificationDeeplink";
    // Marks a deeplink that carries sub fields
    public static final String RC_DEEPLINK_ID = "rcDeeplinkId";

    // Apk file names look like RummyCulture_33.apk, or
    // RummyCulture_campaigns_channel=sms_code=ABC.apk for campaign and referral downloads.
    // The delimiters are passed to split, so they must stay free of regex characters.
    public static final String APK_NAME = "RummyCulture";
    public static final String APK_EXTENSION = ".apk";
    public static final String APP_NAME_DELIMITER = "_";
    public static final String PARAMETER_DELIMITER = "=";

    // Dialog texts
    public static final String CHANGE_LOCATION_PREFERENCE_TITLE = "Location is off";
    public static final String CHANGE_LOCATION_PREFERENCE_MESSAGE = "Please turn on location to continue.";
    public static final String CHANGE_NETWORK_PREFERENCE_TITLE = "No internet connection";
    public static final String CHANGE_NETWORK_PREFERENCE_MESSAGE = "Please turn on mobile data or Wi-Fi to continue.";
    public static final String SLOW_NETWORK_TITLE = "Slow internet";
    public static final String SLOW_NETWORK_MESSAGE = "Your internet connection is slow. Please check your network.";
    public static final String PERMISSION_SEEKING_HEADER = "Permission needed";
    public static final String PERMISSION_NEVER_ASK_REQUEST_MESSAGE = "This permission was denied. Please allow it in the app settings.";
    public static final String PROCEED = "Proceed";
    public static final String CAMERA_PERMISSION_MESSAGE = "Camera permission is needed to take a picture.";
    public static final String LOCATION_PERMISSION_SEEKING_HEADER = "Location permission needed";
    public static final String LOCATION_PERMISSION_MESSAGE = "Location permission is needed to play cash games.";
    public static final String PHONE_PERMISSION_MESSAGE = "Phone permission is needed to verify your device.";
    public static final String INTERNET_BACK_MESSAGE = "You are back online";

    // Analytics error codes
    public static final int ANALYTICS_DEFAULT_ERROR_CODE = 0;
    public static final int ANALYTICS_DEFAULT_APK_VERSION_ERROR_CODE = 1;
    public static final int DEFAULT_ERROR_CODE_GOOGLE_LOGIN = 2;
    public static final int FACEBOOK_LOGIN_CANCEL_STATUS_CODE = 3;

    // Error codes shown through ErrorUtil
    public static final int DEFAULT_ERROR_CODE = 1000;
    public static final int NOT_REACHABLE_ERROR_CODE = 1001;
    /**
     * Server error code for a Facebook login without an e-mail. Boxed, because callers call
     * equals on it.
     */
    public static final Integer EMAIL_NOT_FOUND = 1010;

    // Internet status event types
    public static final int RECONNECTION = 1;
    public static final int NO_INTERNET = 2;
    public static final int SLOW_INTERNET = 3;

    public static final int WEBVIEW_RELOAD_MAX_ATTEMPTS = 3;
}
