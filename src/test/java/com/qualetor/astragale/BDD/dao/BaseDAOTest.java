/*
 * Imports the sample data before each test and reads it back through a single BaseDAO that stays
 * open for the whole test. One test checks the imported tree of places and POIs with their tabs,
 * buttons, itineraries, questions, shops, deals and products. Others re-import edited copies of
 * the data files and check what survives, follow when a quizz counts as finished, test the one-day
 * margin on deal end dates, and watch the level that LevelUp and AppDelegate derive from photos,
 * visits and answers. The helpers write through the same DAO and find POIs by walking
 * selectListPois.
 */
package com.qualetor.astragale.BDD.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.BDD.object.BonPlan;
import com.qualetor.astragale.BDD.object.Commercant;
import com.qualetor.astragale.BDD.object.Itinary;
import com.qualetor.astragale.BDD.object.POIButton;
import com.qualetor.astragale.BDD.object.POITab;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.BDD.object.Produit;
import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.BDD.object.Quizz;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.astragale.utils.parsing.BonPlanParsage;
import com.qualetor.astragale.utils.parsing.MSParsing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

/** The data layer on the sample data imported by the app, read back through BaseDAO. */
@RunWith(RobolectricTestRunner.class)
public class BaseDAOTest {

    private AppDelegate app;
    private BaseDAO bdd;

    @Before
    public void importer() {
        app = (AppDelegate) RuntimeEnvironment.getApplication();
        SampleData.importer(app);
        bdd = new BaseDAO(app);
        // The DAO is opened after the import and is never closed by these tests.
        bdd.open();
    }

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void lieuxPoisItinerairesQuestionsCommercesBonsPlansEtProduits() {
        PointOfInterest abbaye = trouver(10);
        // Place 10 is a parent that gives earphones and shows the user's position. Its plan image
        // and corner coordinates come from the imported place data.
        assertTrue(abbaye.isParent() && abbaye.isEarphone() && abbaye.isSeeUserPosition());
        assertEquals("http://127.0.0.1:18080/media/Plan/Android/plan_abbaye.png", abbaye.getImagePlan());
        assertEquals(45.7590, abbaye.getSouthWestLatPlan(), 1e-9);
        assertEquals(4.8315, abbaye.getNorthEastLonPlan(), 1e-9);
        // selectListPois maps each place to its child POIs. It is turned into nids here because
        // only the nids are compared.
        Map<Long, List<Long>> enfants = new HashMap<>();
        for (Map.Entry<PointOfInterest, List<PointOfInterest>> e : bdd.selectListPois().entrySet())
            enfants.put(e.getKey().getNid(), nids(e.getValue()));
        assertEquals(2, enfants.size());
        // tri sorts the nids, so the order in which the children come back is not asserted.
        assertEquals(Arrays.asList(101L, 102L, 103L), tri(enfants.get(10L)));
        assertEquals(Arrays.asList(201L, 202L), tri(enfants.get(20L)));
        // un POI prend les écouteurs de son lieu
        PointOfInterest portail = bdd.selectPoiByNid(101);
        assertTrue(!portail.isParent() && portail.getNidParent() == 10 && portail.isEarphone());
        assertFalse(bdd.selectPoiByNid(201).isEarphone());
        PointOfInterest parBeacon = bdd.selectPoiByBeacon("bcA1");
        // The beacon lookup also carries the beacon's back-office id and its detection level.
        assertTrue(parBeacon.getNid() == 101 && parBeacon.getIdBeaconDrupal() == 901 && parBeacon.getLevelDetectionBeacon() == 2);

        // For POI 101, the first tab holds the text and lexicon, and the second holds the audio
        // with its label.
        List<POITab> onglets = bdd.selectTabByPoi(101);
        assertEquals("Histoire", onglets.get(0).getTitle());
        assertTrue(onglets.get(0).getLexique().contains("Tympan"));
        assertEquals("http://127.0.0.1:18080/media/Audio/guide_portail.wav", onglets.get(1).getAudio());
        assertEquals("Écouter le guide", onglets.get(1).getAudioL());
        onglets = bdd.selectTabByPoi(102);
        assertEquals("http://127.0.0.1:18080/media/Photos/bandeau_nef.png", onglets.get(0).getHeadImageUrl());
        assertEquals("http://127.0.0.1:18080/media/Videos/nef.srt", onglets.get(1).getSrt());
        assertEquals("Voir la vidéo", onglets.get(1).getVideoL());
        assertEquals("cloitre.html", bdd.selectTabByPoi(103).get(0).getView360());
        POIButton bouton = bdd.selectButtonByPoi(101).get(0);
        assertTrue(bouton.getType() == 10 && bouton.getUrl().endsWith("/media/Pages/infos.html"));
        assertEquals(20, bdd.selectButtonByPoi(103).get(0).getType());
        // POI 102 has no buttons, so an empty list is expected rather than null.
        assertTrue(bdd.selectButtonByPoi(102).isEmpty());

        // itinéraires du plus récent au plus ancien, distance en mètres, étapes par ordre
        assertEquals(602, bdd.selectAllItinary().get(0).getNid());
        assertTrue(bdd.selectAllItinary().get(0).isNeedHere());
        assertEquals(1200.0, bdd.selectAllItinary().get(1).getDistance(), 1e-6);
        assertFalse(bdd.selectItinaryById(601).isNeedHere());
        // Stages are keyed by their order number, and the numbers can skip. 601 has POIs at orders
        // 1, 2 and 4, while order 3 is shop 301 in the separate shop map read next.
        HashMap<Integer, PointOfInterest> etapes = bdd.selectPoiOfItinary(601);
        assertEquals(3, etapes.size());
        assertTrue(etapes.get(1).getNid() == 101 && etapes.get(2).getNid() == 102 && etapes.get(4).getNid() == 103);
        assertEquals(301, bdd.selectCommercantOfItinary(601).get(3).getNid());
        // selectItinaryByPoi's elements are cast to Itinary before their nid is read.
        assertEquals(602, ((Itinary) bdd.selectItinaryByPoi(202).get(0)).getNid());

        // Questions are selected by POI and itinerary together. An answer of 0 from getAnwserUser
        // means the user has not answered yet.
        List<Question> questions = bdd.selectAllQuestionPoi(201, 602);
        assertEquals(Arrays.asList(701L, 702L), Arrays.asList(questions.get(0).getNid(), questions.get(1).getNid()));
        assertTrue(questions.get(0).getAnwserReal() == 2 && questions.get(0).getValue() == 10 && questions.get(0).getAnwserUser() == 0);
        assertEquals("Juin", questions.get(0).getProposition2());
        assertEquals("Jamais", bdd.selectAllQuestionPoi(202, 602).get(0).getProposition5());

        Commercant boulangerie = bdd.selectCommercantById(301);
        assertTrue(boulangerie.getLieuxNid() == 10 && "restauration".equals(boulangerie.getCategorie()));
        assertEquals("Du mardi au dimanche<br />8 h - 19 h", boulangerie.getOuverture());
        assertEquals(905, bdd.selectCommercantByBeacon("bcE5").getIdBeaconDrupal());
        assertFalse(bdd.selectCommercantByBeacon("bcE5").isPoi());

        List<BonPlan> bonsPlans = bdd.selectAllBonsPlansByCommerce(301);
        assertEquals(4102444800000L, bonsPlans.get(0).getDateFin().getTime());
        assertEquals("Boulangerie des Moines", bonsPlans.get(0).getNomCommerce());
        List<Produit> produits = bdd.selectAllProduitsByCommerce(302);
        // Prices are kept as the formatted strings from the data, here "8,00 €".
        assertTrue(produits.size() == 1 && produits.get(0).getNid() == 403 && "8,00 €".equals(produits.get(0).getPrix()));
        assertEquals(2, bdd.selectAllProduitsByCommerce(301).size());
    }

    @Test
    public void unSecondImportGardeVisitesFavorisEtReponsesEtRetireLesAbsents() throws Exception {
        // Sets up user state that the re-import must keep: a POI visit, a shop visit, a favourite
        // and an answer.
        visiter(bdd.selectPoiByBeacon("bcA1"));
        visiter(bdd.selectCommercantByBeacon("bcE5"));
        bdd.updateFavoris(102, true);
        repondre(201, 602, 0, 1);

        // Edited copies of the data files are written to a temporary folder that the back office
        // then serves.
        File dossier = Files.createTempDirectory("backoffice").toFile();
        // The asserts below expect this removal to drop POI 103, and expect the new first name to
        // land on POI 101.
        modifier(dossier, "poi_api.json", 2, p -> p.getJSONObject(0).put("nom", "Portail"));
        // With -1 nothing is removed from the file itself. The first itinerary loses entry 3 of
        // its pois array, after which 601 must have 2 stages.
        modifier(dossier, "itineraire_api.json", -1, i -> i.getJSONObject(0).getJSONArray("pois").remove(3));
        // The asserts expect question 701 to keep its text and the user's answer, and expect 702
        // to take the new text "Q2 ?".
        modifier(dossier, "questions_api.json", 3, q -> {
            q.getJSONObject(0).put("question", "Q1 ?");
            q.getJSONObject(1).put("question", "Q2 ?");
        });
        modifier(dossier, "commerces_api.json", 1, c -> c.getJSONObject(0).put("titre", "Boulangerie"));
        // The edit does nothing, but the copied file still lacks item 1, so deal 502 is gone
        // afterwards.
        modifier(dossier, "bon_plans.json", 1, b -> { });
        // Item 2 is removed first and then item 1 of the shortened list, so two products go. Shop
        // 302, which is itself removed, is left with none and shop 301 with one.
        modifier(dossier, "produits_api.json", 2, p -> p.remove(1));
        modifier(dossier, "lieux_api.json", -1, l -> { });
        // The light import must report "success" before any of the checks run.
        chargerLeger(dossier);

        assertNull(bdd.selectPoiByNid(103));
        // Removing a POI also removes its tabs and buttons.
        assertTrue(bdd.selectTabByPoi(103).isEmpty() && bdd.selectButtonByPoi(103).isEmpty());
        assertEquals(2, bdd.selectPoiOfItinary(601).size());
        assertEquals("Portail", trouver(101).getName());
        // Visiting POI 101 also marked its place 10, and both marks survive the import.
        assertTrue(trouver(101).isVisited() && trouver(10).isVisited());
        assertEquals(Collections.singletonList(102L), nids(bdd.selectAllFavorite()));
        assertEquals("Boulangerie", bdd.selectCommercantById(301).getName());
        assertTrue(bdd.selectCommercantByBeacon("bcE5").isVisited());
        assertNull(bdd.selectCommercantById(302));
        // The count of 2 is POI 101 plus the shop visited by beacon bcE5, so shop visits are
        // counted too.
        assertEquals(2, bdd.getNbPoiVisited());

        Map<Long, Question> questions = new HashMap<>();
        for (Question q : bdd.selectAllQuestion())
            questions.put(q.getNid(), q);
        assertEquals(3, questions.size());
        assertEquals("En quel mois les roses fleurissent-elles ?", questions.get(701L).getQuestion());
        assertEquals(1, questions.get(701L).getAnwserUser());
        assertEquals("Q2 ?", questions.get(702L).getQuestion());
        assertEquals(Collections.singletonList(501L), nidsBonsPlans(bdd.selectAllBonsPlans(null, false)));
        assertEquals(1, bdd.selectAllProduitsByCommerce(301).size());
        assertTrue(bdd.selectAllProduitsByCommerce(302).isEmpty());
    }

    @Test
    public void unQuizzEstFiniQuandToutesLesQuestionsDeSonPoiOntUneReponse() {
        // Itinerary 601 has a single quizz, keyed by POI 101. Itinerary 602 has quizzes on POIs
        // 201 and 202.
        assertEquals(Collections.singleton(101L), bdd.selectListQuizzByIti(601).keySet());
        HashMap<Long, Quizz> quizz = bdd.selectListQuizzByIti(602);
        assertEquals(2, quizz.size());
        assertEquals(Arrays.asList(701L, 702L), nidsQuestions(quizz.get(201L).getListQuestion()));
        assertFalse(quizz.get(201L).isFinished() || quizz.get(202L).isFinished());

        // Answering only the first of 201's two questions leaves its quizz unfinished.
        repondre(201, 602, 0, 2);
        quizz = bdd.selectListQuizzByIti(602);
        assertFalse(quizz.get(201L).isFinished() || quizz.get(202L).isFinished());
        // This single answer finishes 202's quizz while 201's quizz is still open.
        repondre(202, 602, 0, 1);
        quizz = bdd.selectListQuizzByIti(602);
        assertTrue(!quizz.get(201L).isFinished() && quizz.get(202L).isFinished());
        // une mauvaise réponse compte aussi comme une réponse
        repondre(201, 602, 1, 3);
        quizz = bdd.selectListQuizzByIti(602);
        assertTrue(quizz.get(201L).isFinished() && quizz.get(202L).isFinished());
    }

    @Test
    public void lesBonsPlansGardentUnJourDeMargeEtSeFiltrentParCategorie() throws Exception {
        // A null list and an empty list of categories both mean no filter.
        assertEquals(Arrays.asList(501L, 502L), nidsBonsPlans(bdd.selectAllBonsPlans(null, false)));
        assertEquals(Arrays.asList(501L, 502L), nidsBonsPlans(bdd.selectAllBonsPlans(new ArrayList<>(), false)));
        // With true, deals whose end date is more than a day past are left out, here deal 502.
        assertEquals(Collections.singletonList(501L), nidsBonsPlans(bdd.selectAllBonsPlans(null, true)));
        assertEquals(Collections.singletonList(502L), nidsBonsPlans(bdd.selectAllBonsPlans(Arrays.asList("boutique"), false)));
        assertEquals("boutique", bdd.selectAllBonsPlans(Arrays.asList("boutique"), false).get(0).getCatCommerce());
        assertEquals(Arrays.asList(501L, 502L), nidsBonsPlans(bdd.selectAllBonsPlans(Arrays.asList("restauration", "boutique"), false)));
        assertTrue(bdd.selectAllBonsPlans(Arrays.asList("boutique"), true).isEmpty());
        // The result is two parallel lists, codes then labels. A label is found at the index of
        // its code.
        List<List<String>> categories = bdd.selectAllCatBonsPlans();
        assertEquals("Boutique", categories.get(1).get(categories.get(0).indexOf("boutique")));
        assertEquals("Restauration", categories.get(1).get(categories.get(0).indexOf("restauration")));

        // date_fin is given in seconds, so the current time is divided by 1000.
        long maintenant = System.currentTimeMillis() / 1000;
        // Inserting this list replaces the deals from the import: afterwards only 503 and 504 are
        // returned.
        bdd.insertBonsPlansList(Arrays.asList(
                BonPlanParsage.ajouterItem(new JSONObject().put("nid", 503).put("nid_commerce", 301).put("date_fin", maintenant - 23 * 3600)),
                BonPlanParsage.ajouterItem(new JSONObject().put("nid", 504).put("nid_commerce", 301).put("date_fin", maintenant - 25 * 3600))));
        assertEquals(Arrays.asList(503L, 504L), nidsBonsPlans(bdd.selectAllBonsPlans(null, false)));
        // 503 ended 23 hours ago and is still inside the one-day margin. 504 ended 25 hours ago
        // and is outside it.
        assertEquals(Collections.singletonList(503L), nidsBonsPlans(bdd.selectAllBonsPlans(null, true)));
        // The per-shop selection applies the same margin.
        assertEquals(Collections.singletonList(503L), nidsBonsPlans(bdd.selectAllBonsPlansByCommerce(301)));
    }

    @Test
    public void lesVisitesPhotosEtBonnesReponsesFontLeNiveau() {
        List<Integer> points = new ArrayList<>();
        // Every points event from LevelUp is appended to the list, so a check can read the latest
        // one.
        LevelUp.getInstance().addLoadListener(points::add);

        // Each photo gives one event of 10 points, so nine photos give nine events.
        photos(9);
        assertEquals(Collections.nCopies(9, 10), points);
        niveau(1);
        repondre(101, 601, 0, 1);
        niveau(2);
        // The real answer to question 701 is 2, so answer 1 is wrong and yields 0 points.
        repondre(201, 602, 0, 1);
        assertEquals(Integer.valueOf(0), points.get(points.size() - 1));

        PointOfInterest kiosque = bdd.selectPoiByBeacon("bcD4");
        // The visit by beacon bcD4 gives 100 points. It marks POI 202 and its place 20 as visited,
        // but not its sibling 201 or the other place.
        visiter(kiosque);
        assertEquals(Integer.valueOf(100), points.get(points.size() - 1));
        assertTrue(trouver(202).isVisited() && trouver(20).isVisited() && !trouver(201).isVisited() && !trouver(10).isVisited());
        assertEquals(1, bdd.getNbPoiVisited());
        niveau(2);
        photos(10);
        niveau(3);
        // A shop visit also gives 100 points and raises the visited count to 2.
        visiter(bdd.selectCommercantByBeacon("bcE5"));
        assertEquals(Integer.valueOf(100), points.get(points.size() - 1));
        assertEquals(2, bdd.getNbPoiVisited());
        // After 59 more photos the level is still 3. The single photo that follows is the one that
        // reaches level 4.
        photos(59);
        niveau(3);
        photos(1);
        niveau(4);
    }

    @Test
    public void ongletsDIndexZeroAvecTextesAlternatifs() throws Exception {
        // Index 0 is a valid tab index, and the tab's alternative texts for the image and the head
        // image must survive the round trip.
        POITab premier = onglet(101, 0, "premier.png");
        premier.setImageAlt("Tympan sculpté");
        premier.setHeadImageAlt("Façade");
        bdd.insertTabList(Arrays.asList(premier, onglet(101, 1, "second.png"), onglet(102, 1, "nef.png")));

        POITab lu = bdd.selectTabByPoi(101).get(0);
        assertEquals("Tympan sculpté", lu.getImageAlt());
        assertEquals("Façade", lu.getHeadImageAlt());
        // l'image d'un POI dans la liste des photos est celle de son premier onglet, même d'index 0
        List<PointOfInterest> avecPhoto = bdd.selectAllPoisWithPhoto();
        assertEquals(Arrays.asList(101L, 102L), tri(nids(avecPhoto)));
        for (PointOfInterest p : avecPhoto)
            assertEquals(p.getNid() == 101 ? "premier.png" : "nef.png", p.getImageUrl());

        // un POI sans tableau d'écrans est refusé par l'erreur JSON que ses appelants attendent
        try {
            MSParsing.POIParsage.ajouterItem(new JSONObject().put("id", 104).put("boutons", new JSONArray()));
            // This line is reached only when no exception was thrown.
            fail();
        } catch (JSONException attendue) {
        }
    }

    private static POITab onglet(long poi, int index, String image) {
        POITab t = new POITab();
        t.setIdPOI(poi);
        t.setIndex(index);
        t.setImageUrl(image);
        return t;
    }

    // ------------------------------------------------------------------------------------------

    /** Le niveau que LevelUp vient de calculer, puis celui que calcule AppDelegate au démarrage. */
    private void niveau(int attendu) {
        // currentLevel is what LevelUp set after the last change. Running onCreate again
        // recomputes lastLevel from the stored data, so both paths must agree.
        assertEquals(attendu, AppDelegate.currentLevel);
        app.onCreate();
        assertEquals(attendu, AppDelegate.lastLevel);
    }

    private void photos(int nombre) {
        for (int i = 0; i < nombre; i++) {
            // Each photo is on POI 101 and gets its own path, so the inserts are distinct rows.
            Photo p = new Photo();
            p.setIdPoi(101);
            p.setNamePOI("Portail roman");
            p.setPath("photo" + i + ".jpg");
            p.setDate(new Date());
            bdd.insertPhoto(p);
        }
    }

    private void visiter(PointOfInterest poi) {
        // The parent nid and the isPoi flag are passed along, so POIs and shops are visited
        // through the same call.
        bdd.setVisited(poi.getNid(), poi.getNidParent(), poi.isPoi());
    }

    private void repondre(long poi, long iti, int index, int reponse) {
        // index picks among the POI's questions for that itinerary. The answer is set on the
        // object and then written back with updateQuestion.
        Question q = bdd.selectAllQuestionPoi(poi, iti).get(index);
        q.setAnwserUser(reponse);
        bdd.updateQuestion(q);
    }

    private PointOfInterest trouver(long nid) {
        // Places are checked before their children. null is returned when no place or POI has that
        // nid.
        for (Map.Entry<PointOfInterest, List<PointOfInterest>> e : bdd.selectListPois().entrySet()) {
            if (e.getKey().getNid() == nid)
                return e.getKey();
            for (PointOfInterest p : e.getValue())
                if (p.getNid() == nid)
                    return p;
        }
        return null;
    }

    private interface Modification {
        void appliquer(JSONArray liste) throws Exception;
    }

    /** Copie un fichier des données d'exemple dans dossier, modifié et sans son élément retire (-1 : aucun). */
    private static void modifier(File dossier, String nom, int retire, Modification m) throws Exception {
        // Each call starts from the original sample file, so the edits made by different calls do
        // not add up.
        JSONArray liste = new JSONArray(new String(Files.readAllBytes(new File(BackOfficeServer.DATA, nom).toPath()), StandardCharsets.UTF_8));
        // The removal happens before m runs, so any index inside m refers to the shortened list.
        if (retire >= 0)
            liste.remove(retire);
        m.appliquer(liste);
        Files.write(new File(dossier, nom).toPath(), liste.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Import léger depuis dossier. */
    private void chargerLeger(File dossier) {
        // The back office serves this folder from now on, and the import is a light one.
        SampleData.backOffice().setDataDir(dossier);
        assertEquals("success", SampleData.charger(app, false));
    }

    private static List<Long> nids(List<? extends PointOfInterest> pois) {
        List<Long> nids = new ArrayList<>();
        for (PointOfInterest p : pois)
            nids.add(p.getNid());
        return nids;
    }

    private static List<Long> nidsQuestions(List<Question> questions) {
        List<Long> nids = new ArrayList<>();
        for (Question q : questions)
            nids.add(q.getNid());
        return nids;
    }

    private static List<Long> nidsBonsPlans(List<BonPlan> bonsPlans) {
        List<Long> nids = new ArrayList<>();
        for (BonPlan b : bonsPlans)
            nids.add(b.getNid());
        // The nids are sorted, so the order of the deals is not asserted.
        return tri(nids);
    }

    private static List<Long> tri(List<Long> nids) {
        // The list is sorted in place, and the same list is returned.
        Collections.sort(nids);
        return nids;
    }
}
