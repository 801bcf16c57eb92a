/*
 * Shows the heading of a group of strips in a semibold asset font. setTitle must be called before
 * the view is created, because onCreateView reads mTitle once and later calls don't change the
 * shown text.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

/**
 * The heading of a group of strips.
 */
public class StripTitleFragment extends Fragment {

    private String mTitle;

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.strip_title, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.strip_title);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        titleText.setTypeface(typeFace);
        // A null title leaves the heading empty.
        titleText.setText(mTitle);

        return rootView;
    }
}
