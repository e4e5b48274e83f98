/*
 * Starts a sync of the stored event queue each time a QueueDataAddedEvent is posted on the default
 * EventBus. The singleton registers itself when it is created, so events are received only after
 * getInstance has been called once. Each event builds a fresh SyncData, and an ExecutionException
 * or InterruptedException from it is logged, not rethrown.
 */
package in.fenvorio.analytics_client.persistent_queue;

import android.util.Log;

import in.fenvorio.analytics_client.events.QueueDataAddedEvent;
import in.fenvorio.analytics_client.thread_pool.SyncData;

import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * this class is subscribing to queue data added event for syncing
 * data to server
 */
public class QueueDataAddedEventSubscriber<T> {
    private String TAG = getClass().getSimpleName();


    private QueueDataAddedEventSubscriber() {
        EventBus.getDefault().register(this);
    }

    public static QueueDataAddedEventSubscriber getInstance() {
        return QueueDataAddedEventSubscriber.SingletonHelper.INSTANCE;

    }

    /**
     * With no thread mode given, EventBus runs this on the thread that posted the event.
     */
    @Subscribe
    public void onQueueDataAddedEvent(QueueDataAddedEvent event) {
      SyncData syncData = new SyncData();
       try{
            syncData.syncData(event.getContext());
       }catch (ExecutionException | InterruptedException e ){
           Log.e(TAG,e.getMessage(),e);
       }
    }

    private static class SingletonHelper {
        private static final QueueDataAddedEventSubscriber INSTANCE = new QueueDataAddedEventSubscriber();
    }
}
