/*
 * Replacement for xUtils' DbUtils (com.lidroid.xutils, not served): a small ORM on SQLite with the
 * members the app calls. One table per class (TableUtils.getTableName), one column per
 * non-static, non-transient field of a simple type; a numeric field "id" or "_id" is the key (a
 * non-zero id is stored as given, else SQLite picks one and it is written back). Tables are
 * created on first use. Entities need a no-argument constructor (it may be private).
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the app's database. A database made by an older version is handed to the
     * listener first; a new one (stored version 0) just takes the version.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // xUtils calls the listener on any version change of an existing database and, when
            // there is no listener, drops all its tables. Here only an upgrade reaches the
            // listener, and nothing is ever dropped.
            if (oldVersion != 0 && oldVersion < dbVersion && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try {
            Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{TableUtils.getTableName(entityType)});
            try {
                return c.moveToFirst() && c.getInt(0) > 0;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        try {
            insert(entity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            createTableIfNotExist(entityType);
            database.delete(TableUtils.getTableName(entityType), where.toString(), where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Where the table does not exist yet, xUtils' findAll gives null. Here the table is created
     * and an empty list comes back.
     */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder where) throws DbException {
        List<T> list = query(entityType, where, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelAll(Selector selector) throws DbException {
        List<DbModel> result = new ArrayList<DbModel>();
        try {
            createTableIfNotExist(selector.getEntityType());
            Cursor c = database.rawQuery(selector.toString(), null);
            try {
                while (c.moveToNext()) {
                    DbModel model = new DbModel();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        model.add(c.getColumnName(i), c.getString(i));
                    }
                    result.add(model);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private <T> List<T> query(Class<T> entityType, WhereBuilder where, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        try {
            createTableIfNotExist(entityType);
            List<Field> fields = columns(entityType);
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Cursor c = database.query(TableUtils.getTableName(entityType), null,
                    where == null ? null : where.toString(), where == null ? null : where.getArgs(),
                    null, null, null, limit);
            try {
                while (c.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field f : fields) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0 && !c.isNull(i)) {
                            f.set(entity, read(c, i, f.getType()));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void insert(Object entity) throws Exception {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        List<Field> fields = columns(type);
        Field id = idField(fields);
        ContentValues values = new ContentValues();
        for (Field f : fields) {
            Object v = f.get(entity);
            String name = f.getName();
            if (f == id && (v == null || ((Number) v).longValue() == 0)) {
                continue;
            }
            if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(name, ((Number) v).longValue());
            } else if (v instanceof Double || v instanceof Float) {
                values.put(name, ((Number) v).doubleValue());
            } else if (v instanceof Boolean) {
                values.put(name, (Boolean) v);
            } else {
                values.put(name, (String) v);
            }
        }
        long rowId = database.insertOrThrow(TableUtils.getTableName(type), null, values);
        // xUtils' save leaves the entity's id untouched, and its saveBindingId is what writes the
        // key back. Here both save and saveAll write the generated key into the entity.
        if (id != null && !values.containsKey(id.getName())) {
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        }
    }

    private synchronized void createTableIfNotExist(Class<?> type) {
        String table = TableUtils.getTableName(type);
        if (createdTables.contains(table)) {
            return;
        }
        List<Field> fields = columns(type);
        Field id = idField(fields);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            if (f == id) {
                sql.append(" PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(')').toString());
        createdTables.add(table);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(List<Field> fields) {
        for (String name : new String[]{"id", "_id"}) {
            for (Field f : fields) {
                Class<?> t = f.getType();
                if (f.getName().equals(name) && (t == long.class || t == Long.class || t == int.class || t == Integer.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        // Fields of other types get no column. xUtils also stores some of them, such as
        // java.util.Date and byte[], through its column converters.
        return t == String.class ? "TEXT" : null;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getString(i);
    }
}
