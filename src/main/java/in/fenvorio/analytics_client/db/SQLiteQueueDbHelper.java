/*
 * Opens one process-wide SQLite database with a single queue table of autoincrement ids and text
 * values. getInstance hands out the same helper each time, and SQLiteOpenHelper runs onCreate or
 * onUpgrade when the database is opened.
 */
package in.fenvorio.analytics_client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.fenvorio.analytics_client.db.sqlite_queue_contract.SQLiteQueueTable;

public class SQLiteQueueDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "GkAnalyticsQueue.db";

    /**
     * The leading space keeps the column name apart from its type, giving "value TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + SQLiteQueueTable.TABLE_NAME + " (" +
                    SQLiteQueueTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    SQLiteQueueTable.COLUMN_NAME + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + SQLiteQueueTable.TABLE_NAME;


    private static volatile SQLiteQueueDbHelper instance;

    private SQLiteQueueDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Double-checked locking on the volatile field; only the Context from the first call is kept,
     * and later ones are ignored.
     */
    public static SQLiteQueueDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SQLiteQueueDbHelper.class) {
                if (instance == null) {
                    instance = new SQLiteQueueDbHelper(context);
                }
            }
        }

        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing queued rows, then recreates it empty.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
