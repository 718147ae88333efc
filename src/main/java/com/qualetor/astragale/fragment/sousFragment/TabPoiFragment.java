/*
 * Builds one tab of a point-of-interest screen from values that newInstance packs into the
 * fragment arguments. It picks either a text-first accessible layout or a rich layout with banner,
 * image, lexicon and media buttons. Each media button carries its URL, subtitle text and earphone
 * flag as view tags, and shared click listeners read those tags to open the photo, 360-view or
 * video/audio activities. Reading the description aloud, and pausing it, is handed to the host
 * activity through OnTabInteraction, which onAttach requires the host to implement.
 */
package com.qualetor.astragale.fragment.sousFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.DetailPhotosActivity;
import com.qualetor.astragale.activity.VideoActivity;
import com.qualetor.astragale.activity.Vue360Activity;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.utils.image.ImageViewWS;

public class TabPoiFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateView; if only one side is
     * renamed, the matching getter returns null for strings or false for booleans.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE_URL = "imageUrl";
    private static final String IMAGE_ALT = "imageAlt";
    private static final String BANDEAU_URL = "bandeauUrl";
    private static final String BANDEAU_ALT = "bandeauAlt";
    private static final String VIEW_360 = "view_360";
    private static final String VIDEO = "video";
    private static final String SRT = "srt";
    private static final String AUDIO = "audio";
    private static final String ECOUTEUR = "ecouteur";
    private static final String LEXIQUE = "lexique";
    private static final String ACCESSIBILITY = "accessibility";
    private static final String LIBELLE_AUDIO = "libelle_audio";
    private static final String LIBELLE_VIDEO = "libelle_video";
    private static final String TITRE_TAB = "titre_tab";
    /**
     * Kept as a field because onClickLecture, onPause and setUserVisibleHint all pass this same
     * button to the host so it can reflect the reading state.
     */
    private Button btnLectureAudio;


    /**
     * Host callback, non-null only between onAttach and onDetach; every use checks for null first.
     */
    private OnTabInteraction mListener;
    private int REQUEST_CODE_READ_CONTACTS = 300;

    /**
     * The framework re-creates the fragment through this empty constructor, so all data must come
     * from the arguments set in newInstance.
     */
    public TabPoiFragment() {
    }

    /**
     * Storing everything in the arguments bundle lets the values survive re-creation of the
     * fragment; ecouteur is unboxed to a primitive when it is stored.
     */
    public static TabPoiFragment newInstance(int sectionNumber, String description, String lexique, String bandeauUrl,
                                             String bandeauAlt, String imageUrl, String imageAlt, String view360Url, String videoUrl,
                                             String srt, String audio, Boolean ecouteur, boolean accessibility, String libelleAudio, String libelleVideo,
                                             String titreTab) {
        TabPoiFragment fragment = new TabPoiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(DESCRIPTION, description);
        args.putString(IMAGE_URL, imageUrl);
        args.putString(IMAGE_ALT, imageAlt);
        args.putString(BANDEAU_URL, bandeauUrl);
        args.putString(BANDEAU_ALT, bandeauAlt);
        args.putString(VIEW_360, view360Url);
        args.putString(VIDEO, videoUrl);
        args.putString(SRT, srt);
        args.putString(AUDIO, audio);
        args.putBoolean(ECOUTEUR, ecouteur);
        args.putString(LEXIQUE, lexique);
        args.putBoolean(ACCESSIBILITY, accessibility);
        args.putString(LIBELLE_AUDIO, libelleAudio);
        args.putString(LIBELLE_VIDEO, libelleVideo);
        args.putString(TITRE_TAB, titreTab);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onglet_poi, container, false);

        //Récupération des donées
        String description = getArguments().getString(DESCRIPTION);
        // Drops every HTML tag to get plain text for reading aloud, e.g. "<p>Hello
        // <b>world</b></p>" becomes "Hello world"; the formatted version is still shown through
        // Html.fromHtml.
        String stripped = description.replaceAll("<[^>]*>", "");
        Log.v("TEST", "description : " + stripped);
        String image = getArguments().getString(IMAGE_URL);
        String imageAlt = getArguments().getString(IMAGE_ALT);

        String bandeau = getArguments().getString(BANDEAU_URL);
        String bandeauAlt = getArguments().getString(BANDEAU_ALT);

        String video = getArguments().getString(VIDEO);
        String srt = getArguments().getString(SRT);
        String vue360 = getArguments().getString(VIEW_360);
        String audio = getArguments().getString(AUDIO);

        String lexique = getArguments().getString(LEXIQUE);

        String titreTab = getArguments().getString(TITRE_TAB);

        // getBoolean gives false when the key is absent, so a missing flag means no earphone
        // requirement.
        Boolean ecouteur = getArguments().getBoolean(ECOUTEUR);

        boolean accessibility = getArguments().getBoolean(ACCESSIBILITY);

        String libelleAudio = getArguments().getString(LIBELLE_AUDIO);
        String libelleVideo = getArguments().getString(LIBELLE_VIDEO);

        //Récupération des vues
        TextView descriptionText = (TextView) rootView.findViewById(R.id.descriptionOnglet);
        TextView lexiqueText = (TextView) rootView.findViewById(R.id.lexiqueOnglet);
        ImageViewWS bandeauImage = (ImageViewWS) rootView.findViewById(R.id.bandeauOnglet);
        ImageViewWS imageDescription = (ImageViewWS) rootView.findViewById(R.id.imageOnglet);
        Button btnVue360 = (Button) rootView.findViewById(R.id.btn360Onglet);
        Button videoLecture = (Button) rootView.findViewById(R.id.btnideaoOnglet);
        Button audioLecture = (Button) rootView.findViewById(R.id.btnAudioOnglet);
        Button audioLectureAccess = (Button) rootView.findViewById(R.id.btnAudioAccess);
        Button videoLectureAccess = (Button) rootView.findViewById(R.id.btnVideoAccess);
        btnLectureAudio = (Button) rootView.findViewById(R.id.btnLectureAudio);

        Log.d("WS", "accessibility > "+accessibility);

        // Si le téléphone ne supporte pas la lecture de fichier son
        if (getString(R.string.isVocal).equals("non")) {
            btnLectureAudio.setVisibility(View.GONE);
        }


        // Accessible mode shows only the description plus dedicated text buttons, hiding the
        // banner, the image, the lexicon and the row of regular media buttons.
        if (accessibility) {
            bandeauImage.setVisibility(View.GONE);
            descriptionText.setText(Html.fromHtml(description));
            imageDescription.setVisibility(View.GONE);
            lexiqueText.setVisibility(View.GONE);
            // hide tab audio
            View tab2 = (View) audioLecture.getParent();
            tab2.setVisibility(View.GONE);

            // The accessible buttons show the configured label and never ask for earphones,
            // whatever ecouteur holds.
            if (video != null && !video.equals("")) {
                videoLectureAccess.setVisibility(View.VISIBLE);
                videoLectureAccess.setText(libelleVideo);
                videoLectureAccess.setTag(R.string.urlTag, video);
                videoLectureAccess.setTag(R.string.srtTag, srt);
                videoLectureAccess.setTag(R.string.needEarphoneTag, false);
                videoLectureAccess.setOnClickListener(onclickVideo);
            }

            // Audio reuses the video player path, with an empty subtitle tag.
            if (audio != null && !audio.equals("")) {
                audioLectureAccess.setVisibility(View.VISIBLE);
                audioLectureAccess.setText(libelleAudio);
                audioLectureAccess.setTag(R.string.urlTag, audio);
                audioLectureAccess.setTag(R.string.srtTag, "");
                audioLectureAccess.setTag(R.string.needEarphoneTag, false);
                audioLectureAccess.setOnClickListener(onclickAudio);
            }
        }
        else {


            // Set image de bandeau
            if (bandeau != null && !bandeau.equals("")) {
                bandeauImage.setVisibility(View.VISIBLE);

                // Derives the local cache file from the URL's last segment without its query, e.g.
                // "a/b/pic.jpg?v=2" gives "pic.jpg" and the path PATH_DIR + "photo/pic.jpg".
                String photo[] = bandeau.split("/");
                String name[] = photo[photo.length - 1].split("\\?");
                String path = Constantes.PATH_DIR(getActivity()) + "photo/" + name[0];

                bandeauImage.loadImageFromDir(path, 1, bandeau, "", false);
                bandeauImage.setContentDescription(bandeauAlt);
                // hide tab audio
                View tab2 = (View) audioLecture.getParent();
                tab2.setVisibility(View.GONE);
            }

            //Set description
            descriptionText.setText(Html.fromHtml(description));
            //Set image de description
            if (image != null && !image.equals("")) {
                imageDescription.setVisibility(View.VISIBLE);
                String photo[] = image.split("/");
                String name[] = photo[photo.length - 1].split("\\?");
                String path = Constantes.PATH_DIR(getActivity()) + "photo/" + name[0];
                imageDescription.loadImageFromDir(path, 1, image, "", false);

                imageDescription.setContentDescription(imageAlt);
                // The click handler gets the local file path, not the remote URL, together with
                // the tab title used as its description.
                imageDescription.setTag(R.string.urlTag, path);
                imageDescription.setTag(R.string.descriptionTag, titreTab);
                imageDescription.setOnClickListener(onClickImage);
            } else {
                imageDescription.setVisibility(View.GONE);
            }
            //Set lexique
            lexiqueText.setText(accessibility ? "" : Html.fromHtml(lexique).toString());

            // Counts the buttons that will appear in the top row; each media type that is present
            // adds one, and each missing one is hidden.
            int countTabTop = 0;
            if (vue360 != null && !vue360.equals("")) {
                btnVue360.setTag(vue360);
                btnVue360.setOnClickListener(onclickVue);
                countTabTop++;
            } else {
                btnVue360.setVisibility(View.GONE);
            }
            if (video != null && !video.equals("")) {
                videoLecture.setTag(R.string.urlTag, video);
                videoLecture.setTag(R.string.srtTag, srt);
                videoLecture.setTag(R.string.needEarphoneTag, ecouteur);
                videoLecture.setOnClickListener(onclickVideo);
                countTabTop++;
            } else {
                videoLecture.setVisibility(View.GONE);
            }
            if (audio != null && !audio.equals("")) {
                audioLecture.setTag(R.string.urlTag, audio);
                audioLecture.setTag(R.string.srtTag, "");
                audioLecture.setTag(R.string.needEarphoneTag, ecouteur);
                audioLecture.setOnClickListener(onclickAudio);
                countTabTop++;
            } else {
                audioLecture.setVisibility(View.GONE);
            }
            // The plain text from stripped is stored under the subtitle key; onClickLecture reads
            // it back and hands it to the host.
            btnLectureAudio.setTag(R.string.srtTag, stripped);
            btnLectureAudio.setOnClickListener(onClickLecture);
            // This increment is unconditional, so countTabTop is at least 1 here and the row is
            // made visible, which also replaces any hiding done in the banner step.
            countTabTop++;

            // Si aucun bouton de lecture audio/vidéo/vue360
            if (countTabTop == 0) {
                // hide tab audio
                View tab2 = (View) audioLecture.getParent();
                tab2.setVisibility(View.GONE);
            } else {
                View tab2 = (View) audioLecture.getParent();
                tab2.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    /**
     * Opens the full-screen photo view with the local path and title set as tags in onCreateView,
     * using the "poi" context.
     */
    private View.OnClickListener onClickImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String image = (String) v.getTag(R.string.urlTag);
            String description = (String) v.getTag(R.string.descriptionTag);
            DetailPhotosActivity.createInstance(getActivity(), image, "poi", description);
        }
    };

    /**
     * The cast to boolean unboxes the earphone tag; each place that attaches this listener sets
     * that tag to a Boolean first.
     */
    private View.OnClickListener onclickVideo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("url_video", (String) v.getTag(R.string.urlTag));
            intent.putExtra("url_srt", (String) v.getTag(R.string.srtTag));
            intent.putExtra("nom", "");
            intent.putExtra("externe", "");
            intent.putExtra("dossier", "video");
            intent.putExtra("ecouteur", (boolean) v.getTag(R.string.needEarphoneTag));
            startActivity(intent);
        }
    };

    /**
     * The text was stored under srtTag in onCreateView; without a host listener the click does
     * nothing.
     */
    private View.OnClickListener onClickLecture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String texte = (String) v.getTag(R.string.srtTag);
            if (mListener != null) {
                mListener.onStartLectureAudio(texte, btnLectureAudio);
            }
        }
    };

    /**
     * The 360 button uses the untagged setTag slot, so the URL is read with getTag() and no key.
     */
    private View.OnClickListener onclickVue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Vue360Activity.class);
            intent.putExtra("url_vue360", (String) v.getTag());
            intent.putExtra("nom", "");
            startActivity(intent);
        }
    };

    /**
     * Same extras as onclickVideo except "dossier", which is "audio"; the subtitle tag is always
     * "".
     */
    private View.OnClickListener onclickAudio = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("url_video", (String) v.getTag(R.string.urlTag));
            intent.putExtra("url_srt", (String) v.getTag(R.string.srtTag));
            intent.putExtra("nom", "");
            intent.putExtra("externe", "");
            intent.putExtra("dossier", "audio");
            intent.putExtra("ecouteur", (boolean) v.getTag(R.string.needEarphoneTag));
            startActivity(intent);
        }
    };


    /**
     * Asks the host to pause reading before the fragment pauses, so speech does not outlive the
     * visible tab.
     */
    @Override
    public void onPause() {
        if (mListener != null){
            mListener.onPauseLectureAudio(btnLectureAudio);
        }
        super.onPause();
    }

    /**
     * In a pager, this is called with false when the tab is swiped away, which pauses reading just
     * as onPause does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser){
            if (mListener != null){
                mListener.onPauseLectureAudio(btnLectureAudio);
            }
        }
    }


    /**
     * Fails fast with a RuntimeException when the host does not implement OnTabInteraction.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTabInteraction) {
            mListener = (OnTabInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detachment skip the host.
        mListener = null;
    }


    /**
     * Implemented by the host activity: it starts reading the given text or pauses it, and
     * receives the button so it can update it.
     */
    public interface OnTabInteraction {
        void onStartLectureAudio(String texte, Button btnLectureAudio);

        void onPauseLectureAudio(Button btnLectureAudio);
    }
}
