/*
 * Opens the SQLite file that MainActivity copies into the app's database directory, and reads one
 * row of the data table by id into a Term. The helper's onCreate and onUpgrade hooks are empty, so
 * the schema and rows come only from the copied file. getTerm opens its own read-write handle
 * directly on that path and closes it after each lookup.
 */
package com.sytetix.pinyin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHandler extends SQLiteOpenHelper {

    private SQLiteDatabase sqLiteDatabase;

    public static final String DBName ="mydb.sqlite";
    /**
     * Set in the constructor to the absolute path of DBName; copyDB writes the asset to this same
     * path.
     */
    public String databasePath = "";

    private static final String TableName = "data";
    private static final String KEY_ID ="id";
    private static final String KEY_WORD ="word";
    private static final String KEY_PINYIN ="pinyin_adjusted";
    private static final String KEY_ID_OLD ="id_old";

    private Context context;

    public DBHandler(Context context) {
        super(context, DBName, null, 1);
        this.context = context;

        databasePath = context.getDatabasePath(DBName).getPath();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //database operation

    public void openDB() {
        String mPath = context.getDatabasePath(DBName).getPath();
        // Reuses the handle while it is still open, so calling openDB twice opens only one
        // connection.
        if(sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
            sqLiteDatabase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    public void closeDB() {
        if(sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    public Term getTerm(int id) {
        openDB();
        Cursor cursor = sqLiteDatabase.query(TableName, new String[]{KEY_ID, KEY_WORD, KEY_PINYIN, KEY_ID_OLD},
                KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        // If no row has this id, moveToFirst returns false and the getString calls below throw
        // CursorIndexOutOfBoundsException.
        cursor.moveToFirst();

        // Columns are read by their position in the projection above: 0 is id, 1 is word, 2 is
        // pinyin_adjusted and 3 is id_old; both ids are parsed from their text form.
        Term term = new Term(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2),
                Integer.parseInt(cursor.getString(3)));
        cursor.close();
        closeDB();
        return term;
    }

    //setter - getters

    public String getDatabasePath() {
        return databasePath;
    }
}
