/*
 * Shows one video guide as a standalone fragment: a title in the active translation and a play
 * button, built from the shared audioguide layout. The video is found by a catalog key, which
 * setVideoKey must provide before the view is created. The key is saved in onSaveInstanceState and
 * read back in onCreate, so a recreated fragment looks up the same video. Tapping play sends an
 * analytics event and asks the host TopContentActivity to play the translation. The listener and
 * animation callbacks it implements are all empty.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.VideoTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Videos;

public class ArticleVideoguideFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

    /**
     * Stored by setTitle. Unlike videoKey, it is not written to the saved state.
     */
    private String title = null;

    /**
     * Catalog key of the video. It must be set, or restored, before onCreateView looks it up.
     */
    private String videoKey = null;

    public ArticleVideoguideFragment() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            videoKey = savedInstanceState.getString("videoKey");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoKey", videoKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate and return the layout
        View rootView = inflater.inflate(R.layout.article_audioguide_fragment, container, false);

        // Looks the key up in the catalog's video table and takes its active translation. The
        // title text and the click handler both use that translation.
        Videos videoGuide = AppController.getInstance().catalog.getVideos().get(videoKey);
        final VideoTranslations videoTranslation = videoGuide.getActiveTranslation();

        TextView titleText  = (TextView)rootView.findViewById(R.id.audioguide_title);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Semibold.ttf");
        titleText.setTypeface(typeFace);
        titleText.setText(videoTranslation.getTitleTranslated());

        ImageView playVideoguideButton = (ImageView) rootView.findViewById(R.id.audioguide_button);
        playVideoguideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The action records local versus streaming playback from the translation's
                // offline flag, under category ArticleVideoguideFragment. The event is sent before
                // playVideo is called on the host activity, which is cast to TopContentActivity.
                String action = "Play Audioguide (streaming)";

                if (videoTranslation.isAvlOffline()) {
                    action = "Play Audioguide (local)";
                }

                AppController.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ArticleVideoguideFragment")
                    .setAction(action)
                    .setLabel(videoTranslation.getTitleTranslated())
                    .build());

                ((TopContentActivity)ArticleVideoguideFragment.this.getActivity()).playVideo(videoTranslation);

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
