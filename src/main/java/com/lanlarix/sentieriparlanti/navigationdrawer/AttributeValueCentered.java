/*
 * Shows one description and value pair in a centered layout. The description uses the light font
 * and the value the semibold font, both in one text color. The setters store the text and color in
 * fields that onCreateView reads, so they take effect only if called before the view is created.
 * Its listener and animation callbacks are empty.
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

public class AttributeValueCentered extends Fragment implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

    private String desctiption = null;
    private String value = null;
    /**
     * A color value, not a resource id. 0 means unset and is replaced by the white color resource
     * when the view is built.
     */
    private int rColor = 0;

    public AttributeValueCentered() {

    }

    public void setrColor(int rColor) {

        this.rColor = rColor;
    }

    public void setDesctiption(String desctiption) {

        this.desctiption = desctiption;
    }

    public void setValue(String value) {

        this.value = value;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // inflate and return the layout
        View rootView = inflater.inflate(R.layout.attributed_value_centered, container, false);

        // A caller cannot choose a color whose value is 0, because 0 is read as unset and turns
        // into white.
        if (this.rColor == 0) {
            rColor = getResources().getColor(R.color.white);
        }

        Typeface typeFaceLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Light.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Semibold.ttf");

        TextView parameterDes  = (TextView)rootView.findViewById(R.id.attribute_des);
        TextView parameterVal  = (TextView)rootView.findViewById(R.id.attribute_val);

        parameterDes.setTypeface(typeFaceLight);
        parameterDes.setTextColor(rColor);
        parameterDes.setText(desctiption);

        parameterVal.setTypeface(typeFaceBold);
        parameterVal.setTextColor(rColor);
        parameterVal.setText(value);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {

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

}
