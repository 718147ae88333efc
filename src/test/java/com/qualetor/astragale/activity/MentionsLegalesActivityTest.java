/*
 * Opens AProposActivity and clicks infoLegales, which must start MentionsLegalesActivity. It then
 * builds that activity from the recorded intent, checks that it shows the
 * R.string.mentions_legales text, and checks that btnRetour finishes it.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MentionsLegalesActivityTest {

    @After
    public void reinitialiser() {
        // Resets the sample state after the test, like the other activity tests.
        SampleData.reinitialiser();
    }

    @Test
    public void lesMentionsLegalesSOuvrentDepuisAPropos() {
        AProposActivity aPropos = Robolectric.buildActivity(AProposActivity.class).setup().get();
        aPropos.findViewById(R.id.infoLegales).performClick();
        Intent intent = shadowOf(aPropos).getNextStartedActivity();
        assertEquals(MentionsLegalesActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the intent AProposActivity started, so any extras it carries
        // are exercised too.
        MentionsLegalesActivity a = Robolectric.buildActivity(MentionsLegalesActivity.class, intent).setup().get();
        assertEquals(a.getString(R.string.mentions_legales), ((TextView) a.findViewById(R.id.texteMentionsLegales)).getText().toString());
        a.findViewById(R.id.btnRetour).performClick();
        assertTrue(a.isFinishing());
    }
}
