/*
 * Shows the list of observation points in a sticky-header list whose rows come from
 * ObspointListAdapter. onCreateView configures the list and hides the host's filter button, and
 * onActivityCreated then creates the adapter and attaches it once the list exists. The host must
 * be a TopContentActivity, and the title is set from a string resource on view creation and on
 * each resume. The header, item and animation callbacks do nothing here.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ObspointListFragment extends Fragment  implements
        Animation.AnimationListener,
        AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener
{
    private Fragment mContent;
    private ObspointListAdapter mAdapter=null;
    private StickyListHeadersListView listView;
    private TextView zoomImageTitle;

    private CloneableTouchImageView zoomImageView;
    private Button zoomDoneButton;
    private int preZoomHeight;
    private int preZoomWidth;
    private int preZoomPositionX;
    private int preZoomPositionY;
    private FrameLayout zoomSurfaceView;

    public ObspointListFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((TopContentActivity) getActivity()).showFilterButton(false);

        View rootView = inflater.inflate(R.layout.generic_sticky_list_fragment, container, false);

        listView=((StickyListHeadersListView) rootView.findViewById(R.id.list));
        listView.setOnItemClickListener(this);
        listView.setOnHeaderClickListener(this);
        listView.setOnStickyHeaderChangedListener(this);
        listView.setOnStickyHeaderOffsetChangedListener(this);
        // Rows scroll beneath the sticky header, headers stay pinned while their section is
        // visible, and the scrollbar sits on the left.
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.getWrappedList().setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        actualizeToolbarTitle();
        return rootView;
    }

    /**
     * The title comes from a string resource; the cast requires the host to be a
     * TopContentActivity.
     */
    public void actualizeToolbarTitle(){
        ((TopContentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.talkingtrails_list_title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView has assigned listView; the adapter receives this
        // fragment and the list view before being set on the list.
        mAdapter=new ObspointListAdapter(this);

        mAdapter.setListView(this.listView);
        listView.setAdapter(mAdapter);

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

    public void itinerarySelected(View selView){

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header,
                              int itemPosition, long headerId, boolean currentlySticky) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header,
                                            int offset) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId) {
    }

    /**
     * Each resume resets the title and sends a screen view and a list-viewed event to the
     * analytics tracker.
     */
    @Override
    public void onResume() {
        super.onResume();
        actualizeToolbarTitle();
        AppController.tracker.setScreenName("ObspointList");
        AppController.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("ObspointListListFragment").setAction("Viewed Observationpoint List").build());
    }

}
