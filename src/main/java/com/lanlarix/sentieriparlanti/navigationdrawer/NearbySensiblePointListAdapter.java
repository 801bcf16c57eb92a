/*
 * Fills each row of the nearby-points popup list from a list of SensiblePoint objects and turns a
 * row tap into a detail page. getView builds a new row on every call, writes the name, looks up
 * altitude and main picture in the AppController catalog by the key's three-letter prefix, turns
 * the distance into a range label and loads the picture with Picasso. The tap handler reads the
 * point back from the row tag, calls openObjectDetailPage and then dismisses the owning fragment's
 * dialog. openObjectDetailPage adds a gate, hut or observation-point detail fragment to
 * detail_container on the back stack, so the context given to the constructor must be a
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

public class NearbySensiblePointListAdapter extends ArrayAdapter<SensiblePoint> implements ListAdapter {

    private final Context context;
    /**
     * Owning dialog fragment; the row click handler uses it only to dismiss its dialog after a
     * tap.
     */
    private final NearbySensiblePointListFragment nearbySensiblePointsReachedFragment;
    /**
     * The same list instance handed to super, so getView's position lookup matches the item count
     * ArrayAdapter reports.
     */
    private final ArrayList<SensiblePoint> nearbySensiblePointsReached;

    public NearbySensiblePointListAdapter(Context context, NearbySensiblePointListFragment callerFragment, ArrayList<SensiblePoint> nearbySensiblePointsReached) {
        super(context, R.layout.sensible_point_reached_list_row_item, nearbySensiblePointsReached);

        this.nearbySensiblePointsReached = nearbySensiblePointsReached;
        this.nearbySensiblePointsReachedFragment = callerFragment;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is never reused: every call inflates a fresh row, so its tag and click
        // listener always belong to the point at this position.
        View rowView = inflater.inflate(R.layout.nearest_sensible_point_list_row_item, parent, false);
        SensiblePoint aSensiblePoint = nearbySensiblePointsReached.get(position);
        // The point is stored on the row so the click listener can recover it from the clicked
        // view instead of from the captured variable.
        rowView.setTag(aSensiblePoint);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensiblePoint aSensiblePoint = (SensiblePoint) view.getTag();
                if (aSensiblePoint != null) {
                    openObjectDetailPage(aSensiblePoint);
                }
                // The dialog is dismissed whether or not a page was opened; for example, a point
                // of unknown type just closes the popup.
                NearbySensiblePointListAdapter.this.nearbySensiblePointsReachedFragment.getDialog().dismiss();
            }
        });

        AutoResizeTextView tv = (AutoResizeTextView) rowView.findViewById(R.id.sensible_point_name);
        // The typeface is created from assets again on every getView call.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/MateSC-Regular.ttf");
        tv.setTypeface(typeFace);

        String fixString = "";
        // On API levels 12 through 15 the name is wrapped in one Unicode ideographic space on each
        // side; on all other levels fixString stays empty and the bare name is shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            fixString = "\u3000";
        }

        String name;
        // Intersection points show the deroute string, a space, then the point name.
        if(aSensiblePoint.getType()==Constants.kSensiblePointTypeIntersection){
            name = context.getResources().getString(R.string.deroute) + " " + aSensiblePoint.getName();
        }else{
            name = aSensiblePoint.getName();
        }
        tv.setText(fixString + name + fixString);

        // Extract additional data according to the type of the Sensible Point
        // Example: for Observation Points get the altitude
        String altitude = "";
        String key = aSensiblePoint.getKey();
        // The key needs at least four characters, so a three-character prefix is followed by
        // something; for example "hut12" gives "hut". A null, short or unmatched key leaves
        // altitude empty and the point's picture key unchanged.
        if (key != null && !key.equals("") && key.length() > 3) {
            String elementKeyType = key.substring(0, 3);
            if (elementKeyType.equals("obs")) {
                ObservationPoints observationPoint = AppController.getInstance().catalog.getObservationPoints().get(key);
                altitude = observationPoint.getAltitudeStr();
                // Copying the main picture key onto the point here must happen before the lookup
                // further down reads getMainPictureKey, or no picture would be found for these
                // types.
                aSensiblePoint.setMainPictureKey(observationPoint.getMainPictureKey());
            } else if (elementKeyType.equals("hut")) {
                Huts hut = AppController.getInstance().catalog.getHuts().get(key);
                altitude = hut.getAltitudeStr();
                aSensiblePoint.setMainPictureKey(hut.getMainPictureKey());
            } else if (elementKeyType.equals("gat")) {
                Gates gate = AppController.getInstance().catalog.getGates().get(key);
                altitude = gate.getAltitudeStr();
                aSensiblePoint.setMainPictureKey(gate.getMainPictureKey());
            }
        }

        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

        // The label and the value go into separate views so the label gets the light face and the
        // value the semibold face.
        String altitudeDesStr = context.getResources().getString(R.string.Altitude) + ": ";
        TextView altitudeNameText = (TextView) rowView.findViewById(R.id.altitude_name);
        altitudeNameText.setTypeface(typeFaceLight);
        altitudeNameText.setText(altitudeDesStr);

        TextView altitudeValueText = (TextView) rowView.findViewById(R.id.altitude_value);
        altitudeValueText.setTypeface(typeFaceBold);
        altitudeValueText.setText(altitude);

        //use of haversine distance
        TextView distanceRange = (TextView) rowView.findViewById(R.id.distance_range);
        double haversineDistance = aSensiblePoint.getHaversineDst();

        // Each lower bound is inclusive: 49.9 gives "(< 50m)", 50.0 gives "(50-100m)", 100.0 gives
        // "(100-500m)", and 500.0 or more gives "(> 500m)".
        if(haversineDistance < 50.0){
            distanceRange.setText("(< 50m)");
        }else if (haversineDistance < 100.0){
            distanceRange.setText("(50-100m)");
        }else if(haversineDistance < 500.0){
            distanceRange.setText("(100-500m)");
        }else{
            distanceRange.setText("(> 500m)");
        }


        ImageView sensiblePointReachedImage = (ImageView) rowView.findViewById(R.id.sensible_point_main_picture);

        int x=AppController.getInstance().displaySize.x;


        Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures();
        String mainPictureKey = aSensiblePoint.getMainPictureKey();
        // With no picture key, or a key missing from the Pictures map, no load is started and the
        // image view keeps what the layout gives it.
        if (mainPictureKey != null) {
            // If the picture exists get its URI from the Pictures Map
            Pictures aSensiblePointPicture = pictures.get(aSensiblePoint.getMainPictureKey());
            String sensiblePointReachedImageLocationURIStr;
            if (aSensiblePointPicture != null) {
                sensiblePointReachedImageLocationURIStr = aSensiblePointPicture.fileVisualizationURIStr();
                // Picasso loads the image asynchronously; the null callback means success or
                // failure is not observed here.
                Picasso.with(sensiblePointReachedImage.getContext())
                        .load(sensiblePointReachedImageLocationURIStr)
                        .into(sensiblePointReachedImage, null);
            }
        }

        return rowView;
    }

    /**
     * Chooses a detail page by the point's type identifier, looks the element up in the catalog by
     * the point's key and, only when found, pushes the matching detail fragment; a missing catalog
     * entry opens nothing.
     */
    public void openObjectDetailPage(SensiblePoint aSensiblePoint) {
        int typeIdentifier = aSensiblePoint.getTypeIdentifier();
        String key = aSensiblePoint.getKey();
        FragmentTransaction transaction;
        String tag;
        switch (typeIdentifier) {
            default:
                Destinations destinations = AppController.getInstance().catalog.getDestinations().get(key);
                break;

            case Constants.kSensiblePointTypeRootGatElement:
                Gates aGate = AppController.getInstance().catalog.getGates().get(key);
                if (aGate != null) {
                    // The context cast needs a FragmentActivity; add puts the page over whatever
                    // detail_container already holds, and the back-stack entry named after the
                    // fragment class lets Back remove it.
                    transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    GateDetailFragment newFragment = new GateDetailFragment();
                    newFragment.setGate(aGate);
                    transaction.add(R.id.detail_container, newFragment);
                    tag = newFragment.getClass().getCanonicalName();
                    transaction.addToBackStack(tag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;

            case Constants.kSensiblePointTypeRootHutElement:
                Huts anHut = AppController.getInstance().catalog.getHuts().get(key);
                if (anHut != null) {
                    transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    HutDetailFragment newFragment = new HutDetailFragment();
                    newFragment.setMapVisible(false);
                    newFragment.setHut(anHut);
                    transaction.add(R.id.detail_container, newFragment);
                    tag = newFragment.getClass().getCanonicalName();
                    transaction.addToBackStack(tag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;

            case Constants.kSensiblePointTypeRootObsElement:
                ObservationPoints anObservationPoint = AppController.getInstance().catalog.getObservationPoints().get(key);
                if (anObservationPoint != null) {
                    transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    ObspointDetailFragment newFragment = new ObspointDetailFragment();
                    newFragment.setMapVisible(false);
                    newFragment.setObservationPoint(anObservationPoint);
                    transaction.add(R.id.detail_container, newFragment);
                    tag = newFragment.getClass().getCanonicalName();
                    transaction.addToBackStack(tag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;

            case Constants.kSensiblePointTypeIntersection:
                // The key prefix tells which kind of element the point is
                if (aSensiblePoint.getKey().length() >= 3) {
                    String elementKeyType = aSensiblePoint.getKey().substring(0, 3);
                    if (elementKeyType.equals("obs")) {
                        anObservationPoint = AppController.getInstance().catalog.getObservationPoints().get(key);
                        if (anObservationPoint != null) {
                            transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                            ObspointDetailFragment newFragment = new ObspointDetailFragment();
                            newFragment.setMapVisible(false);
                            newFragment.setObservationPoint(anObservationPoint);
                            transaction.add(R.id.detail_container, newFragment);
                            tag = newFragment.getClass().getCanonicalName();
                            transaction.addToBackStack(tag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();
                        }
                    } else if (elementKeyType.equals("hut")) {
                        anHut = AppController.getInstance().catalog.getHuts().get(key);
                        if (anHut != null) {
                            transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                            HutDetailFragment newFragment = new HutDetailFragment();
                            newFragment.setMapVisible(false);
                            newFragment.setHut(anHut);
                            transaction.add(R.id.detail_container, newFragment);
                            tag = newFragment.getClass().getCanonicalName();
                            transaction.addToBackStack(tag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();
                        }
                    } else if (elementKeyType.equals("gat")) {
                        aGate = AppController.getInstance().catalog.getGates().get(key);
                        if (aGate != null) {
                            transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                            GateDetailFragment newFragment = new GateDetailFragment();
                            newFragment.setGate(aGate);
                            transaction.add(R.id.detail_container, newFragment);
                            tag = newFragment.getClass().getCanonicalName();
                            transaction.addToBackStack(tag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.commit();
                        }
                    }
                }
                break;
            // These types open no page; the row click handler still dismisses the dialog
            // afterwards.
            case Constants.kSensiblePointTypeUnknown:
            case Constants.kSensiblePointTypeRootDesElement:
                break;
        }
    }

}
