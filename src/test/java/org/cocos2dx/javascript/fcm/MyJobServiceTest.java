/*
 * Resolves the job dispatcher's execute action through the app's manifest and checks that it names
 * MyJobService. It then builds and starts the service by that resolved name, the way the
 * dispatcher would reach it, and checks that the job logged its work and stopped its own service.
 */
package org.cocos2dx.javascript.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The dispatcher starts the scheduled job's service through the manifest; the job runs and is done. */
@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void dispatcherStartsTheJobWhichRunsAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(app.getPackageName())
                .putExtra("tag", "scheduled-job");
        // resolveService returns null if no service in the package declares this action, so the
        // next line would fail on it.
        ResolveInfo declared = app.getPackageManager().resolveService(execute, 0);
        assertEquals(MyJobService.class.getName(), declared.serviceInfo.name);

        // Loading the class by the resolved name runs exactly the service the manifest declares;
        // startCommand passes flags 0 and start id 1.
        Service job = Robolectric.buildService((Class<? extends Service>) Class.forName(declared.serviceInfo.name), execute)
                .create().startCommand(0, 1).get();
        assertTrue(ShadowLog.getLogsForTag("MyJobService").get(0).msg.contains("Performing long running task"));
        assertTrue("the job said it was done, so its service stops", shadowOf(job).isStoppedBySelf());
    }
}
