/*
 * Turns the parent strip's value text into an underlined link. A tap reads the text shown at that
 * moment, adds a scheme when it lacks one, and hands the address to whatever app handles
 * ACTION_VIEW.
 */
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
 * A description / value strip whose value is a web address: tapping it opens the browser.
 */
public class WebStripFragment extends ParameterValueMarginStripFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        final TextView valueText = (TextView) rootView.findViewById(R.id.parameter_val);
        valueText.setPaintFlags(valueText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so a value set after the view was created is the
                // one opened.
                String url = valueText.getText().toString();
                if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // With no app able to open the address, startActivity throws; a short toast
                // replaces the crash.
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.no_web_browser, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }
}
