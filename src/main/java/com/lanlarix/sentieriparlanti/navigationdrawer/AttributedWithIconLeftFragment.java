/*
 * Shows an icon on the left beside a description and value pair, with optional top and bottom
 * margins inherited from BaseMarginFragment. As in AttributeValueCentered, the setters fill fields
 * that onCreateView reads. The text color defaults to white when left at 0, and the description
 * and value use the light and semibold fonts. Its listener and animation callbacks are empty.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

public class AttributedWithIconLeftFragment extends BaseMarginFragment implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

    /**
     * Drawable resource id for the icon, passed as given to setImageResource.
     */
    private int rIcon = 0;
    private int rColor = 0;
    private String desctiption = null;
    private String value = null;

    public AttributedWithIconLeftFragment() {

    }

    public void setrColor(int rColor) {

        this.rColor = rColor;
    }

    public void setrIcon(int rIcon) {

        this.rIcon = rIcon;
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
        View rootView = inflater.inflate(R.layout.attributed_with_icon_left, container, false);

        // Margins are applied only when at least one is nonzero. The view is inflated against the
        // container without being attached, so its layout params come from that container. The
        // cast therefore expects the container to be a LinearLayout.
        if ((marginTop != 0) || (marginBottom != 0)) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rootView.getLayoutParams();
            layoutParams.setMargins(0, marginTop, 0, marginBottom);
            rootView.setLayoutParams(layoutParams);
        }

        // Defaults to the white color resource when no color was set. As in the centered variant,
        // a color whose value is 0 counts as unset.
        if (rColor == 0) {
            rColor = getResources().getColor(R.color.white);
        }

        ImageView parameterIco  = (ImageView)rootView.findViewById(R.id.parameter_ico);
        parameterIco.setImageResource(rIcon);


        TextView parameterDes  = (TextView)rootView.findViewById(R.id.parameter_des);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Light.ttf");
        parameterDes.setTypeface(typeFace);
        parameterDes.setTextColor(rColor);
        parameterDes.setText(desctiption);

        TextView parameterVal  = (TextView)rootView.findViewById(R.id.parameter_val);
        typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Semibold.ttf");
        parameterVal.setTextColor(rColor);
        parameterVal.setTypeface(typeFace);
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
