package com.qualetor.astragale.BDD.dao;

import android.content.Context;

import com.qualetor.astragale.BDD.object.BonPlan;
import com.qualetor.astragale.BDD.object.Commercant;
import com.qualetor.astragale.BDD.object.Configuration;
import com.qualetor.astragale.BDD.object.IsPoiOfIti;
import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.BDD.object.POIButton;
import com.qualetor.astragale.BDD.object.POITab;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.BDD.object.Produit;
import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.BDD.object.Quizz;
import com.qualetor.astragale.manager.BDDUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Classe de base pour le DAO
public class BaseDAO extends DAOBase
{
	// Constructeur de la classe
	public BaseDAO(Context pContext)
	{
		// mDb and mHandler used by every method below come from DAOBase.
		super(pContext);
	}
	
	
	public int getNbPoiVisited()
	{
		// Counts both kinds of place: visited POIs plus visited commerces.
		return PoiDAO.getNbPoiVisited(mDb) + CommercantDAO.getNbCommerceVisited(mDb);
	}
	
	public int getNbFav()
	{
		return PoiDAO.getNbFav(mDb);
	}
	
	public int getNbPhotos()
	{
		return PhotoDAO.getNbPhotos(mDb);
	}
	
	
	
	
	// Table de correspondance des boutons pour un POI
	public void insertButtonList(List<POIButton> buttons)
	{
		// Replaces the buttons of every POI, not only one POI's, so pass the complete list.
		ButtonPoiDAO.insertButtonList(mDb, buttons);
	}
	
	// Table de correspondance des onglets pour un POI
	public void insertTabList(List<POITab> tabs)
	{
		TabPoiDAO.insertTabList(mDb, tabs);
	}

	// Table des POI
	/**
	 * Insertion des POI recuperes
	 */
	public void insertOrUpdatePoiList(List<PointOfInterest> POIs)
	{
		PoiDAO.insertOrUpdatePoiList(mDb, POIs);
	}
	// Signale une visite pour un POI ou un commerce
	public void setVisited(long nidPoiOrCom, long nidParent, boolean isPoi)
	{
		// isPoi tells which table nidPoiOrCom belongs to; with the wrong flag the id is looked up
		// in the other table.
		if(isPoi)
		{
			// Only the POI path marks the parent; nidParent is not passed on for a commerce.
			PoiDAO.setVisited(mDb, mHandler, nidPoiOrCom, nidParent);
		}
		else
		{
			CommercantDAO.setVisited(mDb, mHandler, nidPoiOrCom);
		}
	}
	// Suppression des POI en favoris
	public void removeFavoris(List<Long> ids)
	{
		PoiDAO.removeFavoris(mDb, mHandler, ids);
	}
	// Recuperation de la liste des POI en favoris
	public List<PointOfInterest> selectAllFavorite()
	{
		return PoiDAO.selectAllFavorite(mDb);
	}
	// Recuperation de la liste des POI
	public List<PointOfInterest> selectAllPois()
	{
		return PoiDAO.selectAllPois(mDb);
	}
	// Recuperation de la liste des POI qui ont une photo associee
	public List<PointOfInterest> selectAllPoisWithPhoto()
	{
		return PoiDAO.selectAllPoisWithPhoto(mDb);
	}
	
	public ArrayList<POIButton> selectButtonByPoi(long idPoi)
	{
		// Buttons come back in ascending index order; a POI without buttons gives an empty list.
		return ButtonPoiDAO.selectButtonByPoi(mDb, idPoi);
	}
	
	// Recuperation de la liste des POI
	public HashMap<PointOfInterest, List<PointOfInterest>> selectListPois()
	{
		return PoiDAO.selectListPois(mDb);
	}
	// Recuperation de la liste des beacons
	public List<String> selectListBeacon()
	{
		return PoiDAO.selectListBeacon(mDb);
	}
	// Recuperation d'un POI par son beacon
	public PointOfInterest selectPoiByBeacon(String beacon)
	{
		return PoiDAO.selectPoiByBeacon(mDb, beacon);
	}
	// Recuperation du POI pour le NID donne
	public PointOfInterest selectPoiByNid(long nidPoi)
	{
		return PoiDAO.selectPoiByNid(mDb, nidPoi);
	}
	// Recuperation des onglets d'un POI
	public List<POITab> selectTabByPoi(long idPoi)
	{
		return TabPoiDAO.selectTabByPoi(mDb, idPoi);
	}
	// Ajout ou retrait d'un POI en favoris
	public void updateFavoris(long idPoi, boolean isFavoris)
	{
		PoiDAO.updateFavoris(mDb, mHandler, idPoi, isFavoris);
	}

	
	
	// Table de correspondance ITI-POI
	
	/**
	 * Recuperation des ITI pour un POI
	 */
	public ArrayList selectItinaryByPoi(long idPoi)
	{
		return ItinaryDAO.selectItinaryByPoi(mDb, idPoi);
	}
	
	public Itinary selectItinaryById(long idIti)
	{
		return ItinaryDAO.selectItinaryById(mDb, idIti);
	}
	
	
	/**
	 * Recuperation de la liste des POI pour un ITI
	 */
	public HashMap<Integer, PointOfInterest> selectPoiOfItinary(long idIti)
	{
		return ItinaryDAO.selectPoiOfItinary(mDb, idIti);
	}
	
	
	
	
	public void insertItinaryList(List<Itinary> iti)
	{
		ItinaryDAO.insertItinaryList(mDb, iti);
	}
	
	public void insertItinaryPoiAssoList(List<IsPoiOfIti> assoIti)
	{
		// Replaces every itinerary-POI association; an empty list clears them all.
		AssoItiPoiDAO.insertItinaryPoiAssoList(mDb, assoIti);
	}
	public List<Itinary> selectAllItinary()
	{
		return ItinaryDAO.selectAllItinary(mDb);
	}
	
	
	// Recuperation des quizz associes a un ITI
	public HashMap<Long, Quizz> selectListQuizzByIti(long idIti)
	{
		return QuestionDAO.selectListQuizzByIti(mDb, idIti);
	}
	
	
	// Enregistrement d'une liste de questions
	public void insertOrUpdateQuestionList(List<Question> questions)
	{
		QuestionDAO.insertOrUpdateQuestionList(mDb, questions);
	}
	public List<Question> selectAllQuestion()
	{
		return QuestionDAO.selectAllQuestion(mDb);
	}
	// Liste des questions par POI
	public List<Question> selectAllQuestionPoi(long idPoi, long idIti)
	{
		return QuestionDAO.selectAllQuestionPoi(mDb, idPoi, idIti);
	}
	
	// Mise a jour d'une question
	public void updateQuestion(Question q)
	{
		QuestionDAO.updateQuestion(mDb, mHandler, q);
	}
	
	public Configuration selectUniqueConfiguration()
	{
		return ConfigurationDAO.selectConfigurationUnique(mDb);
	}
	public void createConfig()
	{
		ConfigurationDAO.createConfig(mDb);
	}
	public void updateConfig(Configuration config)
	{
		ConfigurationDAO.updateConfig(mDb, config);
	}
	
	
	// Insertion d'une photo
	public void insertPhoto(Photo p)
	{
		PhotoDAO.insertPhoto(mDb, mHandler, p);
	}
	// Suppression des photos
	public void removePhotos(List<Long> ids)
	{
		PhotoDAO.removePhotos(mDb, mHandler, ids);
	}
	// Recuperation de la liste des photos
	public List<Photo> selectAllPhotos()
	{
		return PhotoDAO.selectAllPhotos(mDb);
	}
	
	
	
	// Recuperation de la liste des bons plans
	public List<BonPlan> selectAllBonsPlans(List<String> cats, boolean filterDate)
	{
		// When filterDate is true, deals whose end date is more than one day past are left out.
		// A null or empty cats list means no category filter.
		return BonPlanDAO.selectAllBonPlan(mDb, cats, filterDate);
	}
	// Insertion de la liste des bons plans
	public void insertBonsPlansList(List<BonPlan> bonplans)
	{
		// Deals missing from the list are deleted, so pass the full current set, not only the
		// changes.
		BonPlanDAO.insertOrUpdateBonPlanList(mDb, bonplans);
	}
	// Recuperation de la liste des bons plans par commerce
	public List<BonPlan> selectAllBonsPlansByCommerce(long idCom)
	{
		return BonPlanDAO.selectAllBonPlanByCom(mDb, idCom);
	}
	
	// Recuperation de la liste des categories de commerce
	public List<List<String>> selectAllCatBonsPlans()
	{
		// Returns two parallel lists: category codes at index 0 and their titles at index 1,
		// matched by position.
		return BonPlanDAO.selectAllCatBonPlan(mDb);
	}

	
	// Recuperation de la liste des commercants
	public List<Commercant> selectAllCommercants()
	{
		return CommercantDAO.selectAllCommercantByLieux(mDb, 0L);
	}
	// Insertion de la liste des commercants
	public void insertCommercantsList(List<Commercant> commercants)
	{
		CommercantDAO.insertOrUpdateCommercantList(mDb, commercants);
	}
	// Recuperation d'un commercant
	public Commercant selectCommercantById(long idCom)
	{
		return CommercantDAO.selectCommerceByNid(mDb, idCom);
	}
	
	/**
	 * Recuperation de la liste des commercants pour un ITI
	 */
	public HashMap<Integer, Commercant> selectCommercantOfItinary(long idIti)
	{
		// Same map shape as selectPoiOfItinary, filled here from CommercantDAO.
		return CommercantDAO.selectPoiOfItinary(mDb, idIti);
	}
	
	public Commercant selectCommercantByBeacon(String beacon)
	{
		return CommercantDAO.selectCommerceByBeacon(mDb, beacon);
	}
	
	
	// Recuperation de la liste des produits du commerce donne
	public List<Produit> selectAllProduitsByCommerce(long idCom)
	{
		return ProduitDAO.selectAllProduitsByCommerce(mDb, idCom);
	}
	// Insertion de la liste des produits
	public void insertProduitsList(List<Produit> produits)
	{
		ProduitDAO.insertOrUpdateProduitList(mDb, produits);
	}
	
	
	
	// Ajout d'un listener sur le handler des BDD
	public void addLoadListener(BDDUpdateListener listener)
	{
		mHandler.addLoadListener(listener);
	}
	
	// Suppression d'un listener sur le handler des BDD
	public void removeLoadListener(BDDUpdateListener listener)
	{
		mHandler.removeLoadListener(listener);
	}
}
