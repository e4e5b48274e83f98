/*
 * Walks the SQLite queue table in row-id order and turns each stored string into an object with
 * the supplied converter.
 */
package in.fenvorio.analytics_client.persistent_queue;

import in.fenvorio.analytics_client.db.SQLiteQueueTableManager;

import java.util.Iterator;

public class SQLiteQueueIterator<T> implements Iterator<T> {

    private SQLiteQueueTableManager tableManager;
    private long currentId;
    private QueueObjectConverter<T> queueObjectConverter;

    public SQLiteQueueIterator(SQLiteQueueTableManager tableManager, QueueObjectConverter<T> queueObjectConverter) {
        this.tableManager = tableManager;
        currentId = -1;
        this.queueObjectConverter = queueObjectConverter;
    }

    @Override
    public boolean hasNext() {
        // The walk ends once the cursor reaches the table's largest id, or at once when the table
        // is empty. Both values are read again on every call, so rows added during the walk extend
        // it.
        return tableManager.getCount()> 0 && (currentId<tableManager.getMaxId());

    }

    @Override
    public T next() {
        currentId = tableManager.getNextId(currentId);
        String dataString = tableManager.get(currentId);
        // A missing row gives a null element instead of an exception, so callers must check each
        // result.
        if (dataString == null) {
            return null;
        }
        return queueObjectConverter.deserialize(dataString);
    }

    @Override
    public void remove() {

    }
}
