/*
 * Builds the rows of the reached-points dialog and turns a tap on a row into a detail page.
 * getView fills each row from a SensiblePoint. It shows the point's name, then altitude, latitude
 * and longitude plus a main picture key taken from the app catalog by the first three characters
 * of the point's key, and then a picture loaded with Picasso. The row's click handler reads the
 * point back from the row tag, calls openObjectDetailPage and then dismisses the owning fragment's
 * dialog. openObjectDetailPage picks a detail fragment by the point's type identifier and adds it
 * to the activity's detail container on the back stack, so the context passed in must be a
 * FragmentActivity.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Destinations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Gates;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ObservationPoints;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;
import com.lanlarix.sentieriparlanti.common.utils.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

public class SensiblePointReachedListAdapter extends ArrayAdapter<SensiblePoint> implements ListAdapter {

    private final Context context;
    /**
     * The same list is handed to ArrayAdapter, and getView indexes it directly by position.
     */
    private final ArrayList<SensiblePoint> sensiblePointsReached;
    /**
     * Owner whose dialog is dismissed on every row tap.
     */
    private final SensiblePointReachedListFragment sensiblePointsReachedFragment;

    /**
     * The row layout given to super is the one getView inflates itself, and callerFragment must
     * have a dialog by the time a row is tapped.
     */
    public SensiblePointReachedListAdapter(Context context, SensiblePointReachedListFragment callerFragment, ArrayList<SensiblePoint> sensiblePointsReached) {
        super(context, R.layout.sensible_point_reached_list_row_item, sensiblePointsReached);
        this.sensiblePointsReached = sensiblePointsReached;

        sensiblePointsReachedFragment = callerFragment;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own tag and listener.
        final View rowView = inflater.inflate(R.layout.sensible_point_reached_list_row_item, parent, false);

        SensiblePoint aSensiblePoint = sensiblePointsReached.get(position);
        // The tag carries the point to the click listener, which reads it from the clicked view
        // rather than capturing the position.
        rowView.setTag(aSensiblePoint);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensiblePoint aSensiblePoint = (SensiblePoint) view.getTag();
                if (aSensiblePoint != null) {
                    openObjectDetailPage(aSensiblePoint);
                }

                // Dismissal runs whether or not a point was tagged, so every tap closes the
                // dialog.
                sensiblePointsReachedFragment.getDialog().dismiss();
            }
        });

        AutoResizeTextView tv = (AutoResizeTextView) rowView.findViewById(R.id.sensible_point_name);

        Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/MateSC-Regular.ttf");
        tv.setTypeface(typeFace);

        // On API levels 12 through 15 the name is wrapped on both sides in an ideographic space
        // (U+3000); on other levels fixString stays empty and adds nothing.
        String fixString = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            fixString = "\u3000";
        }

        String name = "";
        // getView tests getType, while openObjectDetailPage switches on getTypeIdentifier. An
        // intersection's name gets the localized deroute string and a space in front, so a name
        // Colle is shown as that string, a space, then Colle.
        if (aSensiblePoint.getType() == Constants.kSensiblePointTypeIntersection) {
            name = context.getResources().getString(R.string.deroute) + " " + aSensiblePoint.getName();
        } else {
            name = aSensiblePoint.getName();
        }
        tv.setText(fixString + name + fixString);

        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Light.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");

        String altitude = "";
        String latitude = "";
        String longitude = "";
        String key = aSensiblePoint.getKey();
        // A null, empty or short key (three characters or fewer) leaves the three coordinate
        // strings empty and leaves the point's main picture key as it was.
        if (key != null && !key.equals("") && key.length() > 3) {
            // The first three characters pick the catalog map: obs for observation points, hut for
            // huts, gat for gates; any other prefix fills nothing.
            String elementKeyType = key.substring(0, 3);
            if (elementKeyType.equals("obs")) {
                ObservationPoints observationPoint = AppController.getInstance().catalog.getObservationPoints().get(key);
                altitude = observationPoint.getAltitudeStr();
                latitude = observationPoint.getLatitudeStr();
                longitude = observationPoint.getLongitudeStr();
                // Copying the element's main picture key into the point is what the picture lookup
                // below reads, and the point keeps that key after this call.
                aSensiblePoint.setMainPictureKey(observationPoint.getMainPictureKey());
            } else if (elementKeyType.equals("hut")) {
                Huts hut = AppController.getInstance().catalog.getHuts().get(key);
                altitude = hut.getAltitudeStr();
                latitude = hut.getLatitudeStr();
                longitude = hut.getLongitudeStr();
                aSensiblePoint.setMainPictureKey(hut.getMainPictureKey());
            } else if (elementKeyType.equals("gat")) {
                Gates gate = AppController.getInstance().catalog.getGates().get(key);
                altitude = gate.getAltitudeStr();
                latitude = gate.getLatitudeStr();
                longitude = gate.getLongitudeStr();
                aSensiblePoint.setMainPictureKey(gate.getMainPictureKey());
            }
        }

        // Labels use the light font and the values below use the semibold one.
        String altitudeDesStr = context.getResources().getString(R.string.Altitude) + ": ";
        TextView altitudeNameText = (TextView) rowView.findViewById(R.id.altitude_name);
        altitudeNameText.setTypeface(typeFaceLight);
        altitudeNameText.setText(altitudeDesStr);

        String latitudeDesStr = context.getResources().getString(R.string.Latitude) + ": ";
        TextView latitudeNameText = (TextView) rowView.findViewById(R.id.latitude_name);
        latitudeNameText.setTypeface(typeFaceLight);
        latitudeNameText.setText(latitudeDesStr);

        String longitudeDesStr = context.getResources().getString(R.string.Longitude) + ": ";
        TextView longitudeNameText = (TextView) rowView.findViewById(R.id.longitude_name);
        longitudeNameText.setTypeface(typeFaceLight);
        longitudeNameText.setText(longitudeDesStr);

        TextView altitudeValueText = (TextView) rowView.findViewById(R.id.altitude_value);
        altitudeValueText.setTypeface(typeFaceBold);
        altitudeValueText.setText(altitude);

        TextView latitudeValueText = (TextView) rowView.findViewById(R.id.latitude_value);
        latitudeValueText.setTypeface(typeFaceBold);
        latitudeValueText.setText(latitude);

        TextView longitudeValueText = (TextView) rowView.findViewById(R.id.longitude_value);
        longitudeValueText.setTypeface(typeFaceBold);
        longitudeValueText.setText(longitude);

        ImageView sensiblePointReachedImage = (ImageView) rowView.findViewById(R.id.sensible_point_main_picture);

        int displayWidth = AppController.getInstance().displaySize.x;

        // The picture side scales at 100 px per 320 px of display width and is truncated: a 1080
        // px wide display gives 337.5, so 337, and a 720 px display gives 225.
        int imageSize = new Double(displayWidth * 100.0 / 320.0).intValue();

        sensiblePointReachedImage.getLayoutParams().width = imageSize;
        sensiblePointReachedImage.getLayoutParams().height = imageSize;

        // The second image view is sized the same as the real one so both occupy an identical
        // square.
        ImageView fakeSensiblePointReachedImage = (ImageView) rowView.findViewById(R.id.fake_sensible_point_main_picture);
        fakeSensiblePointReachedImage.getLayoutParams().width = imageSize;
        fakeSensiblePointReachedImage.getLayoutParams().height = imageSize;

        Map<String,Pictures> pictures = AppController.getInstance().catalog.getPictures();

        String mainPictureKey = aSensiblePoint.getMainPictureKey();
        // Nothing is loaded when the point has no main picture key or the catalog holds no picture
        // for it; the image view then keeps what the layout gives it.
        if (mainPictureKey != null) {
            Pictures aSensiblePointPicture = pictures.get(aSensiblePoint.getMainPictureKey());
            if (aSensiblePointPicture != null) {
                String sensiblePointReachedImageLocationURIStr = aSensiblePointPicture.fileVisualizationURIStr();
                // Picasso fetches the picture's visualization URI asynchronously into the view,
                // and the null callback means no success or error hook runs.
                Picasso.with(sensiblePointReachedImage.getContext()).load(sensiblePointReachedImageLocationURIStr).into(sensiblePointReachedImage, null);
            }
        }

        return rowView;
    }

    //Go to the specific page of the tapped element
    public void openObjectDetailPage(SensiblePoint aSensiblePoint) {

        int typeIdentifier = aSensiblePoint.getTypeIdentifier();
        String key = aSensiblePoint.getKey();

        switch (typeIdentifier) {
            // Unknown and root des element points open no page.
            case Constants.kSensiblePointTypeUnknown:
            case Constants.kSensiblePointTypeRootDesElement: {
                break;
            }
            // An intersection routes by the three-character prefix of its key, as getView does, to
            // an observation point, hut or gate page. A key shorter than three characters, an
            // unknown prefix or an element missing from the catalog opens nothing.
            case Constants.kSensiblePointTypeIntersection: {
                //Deroute
                if (aSensiblePoint.getKey().length() >= 3) {
                    String elementKeyType = aSensiblePoint.getKey().substring(0, 3);

                    if (elementKeyType.equals("obs")) {
                        ObservationPoints anObservationPoint = AppController.getInstance().catalog.getObservationPoints().get(key);
                        if (anObservationPoint != null) {
                            // This cast holds because the fragment builds the adapter with
                            // getActivity(), which is a FragmentActivity.
                            FragmentTransaction transaction = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();

                            ObspointDetailFragment newFragment = new ObspointDetailFragment();
                            newFragment.setMapVisible(false);
                            newFragment.setObservationPoint(anObservationPoint);
                            // add rather than replace keeps the current content under the new
                            // page, and the back stack entry, tagged with the fragment's class
                            // name, lets Back remove it.
                            transaction.add(R.id.detail_container, newFragment);

                            String tag = newFragment.getClass().getCanonicalName();
                            transaction.addToBackStack(tag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();
                        }

                    } else if (elementKeyType.equals("hut")) {
                        Huts anHut = AppController.getInstance().catalog.getHuts().get(key);
                        if (anHut != null) {
                            FragmentTransaction transaction = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();

                            HutDetailFragment newFragment = new HutDetailFragment();
                            // The hut and observation point pages opened from this list are told
                            // to hide their map.
                            newFragment.setMapVisible(false);
                            newFragment.setHut(anHut);
                            transaction.add(R.id.detail_container, newFragment);

                            String tag = newFragment.getClass().getCanonicalName();
                            transaction.addToBackStack(tag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();
                        }

                    } else if (elementKeyType.equals("gat")) {
                        Gates aGate = AppController.getInstance().catalog.getGates().get(key);
                        if (aGate != null) {
                            FragmentTransaction transaction = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();

                            GateDetailFragment newFragment = new GateDetailFragment();
                            newFragment.setGate(aGate);
                            transaction.add(R.id.detail_container, newFragment);

                            String tag = newFragment.getClass().getCanonicalName();
                            transaction.addToBackStack(tag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();
                        }

                    }
                }
                break;
            }
            // Root gate, hut and observation elements look up their catalog entry with the full
            // key directly, with no prefix check.
            case Constants.kSensiblePointTypeRootGatElement: {
                //Gate
                Gates aGate = AppController.getInstance().catalog.getGates().get(key);
                if (aGate != null) {
                    FragmentTransaction transaction = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();

                    GateDetailFragment newFragment = new GateDetailFragment();
                    newFragment.setGate(aGate);
                    transaction.add(R.id.detail_container, newFragment);

                    String tag = newFragment.getClass().getCanonicalName();
                    transaction.addToBackStack(tag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;
            }
            case Constants.kSensiblePointTypeRootHutElement: {
                //Hut
                Huts anHut = AppController.getInstance().catalog.getHuts().get(key);
                if (anHut != null) {
                    FragmentTransaction transaction = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();

                    HutDetailFragment newFragment = new HutDetailFragment();
                    newFragment.setMapVisible(false);
                    newFragment.setHut(anHut);
                    transaction.add(R.id.detail_container, newFragment);

                    String tag = newFragment.getClass().getCanonicalName();
                    transaction.addToBackStack(tag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;
            }
            case Constants.kSensiblePointTypeRootObsElement: {
                //Observation point
                ObservationPoints anObservationPoint = AppController.getInstance().catalog.getObservationPoints().get(key);
                if (anObservationPoint != null) {
                    FragmentTransaction transaction = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();

                    ObspointDetailFragment newFragment = new ObspointDetailFragment();
                    newFragment.setMapVisible(false);
                    newFragment.setObservationPoint(anObservationPoint);
                    transaction.add(R.id.detail_container, newFragment);

                    String tag = newFragment.getClass().getCanonicalName();
                    transaction.addToBackStack(tag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;
            }
            default: {
                // Destination
                Destinations destinations = AppController.getInstance().catalog.getDestinations().get(key);
            }
        }
    }
}
