/*
 * Pairs a payload of type T with a Context. Both final fields are set once in the constructor and
 * only read after that.
 */
package in.fenvorio.analytics_client.events;

import android.content.Context;

public class QueueDataAddedEvent<T> {
    final private T data;
    final private Context context;
    public QueueDataAddedEvent(T data,Context context)
    {
        this.data = data;
        this.context = context;
    }

    public T getData() {
        return data;
    }

    public Context getContext() {
        return context;
    }
}
