/*
 * Shows the custom_tooltip layout for a map marker and fills its title and description from the
 * marker in onOpen. A touch release on the window opens the detail page of the marker's point
 * through the marker's caller. The touch listener reads the marker stored by onOpen, so the window
 * must have been opened first.
 */
package com.lanlarix.sentieriparlanti.common.utils.maps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;
import com.lanlarix.sentieriparlanti.R;

public class CustomInfoWindow extends InfoWindow {

    /**
     * Null until onOpen runs; holds the marker shown most recently.
     */
    CustomMarker customMarker = null;

    public CustomInfoWindow(MapView mapView) {
        super(R.layout.custom_tooltip, mapView);


        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event opens the page; returning true consumes every touch
                // event, including down and move.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Opens the detail page of the point bound to the marker
                    customMarker.getCaller().openObjectDetailPage(customMarker.getSensiblePoint());
                }
                return true;
            }
        });
    }

    @Override
    public void onOpen(Marker marker) {
        // Any marker that is not a CustomMarker makes this cast throw ClassCastException.
        customMarker = (CustomMarker) marker;
        String theTitle = marker.getTitle();
        TextView title = (TextView) mView.findViewById(R.id.tooltip_title);
        title.setText(theTitle);
        String theDescription = marker.getDescription();
        TextView description = (TextView) mView.findViewById(R.id.tooltip_description);
        description.setText(theDescription);

    }

}
