/*
 * Wraps one SQLite database with two tables, one for solve times and one for duel results, behind
 * a single shared SQLiteOpenHelper. open must run before any other method, because it sets db.
 * Writes go straight to that handle. The query methods map cursor rows to SingleRow, SingleRowDuel
 * or integer lists by column position, and all except getAllValuesFromColumn close their cursor. A
 * schema version change drops both tables.
 */
package com.braletro.lolix.rubiccubezone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Sql_database
{
    private static final String DB_CREATE_TIMES_TABLE =
            "CREATE TABLE IF NOT EXISTS timesTABLE( _id INTEGER PRIMARY KEY AUTOINCREMENT, time INT NOT NULL, cube TEXT NOT NULL, scramble TEXT NOT NULL, date TEXT NOT NULL);";

    private static final String DB_CREATE_DUEL_TABLE =
            "CREATE TABLE IF NOT EXISTS duelTABLE( _id INTEGER PRIMARY KEY AUTOINCREMENT, score TEXT NOT NULL, devicesNames TEXT NOT NULL, cube TEXT NOT NULL, date TEXT NOT NULL);";

    private static final String DROP_TIMES_TABLE =
            "DROP TABLE IF EXISTS timesTABLE";

    private static final String DROP_DUEL_TABLE =
            "DROP TABLE IF EXISTS duelTABLE";

    private static final String DEBUG_TAG = "SqLite_Database";

    private static final int DB_VERSION = 1;
    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public Sql_database(Context ctx)
    {

        this.context = ctx;
    }

    /**
     * Reuses the shared helper, so repeated opens get the same database.
     */
    public Sql_database open(String nameDB)
    {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
        return this; // return a reference to the database
    }

    public void close()
    {
        dbHelper.close();
    }

    /**
     * Returns the new _id, or -1 if SQLite rejects the row, such as a null in a NOT NULL column.
     */
    public long insertTime(long timerTime, String timerCube, String timerScramble, String dateOnDatabase)
    {
        ContentValues newTimerValues = new ContentValues();

        newTimerValues.put("time", timerTime);
        newTimerValues.put("cube", timerCube);
        newTimerValues.put("scramble", timerScramble);
        newTimerValues.put("date", dateOnDatabase);

        return db.insert("timesTABLE", null, newTimerValues);
    }

    public long insertDuelData(String score, String devicesName, String cubeType, String dateOnDatabase)
    {
        ContentValues newTimerValues = new ContentValues();

        newTimerValues.put("score", score);
        newTimerValues.put("devicesNames", devicesName);
        newTimerValues.put("cube", cubeType);
        newTimerValues.put("date", dateOnDatabase);

        return db.insert("duelTABLE", null, newTimerValues);
    }

    public boolean updateTimes(long rowIndex, String time, boolean completed)
    {
        boolean returnBol = false;
        String where = "_id=" + rowIndex;

        // timesTABLE has no column for completed, so only the time is written.
        ContentValues updateTimeValues = new ContentValues();
        updateTimeValues.put("time", time);

        // The result is true when at least one row matched the _id.
        int rowsaffected = db.update("timesTABLE", updateTimeValues, where, null);

        if (rowsaffected > 0)
        {
            returnBol = true;
        }
        return returnBol;
    }

    /**
     * Logs each value and returns the cursor open and past its last row; the caller must
     * reposition and close it.
     */
    public Cursor getAllValuesFromColumn(String choosenColumn)
    {
        Cursor cursor;
        String[] columns = {choosenColumn};

        cursor = db.query("timesTABLE", columns, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    String rowFromTable = cursor.getString(i);
                    Log.d(" DATABASE ID ROW >>>>", rowFromTable);
                }
            } while (cursor.moveToNext());
        }
        return cursor;
    }

    public boolean deleteSelectedTime(long rowID, String fromTable)
    {
        String where = "_id=" + rowID;
        Log.d(" DATABASE ROWS DEL >>>>", where);
        // The id is bound as an argument; the method returns true whether or not a row was
        // deleted.
        db.delete(fromTable, "_id=?", new String[]{Long.toString(rowID)});

        return true;
    }

    public void deleteSelectedTimesDialog(String selectedCube)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String deleteQuery = "DELETE FROM timesTABLE  WHERE cube ='" + String.valueOf(selectedCube).replace("'", "''") +"'";

        db.execSQL(deleteQuery);
    }

    public void deleteLastRecord()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if(db!= null)
        {
            // On an empty table MAX gives NULL, the comparison matches nothing, and no row is
            // removed.
            String deleteQuery = "DELETE FROM timesTABLE WHERE _id = (SELECT MAX(_id) FROM timesTABLE)";
            db.execSQL(deleteQuery);
        }
    }

    /**
     * Drops the named table, then recreates both. IF NOT EXISTS leaves the other table untouched,
     * so cleanTable("duelTABLE") empties the duel results and keeps the times.
     */
    public void cleanTable(String TableName)
    {
        db.execSQL("DROP TABLE IF EXISTS '" + String.valueOf(TableName).replace("'", "''") + "'");
        db.execSQL(DB_CREATE_TIMES_TABLE);
        db.execSQL(DB_CREATE_DUEL_TABLE);
    }

    /**
     * Reads column 0 of the first row as an int; an empty result gives 0.
     */
    public long getTimeByQuery(String query)
    {
        Cursor cursor = db.rawQuery(query, null);

        int valueFromTable = 0;

        if (cursor != null && cursor.moveToFirst() )
        {
            valueFromTable = cursor.getInt(0);
        }

        cursor.close();

        return valueFromTable;
    }

    /**
     * Expects the columns time, cube, scramble, date, _id in that order; time is passed through
     * Tools.MsToSec.
     */
    public ArrayList getDataByQuery(String query)
    {
        ArrayList<SingleRow> listaWierszy = new ArrayList<SingleRow>();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst() )
        {
            do
            {
                listaWierszy.add(new SingleRow
                ("Time: " + Tools.MsToSec(cursor.getInt(0)), cursor.getString(1),
                    "Scramble: " + cursor.getString(2), "Date: " + cursor.getString(3), cursor.getInt(4)));
            }while (cursor.moveToNext());
        }

        cursor.close();

        return listaWierszy;
    }

    /**
     * Expects the columns score, devicesNames, cube, date, _id in that order.
     */
    public ArrayList getDataByQueryDuel(String query)
    {
        ArrayList<SingleRowDuel> listaWierszy = new ArrayList<SingleRowDuel>();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst() )
        {
            do
            {
                listaWierszy.add(new SingleRowDuel
                        (cursor.getString(0), cursor.getString(1),
                                cursor.getString(2), "Date: " + cursor.getString(3), cursor.getInt(4)));
            }while (cursor.moveToNext());
        }

        cursor.close();

        return listaWierszy;
    }

    /**
     * Parses column 0 of each row; text that is not a number throws NumberFormatException, and no
     * rows give an empty list.
     */
    public List getStatsDataByQuery(String query)
    {
        List<Integer> listaWierszy = new ArrayList<Integer>();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst() )
        {
            do
            {
                listaWierszy.add(Integer.parseInt(cursor.getString(0)));
            }while (cursor.moveToNext());
        }

        cursor.close();

        return listaWierszy;
    }

    /**
     * One duel entry ready for display, with its _id kept as ID_In_Database.
     */
    public class SingleRowDuel
    {

        String scoreTXT;
        String devicesTXT;
        String cubeTXT;
        String dateTXT;
        int ID_In_Database;

        SingleRowDuel(String scoreTXT, String devicesTXT, String cubeTXT, String dateTXT, int ID_In_Database)
        {

            this.scoreTXT = scoreTXT;
            this.devicesTXT = devicesTXT;
            this.cubeTXT = cubeTXT;
            this.dateTXT = dateTXT;
            this.ID_In_Database = ID_In_Database;
        }
    }

    /**
     * One solve-time entry with its labels already prefixed, plus its _id.
     */
    public class SingleRow
    {

        String timeTXT;
        String cubeTXT;
        String scrambleTXT;
        String dateTXT;
        int ID_In_Database;

        SingleRow(String timeTXT, String cubeTXT, String scrambleTXT, String dateTXT, int ID_In_Database)
        {

            this.timeTXT = timeTXT;
            this.cubeTXT = cubeTXT;
            this.scrambleTXT = scrambleTXT;
            this.dateTXT = dateTXT;
            this.ID_In_Database = ID_In_Database;
        }
    }

    /**
     * Process-wide singleton built on the application context, opening times_database.db at
     * version 1.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_TABLE = "timesTABLE";
        private static final String DATABASE_NAME = "times_database";
        private static DatabaseHelper mInstance = null;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public static DatabaseHelper getInstance(Context ctx) {

            // the application context is used so that an Activity context is not leaked
            if (mInstance == null)
            {
                mInstance = new DatabaseHelper(ctx.getApplicationContext(), DATABASE_NAME + ".db", null, DATABASE_VERSION);
            }
            return mInstance;
        }

        private DatabaseHelper(Context ctx)
        {
            super(ctx, DATABASE_NAME, null, DB_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(DB_CREATE_TIMES_TABLE);
            db.execSQL(DB_CREATE_DUEL_TABLE);
            Log.d(DEBUG_TAG, "Database creating...");
            Log.d(DEBUG_TAG, "Table " + DATABASE_TABLE + " ver." + DB_VERSION + " created");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Both tables are dropped and then rebuilt empty through onCreate.
            db.execSQL(DROP_TIMES_TABLE);
            db.execSQL(DROP_DUEL_TABLE);
            Log.d(DEBUG_TAG, "Database updating...");
            Log.d(DEBUG_TAG, "Table " + DATABASE_TABLE + " updated from ver." + oldVersion + " to ver." + newVersion);
            Log.d(DEBUG_TAG, "All data is lost.");
            onCreate(db);
        }
    }
}
