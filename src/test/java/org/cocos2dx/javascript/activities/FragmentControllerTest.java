package org.cocos2dx.javascript.activities;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.cocos2dx.javascript.pojo.responses.AllResponses;
import org.cocos2dx.javascript.pojo.responses.NewLoginResponse;
import org.cocos2dx.javascript.pojo.responses.PersonalInfoResponse;
import org.junit.Test;

/**
 * The routes FragmentController picks from a user-status reply, beyond those the screens of
 * NewLoginTest already take: status 3 by e-mail and social token, a social user with an unverified
 * mobile, the password and mobile screens' next steps, new users by mobile and token, and replies
 * that match no route.
 */
public class FragmentControllerTest {

    private static String user(int status, int mobileStatus, String mobile) {
        return "{\"status\":{\"success\":true,\"errors\":[]},\"data\":{\"status\":" + status + ",\"mobileStatus\":" + mobileStatus
                + ",\"mobile\":" + (mobile == null ? "null" : "\"" + mobile + "\"") + ",\"email\":\"u@example.com\",\"userId\":7,\"isUserBlocked\":0}}";
    }

    private static String failure(int code) {
        return "{\"status\":{\"success\":false,\"errors\":[{\"code\":" + code + ",\"message\":\"m\"}]}}";
    }

    /** Stores the reply as the entry screen does, then asks for the next screen. */
    private static String route(String reply, String from, String type) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        AllResponses all = AllResponses.getInstance();
        all.setNewLoginResponse(mapper.readValue(reply, NewLoginResponse.class));
        all.setPersonalInfoResponse(mapper.readValue(reply, PersonalInfoResponse.class));
        all.setNewUser(false);
        all.setFlowType(0);
        return new FragmentController().decideNextFragment(from, null, type);
    }

    private static void assertRoute(String expected, int flowType, boolean newUser, String actual) {
        assertEquals(expected, actual);
        assertEquals(flowType, AllResponses.getInstance().getFlowType());
        assertEquals(newUser, AllResponses.getInstance().isNewUser());
    }

    @Test
    public void returningUsers() throws Exception {
        assertRoute("showOTPWithoutSkip", 5, false, route(user(3, 2, "9123456780"), "emailOrPhone", "email"));
        assertRoute("showOTPWithoutSkip", 6, false, route(user(3, 1, null), "emailOrPhone", "googleAuthToken"));
        assertRoute("showOTPWithSkip", 12, false, route(user(2, 1, "9000000005"), "emailOrPhone", "facebookAuthToken"));
        assertRoute("showOTPWithSkip", 0, false, route(user(2, 1, "9000000005"), "password", null));
        assertRoute("showOTPWithSkip", 0, false, route(user(2, 2, "9876543210"), "mobile", "mobile"));
    }

    @Test
    public void newUsers() throws Exception {
        assertRoute("showOTPWithoutSkip", 1, true, route(failure(404), "emailOrPhone", "mobile"));
        assertRoute("showMobile", 3, true, route(failure(404), "emailOrPhone", "googleAuthToken"));
        // From a later screen the flow type of the entry screen is kept.
        assertRoute("showMobile", 0, true, route(failure(404), "mobile", "email"));
    }

    @Test
    public void repliesThatMatchNoRoute() throws Exception {
        assertRoute("invalid", 0, false, route(failure(500), "emailOrPhone", "email"));
        assertRoute("invalid", 0, false, route(user(1, 2, "9876543210"), "emailOrPhone", "email"));
        assertRoute("invalid", 0, false, route(user(2, 3, "9876543210"), "emailOrPhone", "email"));
        assertRoute("invalid", 0, true, route(failure(404), "password", null));
    }
}
