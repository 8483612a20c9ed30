package at.sydeto.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Migration management
 * 
 * <h1>guide</h1>
 * <p>For every change add a new migrate_*_* method below until
 * there are no gaps between the migration methods. Never ever
 * change any old code fragment because users do rely on them</p>
 */
public class SydetoSQLiteOpenHelper extends SQLiteOpenHelper {

    static public final String DATABASE_NAME = "sydeto";

    /**
     * Must equal the target of the highest migrate_n_(n+1) method. The framework calls onUpgrade
     * when the stored version is lower.
     */
    static public final int LATEST_DATABASE_VERSION = 2;

    static public final String TABLE_FLAGS = "flags";

    public SydetoSQLiteOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, LATEST_DATABASE_VERSION);
    }

    public void migrate_0_1(SQLiteDatabase db) {
        // isnew defaults to 1, so rows created without it count as new.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_FLAGS);
        db.execSQL(
                "CREATE TABLE "
                + TABLE_FLAGS+"("
                + "_id INTEGER PRIMARY KEY,"
                + "isnew INTEGER DEFAULT 1,"
                + "favorite,"
                + "contacted,"
                + "detail_viewed,"
                + "last_access"+")");
    }

    /**
     * Drops and recreates the table, so flags stored under version 1 are lost. contacted is split
     * into contacted_mail and contacted_phone.
     */
    public void migrate_1_2 (SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_FLAGS);
        db.execSQL(
                "CREATE TABLE "
                + TABLE_FLAGS+"("
                + "_id INTEGER PRIMARY KEY,"
                + "isnew INTEGER DEFAULT 1,"
                + "favorite,"
                + "contacted_mail,"
                + "contacted_phone,"
                + "detail_viewed,"
                + "last_access"+")");
    }

}
