/*
 * Builds the home screen: a collapsing app bar with a fading title, a level badge, and a
 * two-column grid of points of interest that have a photo. onCreateView binds the views, registers
 * for app bar offset changes and sets the badge once. onResume rebuilds the grid from the
 * database, so changes made elsewhere show when the user returns. onAttach takes the host activity
 * as the navigation listener and subscribes to LevelUp, and onDetach undoes both. Each LevelUp
 * callback recomputes the badge from database counts.
 */
package com.qualetor.astragale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.qualetor.astragale.AppDelegate;
import com.qualetor.astragale.BDD.dao.BaseDAO;
import com.qualetor.astragale.BDD.object.PointOfInterest;
import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.R;
import com.qualetor.astragale.activity.AProposActivity;
import com.qualetor.astragale.constante.Constantes;
import com.qualetor.astragale.manager.LevelUp;
import com.qualetor.astragale.utils.image.ImageViewWS;

import java.util.List;

public class AccueilFragment extends AbstractFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, LevelUp.LevelUpdated {

    /**
     * Host activity cast in onAttach and cleared in onDetach; the badge and point-of-interest
     * click handlers forward navigation to it.
     */
    private OnAccueilFragmentListener accueilListener;
    private LinearLayout layoutLeft;
    private LinearLayout layoutRight;
    private ImageView badgeView;
    private TextView mTitle;
    private Button btnInfos;

    /**
     * Thresholds compare against the collapse fraction from onOffsetChanged (0 expanded, 1
     * collapsed): 0.9 shows the toolbar title and 0.3 hides the title container.
     */
    private static final int ALPHA_ANIMATIONS_DURATION              = 200;
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR  = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS     = 0.3f;


    /**
     * These flags record the current visibility, so an animation starts only when a threshold is
     * crossed, not on every offset event.
     */
    private boolean mIsTheTitleVisible          = false;
    private boolean mIsTheTitleContainerVisible = true;

    private LinearLayout mTitleContainer;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;

    public AccueilFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param titreEcran Parameter 1.
     * @param screenName Parameter 2.
     * @return A new instance of fragment AccueilFragment.
     */
    public static AccueilFragment newInstance(String titreEcran, String screenName) {
        // Title and analytics screen name go into the arguments bundle, which Android restores
        // with the fragment; onCreate reads them back.
        AccueilFragment fragment = new AccueilFragment();
        Bundle args = new Bundle();
        args.putString("titre_ecran", titreEcran);
        args.putString("screen_name_analytics",screenName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments, so both fields stay null.
        if (getArguments() != null) {
            _titrePage          = getArguments().getString("titre_ecran");
            _screenNameAnalytics= getArguments().getString("screen_name_analytics");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_accueil, container, false);


        mToolbar = view.findViewById(R.id.main_toolbar);
        mTitle = view.findViewById(R.id.main_textview_title);
        mTitleContainer = view.findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = view.findViewById(R.id.app_bar_layout);
        badgeView = view.findViewById(R.id.badge);
        layoutLeft = view.findViewById(R.id.colonneGauche);
        layoutRight = view.findViewById(R.id.colonneDroite);
        btnInfos = view.findViewById(R.id.btnInfos);

        // The toolbar's own title is emptied so that only mTitle, faded in later, shows text
        // there.
        mToolbar.setTitle("");
        mAppBarLayout.addOnOffsetChangedListener(this);

        // displayLevel at the end of this method always sets one of the four badges, replacing
        // this image.
        badgeView.setImageResource(R.drawable.badge_3);
        badgeView.setOnClickListener(this);



        mTitle.setTypeface(AppDelegate.instance().getTF_REGULAR());
        // A zero-length fade to alpha 0, held by fillAfter, hides the title at once, which matches
        // mIsTheTitleVisible starting false.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);
        btnInfos.setOnClickListener(this);

        displayLevel();

        return view;
    }

    /**
     * Each grid row carries its PointOfInterest as its tag, set in chargementPoi, so one shared
     * listener can pass that point's nid to the host.
     */
    private View.OnClickListener clickPoiAccueil = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PointOfInterest poi = (PointOfInterest) v.getTag();
            accueilListener.gotoPOI(poi.getNid());
        }
    };

    /**
     * Reads every point of interest with a photo, closes the database before building any views,
     * then inflates one row per point.
     */
    private void chargementPoi(){
        BaseDAO base = new BaseDAO(getContext());

        /******************************/
        /* ouverture de la base
        /******************************/
        base.open();

        List<PointOfInterest> listPoi = base.selectAllPoisWithPhoto();

        base.close();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // onResume calls this on every resume, so the old rows are removed first to avoid a second
        // copy of the grid.
        layoutLeft.removeAllViews();
        layoutRight.removeAllViews();

        for(int i = 0; i < listPoi.size(); i++){

            // Inflated with no parent, so the row's size comes from params when it is added to a
            // column.
            View v = getActivity().getLayoutInflater().inflate(R.layout.row_image_accueil, null);

            TextView nom = (TextView)v.findViewById(R.id.nomPoi);
            nom.setText(Html.fromHtml(listPoi.get(i).getName()));

            ImageViewWS img = (ImageViewWS)v.findViewById(R.id.imagePoi);


            Log.d("WS", "url >> " + listPoi.get(i).getImageUrl());
            // Rows with a null or empty URL get no image but are still added and clickable.
            if(listPoi.get(i).getImageUrl() != null && !listPoi.get(i).getImageUrl().equals("")){

                Log.d("WS", "url >> " + listPoi.get(i).getImageUrl());
                // on récupère le nom de l'image pour créer le chemin
                String urlTab[] = listPoi.get(i).getImageUrl().split("/");

                String directoryImage = Constantes.PATH_DIR(getActivity()) + "photo/" + urlTab[urlTab.length-1];

                Log.v("WS", "imgDir : "+directoryImage);


                // The loader gets both the local file path and the remote URL, plus a key built
                // from the point's nid.
                img.loadImageFromDir( directoryImage, 1,listPoi.get(i).getImageUrl(), "image_"+listPoi.get(i).getNid(), true);
                img.setContentDescription(listPoi.get(i).getImageAlt());
            }


            v.setTag(listPoi.get(i));
            v.setOnClickListener(clickPoiAccueil);


            // Even indices go left and odd ones right, so points 0, 2, 4 fill the left column and
            // 1, 3 the right.
            if(i%2 == 0){
                layoutLeft.addView(v, params);
            }else{
                layoutRight.addView(v, params);
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        accueilListener = null;
        // Pairs with the subscription in onAttach, so the LevelUp singleton stops calling a
        // detached fragment.
        LevelUp.getInstance().removeLoadListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the activity.
            accueilListener = (OnAccueilFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Registered at attach, so any level change reaches levelUp while the fragment is
        // attached.
        LevelUp.getInstance().addLoadListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();

        AppDelegate.instance().getFireBaseAnalytics().setCurrentScreen(getActivity(),"accueil",null);
    }

    @Override
    public void onClick(View view) {
        // The badge navigates through the host, while the info button starts the about screen
        // itself.
        switch (view.getId()){
            case R.id.badge:{
                accueilListener.gotoProfil();
            }break;

            case R.id.btnInfos:
                Intent i = new Intent(getActivity(), AProposActivity.class);
                startActivity(i);
                break;
        }
    }

    public interface OnAccueilFragmentListener {
        void gotoPOI(long nid);
        void gotoProfil();

    }

    @Override
    public void onResume() {
        super.onResume();

        chargementPoi();
    }

    /**
     * The point argument is not added; the whole score is recomputed from the database instead.
     */
    @Override
    public void levelUp(int point) {
        displayLevel();
    }

    /**
     * Score = 10 per photo + 100 per visited point + the value of each question answered
     * correctly, then mapped to one of four badges.
     */
    private void displayLevel(){

        int level = 0;

        BaseDAO dao = new BaseDAO(getContext());
        dao.open();

        int nbPhoto         = dao.getNbPhotos();
        int nbPoiVisited    = dao.getNbPoiVisited();
        List<Question> list  = dao.selectAllQuestion();

        dao.close();

        int pointQuestion = 0;

        for (int i = 0; i < list.size(); i++){
            Question q = list.get(i);
            // A question scores only when the user's answer equals the real one; unanswered or
            // wrong answers add nothing.
            if(q.getAnwserUser() == q.getAnwserReal()){
                pointQuestion += q.getValue();
            }
        }

        // Example: 3 photos, 2 visits and 40 question points give 30 + 200 + 40 = 270, which
        // selects badge_2.
        level = (nbPhoto * 10) + (nbPoiVisited * 100) + pointQuestion;

        // Tiers: below 100 badge_1, 100 to 299 badge_2, 300 to 999 badge_3, 1000 and above
        // badge_4.
        if(level < 100){
            badgeView.setImageResource(R.drawable.badge_1);
        }else if(level < 300){
            badgeView.setImageResource(R.drawable.badge_2);
        }else if(level < 1000){
            badgeView.setImageResource(R.drawable.badge_3);
        }else{
            badgeView.setImageResource(R.drawable.badge_4);
        }

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is 0 when expanded and grows negative as the bar collapses, so abs(offset)
        // divided by the scroll range runs from 0 to 1; e.g. -180 over 200 gives 0.9.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }


    /**
     * At 0.9 or more the compact title fades in; below it, it fades out again, each only on a
     * change of state.
     */
    private void handleToolbarTitleVisibility(float percentage) {

        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if(!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * The large title block fades out from 0.3; between 0.3 and 0.9 neither title is shown.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * fillAfter keeps the final alpha after the animation ends; the view's visibility property
     * itself is never changed, only how it is drawn.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);


        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
}
