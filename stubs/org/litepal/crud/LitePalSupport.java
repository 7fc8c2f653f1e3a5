/*
 * Stand-in for the LitePal ORM (not served for this code): the base class of the stored models.
 * Each subclass has its own table (see ModelTable); a saved object remembers its row id.
 */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Row id of this object's row; 0 while it has none. */
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts this object, or updates its row once it has one; false when the write fails. */
    public boolean save() {
        return ModelTable.of(getClass()).save(LitePal.getDatabase(), this);
    }

    /** Deletes this object's row; returns the number of rows deleted. */
    public int delete() {
        return ModelTable.of(getClass()).delete(LitePal.getDatabase(), this);
    }

    /** Writes this object's fields to the row with the given id; returns the rows changed. */
    public int update(long id) {
        return ModelTable.of(getClass()).update(LitePal.getDatabase(), this, id);
    }
}
