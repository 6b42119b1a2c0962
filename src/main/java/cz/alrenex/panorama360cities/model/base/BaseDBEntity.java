/*
 * Base for row-backed entities: subclasses must supply ContentValues, and the Cursor constructor
 * reads nothing, so each subclass reads its own columns.
 */
package cz.alrenex.panorama360cities.model.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public abstract class BaseDBEntity implements BaseColumns {

    public BaseDBEntity() {
    }

    public BaseDBEntity(Cursor c) {
    };

    public abstract ContentValues getContentValues();
}
