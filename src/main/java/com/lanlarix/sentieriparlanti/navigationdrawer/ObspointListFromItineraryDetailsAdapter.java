/*
 * Fills each row of an observation-point list from a list of point keys: getView looks each key up
 * in the shared AppController catalog, writes the name, altitude and coordinates into a row, and
 * loads the point's main picture with Picasso. A row is built once, with its fonts and a square
 * picture size scaled to the screen width, and then reused through a ViewHolder kept in the row's
 * tag. Tapping a row adds an ObspointDetailFragment for the point held in that row's holder to the
 * detail container and puts the transaction on the back stack, so the Context passed in must be a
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
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ObservationPoints;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.utils.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * Adapter that manage the Observation Points List View
 */

public class ObspointListFromItineraryDetailsAdapter extends ArrayAdapter<String> implements ListAdapter {

    /**
     * Stays null until the first row is inflated, then is taken from the parent's context and kept
     * for every later row.
     */
    private LayoutInflater mInflater; //We use this to create an instance of the row view
    private final Context context;
    /**
     * The same list object handed to the ArrayAdapter superclass, so a position indexes the same
     * list the adapter counts.
     */
    private List<String> obspointKeysFiltered;
    private final ObspointListFromItineraryDetailsFragment obspointListFromItineraryDetailsFragment;

    /**
     * Caches a row's child views and the point it shows; stored as the row's tag so reused rows
     * skip findViewById and the click listener can find the current point.
     */
    class ViewHolder {

        public AutoResizeTextView tv;
        public TextView altitudeValueText;
        public TextView altitudeTitleText;
        public TextView latitudeValueText;
        public TextView latitudeTitleText;
        public TextView longitudeValueText;
        public TextView longitudeTitleText;
        /**
         * Rewritten on every getView, so after recycling it holds the point now shown, not the one
         * the row was first built for.
         */
        public ObservationPoints anObservationPoint;
        public ImageView obspointImage;
        public ImageView fakeObspointImage;
    }

    public ObspointListFromItineraryDetailsAdapter(Context context,
                                                   ObspointListFromItineraryDetailsFragment theObspointListFromItineraryDetailsFragment,
                                                   ArrayList<String> listOfObspoints) {
        super(context, R.layout.obspoint_from_itinerary_list_row, listOfObspoints);

        this.obspointKeysFiltered = listOfObspoints;
        this.context = context;
        this.mInflater = null;
        this.obspointListFromItineraryDetailsFragment = theObspointListFromItineraryDetailsFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (mInflater == null) {
                mInflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = mInflater.inflate(R.layout.obspoint_from_itinerary_list_row, parent, false);
            holder.tv = (AutoResizeTextView) convertView.findViewById(R.id.hut_name);
            // Fonts are loaded from assets only when a new row is inflated; recycled rows keep the
            // typefaces already set on their views.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/MateSC-Regular.ttf");
            holder.tv.setTypeface(typeFace);

            Typeface typeFaceSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
            Typeface typeFaceTitles = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");

            holder.altitudeTitleText = (TextView) convertView.findViewById(R.id.altitude_name);
            holder.altitudeTitleText.setTypeface(typeFaceTitles);
            holder.altitudeValueText = (TextView) convertView.findViewById(R.id.altitude_value);
            holder.altitudeValueText.setTypeface(typeFaceSemibold);

            holder.latitudeTitleText = (TextView) convertView.findViewById(R.id.latitude_name);
            holder.latitudeTitleText.setTypeface(typeFaceTitles);
            holder.latitudeValueText = (TextView) convertView.findViewById(R.id.latitude_value);
            holder.latitudeValueText.setTypeface(typeFaceSemibold);

            holder.longitudeTitleText = (TextView) convertView.findViewById(R.id.longitude_name);
            holder.longitudeTitleText.setTypeface(typeFaceTitles);
            holder.longitudeValueText = (TextView) convertView.findViewById(R.id.longitude_value);
            holder.longitudeValueText.setTypeface(typeFaceSemibold);

            //Scale the size of the picture according with the screen width
            //At 320 wide the picture should be 100 wide
            holder.obspointImage = (ImageView) convertView.findViewById(R.id.hut_main_picture);
            int displayWidth = AppController.getInstance().displaySize.x;
            // Scales linearly from 100 px at a 320 px wide display, e.g. a 720 px display gives
            // 720 * 100 / 320 = 225, with any fraction dropped by intValue.
            int imageSize = new Double(displayWidth * 100.0 / 320.0).intValue();
            holder.obspointImage.getLayoutParams().width = imageSize;
            holder.obspointImage.getLayoutParams().height = imageSize; //Keep square

            //Put the same size for a fake image almost transparent
            holder.fakeObspointImage = (ImageView) convertView.findViewById(R.id.fake_hut__main_picture);
            // Given the same size as the real picture so the two image views cover the same area.
            holder.fakeObspointImage.getLayoutParams().width = imageSize;
            holder.fakeObspointImage.getLayoutParams().height = imageSize; //Keep square

            // The holder must be in the tag before returning, since both the reuse branch and the
            // click listener read it back with getTag.
            convertView.setTag(holder);
        } else {

            // This is called when a row comes back into view and re-use the existing row in memory
            holder = (ViewHolder) convertView.getTag();
        }
        // Get the view for the row we are in now

        String anObservationPointKey = obspointKeysFiltered.get(position);
        // The position gives a key, and the point itself comes from the catalog map shared through
        // AppController.
        ObservationPoints anObservationPoint = AppController.getInstance().catalog.getObservationPoints().get(anObservationPointKey);
        String fixString = ""; // \u3000 is an ideographic space, as wide as a character of the font
        // Only on API levels 12 through 15 is the name wrapped in fixString on both sides; on
        // every other level fixString stays empty and the name is shown as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            fixString = "\u3000";
        }

        holder.tv.setText(fixString + anObservationPoint.getName() + fixString);
        double altitude = anObservationPoint.getAltitude();
        // The integer formatter rounds half to even and adds the locale's grouping, e.g. an
        // altitude of 1234.6 becomes "1,235 m" in an English locale.
        String altitudeStr = NumberFormat.getIntegerInstance().format(altitude) + " m";
        holder.altitudeValueText.setText(altitudeStr);
        holder.latitudeValueText.setText(anObservationPoint.getLatitudeStr());
        holder.longitudeValueText.setText(anObservationPoint.getLongitudeStr());

        Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures();
        // The point names its picture by key; the picture comes from the catalog's separate
        // picture map, and a key with no entry gives null.
        Pictures obspointPicture = pictures.get(anObservationPoint.getMainPictureKey());

        if (obspointPicture != null) {
            String obspointImageLocationURIStr = obspointPicture.fileVisualizationURIStr();
            Picasso.with(holder.obspointImage.getContext()).load(obspointImageLocationURIStr).into(holder.obspointImage, null);
        } else {
            // Cancelling matters for recycled rows: a load still pending for the row's previous
            // point would otherwise land in this image after it was cleared.
            Picasso.with(holder.obspointImage.getContext()).cancelRequest(holder.obspointImage);
            holder.obspointImage.setImageDrawable(null);
        }


        // Stored before the listener is set so a click always reaches the point of the position
        // bound last.
        holder.anObservationPoint = anObservationPoint;
        // A new listener replaces the old one each time the row is bound; it reads the point from
        // the tag at click time instead of capturing it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ViewHolder holder = (ViewHolder) v.getTag();
                final ObservationPoints anObservationPoint = holder.anObservationPoint;
                if (anObservationPoint == null) {
                    return;
                }
                // The cast needs the adapter's Context to be a FragmentActivity; any other Context
                // throws ClassCastException on the first click.
                FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                // Add the detail fragment to the detail container
                // and put the transaction on the back stack
                ObspointDetailFragment detailFragment = new ObspointDetailFragment();
                detailFragment.setObservationPoint(anObservationPoint);
                // add keeps whatever fragment is already in detail_container and places the detail
                // fragment in the same container.
                ft.add(R.id.detail_container, detailFragment);

                // The back stack entry is named after the detail fragment's class, so every detail
                // opened from this list uses the same name.
                String backStateName = detailFragment.getClass().getCanonicalName();
                ft.addToBackStack(backStateName);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        });
        return convertView;
    }
}
