/*
 * Tests VideoActivity with the extras that POI 102's video tab passes. lire imports the sample
 * data, registers a 5000 ms media entry for the local file under PATH_DIR, builds the activity and
 * fires surfaceCreated on every registered callback before idling. The first test checks that the
 * local file plays, that the subtitles toggle, and that destroying the surface releases the
 * player. The second test asks for headphones: a dialog appears and the sound is muted until a
 * headset-plug broadcast restores the earlier volume.
 */
package com.qualetor.astragale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.qualetor.astragale.R;
import com.qualetor.astragale.SampleData;
import com.qualetor.astragale.constante.Constantes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The player (VideoActivity) with the extras of POI 102's video tab, on the imported sample data. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reinitialiser() {
        SampleData.reinitialiser();
    }

    /** Opens the player as the tab's video button does, then lets its surface appear. */
    private VideoActivity lire(boolean ecouteur) {
        // Called by each test before its own checks, so the import happens once per test.
        SampleData.importer(app);
        // ShadowMediaPlayer only knows data sources registered like this. MediaInfo(5000, 0) gives
        // a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constantes.PATH_DIR(app) + "video/nef.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // url_video is an HTTP URL, yet the player is expected to read the file saved under
        // PATH_DIR in the "video" folder named by "dossier".
        Intent intent = new Intent(app, VideoActivity.class)
                .putExtra("url_video", "http://127.0.0.1:18080/media/Videos/nef.mp4")
                .putExtra("url_srt", "http://127.0.0.1:18080/media/Videos/nef.srt")
                .putExtra("nom", "").putExtra("externe", "").putExtra("dossier", "video")
                .putExtra("ecouteur", ecouteur);
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        SurfaceView surface = a.findViewById(R.id.videoView);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's fake holder does not call its callbacks itself, so the test calls
        // surfaceCreated on each of them.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void litLeFichierAvecSesSousTitres() {
        VideoActivity a = lire(false);

        File video = new File(Constantes.PATH_DIR(app) + "video/nef.mp4");
        assertTrue(video.exists());
        // The player's data source is the local path, not url_video.
        assertEquals(DataSource.toDataSource(video.getPath()), shadowOf(a.mediaPlayer).getDataSource());
        assertTrue(a.mediaPlayer.isPlaying());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        View sousTitres = a.findViewById(R.id.subtitle);
        View bouton = a.findViewById(R.id.displaySubtitles);
        // The subtitle view starts visible. The button hides it and clears its own activated
        // state, and a second click shows the subtitles again.
        assertEquals(View.VISIBLE, sousTitres.getVisibility());
        bouton.performClick();
        assertEquals(View.GONE, sousTitres.getVisibility());
        assertFalse(bouton.isActivated());
        bouton.performClick();
        assertEquals(View.VISIBLE, sousTitres.getVisibility());

        // l'écran quitté, sa surface disparaît et le lecteur est libéré
        MediaPlayer lecteur = a.mediaPlayer;
        SurfaceView surface = a.findViewById(R.id.videoView);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            c.surfaceDestroyed(surface.getHolder());
        // END is the shadow state reached after release(), so destroying the surface has released
        // the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lecteur).getState());
    }

    @Test
    public void demandeDesEcouteursQuandLOngletEnVeut() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set before the player opens, so that after unmuting it can be checked as the
        // volume from before.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        VideoActivity a = lire(true);

        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogue.isShowing());
        assertEquals(a.getString(R.string.need_headphone), shadowOf(dialogue).getMessage().toString());
        // Asking for headphones mutes STREAM_MUSIC and sets the player's left volume to 0.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(0f, shadowOf(a.mediaPlayer).getLeftVolume(), 0f);

        // les écouteurs branchés, le son revient à son volume d'avant
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
