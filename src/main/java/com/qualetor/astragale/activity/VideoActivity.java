/*
 * Plays a local video or audio file on a SurfaceView with SubRip subtitles, finding both files by
 * taking the last segment of each URL in the launching Intent and joining it to a folder under
 * Constantes.PATH_DIR. A MediaPlayer is built and prepared each time the surface is created and
 * released when it is destroyed, and onPrepared sizes the surface to the video's ratio before
 * starting playback. When the ecouteur extra is true, the music stream is muted whenever no wired
 * headset is plugged in, checked at creation, at surface creation and by a headset receiver active
 * between onResume and onPause. onDestroy always calls unmute, which gives back the volume saved
 * by the first mute.
 */
package com.qualetor.astragale.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetor.astragale.R;
import com.qualetor.astragale.constante.Constantes;

public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    String pathVideo;
    String pathSubTitle;
    SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;
    SurfaceView playerSurfaceView;

    private VideoActivity activity;
    private Button playBtn;
    private Button displaySubtitlesBtn;
    TextView subtitle;
    public String nomPage = "video_poi_NOMduPOI.html";
    /**
     * From the ecouteur extra; when true, sound may play only through a wired headset, so every
     * check that finds none calls mute().
     */
    private boolean besoinEcouteur;
    /** Music stream volume before mute, or -1 when not muted. */
    private int volumeAvantMute = -1;

    private MusicIntentReceiver myReceiver;
    private AlertDialog alert;

    /**
     * Shared by the surface and the play button: a tap toggles playback, and the play button is
     * visible only while paused.
     */
    private View.OnClickListener playPauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playBtn.setVisibility(View.VISIBLE);
            } else {
                mediaPlayer.start();
                playBtn.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        activity = this;

        String video = getIntent().getStringExtra("url_video");
        String urlSoustitre = getIntent().getStringExtra("url_srt");
        String nom = getIntent().getStringExtra("nom");
        String dossier = getIntent().getStringExtra("dossier");
        besoinEcouteur = getIntent().getBooleanExtra("ecouteur", false);

        Log.d("WS", "soustitre >> " + urlSoustitre);
        Log.d("WS", "ecouteur >> " + besoinEcouteur);

        // Without a video URL there is nothing to play, so the activity ends before any view is
        // bound.
        if (video == null || video.equals("")) {
            finish();
            return;
        }

        nomPage = "video_poi_" + nom + ".html";
        // Only the last path segment of each URL is kept; "a/b/clip.mp4" gives "clip.mp4", which
        // is later joined to the local folder.
        String[] chaineV = video.split("/");
        String[] chaineSt = urlSoustitre.split("/");
        String nomVideo = chaineV[chaineV.length - 1];
        String nomSoustitre = chaineSt[chaineSt.length - 1];

        playBtn = (Button) findViewById(R.id.playBtn);
        playerSurfaceView = (SurfaceView) findViewById(R.id.videoView);
        surfaceHolder = playerSurfaceView.getHolder();
        surfaceHolder.addCallback(this);

        this.subtitle = (TextView) findViewById(R.id.subtitle);
        displaySubtitlesBtn = (Button) findViewById(R.id.displaySubtitles);
        // The button's activated state serves as the subtitles-on flag; it starts on, and each tap
        // flips it and shows or hides the subtitle view to match.
        displaySubtitlesBtn.setActivated(true);
        displaySubtitlesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (displaySubtitlesBtn.isActivated()) {
                    displaySubtitlesBtn.setActivated(false);
                    VideoActivity.this.subtitle.setVisibility(View.GONE);
                } else {
                    displaySubtitlesBtn.setActivated(true);
                    VideoActivity.this.subtitle.setVisibility(View.VISIBLE);
                }
            }
        });

        playerSurfaceView.setOnClickListener(playPauseClick);
        playBtn.setOnClickListener(playPauseClick);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.need_headphone))
                .setNegativeButton(R.string.ok, null);
        alert = builder.create();
        // For the audio folder the surface is drawn at 10% opacity.
        if (dossier.equals("audio"))
            playerSurfaceView.setAlpha(0.1f);

        pathVideo = Constantes.PATH_DIR(activity) + dossier + "/" + nomVideo;
        pathSubTitle = Constantes.PATH_DIR(activity) + dossier + "/" + nomSoustitre;

        // Created here, but registered only in onResume and unregistered in onPause, so headset
        // changes are heard only while the activity is in front.
        myReceiver = new MusicIntentReceiver();

        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.v("WS", "ecouteur >> " + manager.isWiredHeadsetOn());

        // The surface has not been created yet, so the player is still null and this mute touches
        // only the stream and shows the dialog.
        if (!manager.isWiredHeadsetOn() && besoinEcouteur) {
            mute();
        }
    }

    /**
     * Mutes the music stream and sets its volume to 0, sets the player volume to 0 if the player
     * exists, then shows the headphone dialog. unmute gives the stream its volume back.
     */
    private void mute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        // The volume from before the first mute is kept for unmute.
        if (volumeAvantMute < 0)
            volumeAvantMute = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Flag 0 sets the volume without showing the system volume panel.
        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        if (mediaPlayer != null)
            mediaPlayer.setVolume(0, 0);

        Log.v("WS", "MUTE");
        alert.show();
    }

    /**
     * Each call clears the stream mute, but the saved volume is restored only once per mute;
     * resetting volumeAvantMute to -1 lets the next mute save the volume afresh.
     */
    public void unmute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        if (volumeAvantMute >= 0) {
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeAvantMute, 0);
            volumeAvantMute = -1;
        }

        // 1 is the player's full volume, undoing the 0 set in mute.
        if (mediaPlayer != null)
            mediaPlayer.setVolume(1, 1);
    }

    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current state right
        // after registering and mutes or unmutes at once.
        registerReceiver(myReceiver, intentFilter);

        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(myReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unmute runs even if nothing was muted; in that case it only clears the stream mute flag.
        unmute();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // A new player is made for every surface, matching the release in surfaceDestroyed.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(this.surfaceHolder);
            {
                mediaPlayer.setDataSource(pathVideo);
                mediaPlayer.setOnPreparedListener(this);
                // prepare() blocks until the file is ready; any exception thrown from here on
                // skips the rest of the setup, including the subtitle track.
                mediaPlayer.prepare();

                AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                Log.v("WS", "ecouteur >> " + manager.isWiredHeadsetOn());

                // Checked again because the headset may have been unplugged since onCreate, and
                // now mute() also silences the new player.
                if (!manager.isWiredHeadsetOn() && besoinEcouteur) {
                    mute();
                }

                // The .srt file is added as an extra timed-text track, which must be selected
                // before the player delivers its cues to the listener below.
                mediaPlayer.addTimedTextSource(pathSubTitle, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                int textTrackIndex = findTrackIndexFor(
                        MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());
                if (textTrackIndex >= 0) {
                    mediaPlayer.selectTrack(textTrackIndex);
                } else {
                    Log.w("test", "Cannot find text track!");
                }

                mediaPlayer.setOnTimedTextListener(
                        new MediaPlayer.OnTimedTextListener() {
                            @Override
                            public void onTimedText(
                                    final MediaPlayer mediaPlayer,
                                    final TimedText timedText
                            ) {
                                // A null TimedText clears the subtitle line.
                                if (timedText != null) {
                                    Log.d("test", "subtitle: " + timedText.getText());

                                    VideoActivity.this.subtitle.setText(timedText.getText());
                                } else {
                                    VideoActivity.this.subtitle.setText("");
                                }
                            }
                        }
                );
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the index of the first track of the given type, or -1 if there is none; tracks
     * [video, audio, timed text] with the timed-text type give 2.
     */
    private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        Log.v("WS", "track info >> " + trackInfo.length);

        int index = -1;
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == mediaTrackType) {
                return i;
            }
        }
        return index;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mediaPlayer.stop();
        // surfaceCreated builds a new player for the next surface, so this one is freed.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The surface is resized before start so the first frame already shows at the right ratio.
        handleAspectRatio();
        mediaPlayer.start();
    }

    private void handleAspectRatio() {
        int surfaceWidth = playerSurfaceView.getWidth();
        int surfaceHeight = playerSurfaceView.getHeight();

        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();

        float videoRatio = videoWidth / videoHeight;

        ViewGroup.LayoutParams layoutParams = playerSurfaceView.getLayoutParams();
        // Fits the video inside the current surface, keeping its ratio: a 1080x1920 surface and a
        // 1280x720 video give 0.84 against 2.67, so the width stays 1080 and the height becomes
        // (int)(1080 / 1.78) = 607.
        if (surfaceWidth / videoWidth > surfaceHeight / videoHeight) {
            layoutParams.width = (int) (surfaceHeight * videoRatio);
            layoutParams.height = surfaceHeight;
        } else {
            layoutParams.width = surfaceWidth;
            layoutParams.height = (int) (surfaceWidth / videoRatio);
        }

        playerSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Public with a single View parameter, the signature an android:onClick attribute in a layout
     * needs.
     */
    public void stopVideo(View view) {
        finish();
    }

    /**
     * Handles only headset plug broadcasts: state 0 mutes when a headset is required, 1 unmutes,
     * and any other value is only logged.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(
                    AudioManager.ACTION_HEADSET_PLUG)) {

                // -1 is the default when the extra is missing and falls to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d("WS", "Headset is unplugged");
                        if (besoinEcouteur)
                            mute();
                        break;
                    case 1:
                        Log.d("WS", "Headset is plugged");
                        unmute();
                        break;
                    default:
                        Log.d("WS", "I have no idea what the headset state is");
                }
            }
        }
    }
}
