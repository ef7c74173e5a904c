// Stand-in for ActiveAndroid, which is not served here: a query on a Model's table, run against
// Android's SQLite.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class From {
    private final TableInfo table;
    private String where;
    private String[] arguments;

    From(Class<? extends Model> type) {
        this.table = TableInfo.of(type);
    }

    /**
     * A SQL condition with ? placeholders, each filled with the matching argument's value.
     */
    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            arguments[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return this;
    }

    /**
     * The first matching row, or null when none matches.
     */
    public <T extends Model> T executeSingle() {
        Cursor cursor = table.getDatabase().query(TableInfo.quote(table.getName()),
                null, where, arguments, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? table.<T>load(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
