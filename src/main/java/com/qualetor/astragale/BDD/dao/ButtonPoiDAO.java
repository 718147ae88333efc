/*
 * Stores each POI's buttons in one SQLite table: insertButtonList replaces the whole table with a
 * received list, and selectButtonByPoi reads back one POI's buttons sorted by index. The two
 * methods share only the table and column constants.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.POIButton;

import java.util.ArrayList;
import java.util.List;

public class ButtonPoiDAO 
{
	// Nom de la table et des champs utilises
		public static final String TABLE_NAME = "button_poi";
		public static final String KEY = "nid_button";
		public static final String NOM = "name";
		public static final String URL = "url";
		public static final String TYPE = "type";
		public static final String SELECTION_SITRA = "selection_sitra";
		public static final String ID_POI = "id_poi";
		public static final String INDEX = "index_tab";
		// SQL de creation de la table
		public static final String TABLE_CREATE =
			"CREATE TABLE " + TABLE_NAME + " ("
			+ KEY + " INTEGER PRIMARY KEY, "
			+ NOM + " TEXT, "
			+ URL + " TEXT, "
			+ TYPE + " INTEGER, "
			+ SELECTION_SITRA + " TEXT, "
			+ ID_POI + " INTEGER, "
			+ INDEX + " INTEGER);";
		// SQL de suppression de la table
		public static final String TABLE_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME+";";
		
		
		
		/**
		 * Insertion des boutons recuperes
		 */
		public static void insertButtonList(SQLiteDatabase mDb, List<POIButton> buttons)
		{
			// On supprime tous les boutons existants
			mDb.delete(
					ButtonPoiDAO.TABLE_NAME, 
					"",
					new String[] {});
			
			// On lance une transaction sql pour les insertions
			mDb.beginTransaction();
			// All rows were deleted just above, outside the transaction, so an empty list leaves
			// the table empty.
			for(int i=0; i<buttons.size(); i++)
			{
				ContentValues cv = new ContentValues();
				POIButton b = buttons.get(i);
				
				// KEY is not put, so SQLite assigns each row a new id as INTEGER PRIMARY KEY;
				// selectButtonByPoi returns that id as the nid.
				cv.put(NOM, b.getTitle());
				cv.put(URL, b.getUrl());
				cv.put(INDEX, b.getIndex());
				cv.put(ID_POI, b.getIdPoi());
				cv.put(TYPE, b.getType());
				
				mDb.insert(ButtonPoiDAO.TABLE_NAME, null, cv);
			}
			// Marking success commits all inserts together at endTransaction; without it they
			// would be rolled back.
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
		
		
		/**
		 * Recuperation des boutons pour un POI
		 */
		public static ArrayList<POIButton> selectButtonByPoi(SQLiteDatabase mDb, long idPoi)
		{
			ArrayList<POIButton> buttons = new ArrayList<POIButton>();
			// Rows come back by ascending index_tab, so indexes 2, 0, 1 are returned as 0, 1, 2.
			Cursor cursor = mDb.rawQuery(
					"SELECT "
					+ KEY+", "
					+ NOM+", "
					+ URL+", "
					+ INDEX+", "
					+ TYPE+" "
					+ "FROM "+ButtonPoiDAO.TABLE_NAME
					+ " WHERE "+ID_POI + " = ?"
					+ " ORDER BY "+INDEX+" ASC", new String[]{String.valueOf(idPoi)});
			
			while(cursor.moveToNext())
			{
				// Getter positions 0–4 follow the SELECT list; the POI id is not set on returned
				// buttons.
				POIButton b = new POIButton();
				b.setNid(cursor.getLong(0));
				b.setTitle(cursor.getString(1));
				b.setUrl(cursor.getString(2));
				b.setIndex(cursor.getInt(3));
				b.setType(cursor.getInt(4));
				buttons.add(b);
			}
			cursor.close();
			
			return buttons;
		}
		
}
