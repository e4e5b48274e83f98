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
     * Moves every stored event to the upload pool. The loop ends only if poll removes the head
     * row; otherwise isEmpty never turns true.
     */
    public void syncData(Context applicationContext) throws ExecutionException, InterruptedException {
        syncDataTreadPoolManager = SyncDataTreadPoolManager.getInstance();
        Gson gson = new Gson();
        SQLitePersistentQueue<GenericEventClientRequest> queue = new SQLitePersistentQueue<GenericEventClientRequest>(applicationContext, new GsonGenericEventClientRequestConverter(gson));
        while (!queue.isEmpty()) {
            GenericEventClientRequest genericEventClientRequest = queue.poll();
            // One callable per event. The uploads run on the pool, so this method returns before
            // they finish. A rejected submission is only logged.
            SyncDataCallable syncData = new SyncDataCallable();
            syncData.setData(genericEventClientRequest).setContext(applicationContext);
            syncDataTreadPoolManager.addCallable(syncData);
        }
    }

}
