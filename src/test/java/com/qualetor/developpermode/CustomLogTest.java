/*
 * Checks that CustomLog.show writes nothing to the log when developer mode is off, as it is in a
 * fresh test application.
 */
package com.qualetor.developpermode;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** CustomLog: logs only in developer mode (the preference QualetorDevelopper reads). */
@RunWith(RobolectricTestRunner.class)
public class CustomLogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void neLogueRienHorsModeDeveloppeur() {
        CustomLog.show(app, CustomLog.TypeLog.ERROR, "t", "hors mode");
        // A logged message would appear under the tag "ERROR : " followed by the given tag, which
        // here is "ERROR : t".
        assertTrue(ShadowLog.getLogsForTag("ERROR : t").isEmpty());
    }
}
