/*
 * Accepts analytics events from the app and hands each one, with its Context, to a
 * TrackDataCallable queued on the shared TrackDataThreadPoolManager, so the caller returns without
 * waiting for that work. trackData first stamps the event with the current interaction id from
 * SharedPrefUtil. trackDataAsync skips that step and keeps whatever interactionId the event
 * already has. testQueue builds one fully filled sample event and sends it through trackDataAsync.
 */
package in.fenvorio.analytics_client;

import android.content.Context;

import com.google.gson.Gson;

import in.fenvorio.analytics_client.events.GenericEventClientRequest;
import in.fenvorio.analytics_client.persistent_queue.GsonGenericEventClientRequestConverter;
import in.fenvorio.analytics_client.persistent_queue.QueueDataAddedEventSubscriber;
import in.fenvorio.analytics_client.persistent_queue.SQLitePersistentQueue;
import in.fenvorio.analytics_client.thread_pool.TrackDataCallable;
import in.fenvorio.analytics_client.thread_pool.TrackDataThreadPoolManager;

import java.io.IOException;

public class FenvoRioAnalytics {


    /**
     * The passed event is changed in place (its interactionId is replaced) before it is queued.
     */
    public static void trackData(GenericEventClientRequest data, Context context) {
        System.out.println("FenvoRioAnalytics trackData");
        // The returned instance is discarded; the call only makes sure getInstance has run before
        // any callable is queued.
        QueueDataAddedEventSubscriber.getInstance();
        data.setInteractionId(SharedPrefUtil.getAndUpdateInteractionId(context));
        final TrackDataThreadPoolManager trackDataThreadPoolManager = TrackDataThreadPoolManager.getInstance();
        final TrackDataCallable trackDataCallable = new TrackDataCallable();
        trackDataCallable.setContext(context).setData(data);
        trackDataThreadPoolManager.addCallable(trackDataCallable);
    }

    public void testQueue(Context context) throws IOException {
        Gson gson = new Gson();
        SQLitePersistentQueue<GenericEventClientRequest> queue = new SQLitePersistentQueue<>(context, new GsonGenericEventClientRequestConverter(gson));
        GenericEventClientRequest dataForTest = new GenericEventClientRequest();
        dataForTest.setSessionId("sessionId")
                .setAdditionalField("{}")
                .setDeviceId("deviceId")
                .setErrorCode(0)
                .setEventData("{}")
                .setEventHeaders("{}")
                .setEventId("eventId")
                .setEventName("appInstall")
                .setInteractionId("interactionId")
                .setUserId(1L)
                .setSource("androidApp")
                .setEventTimeStamp(System.currentTimeMillis());
        // Runs once (i = 0 only), sleeping 30 ms first; if that sleep is interrupted, the stack
        // trace is printed and the event is not sent.
        for (int i = 0; i < 1; i++) {
            try {
                Thread.sleep(30);
                trackDataAsync(dataForTest, context);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        System.out.println("---------------------------------------------out of for loop------------------------------------------------");
    }

    /**
     * Same hand-off as trackData, but SharedPrefUtil is not touched, so the stored interaction id
     * is neither read nor refreshed.
     */
    public void trackDataAsync(GenericEventClientRequest data, Context context) throws InterruptedException {
        QueueDataAddedEventSubscriber.getInstance();
        final TrackDataThreadPoolManager trackDataThreadPoolManager = TrackDataThreadPoolManager.getInstance();
        final TrackDataCallable trackDataCallable = new TrackDataCallable();
        trackDataCallable.setContext(context).setData(data);
        trackDataThreadPoolManager.addCallable(trackDataCallable);
    }
}
