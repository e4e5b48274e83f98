/*
 * getParamsFromAppName reads key=value pairs that follow a "_campaigns" or "_referrals" marker in
 * an apk name, from a full path or a bare file name. It returns null for a name without a marker,
 * a marker with no pairs, or a pair list where any segment lacks "=".
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Campaign and referral parameters read from the name of a downloaded apk. */
@RunWith(RobolectricTestRunner.class)
public class CampaignUtilTest {

    private final CampaignUtil campaigns = new CampaignUtil();

    /**
     * Arguments alternate key, value; an odd count would overrun at i + 1.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void campaignAndReferralParametersAreReadFromTheApkName() {
        // The folder path before the apk name does not affect the result.
        assertEquals(params("source", "facebook", "campaignId", "diwali21"), campaigns.getParamsFromAppName(
                "/storage/emulated/0/Download/" + Constants.APK_NAME + "_campaigns_source=facebook_campaignId=diwali21" + Constants.APK_EXTENSION));
        assertEquals(params("referralCode", "RAVI77", "referralChannel", "whatsapp"), campaigns.getParamsFromAppName(
                Constants.APK_NAME + "_referrals_referralCode=RAVI77_referralChannel=whatsapp" + Constants.APK_EXTENSION));
    }

    @Test
    public void namesWithoutParametersOrWithABarePairGiveNone() {
        assertNull(campaigns.getParamsFromAppName(Constants.APK_NAME + "_1.4.2" + Constants.APK_EXTENSION));
        assertNull(campaigns.getParamsFromAppName(Constants.APK_NAME + "_campaigns" + Constants.APK_EXTENSION));
        // The whole result is null even though referralCode=RAVI77 is well formed, because
        // "whatsapp" has no "=".
        assertNull(campaigns.getParamsFromAppName(Constants.APK_NAME + "_referrals_referralCode=RAVI77_whatsapp" + Constants.APK_EXTENSION));
    }
}
