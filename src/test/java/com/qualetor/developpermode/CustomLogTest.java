package com.qualetor.developpermode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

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
    public void neLogueQuEnModeDeveloppeur() {
        CustomLog.show(app, CustomLog.TypeLog.ERROR, "t", "hors mode");
        assertTrue(ShadowLog.getLogsForTag("ERROR : t").isEmpty());

        app.getSharedPreferences("developerModeWS", 0).edit().putInt("iamdev", 1).commit();
        CustomLog.show(app, CustomLog.TypeLog.VERBOSE, "t", "v");
        CustomLog.show(app, CustomLog.TypeLog.DEBUG, "t", "d");
        CustomLog.show(app, CustomLog.TypeLog.ERROR, "t", "e");
        CustomLog.show(app, CustomLog.TypeLog.WARNING, "t", "w");
        verifier("LOG : t", Log.VERBOSE, "v");
        verifier("DEBUG : t", Log.DEBUG, "d");
        verifier("ERROR : t", Log.ERROR, "e");
        verifier("WARNING : t", Log.WARN, "w");
    }

    private static void verifier(String tag, int niveau, String message) {
        assertEquals(1, ShadowLog.getLogsForTag(tag).size());
        assertEquals(niveau, ShadowLog.getLogsForTag(tag).get(0).type);
        assertEquals(message, ShadowLog.getLogsForTag(tag).get(0).msg);
    }
}
