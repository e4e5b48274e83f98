/*
 * Eligibility of referral sharing channels. WhatsApp and email come from the constructor
 * arguments, while SMS is always true. No value can change after construction.
 */
package org.cocos2dx.javascript.pojo.responses;

public class ReferralChannels {

    private boolean whatsapp;
    private boolean email;
    private boolean sms;

    public ReferralChannels(boolean isWhatsappEligible, boolean isGmailEligible) {
        whatsapp = isWhatsappEligible;
        email = isGmailEligible;
        sms = true;
    }

    public boolean isWhatsapp() {
        return whatsapp;
    }

    public boolean isEmail() {
        return email;
    }

    public boolean isSms() {
        return sms;
    }
}
