package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.qualetor.astragale.BDD.object.BonPlan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// Classe d'accès a la base pour les bons plans
public class BonPlanDAO
{
	
	// Nom de la table et des champs utilises
	public static final String TABLE_NAME = "bonplan";
	public static final String KEY = "nid_bonplan";
	public static final String DESCRIPTIF = "descriptif";
	public static final String DATE_FIN = "date_fin";
	public static final String TEXTE_COURT = "texte_court";
	public static final String NID_COMMERCE = "nid_commerce";
	public static final String TO_DELETE = "to_delete";
	// SQL de creation de la table
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + " ("
		+ KEY + " INTEGER PRIMARY KEY, "
		+ DESCRIPTIF + " TEXT, "
		+ DATE_FIN + " DATE, "
		+ TEXTE_COURT + " TEXT, "
		+ NID_COMMERCE + " INTEGER, "
		+ TO_DELETE + " INTEGER);";
	// SQL de suppression de la table
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME+";";
	
	
	/**
	 * Mise a jour ou insertion des Bons Plans recuperes
	 */
	public static void insertOrUpdateBonPlanList(SQLiteDatabase mDb, List<BonPlan> BonPlanList)
	{
		// Anciens bons plans
		List<BonPlan> oldBon = selectAllBonPlan(mDb, null, false);
		// Maps each nid already stored to its deal; it decides between update and insert below.
		// The old list is read before any row is marked.
		HashMap<Long, BonPlan> mapOldBon = new HashMap<Long, BonPlan>();
		mDb.beginTransaction();
		// On marque tous les anciens bons plans a supprimer
		for(int i=0; i<oldBon.size(); i++)
		{
			BonPlan b = oldBon.get(i);
			ContentValues cv = new ContentValues();
			cv.put(TO_DELETE, 1);
			// Every old row gets to_delete = 1. Each received deal resets it to 0, and rows still
			// at 1 are removed after the second transaction.
			mDb.update(BonPlanDAO.TABLE_NAME, cv,
					BonPlanDAO.KEY+" = ?",
					new String[] {String.valueOf(b.getNid())});
			mapOldBon.put(b.getNid(), b);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		
		mDb.beginTransaction();
		// On insere les bons plans recus
		for(int i=0; i<BonPlanList.size(); i++)
		{
			BonPlan b = BonPlanList.get(i);
			
			ContentValues cv = new ContentValues();
			// Set on both the update and the insert path, so every deal in the list survives the
			// final delete.
			cv.put(TO_DELETE, 0);
			
			// Update si deja en base, sinon insertion
			if(mapOldBon.containsKey(b.getNid()))
			{
				cv.put(DESCRIPTIF, b.getDescriptif());
				// The end date is stored as epoch milliseconds and read back with getLong. A null
				// getDateFin throws here.
				cv.put(DATE_FIN, b.getDateFin().getTime());
				cv.put(TEXTE_COURT, b.getTexteCourt());
				cv.put(NID_COMMERCE, b.getNidCommerce());
				
				mDb.update(BonPlanDAO.TABLE_NAME, cv,
						BonPlanDAO.KEY+" = ?",
						new String[] {String.valueOf(b.getNid())});
			}
			else
			{
				// The server nid becomes the primary key, so the same deal keeps its row across
				// refreshes.
				cv.put(KEY, b.getNid());
				cv.put(DESCRIPTIF, b.getDescriptif());
				cv.put(DATE_FIN, b.getDateFin().getTime());
				cv.put(TEXTE_COURT, b.getTexteCourt());
				cv.put(NID_COMMERCE, b.getNidCommerce());
				
				mDb.insert(BonPlanDAO.TABLE_NAME, null, cv);
			}
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		
		// On supprime les bons plans non vus pendant le refresh
		mDb.delete(BonPlanDAO.TABLE_NAME, BonPlanDAO.TO_DELETE+" = ?",
				new String[] {String.valueOf(1)});
	}
	
	
	/**
	 * Recuperation de la liste des bons plans
	 * @return Liste de bons plans
	 */
	public static List<BonPlan> selectAllBonPlan(SQLiteDatabase mDb, List<String> cats, boolean filterDate)
	{
		// With no categories there is no WHERE clause, and every deal is returned.
		String where = "";
		List<String> args = new ArrayList<String>();
		if(cats!=null && cats.size()>0)
		{
			where = " WHERE ";
			for(int i=0; i<cats.size(); i++)
			{
				if(i>0)
				{
					where += " OR ";
				}
				// Categories are ORed, one bound placeholder each. For example, ["a","b"] gives
				// "WHERE C.categorie = ? OR C.categorie = ?".
				where += "C.categorie = ?";
				args.add(cats.get(i));
			}
		}
		
		Log.d("TEST","WHERE >> "+where);
		
		List<BonPlan> list = new ArrayList<BonPlan>();
		// LEFT JOIN keeps deals whose commerce is absent; their name and category then read as
		// null.
		Cursor cursor = mDb.rawQuery(
				"SELECT "
				+ KEY+", "
				+ DESCRIPTIF+", "
				+ DATE_FIN+", "
				+ TEXTE_COURT+", "
				+ NID_COMMERCE+", "
				+ "C.name, "
				+ "C.categorie "
				+ "FROM "+BonPlanDAO.TABLE_NAME + " BP "
				+ "LEFT JOIN commercant C "
				+ "ON C.nid_commercant = BP."+NID_COMMERCE
				+ where, args.toArray(new String[args.size()]));
		
		while(cursor.moveToNext())
		{
			Log.v("TEST", "date fin >> "+new Date(cursor.getLong(2)));
			// On filtre si besoin sur la date de fin (un jour de marge)
			if(!filterDate || cursor.getLong(2)+DateUtils.DAY_IN_MILLIS>=new Date().getTime())
			{
				// Kept while end date + 86,400,000 ms (24 h) >= now. A deal ending yesterday at
				// 10:00 still shows until 10:00 today.
				BonPlan b = new BonPlan();
				b.setNid(cursor.getLong(0));
				b.setDescriptif(cursor.getString(1));
				b.setDateFin(new Date(cursor.getLong(2)));
				b.setTexteCourt(cursor.getString(3));
				b.setNidCommerce(cursor.getLong(4));
				b.setNomCommerce(cursor.getString(5));
				b.setCatCommerce(cursor.getString(6));
				list.add(b);
			}
		}
		cursor.close();
		
		return list;
	}
	
	
	/**
	 * Recuperation de la liste des categories
	 * @return Liste des codes de categorie et liste de leurs titres
	 */
	public static List<List<String>> selectAllCatBonPlan(SQLiteDatabase mDb)
	{
		// DISTINCT applies to the code-title pair, so a code with two titles appears twice.
		List<String> listCat = new ArrayList<String>();
		List<String> listTitres = new ArrayList<String>();
		Cursor cursor = mDb.rawQuery(
				"SELECT DISTINCT "
				+ "C.categorie, "
				+ "C.categorie_title "
				+ "FROM commercant C", new String[]{});
		
		while(cursor.moveToNext())
		{
			listCat.add(cursor.getString(0));
			listTitres.add(cursor.getString(1));
		}
		cursor.close();
		
		List<List<String>> list = new ArrayList<List<String>>();
		list.add(listCat);
		list.add(listTitres);
		
		return list;
	}
	
	
	
	/**
	 * Recuperation de la liste des bons plans d'un commerce
	 * @return Liste de bons plans
	 */
	public static List<BonPlan> selectAllBonPlanByCom(SQLiteDatabase mDb, long idCom)
	{
		List<BonPlan> list = new ArrayList<BonPlan>();
		Cursor cursor = mDb.rawQuery(
				"SELECT "
				+ KEY+", "
				+ DESCRIPTIF+", "
				+ DATE_FIN+", "
				+ TEXTE_COURT+", "
				+ NID_COMMERCE+", "
				+ "C.name, "
				+ "C.categorie "
				+ "FROM "+BonPlanDAO.TABLE_NAME + " BP "
				+ "LEFT JOIN commercant C "
				+ "ON C.nid_commercant = BP."+NID_COMMERCE
				+ " WHERE "+NID_COMMERCE+" = "+idCom, new String[]{});
		
		while(cursor.moveToNext())
		{
			// On filtre sur la date de fin (un jour de marge)
			if(cursor.getLong(2)+DateUtils.DAY_IN_MILLIS>=new Date().getTime())
			{
				// Same one-day margin as selectAllBonPlan, always applied here.
				BonPlan b = new BonPlan();
				b.setNid(cursor.getLong(0));
				b.setDescriptif(cursor.getString(1));
				b.setDateFin(new Date(cursor.getLong(2)));
				b.setTexteCourt(cursor.getString(3));
				b.setNidCommerce(cursor.getLong(4));
				b.setNomCommerce(cursor.getString(5));
				b.setCatCommerce(cursor.getString(6));
				list.add(b);
			}
		}
		cursor.close();
		
		return list;
	}
	
}
