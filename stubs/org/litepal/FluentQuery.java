// Stand-in for LitePal's FluentQuery (org.litepal.guolindev:core): a where clause waiting for the model to read.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> rows = new ArrayList<>();
        // Rows always come back ordered by id in this stub, while LitePal adds no order unless
        // order() is called.
        try (Cursor cursor = Store.db().query(Store.table(modelClass), null, Store.clause(conditions),
                Store.args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) rows.add(Store.read(cursor, modelClass));
        }
        return rows;
    }
}
