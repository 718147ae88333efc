/*
 * Holds the app's SQLite schema in a single shared helper and relays data-change events to
 * registered listeners. onCreate builds twelve tables, two of them from DAO constants. onUpgrade
 * drops the same twelve and calls onCreate, so raising VERSION empties every table, visit flags
 * and photo rows included. The notify methods walk the listener list in registration order, and
 * the photo, question and visit methods also pass points to the LevelUp singleton.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualetor.astragale.R;
import com.qualetor.astragale.manager.BDDUpdateListener;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.astragale.manager.ZipChargementListener;

import java.util.ArrayList;
import java.util.Collection;

public class DataBHandler extends SQLiteOpenHelper{

	// les version permette de définir la structure de la base de donnée.
	protected static final int VERSION = 5;
	/**
	 * ArrayList, so a listener added twice is notified twice, and remove drops only its first
	 * occurrence.
	 */
	private final Collection<BDDUpdateListener> listeners;
	private static DataBHandler sInstance;


	/**
	 * synchronized makes the null check and the creation one step, so concurrent first calls still
	 * share one helper.
	 */
	public static synchronized DataBHandler getInstance(Context context) {
		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (sInstance == null) {
			sInstance = new DataBHandler(context.getApplicationContext());
		}
		return sInstance;
	}

	// Le constructeur demande le contexte, le nom de la bases de données, un CursorFactory(on s'en sert pas souvent) et le numéro de version
	private DataBHandler(Context context) {
		// The database file name comes from the string resource nom_bdd.
		super(context, context.getString(R.string.nom_bdd), null, VERSION);
		listeners = new ArrayList<BDDUpdateListener>();
	}

	@Override
	public void onCreate(SQLiteDatabase db) { 

        // The column names of these tables exist only in these strings; asso_iti_poi is the link
        // table that CommercantDAO.selectPoiOfItinary joins on nid_poi and nid_iti.
        db.execSQL("CREATE TABLE point_of_interest (nid_poi INTEGER PRIMARY KEY, name TEXT, description TEXT, image_url TEXT, image_alt TEXT, latitude REAL, longitude REAL, is_visited INTEGER, is_earphone INTEGER, is_favorite INTEGER, see_user_position INTEGER, need_here INTEGER, image_plan TEXT, sw_lat REAL, sw_lon REAL, ne_lat REAL, ne_lon REAL, polygone TEXT, id_beacon TEXT, id_beacon_drupal INTEGER, level_detection INTEGER, is_parent INTEGER, id_parent INTEGER, to_delete INTEGER);");
        db.execSQL("CREATE TABLE tab_poi (nid_tab INTEGER PRIMARY KEY, name TEXT, description TEXT, lexique TEXT, image_url TEXT, image_alt TEXT, bandeau_url TEXT, bandeau_alt TEXT, view TEXT, audio TEXT, video TEXT, libelle_audio TEXT, libelle_video TEXT, srt TEXT, id_poi INTEGER, index_tab INTEGER);");
        db.execSQL("CREATE TABLE button_poi (nid_button INTEGER PRIMARY KEY, name TEXT, url TEXT, type INTEGER, selection_sitra TEXT, id_poi INTEGER, index_tab INTEGER);");
        db.execSQL(ConfigurationDAO.TABLE_CREATE);
        db.execSQL("CREATE TABLE itinary (nid_iti INTEGER PRIMARY KEY, name TEXT, description TEXT, image_url TEXT, distance REAL, duration REAL, position_need INTEGER, trace TEXT, polygone TEXT);");
        db.execSQL("CREATE TABLE photo (nid_photo INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, date DATE, id_poi INTEGER);");
        db.execSQL("CREATE TABLE question (nid_question INTEGER PRIMARY KEY, name TEXT, proposition1 TEXT, proposition2 TEXT, proposition3 TEXT, proposition4 TEXT, proposition5 TEXT, anwser INTEGER, user_anwser INTEGER, points INTEGER, id_iti INTEGER, id_poi INTEGER, index_question INTEGER, to_delete INTEGER);");
        db.execSQL("CREATE TABLE quizz (nid_quizz INTEGER PRIMARY KEY, name TEXT, description TEXT, id_poi INTEGER, id_iti INTEGER);");
        db.execSQL("CREATE TABLE asso_iti_poi (nid_asso INTEGER PRIMARY KEY AUTOINCREMENT, nid_poi INTEGER, nid_iti INTEGER, index_asso INTEGER);");
        db.execSQL(CommercantDAO.TABLE_CREATE);
        db.execSQL("CREATE TABLE produit (nid_produit INTEGER PRIMARY KEY, titre TEXT, prix TEXT, photo TEXT, nid_commerce INTEGER, to_delete INTEGER);");
        db.execSQL("CREATE TABLE bonplan (nid_bonplan INTEGER PRIMARY KEY, descriptif TEXT, date_fin DATE, texte_court TEXT, nid_commerce INTEGER, to_delete INTEGER);");
        
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 

		// Every table is dropped whatever oldVersion is, with no data migration; IF EXISTS keeps
		// this from failing when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS point_of_interest;");
		db.execSQL("DROP TABLE IF EXISTS tab_poi;");
		db.execSQL("DROP TABLE IF EXISTS button_poi;");
		db.execSQL(ConfigurationDAO.TABLE_DROP);
		db.execSQL("DROP TABLE IF EXISTS itinary;");
		db.execSQL("DROP TABLE IF EXISTS photo;");
		db.execSQL("DROP TABLE IF EXISTS question;");
		db.execSQL("DROP TABLE IF EXISTS quizz;");
		db.execSQL("DROP TABLE IF EXISTS asso_iti_poi;");
		db.execSQL(CommercantDAO.TABLE_DROP);
		db.execSQL("DROP TABLE IF EXISTS produit;");
        db.execSQL("DROP TABLE IF EXISTS bonplan;");
		
		onCreate(db);
	}
	
	/**
	 * Returns a new array built from the list, so the caller's copy does not change when listeners
	 * are added or removed later.
	 */
	public ZipChargementListener[] getListeners() {
		return listeners.toArray(new ZipChargementListener[0]);
	}

	public void addLoadListener(BDDUpdateListener listener) {
		listeners.add(listener);
	}

	public void removeLoadListener(BDDUpdateListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are called on the caller's thread, in registration order; adding or removing one
	 * from inside a callback throws ConcurrentModificationException during this for-each.
	 */
	public void updateFav(){
		for (BDDUpdateListener listener : listeners) {
			listener.onFavorisUpdate();
		}
	}

	/**
	 * Listeners are notified first, then a fixed 10 points are awarded.
	 */
	public void updatePhoto(){
		for (BDDUpdateListener listener : listeners) {
			listener.onPhotoUpdate();
		}
		LevelUp.getInstance().levelUp(10);
	}

	public void onUpdateQuestion(int ptn){

		for (BDDUpdateListener listener : listeners) {
			listener.onQuestionUpdate();
		}
		LevelUp.getInstance().levelUp(ptn);
	}

	/**
	 * A visit only awards points and notifies no listener; CommercantDAO.setVisited calls this
	 * with 100.
	 */
	public void onUpdateVisited(int ptn){

		LevelUp.getInstance().levelUp(ptn);
	}

}
