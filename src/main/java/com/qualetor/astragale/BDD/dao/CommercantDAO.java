/*
 * Maps shop records between Commercant objects and the SQLite table commercant through static
 * methods that each take an already open database. The constants hold the schema and the column
 * names that every query and ContentValues key here is built from, and DataBHandler runs
 * TABLE_CREATE and TABLE_DROP when it builds or rebuilds the schema. insertOrUpdateCommercantList
 * makes the table match an incoming list by a mark-and-sweep on to_delete. The select methods fill
 * only the fields their query reads, so the other fields of each Commercant keep their defaults.
 * setVisited writes the visited flag and passes points on through the helper, and
 * getNbCommerceVisited and selectCommerceByBeacon read that flag back.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualetor.astragale.BDD.object.Commercant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommercantDAO {
	
	public static final String TABLE_NAME = "commercant";
 
    /**
     * Dates go in as epoch milliseconds from Date.getTime(), so the DATE columns hold integers;
     * is_visited and to_delete are used as 0/1 flags by the methods below.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
    + "nid_commercant INTEGER PRIMARY KEY, "
    + "name TEXT, "
    + "categorie TEXT, "
    + "categorie_title TEXT, " 
    + "publication_commerce DATE, " 
    + "update_commerce DATE, " 
    + "nid_lieu INTEGER, "
    + "lat REAL, "
    + "lon REAL, "
    + "description TEXT, "
    + "image TEXT, "
    + "courriel TEXT, "
    + "phone TEXT, "
    + "website TEXT, "
    + "adresse TEXT, "
    + "code_postal TEXT, "
    + "ville TEXT, "
    + "id_beacon INTEGER, "
    + "id_beacon_android TEXT, "
    + "label_audio TEXT, "
    + "ouverture TEXT, "
    + "video TEXT, "
    + "is_visited INTEGER, "
    + "to_delete INTEGER);";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME +";";
    
    /**
     * Each constant must match a column name in TABLE_CREATE, because queries and ContentValues
     * keys are built from them and a mismatch only fails when the statement runs.
     */
    public static final String KEY = "nid_commercant";
    public static final String PUBLICATION = "publication_commerce";
    public static final String UPDATE = "update_commerce";
    public static final String NOM = "name";
    public static final String CATEGORIE = "categorie";
    public static final String CATEGORIE_TITLE = "categorie_title";
    public static final String NID_LIEU = "nid_lieu";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String COURRIEL = "courriel";
    public static final String PHONE = "phone";
    public static final String IS_VISITED = "is_visited";
    public static final String ADRESS = "adresse";
    public static final String CODE_POSTAL = "code_postal";
    public static final String OUVERTURE = "ouverture";
    public static final String VIDEO = "video";
    public static final String WEBSITE = "website";
    
    public static final String VILLE = "ville";
    public static final String BEACON = "id_beacon";
    public static final String BEACON_ANDROID = "id_beacon_android";
    public static final String LABEL_AUDIO = "label_audio";
    public static final String TO_DELETE = "to_delete";

    public CommercantDAO(){
		super();		
	}
    
   
    public static void insertOrUpdateCommercantList(SQLiteDatabase mDb, List<Commercant> list){    	
		// Snapshot of every stored row, used here only for its nids, to choose between update and
		// insert below.
		List<Commercant> listSaved = CommercantDAO.selectAllCommercantByLieux(mDb, 0);		
		HashMap<Long, Commercant> mapSaved = new HashMap<Long, Commercant> (); 	
		// First transaction: flag every existing row with to_delete = 1 and index it by nid, so a
		// row that the incoming list does not touch stays flagged.
		mDb.beginTransaction();
		
		for (int i = 0; i < listSaved.size(); i++) {
			Commercant comm = listSaved.get(i);
			ContentValues contentValues = new ContentValues();
			contentValues.put(TO_DELETE, 1);
						
			mDb.update(CommercantDAO.TABLE_NAME, contentValues, KEY + " = ?", new String[] {String.valueOf(comm.getNid())});
			mapSaved.put(comm.getNid(), comm);
		}
		
		mDb.setTransactionSuccessful();
        mDb.endTransaction();
        // Second transaction: each incoming record sets to_delete back to 0, which is what spares
        // it from the final delete.
        mDb.beginTransaction();
		
		for (int i = 0; i < list.size(); i++) {
			Commercant comm = list.get(i);						
			ContentValues contentValues = new ContentValues();
			contentValues.put(TO_DELETE, 0);
			Log.d("WS", "beacon commerce >> "+comm.getIdBeacon() );
			
			// Known nid, so the row is updated in place; KEY, PUBLICATION and IS_VISITED are not
			// written, so the publication time and the visited flag survive a sync. Example:
			// stored nids {1, 2, 3} and incoming {2, 4} give an update of 2, an insert of 4, and
			// rows 1 and 3 left flagged.
			if(mapSaved.containsKey(comm.getNid()))
			{
				contentValues.put(NOM, comm.getName());
				contentValues.put(CATEGORIE, comm.getCategorie());
				contentValues.put(CATEGORIE_TITLE, comm.getCategorieTitle());
				contentValues.put(NID_LIEU, comm.getLieuxNid());
				// getTime() is called directly, so every incoming record needs a non-null update
				// timestamp.
				contentValues.put(UPDATE, comm.getUpdateTimestamp().getTime());
				contentValues.put(IMAGE, comm.getImageUrl());
				contentValues.put(DESCRIPTION, comm.getDescription());
				contentValues.put(COURRIEL, comm.getCourriel());
				contentValues.put(PHONE, comm.getPhone());
				contentValues.put(WEBSITE, comm.getWebsite());
				contentValues.put(ADRESS, comm.getAdresse());
				contentValues.put(CODE_POSTAL, comm.getCodePostal());
				contentValues.put(VILLE, comm.getVille());
				contentValues.put(LATITUDE, comm.getLatitude());
				contentValues.put(LONGITUDE, comm.getLongitude());
				contentValues.put(BEACON, comm.getIdBeaconDrupal());
				contentValues.put(BEACON_ANDROID, comm.getIdBeacon());
				contentValues.put(LABEL_AUDIO, comm.getLabelAudio());
				contentValues.put(OUVERTURE, comm.getOuverture());
				contentValues.put(VIDEO, comm.getVideo());
				
				mDb.update(CommercantDAO.TABLE_NAME, contentValues, KEY + " = ?", new String[] {String.valueOf(comm.getNid())});
			}
			else
			{
				// New nid: insert with both timestamps, which must be non-null, and with
				// is_visited starting at 0.
				contentValues.put(KEY, comm.getNid());
				contentValues.put(NOM, comm.getName());
				contentValues.put(CATEGORIE, comm.getCategorie());
				contentValues.put(CATEGORIE_TITLE, comm.getCategorieTitle());
				contentValues.put(NID_LIEU, comm.getLieuxNid());
				contentValues.put(UPDATE, comm.getUpdateTimestamp().getTime());
				contentValues.put(PUBLICATION, comm.getPublicationTimestamp().getTime());
				contentValues.put(IMAGE, comm.getImageUrl());
				contentValues.put(DESCRIPTION, comm.getDescription());
				contentValues.put(COURRIEL, comm.getCourriel());
				contentValues.put(PHONE, comm.getPhone());
				contentValues.put(WEBSITE, comm.getWebsite());
				contentValues.put(ADRESS, comm.getAdresse());
				contentValues.put(CODE_POSTAL, comm.getCodePostal());
				contentValues.put(VILLE, comm.getVille());
				contentValues.put(LATITUDE, comm.getLatitude());
				contentValues.put(LONGITUDE, comm.getLongitude());
				contentValues.put(BEACON, comm.getIdBeaconDrupal());
				contentValues.put(BEACON_ANDROID, comm.getIdBeacon());
				contentValues.put(LABEL_AUDIO, comm.getLabelAudio());
				contentValues.put(OUVERTURE, comm.getOuverture());
				contentValues.put(VIDEO, comm.getVideo());
				contentValues.put(IS_VISITED, 0);

				mDb.insert(CommercantDAO.TABLE_NAME, null, contentValues);
			}
	    }

		mDb.setTransactionSuccessful();
        mDb.endTransaction();
		// Runs after the second commit and removes the rows still flagged, that is, those absent
		// from the incoming list; an empty list therefore empties the table.
		mDb.delete(CommercantDAO.TABLE_NAME, TO_DELETE+" = ?", new String[]{String.valueOf(1)});
	}
    
    /**
     * COUNT always returns one row, so the fallback 0 is reached only if the cursor is empty; the
     * cursor is closed on both paths.
     */
    public static int getNbCommerceVisited(SQLiteDatabase mDb){

		Cursor cursor = mDb.rawQuery("SELECT COUNT("+KEY+") FROM "+CommercantDAO.TABLE_NAME
				+" WHERE "+IS_VISITED+" = ?",
				new String[] {String.valueOf(1)});

		if (cursor.moveToFirst()) {
			int nb = cursor.getInt(0);
			cursor.close();
			return nb;
		}

		cursor.close();

		return 0;
	}
    
    /**
     * Reads every row of the table into a light Commercant that holds only nid, name, category,
     * place nid, coordinates and image; columns are read by position, so the SELECT order and the
     * getX indexes must change together.
     */
    public static List<Commercant> selectAllCommercantByLieux(SQLiteDatabase mDb, long nid) {		
		List<Commercant> list = new ArrayList<Commercant>();
		
		String request = "SELECT "+KEY+", "+
		                           NOM+", "+
		                           CATEGORIE+", "+
		                           CATEGORIE_TITLE+", "+
		                           NID_LIEU+", "+
		                           LATITUDE+", "+
		                           LONGITUDE+", "+
		                           IMAGE+" FROM "+CommercantDAO.TABLE_NAME;
		
		Cursor cursor =  mDb.rawQuery(request, new String[]{});
		
		while (cursor.moveToNext()) {				
			Commercant comm = new Commercant();
			comm.setNid(cursor.getLong(0));
			comm.setName(cursor.getString(1));
			comm.setCategorie(cursor.getString(2));
			comm.setCategorieTitle(cursor.getString(3));
			comm.setLieuxNid(cursor.getLong(4));
			comm.setLatitude(cursor.getDouble(5));
			comm.setLongitude(cursor.getDouble(6));
			comm.setImageUrl(cursor.getString(7));

			list.add(comm);
		}
		cursor.close();

		return list;
	}
    
    /**
     * Reads 18 columns by position (indexes 0 to 17) for one nid and returns null when no row has
     * it; beacon, visited and date fields stay unset.
     */
    public static Commercant selectCommerceByNid(SQLiteDatabase mDb,long nid){
		
    	Commercant comm = null;
		
		String request = "SELECT "+KEY+", "+
                NOM+", "+
                CATEGORIE+", "+
                CATEGORIE_TITLE+", "+
                NID_LIEU+", "+
                LATITUDE+", "+
                LONGITUDE+", "+
                IMAGE+", "+
                DESCRIPTION+", "+
                COURRIEL+", "+
                PHONE+", "+
                WEBSITE+", "+
                ADRESS+", "+
                CODE_POSTAL+", "+
                VILLE+", "+
                LABEL_AUDIO+", "+
                OUVERTURE+", "+
                VIDEO+" FROM "+CommercantDAO.TABLE_NAME+" WHERE "+KEY+" = ?";
		
		Cursor cursor =  mDb.rawQuery(request, new String[]{String.valueOf(nid)});
		
		if (cursor.moveToFirst()) {
			comm = new Commercant();
			comm.setNid(cursor.getLong(0));
			comm.setName(cursor.getString(1));
			comm.setCategorie(cursor.getString(2));
			comm.setCategorieTitle(cursor.getString(3));
			comm.setLieuxNid(cursor.getLong(4));
			comm.setLatitude(cursor.getDouble(5));
			comm.setLongitude(cursor.getDouble(6));
			comm.setImageUrl(cursor.getString(7));
			comm.setDescription(cursor.getString(8));
			comm.setCourriel(cursor.getString(9));
			comm.setPhone(cursor.getString(10));
			comm.setWebsite(cursor.getString(11));
			comm.setAdresse(cursor.getString(12));
			comm.setCodePostal(cursor.getString(13));
			comm.setVille(cursor.getString(14));
			comm.setLabelAudio(cursor.getString(15));
			comm.setOuverture(cursor.getString(16));
			comm.setVideo(cursor.getString(17));
		} 

		cursor.close();

		return comm;
	}
    	
  /**
   * Matches the text column id_beacon_android and fills only nid, name, the integer id_beacon and
   * the visited flag, which is true only when is_visited is exactly 1. If several rows share the
   * id, only the first row of the cursor is used, and null means no match.
   */
  public static Commercant selectCommerceByBeacon(SQLiteDatabase mDb,String id_beacon){
		
	  Commercant comm = null;
	  String request_wid_beacon = "SELECT "+KEY+", "+NOM+", "+BEACON+", "+IS_VISITED+" FROM "+CommercantDAO.TABLE_NAME+" WHERE "+BEACON_ANDROID+" = ?";
	  
	  Log.d("WS", "requete >> "+request_wid_beacon);
		
		Cursor cursor =  mDb.rawQuery(request_wid_beacon, new String[]{String.valueOf(id_beacon)});
		
		if (cursor.moveToFirst()) {
			comm = new Commercant();
			comm.setNid(cursor.getLong(0));
			comm.setName(cursor.getString(1));
			comm.setIdBeaconDrupal(cursor.getInt(2));	
			comm.setVisited(cursor.getInt(3) == 1);
		} 

		cursor.close();

		return comm;
	}
  
  /**
   * Returns the shops linked to an itinerary through asso_iti_poi, keyed by index_asso. Shops with
   * no link row for nid_iti are left out, and when two link rows share an index the later cursor
   * row replaces the earlier one in the map.
   */
  public static HashMap<Integer, Commercant> selectPoiOfItinary(SQLiteDatabase mDb,long nid_iti){
    	HashMap<Integer, Commercant> map = new HashMap<Integer, Commercant>();
		
    	String request = "SELECT C."+KEY+", C."+NOM+", C."+LATITUDE+", C."+LONGITUDE+", A.index_asso"
    			+ " FROM "+CommercantDAO.TABLE_NAME+" C INNER JOIN asso_iti_poi"
    			+" A ON A.nid_poi = C."+KEY
    			+" WHERE A.nid_iti = ?";
    	
		Cursor cursor =  mDb.rawQuery(request, new String[]{String.valueOf(nid_iti)});
		
		while (cursor.moveToNext()) {				
			Commercant comm = new Commercant();
			comm.setNid(cursor.getLong(0));
			comm.setName(cursor.getString(1));
			comm.setLatitude(cursor.getDouble(2));
			comm.setLongitude(cursor.getDouble(3));
			comm.setIndex(cursor.getInt(4));

			map.put(comm.getIndex(), comm);
		}
		cursor.close();
		
		return map;  
  }
    
  /**
   * Sets is_visited to 1 and then gives 100 points through mDBHelper.onUpdateVisited, which is
   * called whatever number of rows the update changed.
   */
  public static void setVisited(SQLiteDatabase mDb,DataBHandler mDBHelper,long nidCommerce){
	    	
		ContentValues values = new ContentValues();
		
		values.put(IS_VISITED, 1);
		
		mDb.update(CommercantDAO.TABLE_NAME, values, KEY+" = ?", new String[] {String.valueOf(nidCommerce)});
		
		mDBHelper.onUpdateVisited(100);
	}
    
}
