package pokemon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vt.ret.dp.common.DataSet;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Utils;

/**
 * Static access to the app database. Each call opens it through new DB(ctx), so a first open or
 * an upgrade gets the caller's Activity for its dialogs. An SQL error is logged and answered with
 * null.
 */
public class DBMng {

    /** First row keyed by column name, or null when there is none. */
    public static DataSet selectQuery(Context ctx, String sql, String[] args) {
        List<DataSet> list = selectQuerys(ctx, sql, args);
        return list == null ? null : list.get(0);
    }

    /** Every row in a mutable list, or null when there are none. */
    public static List<DataSet> selectQuerys(Context ctx, String sql, String[] args) {
        DB helper = new DB(ctx);
        Cursor c = null;
        try {
            c = helper.getWritableDatabase().rawQuery(sql, args);
            List<DataSet> list = new ArrayList<>();
            while (c.moveToNext()) {
                DataSet ds = new DataSet();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    ds.put(c.getColumnName(i), c.getString(i));
                }
                list.add(ds);
            }
            return list.isEmpty() ? null : list;
        } catch (Exception e) {
            Dlog.e(e.toString());
            return null;
        } finally {
            close(helper, c);
        }
    }

    /** The first column of every row; an empty list when there are none. */
    public static List<String> selectStringQuerys(Context ctx, String sql, String[] args) {
        DB helper = new DB(ctx);
        Cursor c = null;
        try {
            c = helper.getWritableDatabase().rawQuery(sql, args);
            List<String> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
            return list;
        } catch (Exception e) {
            Dlog.e(e.toString());
            return null;
        } finally {
            close(helper, c);
        }
    }

    /** One write with bound values. */
    public static void executeQuery(Context ctx, String sql, String[] args) {
        DB helper = new DB(ctx);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (args == null) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, args);
            }
        } catch (Exception e) {
            Dlog.e(e.toString());
        } finally {
            close(helper, null);
        }
    }

    /** The next key of table.column (MAX + 1) as text. */
    public static String getSequence(Context ctx, String table, String column) {
        DataSet ds = selectQuery(ctx, "SELECT IFNULL(MAX(" + column + "), 0) + 1 AS SEQ FROM " + table, null);
        return ds == null ? null : ds.get("SEQ");
    }

    // A load started by DB.onCreate keeps using the database it was given, so nothing is closed
    // while one runs.
    private static void close(DB helper, Cursor c) {
        if (c != null) c.close();
        if (!Utils.DB_LOCKED) helper.close();
    }
}
