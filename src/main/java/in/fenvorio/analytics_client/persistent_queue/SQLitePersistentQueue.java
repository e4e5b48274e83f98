package in.fenvorio.analytics_client.persistent_queue;

import android.content.Context;

import in.fenvorio.analytics_client.db.SQLiteQueueTableManager;
import in.fenvorio.analytics_client.events.QueueDataAddedEvent;

import java.util.AbstractQueue;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * A FIFO queue kept in the SQLite table, so events survive until they are uploaded. Instances are
 * cheap: the state lives in the database that all of them share.
 */
public class SQLitePersistentQueue<T> extends AbstractQueue<T> {

    /**
     * Guards poll's read-then-delete, since queues are opened on several threads.
     */
    private static final Object LOCK = new Object();

    private final Context context;
    private final QueueObjectConverter<T> queueObjectConverter;
    private final SQLiteQueueTableManager tableManager;

    public SQLitePersistentQueue(Context context, QueueObjectConverter<T> queueObjectConverter) {
        this.context = context;
        this.queueObjectConverter = queueObjectConverter;
        this.tableManager = new SQLiteQueueTableManager(context);
    }

    /**
     * Stores the value as a new row, then posts QueueDataAddedEvent so the subscriber uploads the
     * queue.
     */
    @Override
    public boolean offer(T value) {
        boolean added;
        synchronized (LOCK) {
            added = tableManager.insert(queueObjectConverter.serialize(value)) != -1;
        }
        if (added) {
            EventBus.getDefault().post(new QueueDataAddedEvent<>(value, context));
        }
        return added;
    }

    /**
     * Removes and returns the oldest row; null when the queue is empty. The row is removed even
     * when it can't be read back, so a bad row can't block the queue.
     */
    @Override
    public T poll() {
        String value;
        synchronized (LOCK) {
            long headId = tableManager.getNextId(-1);
            if (headId == -1) {
                return null;
            }
            value = tableManager.get(headId);
            tableManager.delete(headId);
        }
        return value == null ? null : queueObjectConverter.deserialize(value);
    }

    @Override
    public T peek() {
        String value = tableManager.get(tableManager.getNextId(-1));
        return value == null ? null : queueObjectConverter.deserialize(value);
    }

    @Override
    public int size() {
        return (int) tableManager.getCount();
    }

    @Override
    public Iterator<T> iterator() {
        return new SQLiteQueueIterator<>(tableManager, queueObjectConverter);
    }
}
