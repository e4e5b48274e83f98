/*
 * Decides which login screen comes next and reports each screen change as an analytics event.
 * decideNextFragment reads the login and personal-info responses kept in the AllResponses
 * singleton, writes a numeric flow type and the new-user flag back into it, and returns a screen
 * name string. The event method later reads that same flow type and flag, so it reflects the most
 * recent decision; both methods need the responses stored in AllResponses first.
 */
package org.cocos2dx.javascript.activities;

import android.app.Activity;

import java.util.HashMap;

import org.cocos2dx.javascript.pojo.responses.AllResponses;
import org.cocos2dx.javascript.pojo.responses.NewLoginResponse;
import org.cocos2dx.javascript.pojo.responses.PersonalInfoResponse;
import org.cocos2dx.javascript.utils.AppUtil;
import org.cocos2dx.javascript.utils.Constants;
import org.cocos2dx.javascript.utils.SharedPreferenceUtil;

public class FragmentController {
    public FragmentController() {
    }

    /**
     * Three cases are tried in order, and the first one that returns wins: login data status 3,
     * then status 2 (split by mobile status 2 or 1), then a failed personal-info lookup with code
     * 404. Anything unmatched, including a known status on an unexpected screen, ends as
     * "invalid". currentFragment must be non-null, and so must type when a login response succeeds
     * with status 2 or 3. Example: status 2, mobile status 1, "emailOrPhone", "email" sets flow 9
     * and returns "showPasswordScreen".
     */
    public String decideNextFragment(String currentFragment, String emailMobile, String type) {
        NewLoginResponse newLoginResponse = AllResponses.getInstance().getNewLoginResponse();
        PersonalInfoResponse personalInfoResponse = AllResponses.getInstance().getPersonalInfoResponse();
        // Login response with status 3
        if(newLoginResponse!=null && newLoginResponse.getStatus().isSuccess() &&
                newLoginResponse.getData().getStatus() == 3){

            // Only the first screen is handled here; from any other screen this block returns
            // nothing and the later checks still run.
            if(currentFragment.equals("emailOrPhone")){
                if(type.equals("mobile")){
                    AllResponses.getInstance().setFlowType(4);
                }
                if(type.equals("email")){
                    AllResponses.getInstance().setFlowType(5);
                }
                if(type.equals("googleAuthToken") || type.equals("facebookAuthToken")){
                    AllResponses.getInstance().setFlowType(6);
                }
                if(type.equals("mobile") ||
                        type.equals("email") ||
                        type.equals("googleAuthToken") ||
                        type.equals("facebookAuthToken")) {
                    return "showOTPWithoutSkip";
                }
            }
        }

        // Login response with status 2
        if(newLoginResponse!=null && newLoginResponse.getStatus().isSuccess() &&
        newLoginResponse.getData().getStatus() == 2){
            // Social tokens get OTP with skip (flow 8), and other first-screen types get the
            // password screen (flow 7). The password and mobile screens go on to OTP with skip and
            // leave the flow type as it was.
            if(newLoginResponse.getData().getMobileStatus() ==2){
                if(currentFragment.equals("emailOrPhone") &&
                        (type.equals("facebookAuthToken") || type.equals("googleAuthToken"))){
                    AllResponses.getInstance().setFlowType(8);
                    return "showOTPWithSkip";
                }else if(currentFragment.equals("emailOrPhone")){
                    AllResponses.getInstance().setFlowType(7);
                    return "showPasswordScreen";
                }else if(currentFragment.equals("password") || currentFragment.equals("mobile")){
                    return "showOTPWithSkip";
                }
            }
            else if(newLoginResponse.getData().getMobileStatus() == 1){
                // Facebook / Google login
                if(currentFragment.equals("emailOrPhone") &&
                        (type.equals("facebookAuthToken") || type.equals("googleAuthToken"))){

                    // user doesn't have a mobile number
                    if(newLoginResponse.getData().getMobile() == null){
                        // A social login with no mobile on record must collect one first (flow
                        // 11); if a mobile is on record it goes to OTP with skip (flow 12).
                        AllResponses.getInstance().setFlowType(11);
                        return "showMobile";
                    }else{
                        AllResponses.getInstance().setFlowType(12);
                        return "showOTPWithSkip";
                    }
                }
                // mobile number / email
                else if(currentFragment.equals("emailOrPhone")){
                    // Mobile entry skips the password screen (flow 10), while any other type, such
                    // as email, gets flow 9.
                    if(type.equals("mobile")){
                        AllResponses.getInstance().setFlowType(10);
                        return "showOTPWithoutSkip";
                    }
                    AllResponses.getInstance().setFlowType(9);
                    return "showPasswordScreen";
                }
                // password screen
                else if(currentFragment.equals("password")){
                    if(newLoginResponse.getData().getMobile() !=null){
                        return "showOTPWithSkip";
                    }else{
                        return "showMobile";
                    }
                }
                // mobile screen
                 else if(currentFragment.equals("mobile")){
                    return "showOTPWithoutSkip";
                }
            }

        }
        // Personal info not found: new user
        if(personalInfoResponse!=null && ! personalInfoResponse.getStatus().isSuccess()
                && personalInfoResponse.getStatus().getErrors().get(0).getCode() == 404){
            // Only the first error's code is checked. The new-user flag is set before type is
            // tested, so it stays set even when "invalid" is returned.
            AllResponses.getInstance().setNewUser(true);
            if(type!=null && type.equals("email")){
                // The flow type is set only on the first screen, so later calls from the mobile
                // screen keep flow 2 or 3.
                if(currentFragment.equals("emailOrPhone")){
                    AllResponses.getInstance().setFlowType(2);
                }
                return "showMobile";
            }else if(type != null && type.equals("mobile")){
                if(currentFragment.equals("emailOrPhone")){
                    AllResponses.getInstance().setFlowType(1);
                }
                return "showOTPWithoutSkip";
            }else if(type!=null && (type.equals("facebookAuthToken") || type.equals("googleAuthToken"))){
                if(currentFragment.equals("emailOrPhone")){
                    AllResponses.getInstance().setFlowType(3);
                }
                return "showMobile";
            }
        }
        return "invalid";
    }

    /**
     * For returning users with a login response, the user id is added to the event, saved in
     * preferences and set as the profile identifier. An exception there is printed, and the event
     * is still sent.
     */
    public void sendCleverTapEvent(String fromScreen,String toScreen,Activity activity){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fromScreen",fromScreen);
        params.put("toScreen",toScreen);
        params.put("flowType",AllResponses.getInstance().getFlowType());

        if(!AllResponses.getInstance().isNewUser() && AllResponses.getInstance().getNewLoginResponse()!=null){
            try {
                long userId = AllResponses.getInstance().getNewLoginResponse().getData().getUserId();
                params.put("userId",userId);
                SharedPreferenceUtil.addNewKey(activity, Constants.COOKIE_USER_ID,Long.toString(userId));
                AppUtil.ctUpdateProfileIdentifier(userId,activity);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        AppUtil.newLoginCleverTapEvent(fromScreen,activity,params);
    }
}
