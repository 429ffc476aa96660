/*
 * Maps entity classes onto tables of a SQLite database by reflection. createTableIfNotExist builds
 * a table from the field list, save and saveAll insert one row per object, and findAll and
 * findFirst run a Selector's SQL and rebuild objects column by column. Managers are cached per
 * database name, so every create call with the same name shares one SQLiteOpenHelper. The helper
 * stays at version 1 with empty callbacks, so a table exists only once createTableIfNotExist has
 * run for its entity and is never altered when fields change. SQL and reflection failures are
 * wrapped in DbException.
 */
package com.belvalin.hs.healthcloud.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvalin.hs.healthcloud.common.db.annotation.Column;
import com.belvalin.hs.healthcloud.common.db.annotation.Table;
import com.belvalin.hs.healthcloud.common.db.annotation.Transient;
import com.belvalin.hs.healthcloud.common.db.query.Selector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SQLite database of entity classes. The table comes from @Table (else the class name), one
 * column per field from @Column (else the field name); static, transient and @Transient fields
 * are not stored. Rows are read back into new instances (public no-argument constructor).
 */
public class DbManager {

    /**
     * Only touched inside the synchronized create, which keeps lookup and insertion atomic.
     */
    private static final Map<String, DbManager> instances = new HashMap<>();

    private final SQLiteOpenHelper helper;

    private DbManager(Context context, String dbName) {
        // The application context keeps a cached manager from holding on to an Activity. The
        // version is fixed at 1.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // 表由 createTableIfNotExist 创建
            }

            // No-op, since the version never changes; new fields do not reach existing tables.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * One shared handle per database name.
     */
    public static synchronized DbManager create(Context context, String dbName) {
        // The first context given for a name is the one used. Later calls with that name return
        // the cached manager whatever context they pass.
        DbManager manager = instances.get(dbName);
        if (manager == null) {
            manager = new DbManager(context, dbName);
            instances.put(dbName, manager);
        }
        return manager;
    }

    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        // Example: with no @Table, a class com.x.UserInfo maps to table UserInfo.
        return table != null ? table.name() : entityType.getSimpleName();
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        // No primary key or constraints are declared. Example: fields int age and String name give
        // "CREATE TABLE IF NOT EXISTS T (age INTEGER, name TEXT)". Column order follows
        // getDeclaredFields, which has no fixed order. That is harmless, since insert names its
        // columns and query looks them up by name.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(entityType)).append(" (");
        List<Field> fields = getFields(entityType);
        // An entity with no stored fields gives "()", which SQLite rejects, and this surfaces as
        // DbException.
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(getColumnName(field)).append(' ').append(getColumnType(field.getType()));
        }
        sql.append(")");
        try {
            helper.getWritableDatabase().execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Number of rows in the entity's table.
     */
    public long count(Class<?> entityType) throws DbException {
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + getTableName(entityType), null);
            try {
                // An empty result set yields 0 rather than an exception.
                return cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        try {
            // A single insert, auto-committed on its own.
            insert(helper.getWritableDatabase(), entity);
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Inserts every entity in one transaction: all rows or none.
     */
    public void saveAll(List<?> entities) throws DbException {
        SQLiteDatabase db = helper.getWritableDatabase();
        // If any insert throws, setTransactionSuccessful is skipped. endTransaction in finally
        // then rolls every row back. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(db, entity);
            }
            db.setTransactionSuccessful();
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every matching row; an empty list when none matches.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector.getEntityType(), selector.toSql(), selector.getArgs());
    }

    /**
     * The first matching row, or null.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        // LIMIT is appended after any ORDER BY, so "first" follows the Selector's ordering.
        List<T> list = query(selector.getEntityType(), selector.toSql() + " LIMIT 1", selector.getArgs());
        return list.isEmpty() ? null : list.get(0);
    }

    private void insert(SQLiteDatabase db, Object entity) throws IllegalAccessException {
        List<Field> fields = getFields(entity.getClass());
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        // Values are bound by position to the ? marks, so a null field stores NULL. A boolean is
        // bound as 1 or 0, which setField reads back with != 0.
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            columns.append(i == 0 ? "" : ", ").append(getColumnName(field));
            marks.append(i == 0 ? "?" : ", ?");
            args[i] = field.get(entity);
        }
        // Example: an entity with fields a and b runs "INSERT INTO T (a, b) VALUES (?, ?)" with
        // {a, b}.
        db.execSQL("INSERT INTO " + getTableName(entity.getClass()) + " (" + columns + ") VALUES (" + marks + ")", args);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<?> entityType, String sql, String[] args) throws DbException {
        List<T> result = new ArrayList<>();
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
            try {
                List<Field> fields = getFields(entityType);
                while (cursor.moveToNext()) {
                    // Needs a public no-argument constructor; otherwise the reflection exception
                    // becomes DbException.
                    Object entity = entityType.newInstance();
                    for (Field field : fields) {
                        // getColumnIndex returns -1 for a column absent from the result. Both that
                        // case and SQL NULL leave the field at whatever the constructor set.
                        int index = cursor.getColumnIndex(getColumnName(field));
                        if (index >= 0 && !cursor.isNull(index)) {
                            setField(entity, field, cursor, index);
                        }
                    }
                    result.add((T) entity);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new DbException(e);
        }
        return result;
    }

    private static void setField(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        // The type checks mirror getColumnType. Any type not listed here gets the column's text.
        if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }

    private static List<Field> getFields(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Synthetic fields, such as the outer-instance reference of an inner class, are
            // skipped along with static and transient ones.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                    || field.isAnnotationPresent(Transient.class)) {
                continue;
            }
            // Lets private fields be read in insert and written in setField.
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.column() : field.getName();
    }

    private static String getColumnType(Class<?> type) {
        // Booleans share INTEGER with int and long, and are stored as 0 or 1.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
