/*
 * Shows one labelled value as a strip: the caller sets the description, the value and an optional
 * top margin before the view is created, and onCreateView writes them into two text views in light
 * and semibold fonts. All three are written to the instance state and read back in onCreate, so a
 * recreated fragment shows the same strip.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

public class ParameterValueMarginStripFragment extends Fragment implements
        Animation.AnimationListener, AdapterView.OnItemClickListener {
    /**
     * Read as pixels by setMargins; 0 leaves the inflated layout's own margins untouched.
     */
    private int marginTop = 0;

    private String parameterValue;
    private String parameterDescription;

    /**
     * Takes effect only if called before onCreateView, because the margin and both texts are
     * applied only while the view is created.
     */
    public void setMarginTop(int margin) {
        marginTop = margin;
    }

    public void setParameterValue(String parValue) {
        parameterValue = parValue;
    }

    public void setParameterDescription(String parDes) {
        parameterDescription = parDes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written in onSaveInstanceState, replacing whatever the setters left
        // in this new instance.
        if (savedInstanceState != null) {
            marginTop = savedInstanceState.getInt("marginTop");
            parameterValue = savedInstanceState.getString("parameterValue");
            parameterDescription = savedInstanceState.getString("parameterDescription");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("marginTop", marginTop);
        outState.putString("parameterValue", parameterValue);
        outState.putString("parameterDescription", parameterDescription);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the parameter layout
        View rootView = inflater.inflate(R.layout.parameter_value_margin_strip, container, false);
        // The cast below needs the container to be a LinearLayout, since inflating with the
        // container but without attaching gives the root layout params generated by that
        // container.
        if (marginTop != 0) {
            //Add a margin to the top of the parameter layout
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            // Custom layout params
            lp.setMargins(0, marginTop, 0, 0);

            // Setting the params again makes the view pick up the changed margin.
            rootView.setLayoutParams(lp);
        }
        TextView titleText = (TextView) rootView.findViewById(R.id.parameter_des);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");
        titleText.setTypeface(typeFace);

        // A null description leaves the text view empty.
        titleText.setText(parameterDescription);

        TextView valueText = (TextView) rootView.findViewById(R.id.parameter_val);
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        valueText.setTypeface(typeFace);
        valueText.setText(parameterValue);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
