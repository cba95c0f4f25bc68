/*
 * Small replacement for the LitePal library (org.litepal), written for this project: no registry
 * serves LitePal. Models extend DataSupport; each model class gets a table named after the class
 * (created on first use), with an "id integer primary key autoincrement" column plus one column
 * per non-static, non-transient field of type String, int or long (the footprint models' types).
 * Other fields (e.g. List fields) are not stored.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DataSupport {

    /**
     * Inserts this object as a new row. Returns false if the insert failed.
     */
    public boolean save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof String) {
                    values.put(field.getName(), (String) value);
                } else {
                    values.put(field.getName(), ((Number) value).longValue());
                }
            }
            return db.insert(getClass().getSimpleName(), null, values) != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T model : collection) {
            model.save();
        }
    }

    /**
     * conditions[0] is an SQL where clause with ? placeholders, the rest are its arguments.
     * With no argument every row matches.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Sets the given columns on every row of the model's table matching the conditions
     * (same form as where). Returns the number of rows changed.
     */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        SQLiteDatabase db = table(modelClass);
        return db.update(modelClass.getSimpleName(), values, selection(conditions), selectionArgs(conditions));
    }

    static String selection(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    static String[] selectionArgs(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /**
     * Creates the model's table if it does not exist yet and returns the database.
     */
    static SQLiteDatabase table(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("create table if not exists ")
                .append(modelClass.getSimpleName())
                .append(" (id integer primary key autoincrement");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " text" : " integer");
        }
        sql.append(')');
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(sql.toString());
        return db;
    }

    /**
     * Builds a model from the cursor's current row by setting each stored field.
     */
    static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(modelClass)) {
                int i = cursor.getColumnIndex(field.getName());
                if (i == -1 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (type == int.class) {
                    field.setInt(model, cursor.getInt(i));
                } else {
                    field.setLong(model, cursor.getLong(i));
                }
            }
            return model;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stored fields of a model class and its superclasses below DataSupport.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> type = field.getType();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || (type != String.class && type != int.class && type != long.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
