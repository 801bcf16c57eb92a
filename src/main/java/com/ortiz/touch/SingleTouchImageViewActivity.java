/*
 * Shows a single TouchImageView and, each time the view reports a move, reads its scroll position,
 * zoomed rectangle, zoom level and zoom flag and writes them into three text views. onCreate looks
 * up the views, then registers a listener whose onMove reads the image's getters and fills in the
 * text.
 */
package com.ortiz.touch;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.TextView;

import com.example.touch.R;

import java.text.DecimalFormat;

/* 	Simple activity showing only one TouchImageView
 */
public class SingleTouchImageViewActivity extends Activity {
	
	private TouchImageView image;
	private TextView scrollPositionTextView;
	private TextView zoomedRectTextView;
	private TextView currentZoomTextView;
	private DecimalFormat df;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_touchimageview);

        // "#.##" keeps at most two decimals and drops trailing zeros, so 3.14159 shows as "3.14"
        // and 2.0 as "2".
        df = new DecimalFormat("#.##");
    
        scrollPositionTextView = (TextView) findViewById(R.id.scroll_position);
        zoomedRectTextView = (TextView) findViewById(R.id.zoomed_rect);
        currentZoomTextView = (TextView) findViewById(R.id.current_zoom);
   
        image = (TouchImageView) findViewById(R.id.img);
        // Registered after the three text views are looked up, because the callback writes to them
        // on every move.
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {		
			@Override
			public void onMove() {
				//
				// Vars derived from TouchImageView can be obtained by calling getters from this callback
				//
				PointF point = image.getScrollPosition();
				RectF rect = image.getZoomedRect();
				float currentZoom = image.getCurrentZoom();
				boolean isZoomed = image.isZoomed();
				
				//
				// Display some data
				//
				scrollPositionTextView.setText("x: " + df.format(point.x) + " y: " + df.format(point.y));
				zoomedRectTextView.setText("left: " + df.format(rect.left) +
						" top: " + df.format(rect.top) + "\n" +
						"right: " + df.format(rect.right) +
						" bottom: " + df.format(rect.bottom));
				// The zoom is joined to the string as is, without df, so it shows full float
				// precision, for example 1.5 or 2.3333333.
				currentZoomTextView.setText("getCurrentZoom(): " + currentZoom + " isZoomed(): " + isZoomed);
			}});
    }
}
