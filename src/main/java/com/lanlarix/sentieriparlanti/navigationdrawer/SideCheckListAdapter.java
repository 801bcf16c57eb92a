/*
 * Drives a two-section sticky-header list for the side drawer. The first row names the current
 * itinerary and opens an itinerary chooser when tapped. The remaining rows are that itinerary's
 * checklist items, and each tap ticks or unticks one. The itinerary comes from the catalog's
 * ordered key list through selectedItineraryIndex. The ticked item keys for every itinerary live
 * in one configuration object, which is read from shared preferences as JSON on construction and
 * written back after every toggle. setCallingFragment must be called before the first row is
 * tapped, because the chooser dialog gets that fragment as its target.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ItineraryChecklistActiveConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SideCheckListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private final Context context;
    private final SideCheckListFragment mFragment;
    /**
     * Catalog itinerary keys in display order; selectedItineraryIndex indexes into this list, and
     * the constructor starts at index 0.
     */
    private List<String> orderedItineraries = null;
    private int selectedItineraryIndex = 0;
    /**
     * Itinerary resolved from the key at selectedItineraryIndex, or null when the key list is
     * empty or the index is out of range; getView binds no row data while it is null.
     */
    private Itineraries selectedItinerary = null;
    ArrayList<Integer> mSectionIndices = null;
    /**
     * Maps an itinerary key to the set of its ticked checklist item keys; getView inserts missing
     * sets and the row click listeners change them in place before saving.
     */
    ItineraryChecklistActiveConfiguration itineraryChecklistActive = null;
    private Map<String, List> observationPointsByItineraryKeyMap;
    private LayoutInflater mInflater;
    /**
     * Fragment handed to the chooser dialog as its target fragment; it is set through
     * setCallingFragment after construction.
     */
    private SideCheckListFragment callingFragment;

    class HeaderViewHolder {
        public TextView headerNameTextView;
    }

    class ViewHolder {
        public TextView checlistItemNameTextView;
        public ImageView radioButton;
        public RelativeLayout checklistRowContainerRoot;
    }

    /**
     * The context is the fragment's activity, so the fragment must already be attached. The
     * constructor resolves the itinerary at index 0 when the catalog has any keys, then loads the
     * saved ticks.
     */
    public SideCheckListAdapter(SideCheckListFragment fragment) {
        this.context = fragment.getActivity();
        mFragment = fragment;
        mInflater = LayoutInflater.from(context);
        orderedItineraries = AppController.getInstance().catalog.getItineraryKeysOrdered();
        if(orderedItineraries.size()>0) {
            String selectedItineraryKey = orderedItineraries.get(selectedItineraryIndex);
            selectedItinerary = AppController.getInstance().catalog.getItineraries().get(selectedItineraryKey);
        } else {
            selectedItinerary = null;
        }
        loadChecklistConfiguration();
    }

    /**
     * An index at or beyond the key count keeps the previous stored index but clears
     * selectedItinerary, so getView then binds nothing. A null key list leaves both fields
     * unchanged. Callers must notify the adapter to redraw.
     */
    public void setSelectedItineraryIndex(int selectedItineraryIndex) {
        if(orderedItineraries!=null) {
            if (orderedItineraries.size() > selectedItineraryIndex) {
                this.selectedItineraryIndex = selectedItineraryIndex;
                String selectedItineraryKey = orderedItineraries.get(selectedItineraryIndex);
                selectedItinerary = AppController.getInstance().catalog.getItineraries().get(selectedItineraryKey);
            } else {
                selectedItinerary = null;
            }
        }
    }

    private void loadChecklistConfiguration() {
        Gson gson = new Gson();
        // A missing entry yields the empty string, which Gson parses to null, so a first run falls
        // through to a fresh empty configuration below.
        String itineraryChecklistActiveJson = AppController.getInstance().getSharedPreferences(context).getString("iclaj", "");
        itineraryChecklistActive = gson.fromJson(itineraryChecklistActiveJson, ItineraryChecklistActiveConfiguration.class);
        if(itineraryChecklistActive==null) {
            itineraryChecklistActive = new ItineraryChecklistActiveConfiguration();
        }
    }

    private void saveChecklistConfiguration() {
        if(itineraryChecklistActive!=null) {
            Gson gson = new Gson();
            SharedPreferences prefs = AppController.getInstance().getSharedPreferences(context);
            // The whole map for every itinerary is serialized and stored under the same key each
            // time, replacing the earlier JSON.
            String itineraryChecklistActiveJson = gson.toJson(itineraryChecklistActive);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("iclaj", itineraryChecklistActiveJson);
            // commit writes synchronously on the calling thread, which here is the UI thread
            // inside a row click handler.
            editor.commit();
        }
    }

    @Override
    public int getCount() {
        // Row count is the selected itinerary's checklist size plus one chooser row, e.g. 3 items
        // give 4 rows; with no keys, or with an index beyond the list, the count is 0.
        int count = 0;
        if(orderedItineraries!=null && orderedItineraries.size()>selectedItineraryIndex) {
            String selectedItineraryKey = orderedItineraries.get(selectedItineraryIndex);
            if (selectedItineraryKey != null) {
                Itineraries selectedItinerary = AppController.getInstance().catalog.getItineraries().get(selectedItineraryKey);
                ArrayList<String> checklistItemsPerItinerarySelected = selectedItinerary.getChecklistItems();
                // first item is the selector to choose the itinerary
                count = checklistItemsPerItinerarySelected.size() + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return "ciao";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Position 0 gets header id 0 for the chooser section and every other position gets id 1,
        // so the list shows two headers: one above the chooser row and one above the checklist.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Both faces are built on every call because the item click listener below captures them
        // to restyle its row after a toggle.
        Typeface typeFaceUnselected = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        Typeface typeFaceSelected = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

        // A recycled row keeps its holder in the tag. Each branch below resets the text, icon,
        // background, face and listener, so state left from another position is overwritten.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.side_checklist_row, parent, false);

            holder.checlistItemNameTextView = (TextView) convertView.findViewById(R.id.checklist_item_name);
            holder.radioButton = (ImageView) convertView.findViewById(R.id.radio_button);
            holder.checklistRowContainerRoot = (RelativeLayout) convertView.findViewById(R.id.checklist_row_container_root);

            holder.checlistItemNameTextView.setTypeface(typeFaceUnselected);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(selectedItinerary!=null) {
            if (position == 0) {
                String name = selectedItinerary.getToponym();
                holder.checlistItemNameTextView.setText(name);
                holder.checlistItemNameTextView.setTypeface(typeFaceUnselected);
                holder.checklistRowContainerRoot.setBackgroundResource(0);
                // getDrawable with a theme argument exists from Lollipop on; older releases use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    holder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_change, null));
                else
                    holder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_change));
                holder.checklistRowContainerRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key is read at click time, so the chooser highlights the itinerary
                        // shown when the row was tapped. The chooser adapter later calls
                        // setSelectedItineraryIndex on the target fragment, registered here with
                        // request code 1.
                        String selectedItineraryKey = selectedItinerary.getKey();
                        SideChooseItineraryListFragment sideChooseItineraryListFragment = new SideChooseItineraryListFragment();
                        sideChooseItineraryListFragment.setItineraryKeySelected(selectedItineraryKey);
                        sideChooseItineraryListFragment.setTargetFragment(callingFragment, 1);
                        FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                        // The fragment is added without a container, so it only appears as its own
                        // dialog. commitAllowingStateLoss lets the transaction run even after the
                        // activity's state has been saved.
                        ft.add(sideChooseItineraryListFragment, "sideChooseItineraryListFragment");
                        ft.commitAllowingStateLoss();
                    }
                });
            } else {
                String checklistItemNameLocalized = "";
                // Positions from 1 on map to checklist index position minus 1, e.g. position 2
                // shows the second item key.
                String checklistItemKey = selectedItinerary.getChecklistItems().get(position - 1);
                // Italian names are used only when the app language is exactly "it"; every other
                // language gets the English name.
                if (AppController.getInstance().languageToUse.equals("it")) {
                    checklistItemNameLocalized = AppController.getInstance().catalog.getChecklistItems().get(checklistItemKey).getNameIT();
                } else {
                    checklistItemNameLocalized = AppController.getInstance().catalog.getChecklistItems().get(checklistItemKey).getNameEN();
                }
                holder.checlistItemNameTextView.setText(checklistItemNameLocalized);
                boolean currentlySelected = false;
                HashSet<String> activeChecklist = itineraryChecklistActive.getItineraryChecklistActive().get(selectedItinerary.getKey());
                // The new empty set is stored in the map, so the click listener below changes the
                // same set that saveChecklistConfiguration serializes.
                if(activeChecklist==null) {
                    activeChecklist = new HashSet<String>();
                    itineraryChecklistActive.getItineraryChecklistActive().put(selectedItinerary.getKey(), activeChecklist);
                }
                if(activeChecklist!=null && activeChecklist.contains(checklistItemKey)) {
                    currentlySelected = true;
                }

                final ViewHolder finalHolder = holder;
                final HashSet<String> finalActiveChecklist = activeChecklist;
                // The item key travels in the row tag and is read back on click, so a recycled row
                // toggles the key it currently shows.
                holder.checklistRowContainerRoot.setTag(checklistItemKey);
                holder.checklistRowContainerRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A ticked key is removed and an unticked one is added. The row is then
                        // restyled directly, without a list refresh, and the whole configuration
                        // is saved.
                        boolean newSelectedStatus = false;
                        String checklistItemKey = (String) v.getTag();
                        boolean currentlySelected = false;
                        if(finalActiveChecklist!=null && finalActiveChecklist.contains(checklistItemKey)) {
                            currentlySelected = true;
                        }
                        if(!currentlySelected) {
                            newSelectedStatus = true;
                        }
                        if(newSelectedStatus) {
                            finalActiveChecklist.add(checklistItemKey);
                        } else {
                            finalActiveChecklist.remove(checklistItemKey);
                        }
                        if(newSelectedStatus) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                finalHolder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_active, null));
                            else
                                finalHolder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_active));
                            finalHolder.checklistRowContainerRoot.setBackgroundResource(R.drawable.side_checklist_selected_gradient);
                            finalHolder.checlistItemNameTextView.setTypeface(typeFaceSelected);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                finalHolder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_inactive, null));
                            else
                                finalHolder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_inactive));
                            finalHolder.checklistRowContainerRoot.setBackgroundResource(0);
                            finalHolder.checlistItemNameTextView.setTypeface(typeFaceUnselected);
                        }
                        saveChecklistConfiguration();
                    }
                });
                // The initial styling matches the listener's two states: a ticked item gets the
                // active icon, gradient background and semibold face; otherwise it gets the
                // inactive icon, no background and the light face.
                if(currentlySelected) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        holder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_active, null));
                    else
                        holder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_active));
                    holder.checklistRowContainerRoot.setBackgroundResource(R.drawable.side_checklist_selected_gradient);
                    holder.checlistItemNameTextView.setTypeface(typeFaceSelected);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        holder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_inactive, null));
                    else
                        holder.radioButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_checklist_inactive));
                    holder.checklistRowContainerRoot.setBackgroundResource(0);
                    holder.checlistItemNameTextView.setTypeface(typeFaceUnselected);
                }
            }
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.side_checklist_header, parent, false);
            holder = new HeaderViewHolder();
            holder.headerNameTextView = (TextView) convertView.findViewById(R.id.checklist_header_title);
            // The font is set only when a header view is first inflated; recycled headers keep it.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
            holder.headerNameTextView.setTypeface(tf);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // first header is the itinerary chooser, the second one the checklist
        String headerTitle;
        // Header text depends only on position. Because getHeaderId gives just two ids, position 0
        // gets the chooser title and all later positions share the checklist title.
        if (position == 0) {
            headerTitle = context.getResources().getString(R.string.choose_footpath);
        } else {
            headerTitle = context.getResources().getString(R.string.do_not_forget);
        }
        holder.headerNameTextView.setText(headerTitle);

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 starts at position 0 and section 1 at position 1, matching the header ids;
        // getSectionForPosition below maps the same way.
        return section == 0 ? 0 : 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public void setCallingFragment(SideCheckListFragment callingFragment) {
        this.callingFragment = callingFragment;
    }

    public SideCheckListFragment getCallingFragment() {
        return callingFragment;
    }
}
