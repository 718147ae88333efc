/*
 * Feeds RemoteMessage data maps straight into MyFirebaseMessagingService.onMessageReceived and
 * inspects the shadow NotificationManager. A map with no message key produces no notification. A
 * message holding JSON with an alert produces notification 0, whose text is the alert and whose
 * content intent opens MainActivity with the alert in the PUSH extra. The second push reuses the
 * same slot, so the test reads index 0 again to see the newer text.
 */
package com.qualetor.astragale.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** MyFirebaseMessagingService: a push message becomes a notification that opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    @Test
    public void unMessageAvecAlertOuvreMainActivityAvecSonTexte() {
        // create() runs onCreate only; onMessageReceived is then called directly, without any
        // Firebase delivery.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        Map<String, String> sansMessage = new HashMap<>();
        sansMessage.put("default", "Bonjour");
        // This map has only a default key and no message key, so nothing should be posted.
        service.onMessageReceived(new RemoteMessage("sns", sansMessage));
        assertEquals(0, shadowOf(notifications).size());

        Map<String, String> donnees = new HashMap<>();
        // The message value is a JSON string, and its alert field supplies both the notification
        // text and the PUSH extra.
        donnees.put("message", "{\"node_type\":\"poi\",\"nid\":101,\"alert\":\"Concert ce soir au kiosque\"}");
        service.onMessageReceived(new RemoteMessage("sns", donnees));

        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Concert ce soir au kiosque", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the Intent that the PendingIntent was built from.
        Intent ouvre = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), ouvre.getComponent().getClassName());
        assertEquals("Concert ce soir au kiosque", ouvre.getStringExtra("PUSH"));

        // The next push replaces the notification, and it opens with its own text.
        donnees.put("message", "{\"node_type\":\"poi\",\"nid\":101,\"alert\":\"Le jardin ferme à 19 h ce soir\"}");
        service.onMessageReceived(new RemoteMessage("sns", donnees));
        // Reading slot 0 again checks that the new PendingIntent carries the second alert, not the
        // first one.
        ouvre = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Le jardin ferme à 19 h ce soir", ouvre.getStringExtra("PUSH"));
    }
}
