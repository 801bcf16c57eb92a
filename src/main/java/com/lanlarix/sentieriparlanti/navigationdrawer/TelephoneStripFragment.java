package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

/**
 * A description / value strip whose value is a telephone number (or a comma-separated list of them):
 * tapping it calls the (first) number.
 */
public class TelephoneStripFragment extends Fragment {

    private String mParameterValue;
    private String mParameterDescription;

    public void setParameterValue(String parValue) {
        mParameterValue = parValue;
    }

    public void setParameterDescription(String parDes) {
        mParameterDescription = parDes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parameter_value_margin_strip, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.parameter_des);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");
        titleText.setTypeface(typeFace);
        titleText.setText(mParameterDescription);

        TextView valueText = (TextView) rootView.findViewById(R.id.parameter_val);
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        valueText.setTypeface(typeFace);
        valueText.setPaintFlags(valueText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        valueText.setText(mParameterValue);
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mainPhoneNumber = mParameterValue.split("\\s*,\\s*")[0];
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mainPhoneNumber));
                startActivity(intent);
            }
        });

        return rootView;
    }
}
