/*
 * Stand-in for the LitePal ORM (not served for this code): maps one model class to one table of
 * the app's SQLite database. The table is named after the class; every instance field of a
 * supported type (numbers, boolean as 1/0, String) is a column, except @Column(ignore = true)
 * ones; @Column(unique = true) makes the column UNIQUE. The primary key "id" is the row id; a
 * model field named id is given that row id instead of a column of its own.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ModelTable {

    private static final String ID = "id";
    private static final String WHERE_ID = quote(ID) + " = ?";

    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();

    private final Class<?> modelClass;
    private final String table;
    private final List<Field> fields = new ArrayList<>();
    private Field idField;

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.table = quote(modelClass.getSimpleName().toLowerCase(Locale.US));
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || sqlType(field.getType()) == null) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                field.setAccessible(true);
                if (ID.equalsIgnoreCase(field.getName()) && isWholeNumber(field.getType())) {
                    idField = field;
                } else {
                    fields.add(field);
                }
            }
        }
    }

    /** The table of a model class, created in the database on first use. */
    public static ModelTable of(Class<?> modelClass) {
        ModelTable table;
        synchronized (TABLES) {
            table = TABLES.get(modelClass);
        }
        if (table == null) {
            // Created outside the lock: a thread inside a transaction may need the lock too.
            table = new ModelTable(modelClass);
            table.create(LitePal.getDatabase());
            synchronized (TABLES) {
                TABLES.put(modelClass, table);
            }
        }
        return table;
    }

    /** Forgets the tables known to exist, for a newly opened database. */
    public static void forgetTables() {
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    private void create(SQLiteDatabase db) {
        // A table that already exists is kept as it is, so a field added to a model later gets no
        // column here, where LitePal adds such columns when the database version goes up.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(quote(field.getName())).append(' ')
                    .append(sqlType(field.getType()));
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.unique()) {
                sql.append(" UNIQUE");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    public boolean save(SQLiteDatabase db, LitePalSupport model) {
        try {
            ContentValues values = values(model);
            if (model.baseObjId > 0
                    && db.update(table, values, WHERE_ID, idArgs(model.baseObjId)) > 0) {
                return true;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            assignId(model, rowId);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public int delete(SQLiteDatabase db, LitePalSupport model) {
        if (model.baseObjId <= 0) {
            return 0;
        }
        int rows = db.delete(table, WHERE_ID, idArgs(model.baseObjId));
        model.baseObjId = 0;
        return rows;
    }

    public int update(SQLiteDatabase db, LitePalSupport model, long id) {
        return db.update(table, values(model), WHERE_ID, idArgs(id));
    }

    /** Every row, in the order of their ids. */
    public <T> List<T> findAll(SQLiteDatabase db) {
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(table, null, null, null, null, null, quote(ID));
        try {
            while (cursor.moveToNext()) {
                result.add(this.<T>read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes the rows matching conditions[0] (a where clause with ? marks), the values for the
     * marks following it; with no conditions, every row.
     */
    public int deleteAll(SQLiteDatabase db, String... conditions) {
        String where = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        return db.delete(table, where, args);
    }

    private ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String key = quote(field.getName());
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private <T> T read(Cursor cursor) {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || (cursor.isNull(index) && !field.getType().isPrimitive())) {
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == long.class || type == Long.class) {
                    value = cursor.getLong(index);
                } else if (type == short.class || type == Short.class) {
                    value = cursor.getShort(index);
                } else if (type == byte.class || type == Byte.class) {
                    value = (byte) cursor.getInt(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else {
                    value = cursor.getString(index);
                }
                field.set(model, value);
            }
            assignId((LitePalSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + modelClass.getName(), e);
        }
    }

    private void assignId(LitePalSupport model, long rowId) {
        model.baseObjId = rowId;
        if (idField == null) {
            return;
        }
        try {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                idField.set(model, (int) rowId);
            } else if (type == short.class || type == Short.class) {
                idField.set(model, (short) rowId);
            } else {
                idField.set(model, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] idArgs(long id) {
        return new String[]{String.valueOf(id)};
    }

    private static boolean isWholeNumber(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == short.class || type == Short.class;
    }

    private static String sqlType(Class<?> type) {
        if (isWholeNumber(type) || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** Quoted, so that names such as "when" can be columns. */
    private static String quote(String name) {
        return '"' + name + '"';
    }
}
