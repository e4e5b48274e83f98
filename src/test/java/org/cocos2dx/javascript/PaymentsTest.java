/*
 * Drives the shell's payment paths the way the widget does, through the "gkApp" JavaScript
 * interface on the static web view, and checks what comes back as web view scripts, game bridge
 * scripts or log entries. Each test opens a fresh AppActivity through AppRun and clears the
 * recorded bridge scripts, so assertions only see the test's own calls. Payment SDK work is
 * counted by "process:" entries under the "HyperServices" log tag. Anything that runs
 * asynchronously is only seen after AppRun.settle lets it finish.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Payments as the payment widget drives them: Juspay (code -3), UPI (66, 67), add cash. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * The activity under test, kept so tests can feed it results and SDK callbacks directly.
     */
    private AppActivity shell;
    /**
     * The same object the widget's script calls, so calling callback(code, data) here is what the
     * widget would do.
     */
    private AppActivity.JavaScriptInterface gkApp;

    @Before
    public void openShell() throws Exception {
        shell = (AppActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("deeplink", "").putExtra("lat", 77.12).putExtra("lng", 12.12));
        // The interface is looked up by its registered name on the static webView, so it belongs
        // to whichever AppActivity last set that field up.
        gkApp = (AppActivity.JavaScriptInterface) shadowOf(AppActivity.webView).getJavascriptInterface("gkApp");
        // Clears the scripts the shell sends while it opens, so the add-cash test can compare the
        // whole recorded list.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
    }

    /**
     * Counts every "process:" entry logged since the test began, so the count is cumulative: after
     * two payments it is 2, not 1.
     */
    private static int processed() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HyperServices")) {
            n += item.msg.startsWith("process:") ? 1 : 0;
        }
        return n;
    }

    /**
     * Only the most recent script is kept, so each check has to come right after the step that
     * produced it.
     */
    private static String widgetScript() {
        return shadowOf(AppActivity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void juspayPaymentQueuedUntilReadyIsProcessedAndItsAnswerReachesTheWidget() throws Exception {
        gkApp.callback(-3, "initiate");
        gkApp.callback(-3, "{\"action\":\"paymentPage\",\"amount\":\"100\"}");
        // The payment came after "initiate" but before the SDK was ready, so it waits in the queue
        // and nothing has been processed yet.
        assertEquals(0, processed());
        // Settling lets the SDK become ready and the queue drain; the first queued payment is then
        // processed.
        AppRun.settle(300);
        assertEquals(1, processed());
        // In this environment the SDK's answer has status "failed", and it still has to be passed
        // on to onHyperSdkProcess.
        assertTrue(widgetScript(), widgetScript().matches("javascript: onHyperSdkProcess && onHyperSdkProcess\\(\\{.*\"status\":\"failed\".*"));
        gkApp.callback(-3, "{\"action\":\"upiTxn\"}");
        AppRun.settle(300);
        // Once the SDK is ready, a new payment is processed after one settle, which brings the
        // count to 2.
        assertEquals(2, processed());
        assertTrue(widgetScript(), widgetScript().contains("\"action\":\"upiTxn\""));
        gkApp.callback(-3, "terminate");
        gkApp.callback(-3, "{\"action\":\"afterTerminate\"}");
        AppRun.settle(300);
        // After "terminate", later payments are no longer processed, so the count stays at 2.
        assertEquals(2, processed());
        // not ready: a card payment page loads in the web view; a failed start reaches the widget
        gkApp.callback(74, "{\"orderId\":\"o1\"}");
        // Returning false means the web view loads the payment page URL itself rather than handing
        // it off.
        assertFalse(shadowOf(AppActivity.webView).getWebViewClient().shouldOverrideUrlLoading(AppActivity.webView, "https://api.juspay.in/o1"));
        shell.handleHyperCallback(new JSONObject("{\"event\":\"initiate_result\",\"error\":true,\"errorMessage\":\"no network\"}"), null);
        // The errorMessage from the failed initiate_result becomes the quoted argument of
        // onHyperSdkFail, unchanged.
        assertEquals("javascript: onHyperSdkFail && onHyperSdkFail(\"no network\")", widgetScript());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void juspayQueueDropsAnEntryThatFailsToParseAndGoesOn() throws Exception {
        gkApp.callback(-3, "initiate");
        // Code -3 parses before it queues, so an unreadable entry can only be put in directly.
        Field field = AppActivity.class.getDeclaredField("walletTxnData");
        field.setAccessible(true);
        List<String> queue = (List<String>) field.get(null);
        // The unreadable entry goes in ahead of the valid payment, so the drain has to get past it
        // to reach the payment.
        queue.add("{not json");
        gkApp.callback(-3, "{\"action\":\"paymentPage\"}");
        // state[0] is set when the test finishes settling; state[1] is set only if the watchdog
        // fired first.
        boolean[] state = new boolean[2]; // done, the watchdog had to empty the queue
        // If the drain loops on the bad entry, after 3 s the watchdog empties the queue so the
        // loop can end and the test fails on the assertion instead of hanging.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // Being interrupted means the test finished in time, so the watchdog leaves the
                // state and the queue alone.
                return;
            }
            state[1] = !state[0];
            queue.clear();
        });
        watchdog.start();
        AppRun.settle(300);
        state[0] = true;
        watchdog.interrupt();
        gkApp.callback(-3, "terminate");
        assertFalse("the queue looped on the unreadable entry", state[1]);
        // Exactly one payment is processed: the valid one after the dropped entry.
        assertEquals(1, processed());
    }

    @Test
    public void upiAppsAreOfferedAndThePaymentResultReachesTheWidget() throws Exception {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.upi.pay";
        shadowOf(shell.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), app);
        gkApp.callback(66, null);
        // The package names reach onUPIApps as a JSON array.
        assertEquals("javascript: onUPIApps([\"com.upi.pay\"]);", widgetScript());

        // Code 67 opens the named package for a result, with the payload as the intent's data.
        gkApp.callback(67, "{\"packageName\":\"com.upi.pay\",\"payload\":\"upi://pay?pa=rc@bank&am=10\"}");
        ShadowActivity.IntentForResult upi = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(59, upi.requestCode);
        assertEquals("com.upi.pay", upi.intent.getPackage());
        assertEquals("upi://pay?pa=rc@bank&am=10", upi.intent.getDataString());
        // With RESULT_OK, the "response" extra is passed to onUPIResult wrapped in a one-element
        // array.
        shadowOf(shell).receiveResult(upi.intent, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=7&Status=SUCCESS"));
        assertEquals("javascript: onUPIResult([\"txnId=7&Status=SUCCESS\"]);", widgetScript());
        // backed out of the UPI app: no answer, reported as failed
        shadowOf(shell).receiveResult(upi.intent, Activity.RESULT_CANCELED, null);
        // A cancel with no data intent is reported with a fixed failure string instead of a
        // response.
        assertEquals("javascript: onUPIResult([\"Status=Failed&responseCode=01\"]);", widgetScript());
    }

    @Test
    public void addCashEventsReachTheGameAndAppsFlyer() throws Exception {
        gkApp.callback(2, null);
        gkApp.callback(4, null);
        gkApp.callback(72, "{\"amount\":50}");
        // Three calls produce four scripts in this order, and code 72's data is passed through
        // unchanged as the argument.
        assertEquals(Arrays.asList("webViewInterface.onAddCashSuccess()", "webViewInterface.evaluateAddCash()",
                "webViewInterface.removeOverLay()", "webViewInterface.showAddCashInfoOnGameTable({\"amount\":50})"),
                Cocos2dxJavascriptJavaBridge.evaluated());
        // Clears the log so the counts below only cover code 14.
        ShadowLog.clear();
        gkApp.callback(14, "{\"paymentData\":{\"paymentStatus\":\"true\",\"addCashCount\":\"1\",\"amount\":\"100\"},"
                + "\"eventName\":\"Purchase\",\"eventData\":{\"value\":\"100\",\"count\":2}}");
        List<ShadowLog.LogItem> af = ShadowLog.getLogsForTag("AppsFlyer");
        assertEquals(2, af.size()); // the add cash and, as the count is 1, the first add cash
        // The amount comes from paymentData, so the event shows amount=100.
        assertTrue(af.get(0).msg, af.get(0).msg.startsWith("trackEvent user_add_cash {") && af.get(0).msg.contains("amount=100"));
        assertTrue(af.get(1).msg, af.get(1).msg.startsWith("trackEvent user_first_add_cash {"));
        // The analytics action is taken from eventName.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("action=Purchase"));
    }
}
