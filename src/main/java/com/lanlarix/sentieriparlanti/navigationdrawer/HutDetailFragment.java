/*
 * Builds a four-tab detail screen for one mountain hut from a Huts object passed in through setHut
 * before the view is created. onCreateView resolves the hut's string and text keys against the
 * shared catalog in AppController, sizes the main picture and loads it with Picasso. It then fills
 * the view with child fragments in two transactions: the first replaces the fixed strips and the
 * social bar, the second appends rows to the bodies of the second, third and fourth tabs. Touching
 * a tab image switches which body is visible. Callbacks from the social bar and article buttons
 * push a map, an article or a browser, and onResume sets the host's title and sends analytics
 * hits.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Strings;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Texts;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * This is the fragment that shows a single mountain hut detail.
 *
 */
public class HutDetailFragment extends Fragment
        implements
        Animation.AnimationListener,
        AdapterView.OnItemClickListener,
        ArticleButtonFragment.OnArticleButtonClickedListener,
        SocialBarFragment.OnSocialBarButtonClickedListener{

    /**
     * The hut this screen shows. onCreateView, onActivityCreated and onResume all dereference it
     * without a check, so it must be set through setHut before the fragment's view is created.
     */
    public Huts mHut;
    /**
     * Whether the social bar offers its map button. It is read only once, when onCreateView
     * configures the social bar, so changing it after the view exists does not affect the bar
     * already built.
     */
    boolean mapVisible = true;

    /**
     * Must be called before onCreateView to take effect; without a call the map button is shown.
     */
    public void setMapVisible(boolean visible){
        mapVisible = visible;
    }

    /**
     * Stores the reference as given; every field shown on screen is read from this object while
     * the view is built.
     */
    public void setHut(Huts hut){
        this.mHut = hut;
    }


    /**
     * Builds the whole screen in one pass. It registers with the host, which must be a
     * TopContentActivity or the casts throw, then wires the four tabs, looks up catalog strings,
     * loads the picture and commits two child-fragment transactions. Strings resolved near the top
     * are reused further down to decide both which tab buttons show and what goes in each tab
     * body.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((TopContentActivity) getActivity()).setPreBackFragmentScreen(this);
        ((TopContentActivity) getActivity()).showFilterButton(false);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.hut_detail, container, false);

        FragmentTransaction transaction;

        // Created before the picture load because the Picasso callback captures it and hands it
        // the image view once loading succeeds; it goes into the social bar slot in the first
        // transaction.
        final SocialBarFragment socialFragment = new SocialBarFragment();
        // The social bar gets the hut's own latitude and longitude, which it later passes back
        // through mapClicked.
        socialFragment.setLat(mHut.getLat());
        socialFragment.setLon(mHut.getLon());
        socialFragment.setHut(mHut);
        socialFragment.setMapButtonVisible(mapVisible);

        // Each tab's unselected-background image. A tab is marked selected by making its image
        // fully transparent (alpha 0) while the other three stay opaque (alpha 1).
        ImageView tab1  = (ImageView)rootView.findViewById(R.id.tab1_bkg_unselected);
        ImageView tab2 = (ImageView) rootView.findViewById(R.id.tab2_bkg_unselected);
        ImageView tab3 = (ImageView) rootView.findViewById(R.id.tab3_bkg_unselected);
        ImageView tab4 = (ImageView) rootView.findViewById(R.id.tab4_bkg_unselected);

        // Wrappers around the third and fourth tab buttons, hidden further down when the hut has
        // nothing to show in those tabs.
        LinearLayout tab3TabContainer = (LinearLayout) rootView.findViewById(R.id.tab3_container);
        LinearLayout tab4TabContainer = (LinearLayout) rootView.findViewById(R.id.tab4_container);

        // All four touch handlers keep the same rule: exactly one body is VISIBLE and the rest are
        // INVISIBLE, which keeps them laid out instead of removing them as GONE would.
        final ScrollView tab1Container = (ScrollView)rootView.findViewById(R.id.hut_tab1_container);

        final ScrollView tab2Container = (ScrollView)rootView.findViewById(R.id.hut_tab2_container);
        final ScrollView tab3Container = (ScrollView)rootView.findViewById(R.id.hut_tab3_container);
        final ScrollView tab4Container = (ScrollView)rootView.findViewById(R.id.hut_tab4_container);

        // Returning true consumes every touch event from the first down event onwards, so the
        // switch happens as soon as the finger lands, and the same body is re-selected on each
        // move event.
        tab1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tab1.setAlpha(0.0f);
                tab1Container.setVisibility(View.VISIBLE);

                tab2.setAlpha(1.0f);
                tab2Container.setVisibility(View.INVISIBLE);

                tab3.setAlpha(1.0f);
                tab3Container.setVisibility(View.INVISIBLE);

                tab4.setAlpha(1.0f);
                tab4Container.setVisibility(View.INVISIBLE);

                return true;
            }
        });

        // Starting state: first tab selected and its body shown; the statements after each of the
        // other listeners set those tabs unselected, completing the one-visible-body rule.
        tab1.setAlpha(0.0f);
        tab1Container.setVisibility(View.VISIBLE);

        // Selects the second body, which the second transaction fills with the hut's attributes,
        // contacts and bed counts.
        tab2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tab1.setAlpha(1.0f);
                tab1Container.setVisibility(View.INVISIBLE);

                tab2.setAlpha(0.0f);
                tab2Container.setVisibility(View.VISIBLE);

                tab3.setAlpha(1.0f);
                tab3Container.setVisibility(View.INVISIBLE);

                tab4.setAlpha(1.0f);
                tab4Container.setVisibility(View.INVISIBLE);

                return true;
            }
        });

        tab2.setAlpha(1.0f);
        tab2Container.setVisibility(View.INVISIBLE);

        // Selects the third body, which receives the getting-there, main-excursion and
        // cartographic-reference rows.
        tab3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tab1.setAlpha(1.0f);
                tab1Container.setVisibility(View.INVISIBLE);

                tab2.setAlpha(1.0f);
                tab2Container.setVisibility(View.INVISIBLE);

                tab3.setAlpha(0.0f);
                tab3Container.setVisibility(View.VISIBLE);

                tab4.setAlpha(1.0f);
                tab4Container.setVisibility(View.INVISIBLE);

                return true;
            }
        });

        tab3.setAlpha(1.0f);
        tab3Container.setVisibility(View.INVISIBLE);

        // Selects the fourth body, which receives the history text.
        tab4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tab1.setAlpha(1.0f);
                tab1Container.setVisibility(View.INVISIBLE);

                tab2.setAlpha(1.0f);
                tab2Container.setVisibility(View.INVISIBLE);

                tab3.setAlpha(1.0f);
                tab3Container.setVisibility(View.INVISIBLE);

                tab4.setAlpha(0.0f);
                tab4Container.setVisibility(View.VISIBLE);

                return true;
            }
        });

        tab4.setAlpha(1.0f);
        tab4Container.setVisibility(View.INVISIBLE);

        // Each catalog lookup has two stages: the hut holds only a key, the catalog map returns an
        // entry or null, and the entry supplies its active translation. A missing key, entry or
        // translation leaves the value null, which means nothing to show.
        String gettingThereStr = null;
        if (mHut.getGettingThereStringKey() != null) {
            Strings theString = AppController.getInstance().catalog.getStrings().get(mHut.getGettingThereStringKey());
            if (theString != null) {
                gettingThereStr = theString.getActiveTranslation();
            }
        }
        String mainExcursionStr = null;
        if (mHut.getMainExcursionStringKey() != null) {
            Strings theString = AppController.getInstance().catalog.getStrings().get(mHut.getMainExcursionStringKey());
            if (theString != null) {
                mainExcursionStr = theString.getActiveTranslation();
            }
        }
        // The third tab button is shown when either the getting-there or the main-excursion text
        // exists. A cartographic reference alone does not reveal the button, though it is still
        // added to that tab's body further down.
        if (gettingThereStr == null && mainExcursionStr == null) {
            tab3TabContainer.setVisibility(View.GONE);
        } else {
            tab3TabContainer.setVisibility(View.VISIBLE);
        }

        // History comes from the Texts map, not the Strings map used for the other three values.
        String historicalSignsStr = null;
        // The fourth tab button's visibility is changed only inside this block, so when the hut
        // has no history key the button stays as the layout declares it.
        if (mHut.getHistoryTextKey() != null) {

            Texts theString = AppController.getInstance().catalog.getTexts().get(mHut.getHistoryTextKey());
            if (theString != null) {
                historicalSignsStr = theString.getActiveTranslation();
            }
            if (historicalSignsStr == null) {
                tab4TabContainer.setVisibility(View.GONE);
            } else {
                tab4TabContainer.setVisibility(View.VISIBLE);
            }
        }

        String cartographicRefStringStr = null;
        if (mHut.getCartographicRefStringKey() != null) {
            Strings theString = AppController.getInstance().catalog.getStrings().get(mHut.getCartographicRefStringKey());
            if (theString != null) {
                cartographicRefStringStr = theString.getActiveTranslation();
            }
        }

        // When no Pictures entry matches the hut's main picture key, the whole image setup is
        // skipped and the image views keep their layout sizes.
        Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures();
        Pictures hutPicture = pictures.get(mHut.getMainPictureKey());
        if (hutPicture != null) {
            // The picture is drawn at the full display width, and its height is that width times
            // the height-to-width ratio the Pictures entry reports.
            int imageWidth = AppController.getInstance().displaySize.x;
            int imageHeight = (int) (imageWidth * (hutPicture.getHeight() / hutPicture.getWidth()));

            // The placeholder is a square one third of the display width; on a 1080-pixel-wide
            // display it becomes 360 by 360.
            final ImageView hutImagePlaceholder = (ImageView) rootView.findViewById(R.id.itinerary_main_picture_placeholder);
            // The layout params are changed in place, so the following requestLayout is what makes
            // the view measure again with the new size.
            hutImagePlaceholder.getLayoutParams().width = imageWidth / 3;
            hutImagePlaceholder.getLayoutParams().height = imageWidth / 3;
            hutImagePlaceholder.requestLayout();

            // The fake image and the real image below receive identical width and height.
            ImageView fakeHutImage = (ImageView) rootView.findViewById(R.id.fake_itinerary_main_picture);
            ViewGroup.LayoutParams fakeLayoutParams = fakeHutImage.getLayoutParams();
            fakeLayoutParams.width = imageWidth;
            fakeLayoutParams.height = imageHeight;
            fakeHutImage.setLayoutParams(fakeLayoutParams);
            fakeHutImage.requestLayout();

            // This is the view Picasso draws into and the one handed to the social bar on a
            // successful load.
            final CloneableTouchImageView hutImage = (CloneableTouchImageView) rootView.findViewById(R.id.itinerary_main_picture);
            ViewGroup.LayoutParams layoutParams = hutImage.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            hutImage.setLayoutParams(layoutParams);
            hutImage.requestLayout();

            // The zoom view starts hidden whenever a picture entry exists.
            final ImageView hutImageZoom = (ImageView) rootView.findViewById(R.id.itinerary_main_picture_zoom);
            hutImageZoom.setVisibility(View.INVISIBLE);

            String hutImageLocationURIStr = hutPicture.fileVisualizationURIStr();

            // The social bar receives the image view only after a successful load; onError does
            // nothing, so after a failed load the social bar never gets the image.
            Callback imageLoadedCallback = new Callback() {
                @Override
                public void onSuccess() {
                    socialFragment.setImageView(hutImage);
                }

                @Override
                public void onError() {
                }
            };

            // The load may complete after this method returns, which is why the image view reaches
            // the social bar through the callback rather than directly.
            Picasso.with(getActivity()).load(hutImageLocationURIStr).into(hutImage, imageLoadedCallback);

        }

        // A new typeface is created from the bundled asset each time the view is built.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        TextView massifNameText = (TextView) rootView.findViewById(R.id.massif_name_text);
        // Shown as the massif name when the hut has none.
        String massifName = "...";
        massifNameText.setTextColor(getResources().getColor(R.color.gray_dark_text_obspoint));
        massifNameText.setTypeface(typeFace);
        if (mHut.getMassif() != null) {
            massifName = mHut.getMassif();
        }
        massifNameText.setText(massifName);

        // The first transaction fills fixed slots. replace is used so that each slot ends up
        // holding exactly one fragment.
        transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.social_bar, socialFragment);
        // Altitude
        if (mHut.getAltitude() != 0 && !Double.isNaN(mHut.getAltitude())) {
            // Zero is treated like NaN, as a missing value, so a hut whose altitude is exactly 0
            // gets no strip. Otherwise the strip is made visible and filled with a centered label
            // and the hut's preformatted altitude text.
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.altitude_strip);
            relativeLayout.setVisibility(View.VISIBLE);
            AttributeValueCentered attributeValueCentered = new AttributeValueCentered();
            attributeValueCentered.setrColor(getResources().getColor(R.color.gray_dark_text_obspoint));
            attributeValueCentered.setDesctiption(getResources().getString(R.string.Altitude) + ": ");
            attributeValueCentered.setValue(mHut.getAltitudeStr());
            transaction.replace(R.id.altitude_strip, attributeValueCentered);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.altitude_strip);
            relativeLayout.setVisibility(View.GONE);
        }

        // Latitude
        if (mHut.getLat() != 0 && !Double.isNaN(mHut.getLat())) {
            // Same rule for latitude: 0 or NaN hides the strip, otherwise the preformatted
            // latitude text is shown.
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.latitude_strip);
            relativeLayout.setVisibility(View.VISIBLE);
            AttributeValueCentered attributeValueCentered = new AttributeValueCentered();
            attributeValueCentered.setrColor(getResources().getColor(R.color.gray_dark_text_obspoint));
            attributeValueCentered.setDesctiption(getResources().getString(R.string.Latitude) + ": ");
            attributeValueCentered.setValue(mHut.getLatitudeStr());
            transaction.replace(R.id.latitude_strip, attributeValueCentered);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.latitude_strip);
            relativeLayout.setVisibility(View.GONE);
        }

        // Longitude
        if (mHut.getLon() != 0 && !Double.isNaN(mHut.getLon()) ) {
            // Same rule for longitude: 0 or NaN hides the strip, otherwise the preformatted
            // longitude text is shown.
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.longitude_strip);
            relativeLayout.setVisibility(View.VISIBLE);
            AttributeValueCentered attributeValueCentered = new AttributeValueCentered();
            attributeValueCentered.setrColor(getResources().getColor(R.color.gray_dark_text_obspoint));
            attributeValueCentered.setDesctiption(getResources().getString(R.string.Longitude) + ": ");
            attributeValueCentered.setValue(mHut.getLongitudeStr());
            transaction.replace(R.id.longitude_strip, attributeValueCentered);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.longitude_strip);
            relativeLayout.setVisibility(View.GONE);
        }


        // cai icons strip
        boolean byCai = mHut.getByCai();
        boolean inDolomites = mHut.getInDolomites();
        boolean inUnesco = mHut.getInUnesco();

        // The icon strip appears when at least one of the three flags is true, and the fragment
        // receives all three flags.
        if (byCai || inDolomites || inUnesco) {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.cai_icons_strip);
            relativeLayout.setVisibility(View.VISIBLE);
            CaiIconsStripFragment fragment = new CaiIconsStripFragment();
            fragment.setBycai(byCai);
            fragment.setInunesco(inUnesco);
            fragment.setIndolomites(inDolomites);
            transaction.replace(R.id.cai_icons_strip, fragment);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.cai_icons_strip);
            relativeLayout.setVisibility(View.GONE);
        }

        // generic info
        String genericInfoTextKey = mHut.getGenericInfoTextKey();
        // The generic info strip is made visible only when both the text entry and its active
        // translation exist; otherwise this method leaves its visibility as the layout sets it.
        if (genericInfoTextKey != null) {

            Texts genericInfo = AppController.getInstance().catalog.getTexts().get(genericInfoTextKey);
            String activeTranslation = genericInfo != null ? genericInfo.getActiveTranslation() : null;
            if (activeTranslation != null) {
                RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.generic_info_strip);
                relativeLayout.setVisibility(View.VISIBLE);
                ArticleTextFragment articleTextFragment = new ArticleTextFragment();
                articleTextFragment.setText(activeTranslation);
                transaction.replace(R.id.generic_info_strip, articleTextFragment);
            }
        }

        // commit only schedules the transaction; the child fragment manager attaches these
        // fragments on a later pass, not during this method.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();


        // The second transaction appends rows. In a linear container the order of the add calls
        // sets the on-screen order, so moving a block here moves its row.
        transaction = getChildFragmentManager().beginTransaction();

        // Repeats the flag test from the first transaction: the cai strip's visibility is set
        // again with the same result, and a second icon fragment becomes the first row of the
        // second tab's body.
        if (byCai || inDolomites || inUnesco) {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.cai_icons_strip);
            relativeLayout.setVisibility(View.VISIBLE);
            CaiIconsStripFragment fragment = new CaiIconsStripFragment();
            fragment.setBycai(byCai);
            fragment.setInunesco(inUnesco);
            fragment.setIndolomites(inDolomites);
            transaction.add(R.id.hut_tab2_linear_container, fragment);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.cai_icons_strip);
            relativeLayout.setVisibility(View.GONE);
        }

        // The mountain group row is added only when a massif name exists; the header strip instead
        // falls back to "...".
        if (mHut.getMassif() != null) {
            ParameterValueMarginStripFragment parameterValueMarginStripFragment = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment.setParameterDescription(getResources().getString(R.string.mountain_group));
            parameterValueMarginStripFragment.setParameterValue(mHut.getMassif());
            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment);
        }

        // Starts from the excursion label, so any type other than the two constants is shown as
        // excursion.
        String level = getActivity().getResources().getString(R.string.hut_type_excursion);
        if (mHut.getType() == Constants.HUT_TYPE_EXCURSION) {
            level = getActivity().getResources().getString(R.string.hut_type_excursion);
        } else if (mHut.getType() == Constants.HUT_TYPE_ALPINE) {
            level = getActivity().getResources().getString(R.string.hut_type_alpine);
        }

        // The hut type row is always added, whatever the type.
        ParameterValueMarginStripFragment parameterValueMarginStripFragment = new ParameterValueMarginStripFragment();
        parameterValueMarginStripFragment.setParameterDescription(getResources().getString(R.string.hut_type));
        parameterValueMarginStripFragment.setParameterValue(level);
        transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment);

        // Same zero-or-NaN rule as the altitude strip above.
        if (mHut.getAltitude() != 0 && !Double.isNaN(mHut.getAltitude()) ) {
            ParameterValueMarginStripFragment parameterValueMarginStripFragment1 = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment1.setParameterDescription(getResources().getString(R.string.Altitude));
            parameterValueMarginStripFragment1.setParameterValue(mHut.getAltitudeStr());

            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment1);
        }

        String value = mHut.getLocality();
        String description;
        // Locality and municipality rows each need a value that is neither null nor an empty
        // string.
        if (value != null && !value.equals("")) {
            description = getResources().getString(R.string.Locality);

            parameterValueMarginStripFragment = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment.setParameterDescription(description);
            parameterValueMarginStripFragment.setParameterValue(value);

            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment);
        }

        value = mHut.getMunicipality();
        if (value != null && !value.equals("") ) {
            description = getResources().getString(R.string.Municipality);

            parameterValueMarginStripFragment = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment.setParameterDescription(description);
            parameterValueMarginStripFragment.setParameterValue(value);

            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment);
        }

        // The makeshift shelter row is always added. A null value is replaced by the "unavailable"
        // string, while an empty string is shown as it is.
        value = mHut.getEmergencyShelter();
        description = getResources().getString(R.string.Makeshift_shelter);
        if (mHut.getEmergencyShelter() == null) {
            value = getResources().getString(R.string.unavailable);
        }
        parameterValueMarginStripFragment = new ParameterValueMarginStripFragment();
        parameterValueMarginStripFragment.setParameterDescription(description);
        parameterValueMarginStripFragment.setParameterValue(value);

        transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment);

        // The coordinates heading and rows need both latitude and longitude to be non-zero; unlike
        // the strips above, NaN is not tested here.
        if (mHut.getLat() != 0 && mHut.getLon() != 0) {
            StripTitleFragment stripTitleFragment = new StripTitleFragment();
            stripTitleFragment.setTitle(getResources().getString(R.string.Coordinates));
            transaction.add(R.id.hut_tab2_linear_container, stripTitleFragment);

            ParameterValueMarginStripFragment parameterValueMarginStripFragment2 = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment2.setParameterDescription(getResources().getString(R.string.Latitude));
            parameterValueMarginStripFragment2.setParameterValue(mHut.getLatitudeStr());
            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment2);

            ParameterValueMarginStripFragment parameterValueMarginStripFragment3 = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment3.setParameterDescription(getResources().getString(R.string.Longitude));
            parameterValueMarginStripFragment3.setParameterValue(mHut.getLongitudeStr());
            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment3);
        }

        // The hi-tech section opens when any of the four service flags is on or pos is non-zero.
        // The strip's pos flag is true only when pos is greater than zero.
        if (mHut.getWavesOverMountains() || mHut.getWebcam() || mHut.getVoip() || mHut.getWifi() || mHut.getPos() != 0.0 ) {
            StripTitleFragment stripTitleFragment = new StripTitleFragment();
            stripTitleFragment.setTitle(getResources().getString(R.string.Hi_tech));
            transaction.add(R.id.hut_tab2_linear_container, stripTitleFragment);

            HighTechStripFragment highTechStripFragment = new HighTechStripFragment();
            highTechStripFragment.setPos(mHut.getPos() > 0.0);
            highTechStripFragment.setWebcam(mHut.getWebcam());
            highTechStripFragment.setVoip(mHut.getVoip());
            highTechStripFragment.setWavesOverMountains(mHut.getWavesOverMountains());
            highTechStripFragment.setWifi(mHut.getWifi());
            transaction.add(R.id.hut_tab2_linear_container, highTechStripFragment);
        }

        // The Contacts heading appears when any of the four fields is non-null, and each row below
        // has its own test. Only the website also rejects an empty string, so a hut whose only
        // contact is an empty website string gets the heading with no row under it.
        if (mHut.getEmail() != null || mHut.getWebsiteUrl() != null || mHut.getPhones() != null || mHut.getFax() != null) {
            StripTitleFragment stripTitleFragment = new StripTitleFragment();
            stripTitleFragment.setTitle(getResources().getString(R.string.Contacts));
            transaction.add(R.id.hut_tab2_linear_container, stripTitleFragment);

            if (mHut.getEmail() != null) {
                EmailStripFragment emailStripFragment = new EmailStripFragment();
                emailStripFragment.setParameterDescription(getResources().getString(R.string.email));
                emailStripFragment.setParameterValue(mHut.getEmail());
                transaction.add(R.id.hut_tab2_linear_container, emailStripFragment);
            }
            if (mHut.getWebsiteUrl() != null && !mHut.getWebsiteUrl().equals("")) {
                WebStripFragment webStripFragment = new WebStripFragment();
                webStripFragment.setParameterDescription(getResources().getString(R.string.web));
                webStripFragment.setParameterValue(mHut.getWebsiteUrl());
                transaction.add(R.id.hut_tab2_linear_container, webStripFragment);
            }
            if (mHut.getPhones() != null) {
                TelephoneStripFragment telephoneStripFragment = new TelephoneStripFragment();
                telephoneStripFragment.setParameterDescription(getResources().getString(R.string.telephone));
                telephoneStripFragment.setParameterValue(mHut.getPhones());
                transaction.add(R.id.hut_tab2_linear_container, telephoneStripFragment);
            }
            if (mHut.getFax() != null) {
                ParameterValueMarginStripFragment parameterValueMarginStripFragment2 = new ParameterValueMarginStripFragment();
                parameterValueMarginStripFragment2.setParameterDescription(getResources().getString(R.string.fax));
                parameterValueMarginStripFragment2.setParameterValue(mHut.getFax());
                transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment2);
            }

        }

        // The manager row puts the owner name, then optional phone and email lines joined by
        // newlines, into the description, with an empty value. For example, a name and a phone
        // give two lines: the name, then the telephone label, a colon and the number with no space
        // between them.
        if (mHut.getOwnerName() != null) {
            StripTitleFragment stripTitleFragment = new StripTitleFragment();
            stripTitleFragment.setTitle(getResources().getString(R.string.Manager));
            transaction.add(R.id.hut_tab2_linear_container, stripTitleFragment);

            description = mHut.getOwnerName();
            if (mHut.getOwnerPhone() != null) {
                description += ("\n" + getResources().getString(R.string.telephone) + ":" + mHut.getOwnerPhone());
            }

            if (mHut.getOwnerEmail() != null) {
                description += ("\n" + getResources().getString(R.string.email) + ":" + mHut.getOwnerEmail());
            }

            ParameterValueMarginStripFragment parameterValueMarginStripFragment2 = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment2.setParameterDescription(description);
            parameterValueMarginStripFragment2.setParameterValue("");
            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment2);
        }

        // The opening time text becomes the row description under its own heading, with an empty
        // value.
        if (mHut.getOpeningTime() != null) {
            StripTitleFragment stripTitleFragment = new StripTitleFragment();
            stripTitleFragment.setTitle(getResources().getString(R.string.Opening_time));
            transaction.add(R.id.hut_tab2_linear_container, stripTitleFragment);

            ParameterValueMarginStripFragment parameterValueMarginStripFragment2 = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment2.setParameterDescription(mHut.getOpeningTime());
            parameterValueMarginStripFragment2.setParameterValue("");
            transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment2);
        }

        // The beds heading appears when either count is non-zero, and each count row is tested on
        // its own.
        if (mHut.getBedSpace() != 0 || mHut.getBunkNum() != 0 ) {
            StripTitleFragment stripTitleFragment = new StripTitleFragment();
            stripTitleFragment.setTitle(getResources().getString(R.string.Beds_bunks));
            transaction.add(R.id.hut_tab2_linear_container, stripTitleFragment);

            if (mHut.getBedSpace() != 0) {
                ParameterValueMarginStripFragment parameterValueMarginStripFragment2 = new ParameterValueMarginStripFragment();
                parameterValueMarginStripFragment2.setParameterDescription(getResources().getString(R.string.Beds_available));
                // The cast drops any fractional part before formatting, so a count of 12.0 appears
                // as 12.
                parameterValueMarginStripFragment2.setParameterValue(new String(String.valueOf((int) mHut.getBedSpace())));
                transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment2);
            }

            if (mHut.getBunkNum() != 0) {
                ParameterValueMarginStripFragment parameterValueMarginStripFragment2 = new ParameterValueMarginStripFragment();
                parameterValueMarginStripFragment2.setParameterDescription(getResources().getString(R.string.Bunks));
                parameterValueMarginStripFragment2.setParameterValue(new String(String.valueOf((int) mHut.getBunkNum())));
                transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment2);
            }
        }

        // A trailing row whose description is four newlines and whose value is empty; it adds
        // blank space at the end of the second tab's body.
        ParameterValueMarginStripFragment parameterValueMarginStripFragment2 = new ParameterValueMarginStripFragment();
        parameterValueMarginStripFragment2.setParameterDescription("\n\n\n\n");
        parameterValueMarginStripFragment2.setParameterValue("");
        transaction.add(R.id.hut_tab2_linear_container, parameterValueMarginStripFragment2);


        // Third tab body: the getting-there text without a heading, then main excursions and
        // cartographic references, each under its own heading when present.
        if (gettingThereStr != null || mainExcursionStr != null || cartographicRefStringStr != null) {

            if (gettingThereStr != null) {
                ParameterValueMarginStripFragment parameterValueMarginStripFragment3 = new ParameterValueMarginStripFragment();
                parameterValueMarginStripFragment3.setParameterDescription(gettingThereStr);
                parameterValueMarginStripFragment3.setParameterValue("");
                transaction.add(R.id.hut_tab3_linear_container, parameterValueMarginStripFragment3);
            }

            if (mainExcursionStr != null) {
                StripTitleFragment stripTitleFragment = new StripTitleFragment();
                stripTitleFragment.setTitle(getResources().getString(R.string.Main_excursions));
                transaction.add(R.id.hut_tab3_linear_container, stripTitleFragment);

                ParameterValueMarginStripFragment parameterValueMarginStripFragment3 = new ParameterValueMarginStripFragment();
                parameterValueMarginStripFragment3.setParameterDescription(mainExcursionStr);
                parameterValueMarginStripFragment3.setParameterValue("");
                transaction.add(R.id.hut_tab3_linear_container, parameterValueMarginStripFragment3);
            }

            if (cartographicRefStringStr != null) {
                StripTitleFragment stripTitleFragment = new StripTitleFragment();
                stripTitleFragment.setTitle(getResources().getString(R.string.Cartographic_references));
                transaction.add(R.id.hut_tab3_linear_container, stripTitleFragment);

                ParameterValueMarginStripFragment parameterValueMarginStripFragment3 = new ParameterValueMarginStripFragment();
                parameterValueMarginStripFragment3.setParameterDescription(cartographicRefStringStr);
                parameterValueMarginStripFragment3.setParameterValue("");
                transaction.add(R.id.hut_tab3_linear_container, parameterValueMarginStripFragment3);
            }

        }

        // The history text fills the fourth tab's body as a single row with an empty value.
        if (historicalSignsStr != null ) {
            ParameterValueMarginStripFragment parameterValueMarginStripFragment3 = new ParameterValueMarginStripFragment();
            parameterValueMarginStripFragment3.setParameterDescription(historicalSignsStr);
            parameterValueMarginStripFragment3.setParameterValue("");
            transaction.add(R.id.hut_tab4_linear_container, parameterValueMarginStripFragment3);
        }
        // Like the first transaction, this is scheduled and runs after the first one was
        // committed, so the fixed strips are attached before the tab rows.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        return rootView;
    }

    /**
     * Sets the title once the host activity exists; onResume repeats the same call every time the
     * fragment resumes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TopContentActivity) getActivity()).setActionBarTitle(mHut.getName());
    }


    /**
     * The animation listener methods do nothing; the interface requires them.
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

    /**
     * Item clicks are accepted but ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Opens an article on top of this screen. The article fragment is added to the activity's
     * detail container instead of replacing this one, and the transaction goes on the back stack,
     * so Back removes it and shows this screen again.
     */
    @Override
    public void onArticleButtonClicked(String articleKey) {
        // Create new fragment and transaction
        FragmentTransaction transaction =
                this.getActivity().getSupportFragmentManager().beginTransaction();
        ArticleDetailFragment articleDetailFragment =
                new ArticleDetailFragment();
        articleDetailFragment.
                setArticleKey(articleKey);
        // Add this fragment to the detail container,
        // and add the transaction to the back stack so the user can navigate back
        transaction.add(R.id.detail_container, articleDetailFragment);

        // Apply animation
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Every article opened from here uses the same back stack name, the article class's
        // canonical name.
        String backStateName =  articleDetailFragment.getClass().getCanonicalName();

        transaction.addToBackStack(backStateName);

        // Commit the transaction
        transaction.commit();

    }

    /**
     * Opens a map for this hut in the activity's hut container with user-location tracking off.
     * The position comes from the social bar callback's arguments, while the title and selected
     * object come from the hut.
     */
    @Override
    public void mapClicked(double lat, double lon) {

        String title= mHut.getName();
        FragmentTransaction transaction =
                this.getActivity().getSupportFragmentManager().beginTransaction();

        MapDetailFragment mapDetailFragment = new MapDetailFragment();
        mapDetailFragment.setSelectedObject(mHut);
        mapDetailFragment.setTitle(title);
        mapDetailFragment.setLat(lat);
        mapDetailFragment.setLon(lon);
        mapDetailFragment.setTrackingMode(UserLocationOverlay.TrackingMode.NONE);

        transaction.add(R.id.hut_container, mapDetailFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(mapDetailFragment.getClass().getCanonicalName());
        transaction.commit();
    }

    /**
     * The download button does nothing here.
     */
    @Override
    public void dwlClicked() {

    }

    @Override
    public void wwwClicked() {
        String url = mHut.getWebsiteUrl();
        if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
            url = "http://" + url;
        }
        // startActivity throws ActivityNotFoundException when no installed app handles the intent,
        // and that case becomes a short toast.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),
                    "There are no web browser installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Facebook button does nothing here.
     */
    @Override
    public void facebookClicked() {

    }

    /**
     * Unlike onActivityCreated and onResume, this checks for a missing hut and then does nothing.
     */
    public void actualizeToolbarTitle() {
        if (mHut != null) {
            ((TopContentActivity) getActivity()).setActionBarTitle(mHut.getName());
        }
    }

    /**
     * Every resume refreshes the title and sends one screen view hit and one event hit.
     */
    @Override
    public void onResume() {
        // The super call comes first, as the fragment lifecycle requires.
        super.onResume();

        ((TopContentActivity) getActivity()).setActionBarTitle(mHut.getName());

        // Set the screen name on the tracker.
        AppController.getInstance().tracker.setScreenName("HutDetail");

        // Send a screen view.
        AppController.getInstance().tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The event is labelled with the hut name and is sent while the screen name is still set
        // on the tracker, so it carries the same screen name as the screen view.
        AppController.getInstance().tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("HutDetailFragment")
                        .setAction("Viewed Hut")
                        .setLabel(mHut.getName())
                        .build()
        );

        // Clearing the screen name afterwards keeps later hits from this shared tracker from being
        // tagged with this screen.
        AppController.getInstance().tracker.setScreenName(null);

    }
}
