/*
 * Calls sendAppInstallEvent twice on one instance and counts the exact "sending install event" log
 * message, so a count of 1 shows only the first call sends; other messages under the tag are not
 * counted.
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilTest {

    @Test
    public void installEventRunsOnlyOnTheFirstCall() {
        AnalyticsUtil analytics = new AnalyticsUtil();
        analytics.sendAppInstallEvent(RuntimeEnvironment.getApplication());
        analytics.sendAppInstallEvent(RuntimeEnvironment.getApplication());
        long sent = ShadowLog.getLogsForTag("AnalyticsUtil").stream()
                .filter(log -> log.msg.equals("sending install event to analytics")).count();
        assertEquals(1, sent);
    }
}
