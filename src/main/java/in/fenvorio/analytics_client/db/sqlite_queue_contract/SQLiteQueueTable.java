/*
 * Names the queue table and its one text column; _id comes from BaseColumns.
 */
package in.fenvorio.analytics_client.db.sqlite_queue_contract;

import android.provider.BaseColumns;

public class SQLiteQueueTable implements BaseColumns {

    public static final String TABLE_NAME = "gk_analytics_queue";
    public static final String COLUMN_NAME = "value";

}
