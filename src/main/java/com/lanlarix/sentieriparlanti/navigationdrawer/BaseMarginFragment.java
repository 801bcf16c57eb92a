package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.support.v4.app.Fragment;

/**
 * A strip with top and bottom margins (in pixels), applied by the subclasses
 * to their root view's LinearLayout.LayoutParams.
 */
public class BaseMarginFragment extends Fragment {

    protected int marginTop = 0;
    protected int marginBottom = 0;

    public void setMarginTop(int margin) {
        marginTop = margin;
    }

    public void setMarginBottom(int margin) {
        marginBottom = margin;
    }
}
