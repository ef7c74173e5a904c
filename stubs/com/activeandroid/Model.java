// Stand-in for ActiveAndroid, which is not served here: a row of the table its class names,
// stored and read for real through Android's SQLite.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    // The row id; null until the row is first saved or read.
    Long rowId;

    /**
     * Inserts the row the first time, and updates the same row afterwards.
     */
    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = table.getDatabase();
        if (rowId == null) {
            rowId = db.insertOrThrow(TableInfo.quote(table.getName()), null, table.toValues(this));
        } else {
            db.update(TableInfo.quote(table.getName()), table.toValues(this),
                    TableInfo.ID_COLUMN + " = ?", new String[]{String.valueOf(rowId)});
        }
        return rowId;
    }
}
