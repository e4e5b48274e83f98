/*
 * Stores one analytics event in the SQLite persistent queue as a Callable for an executor. Context
 * and data are set through chained setters before the task is submitted. call opens the queue with
 * a Gson-backed converter and returns whether the add succeeded.
 */
package in.fenvorio.analytics_client.thread_pool;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import in.fenvorio.analytics_client.events.GenericEventClientRequest;
import in.fenvorio.analytics_client.persistent_queue.GsonGenericEventClientRequestConverter;
import in.fenvorio.analytics_client.persistent_queue.SQLitePersistentQueue;

import java.util.concurrent.Callable;

/**
 * this class is to call inserData in persistent queue in a threaded environment
 */
public class TrackDataCallable implements Callable<Boolean> {

    private Context context;
    private GenericEventClientRequest data;


    public TrackDataCallable setContext(Context context) {
        this.context = context;
        return this;
    }

    public TrackDataCallable setData(GenericEventClientRequest data) {
        this.data = data;
        return this;
    }

    @Override
    public Boolean call() throws Exception {
        // Any exception, including one while opening the queue, is logged and leaves this false.
        // The caller therefore sees failure as a false result, not as an exception from the
        // Future.
        Boolean added = false;
        try {
            Gson gson = new Gson();
            SQLitePersistentQueue<GenericEventClientRequest> queue = new SQLitePersistentQueue<GenericEventClientRequest>(context,
                    new GsonGenericEventClientRequestConverter(gson));
            added = queue.add(data);
        }catch (Exception e){
            Log.e(e.getMessage(),e.getMessage(),e);
        }
       return added;

    }
}
