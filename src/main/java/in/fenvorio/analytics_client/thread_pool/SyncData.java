package in.fenvorio.analytics_client.thread_pool;

import android.content.Context;

import com.google.gson.Gson;

import in.fenvorio.analytics_client.events.GenericEventClientRequest;
import in.fenvorio.analytics_client.persistent_queue.GsonGenericEventClientRequestConverter;
import in.fenvorio.analytics_client.persistent_queue.SQLitePersistentQueue;

import java.util.concurrent.ExecutionException;

/**

 * This class is  fetching  data from sqlite queue and queueing it for uploading
 * data to server
 */
public class SyncData {
    private SyncDataTreadPoolManager syncDataTreadPoolManager;

    public SyncData() {
        //no implementation
    }

    /**
     * Moves the events stored when it starts to the upload pool, until the pool is full. Events
     * that a failed upload puts back wait for the next sync.
     */
    public void syncData(Context applicationContext) throws ExecutionException, InterruptedException {
        syncDataTreadPoolManager = SyncDataTreadPoolManager.getInstance();
        Gson gson = new Gson();
        SQLitePersistentQueue<GenericEventClientRequest> queue = new SQLitePersistentQueue<GenericEventClientRequest>(applicationContext, new GsonGenericEventClientRequestConverter(gson));
        int stored = queue.size();
        while (stored-- > 0 && !queue.isEmpty()) {
            GenericEventClientRequest genericEventClientRequest = queue.poll();
            // One callable per event. The uploads run on the pool, so this method returns before
            // they finish. When the pool is full, the event goes back to the queue for the next sync.
            SyncDataCallable syncDataCallable = new SyncDataCallable();
            syncDataCallable.setData(genericEventClientRequest).setContext(applicationContext);
            if (syncDataTreadPoolManager.addCallable(syncDataCallable) == null) {
                syncDataCallable.requeue();
                break;
            }
        }
    }

}
