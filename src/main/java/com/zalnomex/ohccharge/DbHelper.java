/*
 * Records event IDs, each with the date it was stored, in a local SQLite database with one table
 * per event kind, and later lists, deletes or prunes them. The constructor creates four tables if
 * they are missing, so onCreate and onUpgrade are empty. Only inquiry_event also stores a name.
 * Each query or update method opens the database itself and closes it at the end. Dates are
 * yyyy-MM-dd text, so string order matches date order in deleteOldEvents.
 */
package com.zalnomex.ohccharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Shared by both query methods and reassigned on each call.
     */
    android.database.Cursor cursor;
    Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public DbHelper(Context context)
    {
        super(context, "eIdList.db", null, 1);
        this.context = context;
        SQLiteDatabase db = getWritableDatabase();
        // "if not exists" makes it harmless to construct the helper again on every use.
        db.execSQL("create table if not exists cpi_event (e_id text primary key, usedate text);");
        db.execSQL("create table if not exists cpi_result (e_id text primary key, usedate text);");
        db.execSQL("create table if not exists error_event (e_id text primary key, usedate text);");
        db.execSQL("create table if not exists inquiry_event (e_id text primary key, e_name text, usedate text);");
    }

    /**
     * Removes rows whose usedate is more than keepDays days before today.
     */
    public void deleteOldEvents(String tableName, int keepDays)
    {
        SQLiteDatabase db = getWritableDatabase();
        try {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.add(java.util.Calendar.DAY_OF_MONTH, -keepDays);

            // Month and day come out unpadded, e.g. month 3 and day 7 give "-3-7". Parsing and
            // reformatting turn that into "-03-07", matching the stored format.
            String shouldBeReleased = cal.get(java.util.Calendar.YEAR) + "-" + (cal.get(java.util.Calendar.MONTH)+1) + "-" + cal.get(java.util.Calendar.DAY_OF_MONTH);

            SimpleDateFormat formatter_from = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatter_from.parse(shouldBeReleased);

            SimpleDateFormat formatter_to = new SimpleDateFormat("yyyy-MM-dd");
            shouldBeReleased = formatter_to.format(date);

            // Only rows strictly older than the cutoff go, so a row dated exactly keepDays ago
            // stays. tableName is spliced into the SQL, so it must name one of the constructor's
            // tables.
            db.execSQL("DELETE FROM " + tableName + " WHERE usedate < '" + shouldBeReleased + "';");
        }
        catch(Exception e){}
        db.close();
    }

    public void deleteEvent(String tableName, String eventId)
    {
        SQLiteDatabase db = getWritableDatabase();
        try{
            // eventId is bound as a parameter, but the table name is still concatenated into the
            // SQL.
            db.execSQL("DELETE FROM " + tableName + " WHERE e_id = ?;", new Object[]{eventId});
        }
        catch(Exception e){}

        db.close();
    }

    public ArrayList<Map> queryEvents(String tableName)
    {
        ArrayList<Map> ret = new ArrayList<Map>();
        SQLiteDatabase db = getReadableDatabase();
        cursor = db.query(tableName, null, null, null, null, null, null);

        while(cursor.moveToNext()){
            Map<String,String> map = new HashMap<>();
            String eId = cursor.getString(cursor.getColumnIndex("e_id"));
            // e_name exists only in inquiry_event, so this method suits that table.
            String eName = cursor.getString(cursor.getColumnIndex("e_name"));
            map.put("eId", eId);
            map.put("eName", eName);
            ret.add(map);
        }

        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Reads only e_id, which all four tables have.
     */
    public ArrayList<String> queryEventIds(String tableName)
    {
        ArrayList<String> ret = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        cursor = db.query(tableName, null, null, null, null, null, null);

        while(cursor.moveToNext()){
            String eId = cursor.getString(cursor.getColumnIndex("e_id"));
            ret.add(eId);
        }

        cursor.close();
        db.close();
        return ret;
    }

    public void insertEvent(String tableName, String eId, String eName)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = formatter.format(new Date());

        // Other tables have no e_name column, so the name is added only for inquiry_event.
        if(tableName.equals("inquiry_event"))
        {
            cv.put("e_name", eName);
        }

        cv.put("e_id", eId);
        cv.put("usedate", strDate);

        try{
            // A duplicate e_id breaks the primary key. The exception is caught, so the existing
            // row keeps its original date.
            db.insertOrThrow(tableName, null, cv);
        }
        catch(Exception e){}
        db.close();
    }

}
