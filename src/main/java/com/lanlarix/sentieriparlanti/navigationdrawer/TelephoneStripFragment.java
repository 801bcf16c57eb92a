package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlarix.sentieriparlanti.R;

/**
 * A description / value strip whose value is a telephone number (or a comma-separated list of them):
 * tapping it calls the (first) number.
 */
public class TelephoneStripFragment extends ParameterValueMarginStripFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        final TextView valueText = (TextView) rootView.findViewById(R.id.parameter_val);
        valueText.setPaintFlags(valueText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits at commas with any spaces around them and keeps the first number: "0437
                // 123, 0437 456" gives "0437 123". An empty value gives "".
                String mainPhoneNumber = valueText.getText().toString().split("\\s*,\\s*")[0];
                // ACTION_CALL places the call at once instead of opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mainPhoneNumber));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no phone app a toast is shown instead of a crash.
                    Toast.makeText(getActivity(), R.string.no_phone_app, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }
}
