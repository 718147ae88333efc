package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.IsPoiOfIti;

import java.util.List;

/**
 * Gestion des associations entre itineraire et POI
 *
 */
public class AssoItiPoiDAO 
{
	// Nom de la table et des champs utilises
	public static final String TABLE_NAME = "asso_iti_poi";
	public static final String KEY = "nid_asso";
	public static final String ITI = "nid_iti";
	public static final String POI = "nid_poi";
	public static final String INDEX = "index_asso";
	// SQL de creation de la table
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + " ("
		+ KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ POI + " INTEGER, "
		+ ITI + " INTEGER, "
		+ INDEX + " INTEGER);";
	// SQL de suppression de la table
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME+";";
	
	
	
	/**
	 * Insertion des associations iti-POI recues
	 */
	public static void insertItinaryPoiAssoList(SQLiteDatabase mDb, List<IsPoiOfIti> assoIti)
	{
		// On supprime toutes les associations existantes
		mDb.delete(AssoItiPoiDAO.TABLE_NAME, "", new String[] {});
		// On lance une transaction sql pour les insertions
		mDb.beginTransaction();
		// The table is rebuilt from scratch: the delete above removes every association, so an
		// empty list leaves none. KEY is not set, so AUTOINCREMENT assigns it.
		for(int i=0; i<assoIti.size(); i++)
		{
			ContentValues cv = new ContentValues();
			IsPoiOfIti asso = assoIti.get(i);
			cv.put(ITI, asso.getNidIti());
			cv.put(POI, asso.getNidPoi());
			cv.put(INDEX, asso.getIndex());
			mDb.insert(TABLE_NAME, null, cv);
		}
		// endTransaction then commits every insert of the batch together.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

}
