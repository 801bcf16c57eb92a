/*
 * Lists every itinerary key as a dialog row that shows its position number, name, level and travel
 * time, and highlights the row whose key equals itineraryKeySelected. Tapping a row moves the
 * highlight. It then posts a call to the target fragment's list that passes the tapped position as
 * the new itinerary index and closes the dialog. setCallingFragment must be called before any tap.
 * The calling fragment's target must be a SideCheckListFragment, because the click path casts it
 * without a check.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.utils.AutoResizeTextView;

import java.util.List;

public class SideChooseItineraryListAdapter extends ArrayAdapter<String> implements ListAdapter {

    private final Context context;
    private List<String> itineraryKeysOrdered = null;
    /**
     * Key of the row drawn highlighted; it is compared with equals, so null highlights no row.
     */
    private String itineraryKeySelected = null;
    private SideChooseItineraryListFragment callingFragment;

    public void setItineraryKeySelected(String itineraryKeySelected) {
        this.itineraryKeySelected = itineraryKeySelected;
    }

    public SideChooseItineraryListAdapter(Context context, List<String> values) {
        // The layout given to the superclass is not used for rows, because getView inflates its
        // own.
        super(context, R.layout.sensible_point_reached_list_row_item, values);
        this.itineraryKeysOrdered = values;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View rowView = inflater.inflate(R.layout.side_choose_itinerary_list_row_item, parent, false);
        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

        String anItineraryKey = itineraryKeysOrdered.get(position);
        Itineraries anItinerary = AppController.getInstance().catalog.getItineraries().get(anItineraryKey);

        AutoResizeTextView tv = (AutoResizeTextView) rowView.findViewById(R.id.itinerary_point_name);
        // Rows are numbered from 1, e.g. position 0 shows "1. " followed by the itinerary's
        // toponym.
        String itineraryString = String.format("%d. %s", position+1, anItinerary.getToponym());
        tv.setText(itineraryString);

        TextView levelTraveltime = (TextView)rowView.findViewById(R.id.level_traveltime);

        String levelStr = context.getResources().getString(R.string.level);
        String levelValueStr = anItinerary.getLevelStr();
        String travelTimeStr = context.getResources().getString(R.string.travel_time);
        String travelTimeValueStr = anItinerary.getTravelTimeValueStr();

        // Builds "<level label>: <level> / <travel time label>: <time>" from the localized labels
        // and the itinerary's own strings.
        String levelTraveltimeString = String.format("%s: %s / %s: %s", levelStr, levelValueStr, travelTimeStr, travelTimeValueStr);
        FrameLayout row = (FrameLayout) rowView.findViewById(R.id.choose_itinerary_row_container);
        ImageView selected = (ImageView) rowView.findViewById(R.id.itinerary_selected_icon);

        levelTraveltime.setText(levelTraveltimeString);

        // A selected row gets a bold white name, the selected level colour, a highlighted
        // background and a visible check icon. Other rows get light black text on white, and the
        // icon is invisible but still takes its space.
        if(anItineraryKey.equals(itineraryKeySelected)) {
            tv.setTypeface(typeFaceBold);
            tv.setTextColor(getContext().getResources().getColor(R.color.white));
            levelTraveltime.setTypeface(typeFaceLight);
            levelTraveltime.setTextColor(getContext().getResources().getColor(R.color.levelTraveltimeColorSelected));
            row.setBackgroundColor(getContext().getResources().getColor(R.color.popoverRowSelected));
            selected.setVisibility(View.VISIBLE);
        }  else {
            tv.setTypeface(typeFaceLight);
            tv.setTextColor(getContext().getResources().getColor(R.color.black));
            levelTraveltime.setTypeface(typeFaceLight);
            levelTraveltime.setTextColor(getContext().getResources().getColor(R.color.levelTraveltimeColorUnselected));
            row.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            selected.setVisibility(View.INVISIBLE);
        }
        // The position is stored as the row's tag and read back in the listener.
        row.setTag(new Integer(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                int position = ((Integer) v.getTag()).intValue();
                String selectedItineraryKey = itineraryKeysOrdered.get(position);
                // Updating the key and notifying the adapter redraws the list with the new
                // highlight before the dialog closes.
                itineraryKeySelected = selectedItineraryKey;
                notifyDataSetChanged();
                final SideCheckListFragment parentFragment = (SideCheckListFragment)callingFragment.getTargetFragment();
                // post queues the update on the UI thread's message queue, so the checklist
                // changes and the dialog is dismissed only after this click handler returns. The
                // index passed on is the row's position in this adapter's key list.
                parentFragment.getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        ((SideCheckListFragment)callingFragment.getTargetFragment()).setSelectedItineraryIndex(position);
                        callingFragment.getDialog().dismiss();
                    }
                });
            }
        });
        return rowView;
    }

    public void setCallingFragment(SideChooseItineraryListFragment callingFragment) {
        this.callingFragment = callingFragment;
    }

    public SideChooseItineraryListFragment getCallingFragment() {
        return callingFragment;
    }
}
