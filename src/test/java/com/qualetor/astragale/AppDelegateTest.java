package com.qualetor.astragale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import sns.SnsServer;

/** The push registration of AppDelegate's start-up with Amazon SNS. */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void leDemarrageEnregistreLAppareilAvecSonToken() {
        SnsServer sns = SampleData.sns();
        AppDelegate app = AppDelegate.instance();
        // AppDelegate.onCreate's wait for the Firebase token is still queued on the main looper:
        // it registers now that the stand-in is up, as on a device.
        shadowOf(Looper.getMainLooper()).idle();
        finirTaches();

        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, app.getFCMToken());
        String endpoint = SnsServer.endpointArn(app.getString(R.string.sns_platform_application_arn), token);
        assertEquals(endpoint, app.getAmazonSNSEndpoint());
        assertTrue(sns.endpoints().contains(endpoint));
        assertTrue(sns.subscriptions().contains(SnsServer.subscriptionArn(app.getString(R.string.sns_topic_all), endpoint)));
        assertTrue(sns.requests().contains("Subscribe Endpoint=" + endpoint + " Protocol=application TopicArn="
                + app.getString(R.string.sns_topic_all) + " Version=2010-03-31"));

        // with no token, no request
        int avant = sns.requests().size();
        AppDelegate.setFCMToken("");
        AppDelegate.registerInBackground(app);
        finirTaches();
        assertEquals(avant, sns.requests().size());
    }

    /** Waits for the AsyncTasks started so far (they run one after another). */
    private static void finirTaches() {
        AtomicBoolean fini = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fini.set(true));
        SampleData.attendre(fini::get);
    }
}
