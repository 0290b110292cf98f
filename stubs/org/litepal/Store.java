// Part of the LitePal stand-in: the SQLite work. Columns come from a model's String, integer, boolean and
// floating-point fields; a field named id mirrors the row id.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Store {
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> created = new HashSet<>();

    private Store() {
    }

    static synchronized void init(Context c) {
        context = c.getApplicationContext();
    }

    static synchronized SQLiteDatabase db() {
        if (db == null) {
            if (context == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
            // The database name is fixed here, while LitePal takes it from litepal.xml.
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return db;
    }

    /** The model's table, created on first use. */
    static synchronized String table(Class<?> cls) {
        String name = cls.getSimpleName();
        if (created.add(cls)) {
            // The table is created once per class per process with CREATE TABLE IF NOT EXISTS, so
            // an existing table keeps its old columns. LitePal instead alters the table when the
            // version in litepal.xml rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(cls)) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            db().execSQL(sql.append(')').toString());
        }
        return name;
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static long save(LitePalSupport model, long id) {
        String table = table(model.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Double || v instanceof Float) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
            if (id > 0 && db().update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) return id;
            long rowId = db().insert(table, null, values);
            if (rowId > 0) setId(model, rowId);
            return rowId;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int delete(Class<?> cls, long id) {
        return db().delete(table(cls), "id = ?", new String[]{String.valueOf(id)});
    }

    static <T> T read(Cursor cursor, Class<T> cls) {
        try {
            T model = instantiate(cls);
            setId((LitePalSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            for (Field f : columns(cls)) {
                int i = cursor.getColumnIndex(f.getName());
                if (i < 0 || cursor.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(model, cursor.getString(i));
                else if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
                else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
                else if (t == short.class || t == Short.class) f.set(model, cursor.getShort(i));
                else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
                else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(i));
                else f.set(model, cursor.getFloat(i));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read a " + cls.getName(), e);
        }
    }

    private static void setId(LitePalSupport model, long id) throws IllegalAccessException {
        try {
            Field base = LitePalSupport.class.getDeclaredField("baseObjId");
            base.setAccessible(true);
            base.setLong(model, id);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c = model.getClass(); c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only a field named id, in any case, mirrors the row id here. LitePal also
                // accepts a field named _id.
                if (!f.getName().equalsIgnoreCase("id") || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == long.class || t == Long.class) f.set(model, id);
                else if (t == int.class || t == Integer.class) f.set(model, (int) id);
            }
        }
    }

    /** Builds a model through its shortest constructor, given zero, false, "" or null. */
    private static <T> T instantiate(Class<T> cls) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            if (!c.isSynthetic() && (best == null || c.getParameterCount() < best.getParameterCount())) best = c;
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t == String.class) args[i] = "";
            else if (t.isPrimitive()) args[i] = Array.get(Array.newInstance(t, 1), 0);
        }
        best.setAccessible(true);
        return cls.cast(best.newInstance(args));
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != LitePalSupport.class && c != Object.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                // Date, char, byte and byte[] fields get no column here, so they are never saved
                // or read back, whereas LitePal stores them.
                if (f.getName().equalsIgnoreCase("id") || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }
}
