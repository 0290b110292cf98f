// Stand-in for LitePal 3.x (org.litepal.guolindev:core): rows of LitePalSupport models in one SQLite database,
// a table per model class created on first use; conditions go to SQLite with their values as selection args.
package org.litepal;

import android.content.Context;

public final class LitePal {
    private LitePal() {
    }

    /**
     * This stub only keeps the context, and it never reads litepal.xml.
     */
    public static void initialize(Context context) {
        Store.init(context);
    }

    /** conditions[0] is the where clause, the rest are the values for its '?' marks. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.db().delete(Store.table(modelClass), Store.clause(conditions), Store.args(conditions));
    }
}
