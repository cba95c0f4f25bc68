/*
 * Small replacement for the LitePal library (org.litepal), written for this project: the query
 * returned by DataSupport.where(...), refined with order/limit and run with find.
 */
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {

    private final String[] conditions;
    private String orderBy;
    private String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * An SQL order by clause, e.g. "id desc".
     */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    /**
     * At most value rows (taken after ordering).
     */
    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    /**
     * The matching rows as new model objects, in a list the caller may change.
     */
    public <T> List<T> find(Class<T> modelClass) {
        Cursor cursor = DataSupport.table(modelClass).query(modelClass.getSimpleName(), null,
                DataSupport.selection(conditions), DataSupport.selectionArgs(conditions),
                null, null, orderBy, limit);
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(DataSupport.fromCursor(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
