package in.fenvorio.analytics_client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import in.fenvorio.analytics_client.db.sqlite_queue_contract.SQLiteQueueTable;

/**
 * Row operations on the queue table. Every instance works on the one process-wide database of
 * SQLiteQueueDbHelper, so the rows, not this object, hold the queue's state.
 */
public class SQLiteQueueTableManager {

    private final SQLiteQueueDbHelper dbHelper;

    public SQLiteQueueTableManager(Context context) {
        dbHelper = SQLiteQueueDbHelper.getInstance(context);
    }

    public long getCount() {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), SQLiteQueueTable.TABLE_NAME);
    }

    /**
     * -1 when the table is empty.
     */
    public long getMaxId() {
        return queryId("SELECT MAX(" + SQLiteQueueTable._ID + ") FROM " + SQLiteQueueTable.TABLE_NAME, new String[0]);
    }

    /**
     * The smallest id above the given one, or -1 when there is none. -1 gives the first row.
     */
    public long getNextId(long id) {
        return queryId("SELECT MIN(" + SQLiteQueueTable._ID + ") FROM " + SQLiteQueueTable.TABLE_NAME
                + " WHERE " + SQLiteQueueTable._ID + " > ?", new String[]{String.valueOf(id)});
    }

    /**
     * The row's value, or null when the row is missing.
     */
    public String get(long id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query(SQLiteQueueTable.TABLE_NAME,
                new String[]{SQLiteQueueTable.COLUMN_NAME}, SQLiteQueueTable._ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Appends a row and returns its id, or -1 on failure.
     */
    public long insert(String value) {
        ContentValues values = new ContentValues();
        values.put(SQLiteQueueTable.COLUMN_NAME, value);
        return dbHelper.getWritableDatabase().insert(SQLiteQueueTable.TABLE_NAME, null, values);
    }

    public void delete(long id) {
        dbHelper.getWritableDatabase().delete(SQLiteQueueTable.TABLE_NAME, SQLiteQueueTable._ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    private long queryId(String sql, String[] args) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1;
        }
    }
}
