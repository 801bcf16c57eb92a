/*
 * Shows one text piece of an article in a TextView set in the OpenSans Light font from the assets.
 * The text is held only in a field and not in the arguments or saved state, so setText must be
 * called before onCreateView.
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
 * A piece of text of an article (the text is already translated).
 */
public class ArticleTextFragment extends Fragment {

    private String mText;

    public void setText(String text) {
        mText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.article_text_fragment, container, false);

        TextView textText = (TextView) rootView.findViewById(R.id.article_piece_text);
        // The typeface is loaded from the assets each time the view is created.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");
        textText.setTypeface(typeFace);
        textText.setText(mText);

        return rootView;
    }
}
