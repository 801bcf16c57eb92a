/*
 * Shows one itinerary parameter as a description and a value, each in its own asset font. The two
 * setters store the strings in fields that onCreateView reads once, so they must be called before
 * the view is created. The strings are not put into arguments or saved state.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

public class ItineraryInfoValueFragment extends Fragment implements
        View.OnClickListener,
        Animation.AnimationListener,
        AdapterView.OnItemClickListener {

    private String parameterValue;
    private String parameterDescription;

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public void setParameterDescription(String parameterDescription) {
        this.parameterDescription = parameterDescription;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.itinerary_info_value, container, false);
        TextView text = (TextView) rootView.findViewById(R.id.parameter_des);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/OpenSans-Light.ttf");
        text.setTypeface(typeFace);
        // A null description or value leaves the TextView empty, because setText treats null as
        // empty text.
        text.setText(parameterDescription);
        text = (TextView) rootView.findViewById(R.id.parameter_val);
        typeFace = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/OpenSans-Semibold.ttf");
        text.setTypeface(typeFace);
        text.setText(parameterValue);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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

    /**
     * The click, item-click and animation callbacks take no action in this class.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,
                            View view,
                            int position,
                            long id) {


    }

}
