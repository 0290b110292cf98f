// Stand-in for LitePal's LitePalSupport (org.litepal.guolindev:core): a model whose fields are one row of its table.
package org.litepal.crud;

import org.litepal.Store;

public class LitePalSupport {
    /** Row id once saved or read, 0 before. */
    private long baseObjId;

    /** Inserts the row, or updates it when this object was saved or read before. */
    public boolean save() {
        // A reflection failure in Store.save throws here, whereas LitePal's save catches errors
        // and returns false.
        return Store.save(this, baseObjId) > 0;
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int count = Store.delete(getClass(), baseObjId);
        baseObjId = 0;
        return count;
    }
}
