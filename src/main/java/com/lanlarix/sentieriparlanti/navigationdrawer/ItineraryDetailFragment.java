/*
 * Shows one itinerary's details in three tabs, all built from the itinerary held in mItinerary and
 * from catalog data in AppController. The first tab's rows are added as child fragments as soon as
 * the view is created; the second tab and each sub-tab of the third tab add their child fragments
 * only on first touch, and boolean flags stop them being added twice. mItinerary must be set
 * through setItinerary before the view is created, or is looked up again from its saved key after
 * recreation. Social-bar callbacks open the map or ask to download or remove the itinerary's
 * multimedia, and the background tasks get this fragment as their delegate so the bar's download
 * button can be refreshed.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.lanlarix.sentieriparlanti.common.utils.download.DownloadItineraryMultimediaTask;
import com.lanlarix.sentieriparlanti.common.utils.download.RemoveItineraryMultimediaTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * A child-fragment host that implements several listener interfaces; the animation and item-click
 * callbacks have empty bodies, so only the article, social-bar and download-delegate callbacks do
 * work.
 */
public class ItineraryDetailFragment extends Fragment
        implements
        Animation.AnimationListener,
        AdapterView.OnItemClickListener,
        ArticleButtonFragment.OnArticleButtonClickedListener,
        SocialBarFragment.OnSocialBarButtonClickedListener,
        UpdateAfterDownloadItineraryDelegate {

    /**
     * The itinerary being shown; onCreateView, onSaveInstanceState, onResume and the social-bar
     * callbacks all dereference it, so it must be non-null before any of them run.
     */
    public Itineraries mItinerary;
    /**
     * Becomes true once the tab 2 rows have been queued, so later touches only switch visibility;
     * it is not saved in the bundle, so a recreated fragment starts with false again.
     */
    private boolean tab_2_loaded;
    /**
     * Lazy-load flag for the observation-point sub-tab; it is shared by the tab 3 touch listener
     * and the sub-tab 1 touch listener, so whichever runs first adds the list and the other skips
     * it.
     */
    private boolean tab_3_1_loaded = false;
    /**
     * Lazy-load flag for the hut sub-tab, set only by its own touch listener.
     */
    private boolean tab_3_2_loaded = false;
    /**
     * Lazy-load flag for the gate sub-tab, set only by its own touch listener.
     */
    private boolean tab_3_3_loaded = false;

    /**
     * Created again on each onCreateView; the image-load callback and updateScreenAfterDownload
     * read this field rather than a local, so they act on the latest bar.
     */
    SocialBarFragment socialFragment = null;

    /**
     * Must be called before the fragment is shown, because onCreate only restores the itinerary
     * when there is saved state.
     */
    public void setItinerary(Itineraries _itinerary) {

        mItinerary = _itinerary;

    }

    /**
     * Kept empty and public so the framework can recreate the fragment; the itinerary then comes
     * back through onCreate.
     */
    public ItineraryDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reverses onSaveInstanceState: the saved key is looked up in the catalog to get the
        // itinerary object again.
        if (savedInstanceState != null)
            mItinerary = AppController.getInstance().catalog.getItineraries().get(savedInstanceState.getString("mItinerary"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the key is saved, not the object, so the catalog must still hold this itinerary
        // when the fragment is restored.
        outState.putString("mItinerary", mItinerary.getKey());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.itinerary_detail, container, false);

        // A fresh bar each time the view is built; it is handed the itinerary and placed in
        // R.id.social_bar by the transaction near the end of this method.
        socialFragment = new SocialBarFragment();

        final ImageView tab1 = (ImageView) rootView.findViewById(R.id.tab1_bkg_unselected);
        final ImageView tab2 = (ImageView) rootView.findViewById(R.id.tab2_bkg_unselected);
        final ImageView tab3 = (ImageView) rootView.findViewById(R.id.tab3_bkg_unselected);
        final ScrollView tab1Container = (ScrollView) rootView.findViewById(R.id.itinerary_tab1_container);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.itinerary_tab1_container_linear);
        final ScrollView tab2Container = (ScrollView) rootView.findViewById(R.id.itinerary_tab2_container);
        final RelativeLayout tab3Container = (RelativeLayout) rootView.findViewById(R.id.itinerary_tab3_container);

        final FrameLayout tab_3_1_box = (FrameLayout) rootView.findViewById(R.id.tab_3_1_box);
        final FrameLayout tab_3_2_box = (FrameLayout) rootView.findViewById(R.id.tab_3_2_box);
        final FrameLayout tab_3_3_box = (FrameLayout) rootView.findViewById(R.id.tab_3_3_box);

        final TextView tab_3_1_text = (TextView) rootView.findViewById(R.id.tab_3_1_title);
        final TextView tab_3_2_text = (TextView) rootView.findViewById(R.id.tab_3_2_title);
        final TextView tab_3_3_text = (TextView) rootView.findViewById(R.id.tab_3_3_title);

        // Sub-tab 1 starts highlighted, which matches its container being the one left visible
        // when the observation points exist.
        tab_3_1_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_selected));
        tab_3_2_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));
        tab_3_3_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));

        final RelativeLayout itinerary_tab3_1_container = (RelativeLayout) rootView.findViewById(R.id.itinerary_tab3_1_container);
        final RelativeLayout itinerary_tab3_2_container = (RelativeLayout) rootView.findViewById(R.id.itinerary_tab3_2_container);
        final RelativeLayout itinerary_tab3_3_container = (RelativeLayout) rootView.findViewById(R.id.itinerary_tab3_3_container);

        // Picture records keyed by picture key; the main picture, elevation profile and grid
        // picture below are all looked up here by their keys.
        final Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures();

        // The tab listeners do not check the event action, so they run for every MotionEvent of a
        // touch; the visibility changes give the same result on each repeat, and returning true
        // consumes the event.
        tab1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Alpha 0 hides the tab's "unselected" background image, which is how the selected
                // tab is drawn; the other two get alpha 1 back.
                tab1.setAlpha(0.0f);
                tab1Container.setVisibility(View.VISIBLE);
                tab2.setAlpha(1.0f);
                tab2Container.setVisibility(View.INVISIBLE);
                tab3.setAlpha(1.0f);
                tab3Container.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        // Initial state: tab 1 is selected and its container shown before any touch.
        tab1.setAlpha(0.0f);
        tab1Container.setVisibility(View.VISIBLE);

        tab2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // The first touch queues the tab 2 rows; setting the flag before the commit means
                // that further events of the same touch, arriving before the transaction runs, do
                // not queue them again.
                if (!tab_2_loaded) {

                    tab_2_loaded = true;

                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();

                    // Rows are added to the same linear container in this order, so the screen
                    // shows min altitude, max altitude, the two travel times and then the profile.
                    ItineraryInfoValueFragment itineraryInfoValueFragment = new ItineraryInfoValueFragment();
                    itineraryInfoValueFragment.setParameterDescription(getResources().getString(R.string.min_altitude));
                    itineraryInfoValueFragment.setParameterValue(mItinerary.getMinAltitudeStr());
                    transaction.add(R.id.itinerary_tab2_container_linear, itineraryInfoValueFragment);

                    ItineraryInfoValueFragment itineraryInfoValueFragment2 = new ItineraryInfoValueFragment();
                    itineraryInfoValueFragment2.setParameterDescription(getResources().getString(R.string.max_altitude));
                    itineraryInfoValueFragment2.setParameterValue(mItinerary.getMaxAltitudeStr());
                    transaction.add(R.id.itinerary_tab2_container_linear, itineraryInfoValueFragment2);

                    ItineraryInfoValueFragment itineraryInfoValueFragment3 = new ItineraryInfoValueFragment();
                    // A value of 1 labels the two times as way out and return; any other value
                    // labels them as clockwise and counterclockwise. The values come from the same
                    // two getters in both cases.
                    if (mItinerary.getSingleFootpath() == 1) {
                        itineraryInfoValueFragment3.setParameterDescription(getResources().getString(R.string.travel_time_on_way_out));
                    } else itineraryInfoValueFragment3.setParameterDescription(getResources().getString(R.string.travel_time_clockwise));
                    itineraryInfoValueFragment3.setParameterValue(mItinerary.getTravelTimeValueStr());
                    transaction.add(R.id.itinerary_tab2_container_linear, itineraryInfoValueFragment3);

                    ItineraryInfoValueFragment itineraryInfoValueFragment4 = new ItineraryInfoValueFragment();
                    if (mItinerary.getSingleFootpath() == 1) {
                        itineraryInfoValueFragment4.setParameterDescription(getResources().getString(R.string.travel_time_to_return));
                    } else itineraryInfoValueFragment4.setParameterDescription(getResources().getString(R.string.travel_time_counterclockwise));
                    itineraryInfoValueFragment4.setParameterValue(mItinerary.getTravelTimeCounterclockwiseValueStr());
                    transaction.add(R.id.itinerary_tab2_container_linear, itineraryInfoValueFragment4);

                    // Map.get returns null for a key that is not in the map, so the profile
                    // fragment can be given null pictures.
                    Pictures profilePicture = pictures.get(mItinerary.getElevationpathPictureKey());
                    Pictures profilePictureGrid = pictures.get(mItinerary.getElevationgridPictureKey());

                    ItineraryProfileFragment itineraryProfileFragment = new ItineraryProfileFragment();
                    itineraryProfileFragment.setProfilePicture(profilePicture);
                    itineraryProfileFragment.setProfilePictureGrid(profilePictureGrid);
                    transaction.add(R.id.itinerary_tab2_container_linear, itineraryProfileFragment);


                    // The transition style applies to every fragment added in this transaction.
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    transaction.commit();

                }

                tab1.setAlpha(1.0f);
                tab1Container.setVisibility(View.INVISIBLE);
                tab2.setAlpha(0.0f);
                tab2Container.setVisibility(View.VISIBLE);
                tab3.setAlpha(1.0f);
                tab3Container.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        // Tab 2 starts unselected and its container hidden until touched.
        tab2.setAlpha(1.0f);
        tab2Container.setVisibility(View.INVISIBLE);

        tab3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // The tab 3 listener switches visibility first and only then lazy-loads, so the
                // container is shown even on touches after the first.
                tab1.setAlpha(1.0f);
                tab1Container.setVisibility(View.INVISIBLE);
                tab2.setAlpha(1.0f);
                tab2Container.setVisibility(View.INVISIBLE);
                tab3.setAlpha(0.0f);
                tab3Container.setVisibility(View.VISIBLE);


                // On the first touch of tab 3 the observation-point list is added to sub-tab 1's
                // container, using the same flag as sub-tab 1's own listener so the list is added
                // only once.
                if (!tab_3_1_loaded) {

                    tab_3_1_loaded = true;

                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();

                    ObspointListFromItineraryDetailsFragment newFragment = new ObspointListFromItineraryDetailsFragment();
                    newFragment.setFromItinerary(mItinerary);
                    // replace swaps out whatever fragment the container already holds instead of
                    // stacking a second one on it.
                    transaction.replace(R.id.itinerary_tab3_1_container, newFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();

                }


                return true;
            }
        });

        // Tab 3 starts unselected and hidden.
        tab3.setAlpha(1.0f);
        tab3Container.setVisibility(View.INVISIBLE);


        // The three booleans decide which sub-tabs exist; huts and gates are read from catalog
        // maps keyed by the itinerary key, and observation points from the itinerary itself.
        boolean hasObsPoints = (mItinerary.getOrderedObservationPointsPerItineraryArray().size()>0);
        boolean hasHuts = (AppController.getInstance().catalog.getHutsByItineraryArrays().get(mItinerary.getKey()).size()>0);
        boolean hasGates = (AppController.getInstance().catalog.getGatesByItineraryArrays().get(mItinerary.getKey()).size()>0);

        // When none of the three has entries, the whole tab is GONE, and the else branch that sets
        // up the sub-tab listeners never runs.
        if (!hasGates&&!hasHuts&&!hasObsPoints) {

            tab3.setVisibility(View.GONE);

        } else {

            if (!hasObsPoints) {

                // GONE removes the sub-tab box from the layout so the remaining boxes close up;
                // its content container is only made invisible.
                tab_3_1_box.setVisibility(View.GONE);
                itinerary_tab3_1_container.setVisibility(View.INVISIBLE);

            } else {

                tab_3_1_box.setVisibility(View.VISIBLE);
                itinerary_tab3_1_container.setVisibility(View.VISIBLE);

                // Selecting sub-tab 1 recolours all three titles and shows only its container,
                // then lazy-loads the list if tab 3 has not already done so.
                tab_3_1_box.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        tab_3_1_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_selected));
                        tab_3_2_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));
                        tab_3_3_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));

                        itinerary_tab3_1_container.setVisibility(View.VISIBLE);
                        itinerary_tab3_2_container.setVisibility(View.INVISIBLE);
                        itinerary_tab3_3_container.setVisibility(View.INVISIBLE);

                        if (!tab_3_1_loaded) {

                            tab_3_1_loaded = true;

                            FragmentManager fm = getChildFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();

                            ObspointListFromItineraryDetailsFragment newFragment = new ObspointListFromItineraryDetailsFragment();
                            newFragment.setFromItinerary(mItinerary);
                            transaction.replace(R.id.itinerary_tab3_1_container, newFragment);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();

                        }

                        return true;
                    }
                });

            }

            if (!hasHuts) {

                // Without huts, the hut box is removed from the layout and its container stays
                // hidden.
                tab_3_2_box.setVisibility(View.GONE);
                itinerary_tab3_2_container.setVisibility(View.INVISIBLE);

            } else {
                // Even with huts the container starts hidden; only sub-tab 1's container is shown
                // by default, so with no observation points no sub-tab content is visible until a
                // box is touched.
                tab_3_2_box.setVisibility(View.VISIBLE);
                itinerary_tab3_2_container.setVisibility(View.INVISIBLE);
                tab_3_2_box.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        tab_3_1_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));
                        tab_3_2_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_selected));
                        tab_3_3_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));

                        itinerary_tab3_1_container.setVisibility(View.INVISIBLE);
                        itinerary_tab3_2_container.setVisibility(View.VISIBLE);
                        itinerary_tab3_3_container.setVisibility(View.INVISIBLE);

                        // The hut list is added only on the first selection of this sub-tab.
                        if (!tab_3_2_loaded) {

                            tab_3_2_loaded = true;

                            FragmentManager fm = getChildFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();

                            HutListFromItineraryDetailsFragment newFragment = new HutListFromItineraryDetailsFragment();
                            newFragment.setFromItinerary(mItinerary);
                            transaction.replace(R.id.itinerary_tab3_2_container, newFragment);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();

                        }

                        return true;
                    }
                });

            }

            if (!hasGates) {

                // Without gates, the gate box is removed from the layout and its container stays
                // hidden.
                tab_3_3_box.setVisibility(View.GONE);
                itinerary_tab3_3_container.setVisibility(View.INVISIBLE);

            } else {

                // The gate container also starts hidden and is shown only by this box's listener.
                tab_3_3_box.setVisibility(View.VISIBLE);
                itinerary_tab3_3_container.setVisibility(View.INVISIBLE);

                tab_3_3_box.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        tab_3_1_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));
                        tab_3_2_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_UNselected));
                        tab_3_3_text.setTextColor(getActivity().getResources().getColor(R.color.itinerary_subtab_selected));

                        itinerary_tab3_1_container.setVisibility(View.INVISIBLE);
                        itinerary_tab3_2_container.setVisibility(View.INVISIBLE);
                        itinerary_tab3_3_container.setVisibility(View.VISIBLE);


                        // The gate list is added only on the first selection of this sub-tab.
                        if (!tab_3_3_loaded) {

                            tab_3_3_loaded = true;

                            FragmentManager fm = getChildFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();

                            GateListFromItineraryDetailsFragment newFragment = new GateListFromItineraryDetailsFragment();
                            newFragment.setFromItinerary(mItinerary);
                            transaction.replace(R.id.itinerary_tab3_3_container, newFragment);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();

                        }


                        return true;
                    }
                });

            }


        }


        // When the itinerary has no main picture record, none of the image views below are resized
        // or loaded.
        Pictures itineraryPicture = pictures.get(mItinerary.getMainPictureKey());

        if (itineraryPicture != null) {

            // The real and fake picture views are both sized to the full display width.
            int imageWidth = AppController.getInstance().displaySize.x;
            // The height is derived from the picture's height divided by its width, multiplied by
            // the display width.
            int imageHeight = (int) (itineraryPicture.getHeight() / itineraryPicture.getWidth() * AppController.getInstance().displaySize.x);


            ImageView itineraryImagePlaceholder = (ImageView) rootView.findViewById(R.id.itinerary_main_picture_placeholder);
            // The placeholder is a square a third of the display width, for example 360 by 360 on
            // a 1080-wide display, using integer division.
            itineraryImagePlaceholder.getLayoutParams().width = imageWidth / 3;
            itineraryImagePlaceholder.getLayoutParams().height = imageWidth / 3;
            itineraryImagePlaceholder.requestLayout();

            final ImageView fake_itinerary_image = (ImageView) rootView.findViewById(R.id.fake_itinerary_main_picture);

            // The fake picture view gets the same width and height as the real one.
            ViewGroup.LayoutParams fake_params = fake_itinerary_image.getLayoutParams();
            fake_params.width = imageWidth;
            fake_params.height = imageHeight;
            fake_itinerary_image.setLayoutParams(fake_params);
            fake_itinerary_image.requestLayout();

            final CloneableTouchImageView itineraryImage = (CloneableTouchImageView) rootView.findViewById(R.id.itinerary_main_picture);
            ViewGroup.LayoutParams itinerary_image_params = itineraryImage.getLayoutParams();
            itinerary_image_params.width = imageWidth;
            itinerary_image_params.height = imageHeight;
            itineraryImage.setLayoutParams(itinerary_image_params);
            itineraryImage.requestLayout();

            // The zoom icon starts hidden.
            ImageView itineraryImageZoom = (ImageView) rootView.findViewById(R.id.itinerary_main_picture_zoom);
            itineraryImageZoom.setVisibility(View.INVISIBLE);

            String itineraryImageLocationURIStr = itineraryPicture.fileVisualizationURIStr();
            // Only a successful load hands the image view to the social bar; onError is empty, so
            // after a failed load the bar never receives it.
            Callback imageLoadedCallback = new Callback() {

                @Override
                public void onSuccess() {

                    socialFragment.setImageView(itineraryImage);

                }

                @Override
                public void onError() {

                }

            };
            // Picasso loads asynchronously and calls the callback later, so the social bar may get
            // the image view after this method has returned.
            Picasso.with(getActivity()).load(itineraryImageLocationURIStr).into(itineraryImage,
                    imageLoadedCallback);


        }


        // Fill layouts in the Info box tab
        FragmentManager fm = getChildFragmentManager();
        // One transaction places the social bar and then appends the info-tab rows to tab 1's
        // linear container in the order they are added.
        FragmentTransaction transaction = fm.beginTransaction();

        // The bar gets the itinerary before the commit, so it has it when it is added to the
        // screen.
        socialFragment.setItinerary(mItinerary);
        transaction.replace(R.id.social_bar, socialFragment);

        AttributedWithIconLeftFragment attributedWithIconLeftFragment = new AttributedWithIconLeftFragment();
        int icon = R.drawable.footpaths_clock;
        // Both icon rows use the gray text colour resource.
        attributedWithIconLeftFragment.setrColor(getResources().getColor(R.color.gray_text));
        attributedWithIconLeftFragment.setrIcon(icon);
        attributedWithIconLeftFragment.setDesctiption(getActivity().getString(mItinerary.
                getTravelTimeDescResourceStr()) + ": ");
        // The first row pairs a travel-time description, looked up by resource id from the
        // itinerary, with the itinerary's travel time value.
        attributedWithIconLeftFragment.setValue(mItinerary.getTravelTimeValueStr());
        transaction.add(R.id.itinerary_tab1_container_linear, attributedWithIconLeftFragment);

        AttributedWithIconLeftFragment attributedWithIconLeftFragment2 = new AttributedWithIconLeftFragment();
        // The icon variable is reused here for the level icon provided by the itinerary.
        icon = mItinerary.getLevelIcon();
        attributedWithIconLeftFragment2.setrColor(getResources().getColor(R.color.gray_text));
        attributedWithIconLeftFragment2.setrIcon(icon);
        attributedWithIconLeftFragment2.setDesctiption(getActivity().getString(R.string.level) + ": ");
        String levelVal = mItinerary.getLevelStr();
        attributedWithIconLeftFragment2.setValue(levelVal);
        transaction.add(R.id.itinerary_tab1_container_linear, attributedWithIconLeftFragment2);


        ItineraryStarsStripLeftFragment itineraryStarsStripLeftFragment1 = new ItineraryStarsStripLeftFragment();
        itineraryStarsStripLeftFragment1.setTitleRes(R.string.geological_interest);
        // Stored ratings are halved to get stars; the cast to double comes first, so an odd rating
        // keeps its half, for example 7 gives 3.5 rather than 3.
        double geoStars = ((double) mItinerary.getStarsGeological() / 2);
        itineraryStarsStripLeftFragment1.setValue(geoStars);
        // Only the first star strip gets a top margin, which separates the strips from the rows
        // above.
        itineraryStarsStripLeftFragment1.setMarginTop(20);
        transaction.add(R.id.itinerary_tab1_container_linear, itineraryStarsStripLeftFragment1);

        ItineraryStarsStripLeftFragment itineraryStarsStripLeftFragment2 = new ItineraryStarsStripLeftFragment();
        itineraryStarsStripLeftFragment2.setTitleRes(R.string.historical_interest);
        double histStars = ((double) mItinerary.getStarsHistorical() / 2);
        itineraryStarsStripLeftFragment2.setValue(histStars);
        transaction.add(R.id.itinerary_tab1_container_linear, itineraryStarsStripLeftFragment2);

        ItineraryStarsStripLeftFragment itineraryStarsStripLeftFragment3 = new ItineraryStarsStripLeftFragment();
        itineraryStarsStripLeftFragment3.setTitleRes(R.string.logistical_interest);
        double logStars = ((double) mItinerary.getStarsLegendary() / 2);
        itineraryStarsStripLeftFragment3.setValue(logStars);
        transaction.add(R.id.itinerary_tab1_container_linear, itineraryStarsStripLeftFragment3);

        // This fragment implements the article button's click interface, and clicks are handled in
        // onArticleButtonClicked with the article key given here.
        ArticleButtonFragment articleButtonFragment = new ArticleButtonFragment();
        articleButtonFragment.setIconRes(R.drawable.footpath_btn_safety);
        articleButtonFragment.setArticleKey(mItinerary.getInadvanceArticleKey());
        articleButtonFragment.setMarginTop(30);
        articleButtonFragment.setMarginBottom(10);
        String buttonTitle = getResources().getString(R.string.tips_safety);
        articleButtonFragment.setButtonTitle(buttonTitle);

        transaction.add(R.id.itinerary_tab1_container_linear, articleButtonFragment);

        // The second button opens the generic article; its margins differ from the first only at
        // the bottom, 20 instead of 10.
        ArticleButtonFragment articleButtonFragment2 = new ArticleButtonFragment();
        articleButtonFragment2.setIconRes(R.drawable.footpath_btn_info);
        articleButtonFragment2.setArticleKey(mItinerary.getGenericArticleKey());

        buttonTitle = getResources().getString(R.string.general_info);
        articleButtonFragment2.setButtonTitle(buttonTitle);


        articleButtonFragment2.setMarginTop(30);
        articleButtonFragment2.setMarginBottom(20);

        transaction.add(R.id.itinerary_tab1_container_linear, articleButtonFragment2);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // commit schedules the transaction, so the child fragments are attached after onCreateView
        // returns.
        transaction.commit();

        return rootView;
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The animation and item-click callbacks have empty bodies, so these events have no effect.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * The article opens in the activity's detail_container through the activity's fragment
     * manager, on top of this fragment rather than inside it; the back-stack entry, tagged with
     * the class name, lets Back return here.
     */
    @Override
    public void onArticleButtonClicked(String articleKey) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
        articleDetailFragment.setArticleKey(articleKey);
        transaction.add(R.id.detail_container, articleDetailFragment);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        String tag = articleDetailFragment.getClass().getCanonicalName();
        transaction.addToBackStack(tag);
        transaction.commit();


    }

    /**
     * The latitude and longitude arguments are not used; the map is opened for the whole
     * itinerary, titled with its toponym, with user-location tracking turned off.
     */
    @Override
    public void mapClicked(double lat, double lon) {

        String title = mItinerary.getToponym();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        MapDetailFragment mapDetailFragment = new MapDetailFragment();
        mapDetailFragment.setSelectedObject(mItinerary);
        mapDetailFragment.setTitle(title);

        mapDetailFragment.setTrackingMode(UserLocationOverlay.TrackingMode.NONE);

        // Added over this fragment in the activity's container and put on the back stack, like the
        // article view.
        transaction.add(R.id.detail_container, mapDetailFragment);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.addToBackStack(mapDetailFragment.getClass().getCanonicalName());
        transaction.commit();


    }

    /**
     * The download request status, looked up by itinerary key in an app-wide map, picks the
     * action: no entry asks whether to download, the completed value asks whether to remove, and
     * any other value does nothing.
     */
    @Override
    public void dwlClicked() {

        final String itineraryKey = mItinerary.getKey();
        // The itinerary is fetched again from the catalog by key; the dialogs and the tasks get
        // this object.
        final Itineraries theItinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);
        Integer itineraryDwlRequestedStatus = AppController.getItineraryDwlRequestedStatus().get(itineraryKey);

        // With no attached activity there is nothing to build the dialog on, so nothing is shown.
        if (itineraryDwlRequestedStatus == null && getActivity() != null) {
            if (getActivity() != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()) ;
                alertDialogBuilder.setTitle(R.string.path_data_download);
                alertDialogBuilder.setMessage(R.string.download_path_digital_content)
                        .setCancelable(false)
                .setPositiveButton(R.string.YES,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                showPathDownloadDialog(theItinerary);
                            }
                        })
                        .setNegativeButton(R.string.NO,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // DO NOTHING
                            }
                        });

                        final AlertDialog alertDialog = alertDialogBuilder.create();

                        // show alert
                        alertDialog.show();
            }

        } else if (itineraryDwlRequestedStatus == Constants.kItineraryDownloadRequestedIsCompleted) {


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()) ;
            alertDialogBuilder.setTitle(R.string.path_data_removal);
            // The removal message is a format string with the itinerary's toponym filled in.
            alertDialogBuilder.setMessage(String.format(

                    getActivity().getString(R.string.remove_digital_content_text),
                    theItinerary.getToponym()));

            alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.YES,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showPathRemoveDialog(theItinerary);
                    }
                })
                .setNegativeButton(R.string.NO,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // DO NOTHING
                    }
                });

            final AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.show();

        } // else

    }

    @Override
    public void wwwClicked() {

    }

    @Override
    public void facebookClicked() {

    }

    /**
     * Shows a horizontal progress dialog counting files, with the maximum equal to the number of
     * multimedia items bound to the itinerary, and starts the removal task, which gets the dialog
     * to update.
     */
    private void showPathRemoveDialog(final Itineraries selectedItinerary) {
        ProgressDialog barProgressDialog = new ProgressDialog(getActivity());
        int numMultimediaBoundToItinerary = selectedItinerary.getMultimediaBoundToItinerary().size();
        barProgressDialog.setTitle(R.string.path_data_removal);
        barProgressDialog.setMessage(String.format(getActivity().getResources().getString(R.string.we_are_removing)));
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        barProgressDialog.setProgress(0);
        // The progress text shows current over maximum, for example 3/12 after three of twelve
        // files.
        barProgressDialog.setProgressNumberFormat("%1d/%2d");


        barProgressDialog.setIndeterminate(false);
        barProgressDialog.setMax(numMultimediaBoundToItinerary);
        barProgressDialog.show();
        // After this the dialog cannot be dismissed by Back or an outside tap.
        barProgressDialog.setCancelable(false);

        barProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                DownloadItineraryMultimediaTask.cancelRunningDownloads();
            }
        });

        barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                DownloadItineraryMultimediaTask.cancelRunningDownloads();
            }
        });

        // The task gets the item count, the progress dialog and this fragment, which implements
        // UpdateAfterDownloadItineraryDelegate, so it can report back through
        // updateScreenAfterDownload.
        RemoveItineraryMultimediaTask removeTask = new RemoveItineraryMultimediaTask
                (
            getActivity(),
            this,
            numMultimediaBoundToItinerary,
            barProgressDialog,
            selectedItinerary
                );
        // Remove the file(s)
        removeTask.execute();
    }

    /**
     * Checks connectivity first; without it only an information alert is shown, otherwise a
     * download progress dialog is shown and the download task started.
     */
    private void showPathDownloadDialog(final Itineraries selectedItinerary) {

        // The permissive thread policy lets the connectivity check run on the calling thread
        // without StrictMode flagging it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);


        boolean isConnectedToInternet = AppController.getInstance().isInternetAvailable();

        // Afterwards the policy is set to one that detects all violations, not to whatever policy
        // was in effect before.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());

        // Without a connection only the alert is shown, and no progress dialog or task is created.
        if (!isConnectedToInternet) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.network_missing);
            alertDialogBuilder.setMessage(R.string.internet_connection_needed)
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        // The OK button only closes the alert.
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    });

            final AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.show();

        } else {

            ProgressDialog barProgressDialog = new ProgressDialog(getActivity());
            // Two sizes are read: the amount to download is passed to the task, while the message
            // is formatted with 0.0 and the itinerary's total multimedia size.
            double totalDownloadLengthOfFilesMB = selectedItinerary.getTotalSizeOfMultimediaToDownloadMB();
            barProgressDialog.setTitle(R.string.path_data_download);
            barProgressDialog.setMessage(String.format(getActivity().getResources().getString(R.string.we_are_downloading),0.0,selectedItinerary.getTotalSizeOfMultimediaMB()));
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            barProgressDialog.setProgress(0);
            // The progress text shows current over maximum followed by MB; the maximum is set to
            // 100 below.
            barProgressDialog.setProgressNumberFormat("%1d/%2d MB");


            barProgressDialog.setIndeterminate(false);
            barProgressDialog.setMax(100);
            barProgressDialog.show();
            // After this the dialog cannot be dismissed by Back or an outside tap.
            barProgressDialog.setCancelable(false);

            barProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    DownloadItineraryMultimediaTask.cancelRunningDownloads();
                }
            });

            barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    DownloadItineraryMultimediaTask.cancelRunningDownloads();
                }
            });

            // Like the removal task, the download task gets the progress dialog and this fragment
            // as its delegate.
            DownloadItineraryMultimediaTask downloadTask = new DownloadItineraryMultimediaTask
                    (
                getActivity(),
                this,
                totalDownloadLengthOfFilesMB,
                barProgressDialog,
                selectedItinerary
                    );
            downloadTask.execute();

        } // else
    }

    /**
     * Every time the fragment comes to the front it sets the title, hides the host's progress bar
     * and records a screen view plus an event labelled with the toponym; the host activity must be
     * a TopContentActivity for the casts to work.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((TopContentActivity) getActivity()).setActionBarTitle(mItinerary.getToponym());
        ((TopContentActivity) getActivity()).hideProgressBar();

        // Update screen NAME in Google Analytics
        AppController.tracker.setScreenName("ItineraryDetail");
        // The screen name set just before is sent with this screen-view hit.
        AppController.tracker.send(new HitBuilders.ScreenViewBuilder().build());

        AppController.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ItineraryDetailFragment")
                .setAction("Viewed Itinerary")
                .setLabel(mItinerary.getToponym())
                .build());

        // Asks Google Analytics to send its queued hits now instead of waiting for the next
        // dispatch.
        GoogleAnalytics.getInstance(this.getActivity().getBaseContext()).dispatchLocalHits();

    }

    /**
     * The itinerary argument is not used; the current social bar redraws its download button.
     */
    @Override
    public void updateScreenAfterDownload(Itineraries theItineraryBeenDownloaded) {
        // Acts on the socialFragment field, so it refreshes the bar created by the latest
        // onCreateView.
        socialFragment.refreshDownloadButton();
    }

    /**
     * Resets the action bar title to the toponym; nothing happens while no itinerary is set.
     */
    public void actualizeToolbarTitle() {

        if (mItinerary != null) {
            ((TopContentActivity) getActivity()).setActionBarTitle(mItinerary.getToponym());
        }

    }

}
