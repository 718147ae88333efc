package com.qualetor.astragale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Configuration;
import com.qualetor.astragale.BDD.object.Photo;
import com.qualetor.astragale.BDD.object.Question;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** AppDelegate.onCreate: the configuration of the first launch and the level computed at start-up. */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateStartTest {

    private final AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void premierLancementCreeLaConfigurationEtLeSuivantLaGarde() {
        assertEquals(0, configuration().getLastUpdateZip().getTime());

        SampleData.importer(app);
        Date miseAJour = configuration().getLastUpdateZip();
        assertNotEquals(0, miseAJour.getTime());

        relancer();
        assertEquals(miseAJour, configuration().getLastUpdateZip());
    }

    @Test
    public void niveauCalculeDesPhotosVisitesEtBonnesReponses() {
        SampleData.importer(app);
        BaseDAO bdd = new BaseDAO(app);
        bdd.open();
        bdd.setVisited(101, 10, true);
        bdd.setVisited(102, 10, true);
        for (int i = 0; i < 7; i++)
            bdd.insertPhoto(photo());
        repondre(bdd, 703, 3);   // bonne reponse, 20 points
        repondre(bdd, 701, 1);   // mauvaise reponse, ses 10 points ne comptent pas
        bdd.close();

        // 200 (visites) + 70 (photos) + 20 = 290
        relancer();
        assertEquals(2, AppDelegate.lastLevel);

        bdd.open();
        bdd.insertPhoto(photo());
        bdd.close();
        // 300
        relancer();
        assertEquals(3, AppDelegate.lastLevel);
    }

    /** A later launch of the app on the same storage. */
    private void relancer() {
        AppDelegate suivant = new AppDelegate();
        suivant.attachBaseContext(app.getBaseContext());
        suivant.onCreate();
    }

    private Configuration configuration() {
        BaseDAO bdd = new BaseDAO(app);
        bdd.open();
        Configuration conf = bdd.selectUniqueConfiguration();
        bdd.close();
        return conf;
    }

    private static Photo photo() {
        Photo p = new Photo();
        p.setIdPoi(101);
        p.setNamePOI("Portail roman");
        p.setPath("photo/p.jpg");
        p.setDate(new Date());
        return p;
    }

    private static void repondre(BaseDAO bdd, long nid, int reponse) {
        for (Question q : bdd.selectAllQuestion())
            if (q.getNid() == nid) {
                q.setAnwserUser(reponse);
                bdd.updateQuestion(q);
            }
    }
}
