/*
 * Keeps one configuration row, keyed 0, whose only value is the time of the last zip update,
 * stored as epoch milliseconds and read back into a Date.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.Configuration;

import java.util.Date;

public class ConfigurationDAO {

    public static final String TABLE_NAME = "configuration";

    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + "nid_config INTEGER PRIMARY KEY, "
            + "last_update_zip DATE);";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME +";";

    public static final String KEY = "nid_config";
    public static final String LAST_UPDATE_ZIP = "last_update_zip";


    public ConfigurationDAO(){
        super();
    }

    //##########   CREATE

    public static void createConfig(SQLiteDatabase mDb){
        // Date(0) makes the first stored value 0 milliseconds.
        Date epoch = new Date(0);
        ContentValues values = new ContentValues();
        values.put(KEY,0);
        values.put(LAST_UPDATE_ZIP,epoch.getTime());

        mDb.insert(TABLE_NAME, null, values);
    }

    //##########   SELECT

    public static Configuration selectConfigurationUnique(SQLiteDatabase mDb){
        // Returns null until createConfig has inserted the row keyed 0; the id is set to 0 without
        // being read because the WHERE clause already fixes it.
        Configuration config = null;
        String request = "SELECT "+LAST_UPDATE_ZIP
                +" FROM "+TABLE_NAME+" WHERE "+KEY+" = ?";

        Cursor cursor = mDb.rawQuery(request, new String[]{String.valueOf(0)}) ;

        if (cursor.moveToFirst()) {
            config = new Configuration ();
            config.setId(0);
            config.setLastUpdateZip(new Date(cursor.getLong(0)));
        }

        cursor.close();

        return config;
    }

    //##############   UPDATE

    public static void updateConfig(SQLiteDatabase mDb,Configuration config){

        // Writes only last_update_zip, to the row whose key equals config.getId();
        // getLastUpdateZip() must be non-null, and an id with no row changes nothing.
        ContentValues values = new ContentValues();

        values.put(LAST_UPDATE_ZIP, config.getLastUpdateZip().getTime());

        mDb.update(TABLE_NAME, values, KEY+" = ?", new String[] {String.valueOf(config.getId())});
    }
}
