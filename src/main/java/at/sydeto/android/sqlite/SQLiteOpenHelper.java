package at.sydeto.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import at.sydeto.android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper for android.database.sqlite.SQLiteOpenHelper
 * 
 * <p>Allows subclasses to simplify incremental migrations.</p>
 * 
 * <p>Migrations are methods of the form</p>
 * 
 * <pre>
 *     public void migrate_(\d+)_(\d+)(sqldb: SQLiteDatabase)
 * </pre>
 * 
 * <p>Between the migrate methods existing are no gaps allowed, so 
 * if you want to set the new db version you would define e.g.
 * <code>migrate_2_3(SQLiteDatabase)</code></p>
 * 
 * <p>In there you could then modify the db by whatever suits you.</p>
 */
abstract public class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

    /**
     * What version of the database should we create
     */
    private final int version;

    /**
     * Regex to match migration method names of the form <br/>
     * <code>migrate_<i>oldVer</i>_<i>newVer</i></code>
     */
    static private final Pattern sMigratePattern;


    /**
     * Initialize SQLiteOpenHelper 
     */
    public SQLiteOpenHelper(Context context,
            String databaseName,
            SQLiteDatabase.CursorFactory factory, 
            int version) 
    {
        super(context, databaseName, factory, version);
        this.version = version;
    }


    static {
        Pattern pattern = null;
        try {
            // Anchored, so the whole method name must match.
            pattern = Pattern.compile("^migrate_([0-9]+)_([0-9]+)$");
        } catch (Exception e) { /* cannot happen, the expression is a constant */ }
        sMigratePattern = pattern;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.v(this, "onOpen("+db+")["+db.getPath()+"]");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Log.v(this, "onCreate("+db+")["+db.getPath()+"]");
        // A new database is built by running every migration starting from version 0.
        onUpgrade(db, 0, version);
    }

    @Override
    public final void onUpgrade (SQLiteDatabase db, int oldVer, int newVer) {
        Log.v(this, "onUpgrade("+db+", "+oldVer+", "+newVer+")["+db.getPath()+"]");
        final SortedMap<Integer, Method> migrations = new TreeMap<Integer, Method>();

        // generate sorted map from which we may call migration methods in
        // incremental order.
        for (Method meth: getClass().getDeclaredMethods()) {
            final Matcher matcher = sMigratePattern.matcher(meth.getName());
            if (!matcher.matches()) {
                continue;
            }

            final int meth_oldVer = Integer.parseInt(matcher.group(1));
            final  int meth_newVer = Integer.parseInt(matcher.group(2));

            // only single-step migrations starting at or above oldVer are taken
            if (meth_oldVer+1 == meth_newVer && meth_oldVer >= oldVer) {
                migrations.put(meth_oldVer, meth);
            }
        }

        // invoke the migration methods
        for (Map.Entry<Integer, Method> entry: migrations.entrySet()) {
            Method meth = entry.getValue();

            try {
                Log.v(this, "invoking: "+meth);
                meth.invoke(this, db);
            } catch (Exception e) {
                Log.e(this, e);
            }

            oldVer++;
        }

    }
}
