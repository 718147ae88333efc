/*
 * Checks the configuration row across launches. Its last archive update time is zero before any
 * import, is set by the first import, and is left unchanged when a new AppDelegate starts on the
 * same storage.
 */
package com.qualetor.astragale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** AppDelegate.onCreate: the configuration of the first launch. */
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

        // The second AppDelegate gets the first one's base context, so its onCreate works on the
        // same database that configuration() reads. Equal dates show that start-up kept the
        // existing row.
        relancer();
        assertEquals(miseAJour, configuration().getLastUpdateZip());
    }

    /** A later launch of the app on the same storage. */
    private void relancer() {
        AppDelegate suivant = new AppDelegate();
        suivant.attachBaseContext(app.getBaseContext());
        suivant.onCreate();
    }

    private Configuration configuration() {
        // A new DAO is opened and closed for each read, so no connection stays open between the
        // two launches.
        BaseDAO bdd = new BaseDAO(app);
        bdd.open();
        Configuration conf = bdd.selectUniqueConfiguration();
        bdd.close();
        return conf;
    }
}
