package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ArticleItems;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Articles;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An article: its items (title, text, picture, video, audio) in a list.
 * It is added over the screen that opened it.
 */
public class ArticleDetailFragment extends Fragment {

    /**
     * Set through setArticleKey before the fragment is added, and restored from the saved state
     * after a re-creation.
     */
    private String mArticleKey;
    private Articles mArticle;

    public void setArticleKey(String articleKey) {
        mArticleKey = articleKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation setArticleKey is not called again, so the key must come from the
        // bundle.
        if (savedInstanceState != null)
            mArticleKey = savedInstanceState.getString("mArticleKey");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mArticleKey", mArticleKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.article_detail, container, false);

        // The catalog must already be loaded and must hold this key; otherwise mArticle is null.
        mArticle = AppController.getInstance().catalog.getArticles().get(mArticleKey);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.article_items_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A copy, so sorting does not reorder the catalog's own list. The order is ArticleItems'
        // natural order.
        ArrayList<ArticleItems> articleItems = new ArrayList<>(mArticle.getArticleItems());
        Collections.sort(articleItems);
        recyclerView.setAdapter(new ArticleRecyclerViewAdapter(getActivity(), articleItems));

        return rootView;
    }

    /**
     * The host activity must be a TopContentActivity.
     */
    public void actualizeToolbarTitle() {
        ((TopContentActivity) getActivity()).setActionBarTitle(mArticle.getLabel());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set again on every resume.
        actualizeToolbarTitle();

        // Update screen NAME in Google Analytics
        AppController.tracker.setScreenName("ArticleDetail");
        // A screen view, then an event labelled with the article's label.
        AppController.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppController.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ArticleDetailFragment")
                .setAction("Viewed Article")
                .setLabel(mArticle.getLabel())
                .build());
    }
}
