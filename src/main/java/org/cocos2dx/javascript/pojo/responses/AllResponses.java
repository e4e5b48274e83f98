/*
 * Process-wide store of login-flow state: the latest login and personal-info responses, whether
 * the user is new, the first input and its value, and a flow type. getInstance creates one shared
 * object on first call. Callers pass state by setting fields on it in one step and reading them in
 * a later one. Nothing shown resets it, so values persist until overwritten.
 */
package org.cocos2dx.javascript.pojo.responses;

public class AllResponses {
    private NewLoginResponse newLoginResponse = null;
    private PersonalInfoResponse personalInfoResponse = null;
    /**
     * newUser stays false and flowType stays 0 until a setter changes them; the response fields
     * stay null likewise.
     */
    private boolean newUser = false;
    private static AllResponses allResponses;

    private String firstInput;
    private String firstInputValue;
    private int flowType;

    public int getFlowType() {
        return flowType;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    public String getFirstInputValue() {
        return firstInputValue;
    }

    public void setFirstInputValue(String firstInputValue) {
        this.firstInputValue = firstInputValue;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public PersonalInfoResponse getPersonalInfoResponse() {
        return personalInfoResponse;
    }

    public void setPersonalInfoResponse(PersonalInfoResponse personalInfoResponse) {
        this.personalInfoResponse = personalInfoResponse;
    }

    public NewLoginResponse getNewLoginResponse() {
        return newLoginResponse;
    }

    public void setNewLoginResponse(NewLoginResponse newLoginResponse) {
        this.newLoginResponse = newLoginResponse;
    }

    public String getFirstInput() {
        return firstInput;
    }

    public void setFirstInput(String firstInput) {
        this.firstInput = firstInput;
    }

    public static AllResponses getInstance() {
        if(allResponses == null) allResponses = new AllResponses();
        return allResponses;
    }
}
