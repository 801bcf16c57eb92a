/*
 * Hosts the side checklist as a sticky-header list and keeps the itinerary index that the adapter
 * shows. onCreateView builds and configures the list. onActivityCreated then creates the adapter,
 * registers this fragment as its calling fragment, applies the stored index and attaches the
 * adapter. setSelectedItineraryIndex is called from the chooser dialog; it forwards a new index
 * and triggers a redraw, so it can only run once the adapter exists.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SideCheckListFragment extends Fragment
    implements Animation.AnimationListener,
        AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener
{

    private Fragment mContent;
    private StickyListHeadersListView listView;
    private int preZoomPositionX;
    private int preZoomPositionY;
    private int preZoomWidth;
    private int preZoomHeight;
    private TextView zoomImageTitle;
    private CloneableTouchImageView zoomImageView;
    private FrameLayout zoomSurfaceView;
    private Button zoomDoneButton;
    private SideCheckListAdapter adapter;
    /**
     * Kept here so that the adapter built in onActivityCreated starts on it;
     * setSelectedItineraryIndex updates it.
     */
    private int selectedItineraryIndex = 0;

    public StickyListHeadersListView getListView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate( R.layout.side_check_sticky_list_fragment, container, false);

        listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnHeaderClickListener(this);
        listView.setOnStickyHeaderChangedListener(this);
        listView.setOnStickyHeaderOffsetChangedListener(this);
        // Rows scroll beneath the sticky header, which stays pinned while its section is visible.
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        // adding a transparent footer at the end of the list
        View listFooter = new View(getActivity());
        listFooter.setBackgroundColor(getActivity().getResources().getColor(R.color.transp));
        // The footer is 200 pixels tall and full width; it belongs to the list view, not to the
        // adapter's row count.
        listFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200));
        listView.addFooterView(listFooter);

        // A zero divider height removes the gaps between rows.
        listView.setDividerHeight(0);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because the adapter reads getActivity for its
        // context and listView must already exist. Passing the stored index keeps a choice made
        // earlier.
        adapter = new SideCheckListAdapter(this);
        adapter.setCallingFragment(this);
        adapter.setSelectedItineraryIndex(selectedItineraryIndex);
        listView.setAdapter(adapter);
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

    public void itinerarySelected(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView widget,
                              View header,
                              int itemPosition,
                              long headerId,
                              boolean currentlySticky) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called by the chooser after a row tap. The adapter re-resolves the itinerary, and
     * notifyDataSetChanged makes the list rebind every row, including the name on the chooser row.
     */
    public void setSelectedItineraryIndex(int selectedItineraryIndex) {
        this.selectedItineraryIndex = selectedItineraryIndex;
        adapter.setSelectedItineraryIndex(selectedItineraryIndex);
        adapter.notifyDataSetChanged();
    }
}
