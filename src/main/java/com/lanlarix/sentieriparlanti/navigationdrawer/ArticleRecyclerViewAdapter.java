/*
 * Turns an ordered list of article items into RecyclerView rows: title, body text, picture, video
 * guide and audio guide. Each item carries a type and a catalog key. The type picks the layout and
 * holder in onCreateViewHolder. onBindViewHolder looks the key up in the catalog held by
 * AppController and shows the active translation. Picture rows are sized from the display width,
 * and once Picasso has loaded the image, a tap opens a zoom fragment. Video and audio rows log an
 * analytics event and hand playback to the host activity, so the context given must be a
 * TopContentActivity.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ArticleItems;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Audios;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Strings;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Texts;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.VideoTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Videos;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArticleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference exactly as the constructor received it, so its size and order are what the
     * RecyclerView shows.
     */
    private List<ArticleItems> itemList;
    /**
     * Used for fonts, for Picasso and as the host activity in click handlers, where it is cast to
     * TopContentActivity.
     */
    private Context context;


    public ArticleRecyclerViewAdapter(Context context, List<ArticleItems> itemList) {
        this.itemList = itemList;
        this.context = context;

    }

    /**
     * The item's own type value becomes the view type, so the same constants drive both
     * onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {

        ArticleItems currentItem = itemList.get(position);

        return currentItem.getItemType();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Inflates one layout per view type. Video and audio rows share the same audioguide layout and
     * differ only in holder class. A type outside the five constants gets no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // view types: 1 title, 2 text, 3 picture, 4 video, 5 audio
        switch (viewType) {
            case Constants.ARTICLE_ITEM_TYPE_TITLE: {
                View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_title_fragment, parent, false);
                holder = new ViewHolderTitle(itemLayoutView);
                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_TEXT: {
                View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_text_fragment, parent, false);
                holder = new ViewHolderText(itemLayoutView);
                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_PICTURE: {
                View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_picture_fragment, parent, false);
                holder = new ViewHolderPicture(itemLayoutView);
                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_VIDEO: {
                View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_audioguide_fragment, parent, false);
                holder = new ViewHolderVideo(itemLayoutView);
                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_AUDIO: {
                View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_audioguide_fragment, parent, false);
                holder = new ViewHolderAudio(itemLayoutView);
                break;
            }

            default: {
                holder = null;
                break;
            }
        }

        return holder;
    }

    /**
     * Reads the type again from the item, not from the holder, and casts the holder to the
     * matching class. This relies on RecyclerView passing in a holder that was created for the
     * same getItemViewType value at this position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ArticleItems currentItem = itemList.get(position);
        int type  = currentItem.getItemType();

        switch (type) {
            case Constants.ARTICLE_ITEM_TYPE_TITLE: {
                ViewHolderTitle viewHolder = (ViewHolderTitle)holder;

                // Titles come from the catalog's string table. A found entry with no active
                // translation shows "...". A missing key or entry leaves the text as it was.
                String titleStringKey = currentItem.getItemKey();
                if (titleStringKey != null) {
                    Strings titleString = AppController.getInstance().catalog.getStrings().get(titleStringKey);

                    if (titleString != null) {
                        String titleStringTranslated = titleString.getActiveTranslation();
                        if (titleStringTranslated != null) {
                            viewHolder.titleText.setText(titleStringTranslated);
                        } else {
                            viewHolder.titleText.setText("...");
                        }
                    }
                }
                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_TEXT: {
                ViewHolderText viewHolder = (ViewHolderText)holder;

                String textStringKey = currentItem.getItemKey();
                if (textStringKey != null) {
                    // Body text comes from the catalog's text table, with the same "..." fallback
                    // when there is no active translation.
                    Texts textText  = AppController.getInstance().catalog.getTexts().get(textStringKey);
                    if (textText != null) {
                        String textTranslated= textText.getActiveTranslation();
                        if (textTranslated != null) {
                            viewHolder.textText.setText(textTranslated);
                        } else {
                            viewHolder.textText.setText("...");
                        }
                    }
                }
                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_PICTURE: {
                ViewHolderPicture viewHolder = (ViewHolderPicture) holder;

                String pictureKey = currentItem.getItemKey();
                if (pictureKey != null) {
                    final Pictures picture = AppController.getInstance().catalog.getPictures().get(pictureKey);
                    if (picture != null) {

                        // The fake image and the real image view are both set to the full display
                        // width. Their height is the picture's height divided by its width, times
                        // that display width.
                        int imageWidth = AppController.getInstance().displaySize.x;
                        int imageHeight = (int)(picture.getHeight() / picture.getWidth() * AppController.getInstance().displaySize.x);

                        ImageView pictureImagePlaceholder = viewHolder.pictureImagePlaceholder;
                        // The placeholder is a square two sevenths of the display width on each
                        // side. For a 1080 px wide display that is 2160 / 7 = 308 px after integer
                        // division.
                        pictureImagePlaceholder.getLayoutParams().width = (imageWidth * 2) / 7;
                        pictureImagePlaceholder.getLayoutParams().height = (imageWidth * 2) / 7;
                        pictureImagePlaceholder.requestLayout();

                        ImageView fakePictureImage = viewHolder.fakePictureImage;
                        ViewGroup.LayoutParams fakeLayoutParams = fakePictureImage.getLayoutParams();
                        fakeLayoutParams.width = imageWidth;
                        fakeLayoutParams.height = imageHeight;
                        fakePictureImage.setLayoutParams(fakeLayoutParams);
                        fakePictureImage.requestLayout();

                        final CloneableTouchImageView pictureImageView = viewHolder.pictureImageView;
                        android.view.ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        pictureImageView.setLayoutParams(layoutParams);
                        pictureImageView.requestLayout();

                        String pictureImageLocationURIStr = picture.fileVisualizationURIStr();

                        final TextView pictureTitle= viewHolder.titleText;
                        String titleStringKey = picture.getTitleStringKey();
                        // Declared final so the click listener below can capture it. It becomes ""
                        // when the title key or its catalog entry is missing; otherwise it holds
                        // the active translation, which may be null.
                        final String titleStringTranslated;
                        if (titleStringKey != null)
                        {
                            Strings titleString = AppController.getInstance().catalog.getStrings().get(titleStringKey);

                            if (titleString != null)
                            {
                                titleStringTranslated = titleString.getActiveTranslation();
                                if (titleStringTranslated != null) {
                                    pictureTitle.setText(titleStringTranslated);
                                } else {
                                    pictureTitle.setText("...");
                                }
                            } else {
                                pictureTitle.setText("...");
                                titleStringTranslated = "";
                            }
                        } else {
                            pictureTitle.setText("...");
                            titleStringTranslated = "";
                        }
                        pictureTitle.requestLayout();

                        // The zoom listener is attached only after Picasso reports a successful
                        // load. If loading fails, onError does nothing and the picture gets no tap
                        // action.
                        Callback imageLoadedCallback = new Callback() {

                            @Override
                            public void onSuccess() {
                                // HERE IS WHERE WE ASSIGN THE CLICK LISTENER
                                pictureImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        ((TopContentActivity) ArticleRecyclerViewAdapter.this.context).showProgressBar();

                                        // Shows the host's progress bar first. Then it builds a
                                        // PictureZoomFragment with the tapped picture, the action
                                        // bar title as its label ("..." if none) and the picture's
                                        // translated title as its description.
                                        FragmentTransaction transaction = ((TopContentActivity) ArticleRecyclerViewAdapter.this.context).getSupportFragmentManager().beginTransaction();
                                        PictureZoomFragment newFragment = new PictureZoomFragment();
                                        newFragment.setPictureToZoom(picture);
                                        String title = (String) ((TopContentActivity) ArticleRecyclerViewAdapter.this.context).getActionBarTitle();
                                        if (title != null) {
                                            newFragment.setLabel(title);
                                        } else {
                                            newFragment.setLabel("...");
                                        }
                                        newFragment.setDescription(titleStringTranslated);
                                        //Replace and add to backstack
                                        transaction.replace(R.id.detail_container, newFragment);
                                        // The back stack entry is named after the fragment class,
                                        // so Back brings back the fragment that was in
                                        // detail_container before the zoom.
                                        transaction.addToBackStack(newFragment.getClass().getCanonicalName());
                                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                        transaction.commit();
                                    }
                                });
                            }

                            @Override
                            public void onError() {

                            }
                        };

                        // Picasso loads asynchronously into the touch image view and then calls
                        // imageLoadedCallback.
                        Picasso.with(context).load(pictureImageLocationURIStr).into(pictureImageView, imageLoadedCallback);
                    }
                }
                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_VIDEO: {
                ViewHolderVideo viewHolder = (ViewHolderVideo) holder;

                String videoKey = currentItem.getItemKey();
                // A key with no catalog entry leaves the row unbound; otherwise the row uses the
                // video's active translation.
                Videos videoGuide = AppController.getInstance().catalog.getVideos().get(videoKey);
                if (videoGuide == null) {
                    break;
                }
                final VideoTranslations videoTranslation = videoGuide.getActiveTranslation();

                // The video holder sets no font in its constructor, so the semibold font is
                // applied here on every bind.
                Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");

                viewHolder.titleText.setTypeface(typeFace);
                viewHolder.titleText.setText(videoTranslation.getTitleTranslated());

                ImageView playVideoguideButton = viewHolder.playVideoguideButton;

                playVideoguideButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The analytics action tells local playback from streaming by the
                        // translation's offline flag. The event is sent before playback is
                        // requested from the host activity.
                        String action = "Play Videoguide (streaming)";

                        if (videoTranslation.isAvlOffline()) {
                            action = "Play Videoguide (local)";
                        }

                        AppController.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Article")
                                .setAction(action)
                                .setLabel(videoTranslation.getTitleTranslated())
                                .build());

                        ((TopContentActivity)ArticleRecyclerViewAdapter.this.context).playVideo(videoTranslation);
                    }
                });

                break;
            }
            case Constants.ARTICLE_ITEM_TYPE_AUDIO: {
                ViewHolderAudio viewHolder = (ViewHolderAudio) holder;

                String audioKey = currentItem.getItemKey();
                // Same lookup and early exit as the video row, against the catalog's audio table.
                Audios audioGuide = AppController.getInstance().catalog.getAudios().get(audioKey);
                if (audioGuide == null) {
                    break;
                }
                final AudioTranslations audioTranslation = audioGuide.getActiveTranslation();

                Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");

                viewHolder.titleText.setTypeface(typeFace);
                viewHolder.titleText.setText(audioTranslation.getTitleTranslated());

                ImageView playAudioguideButton = viewHolder.playAudioguideButton;

                playAudioguideButton.setOnClickListener(new View.OnClickListener() {
                    // Unlike the video row, playback is requested first. The analytics event,
                    // under category ArticleRecyclerViewAdapter, is sent after it.
                    public void onClick(View v) {
                        ((TopContentActivity)ArticleRecyclerViewAdapter.this.context).playAudio(audioTranslation);

                        String action = "Play Audioguide (streaming)";

                        if (audioTranslation.isAvlOffline()) {
                            action = "Play Audioguide (local)";
                        }

                        AppController.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ArticleRecyclerViewAdapter")
                                .setAction(action)
                                .setLabel(audioTranslation.getTitleTranslated())
                                .build());
                    }
                });

                break;
            }

        }

    }

    /**
     * Holder for title rows. The title font is applied once, when the holder is created, not on
     * each bind.
     */
    class ViewHolderTitle extends RecyclerView.ViewHolder  {

        TextView titleText = null;

        public ViewHolderTitle(View itemView) {
            super(itemView);

            titleText = (TextView)itemView.findViewById(R.id.article_piece_title);
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/MateSC-Regular.ttf");
            titleText.setTypeface(typeFace);
        }

    }

    /**
     * Holder for body text rows, using the light font set at creation.
     */
    class ViewHolderText extends RecyclerView.ViewHolder  {

        TextView textText = null;

        public ViewHolderText(View itemView) {
            super(itemView);

            textText = (TextView)itemView.findViewById(R.id.article_piece_text);
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Light.ttf");
            textText.setTypeface(typeFace);

        }

    }

    /**
     * Holds the picture row's square placeholder, the fake image, the zoomable image and the
     * caption. onBindViewHolder resizes all three images for each picture it binds.
     */
    class ViewHolderPicture extends RecyclerView.ViewHolder  {

        TextView titleText = null;
        ImageView pictureImagePlaceholder = null;
        ImageView fakePictureImage = null;
        CloneableTouchImageView pictureImageView = null;

        public ViewHolderPicture(View itemView) {
            super(itemView);

            pictureImagePlaceholder = (ImageView) itemView.findViewById(R.id.article_picture_placeholder);
            fakePictureImage = (ImageView) itemView.findViewById(R.id.fake_article_picture);
            pictureImageView = (CloneableTouchImageView) itemView.findViewById(R.id.article_picture);
            titleText = (TextView)itemView.findViewById(R.id.picture_title);
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");
            titleText.setTypeface(typeFace);
        }

    }

    /**
     * Holder for video rows. It uses the audioguide layout's title and button ids, and its font is
     * set in onBindViewHolder.
     */
    class ViewHolderVideo extends RecyclerView.ViewHolder  {

        TextView titleText = null;
        ImageView playVideoguideButton = null;

        public ViewHolderVideo(View itemView) {
            super(itemView);

            titleText = (TextView)itemView.findViewById(R.id.audioguide_title);
            playVideoguideButton = (ImageView) itemView.findViewById(R.id.audioguide_button);
        }

    }

    /**
     * Holder for audio rows, bound to the same audioguide layout ids as ViewHolderVideo but with
     * its font set here.
     */
    class ViewHolderAudio extends RecyclerView.ViewHolder  {

        TextView titleText = null;
        ImageView playAudioguideButton = null;

        public ViewHolderAudio(View itemView) {
            super(itemView);

            titleText = (TextView)itemView.findViewById(R.id.audioguide_title);
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");
            titleText.setTypeface(typeFace);

            playAudioguideButton = (ImageView) itemView.findViewById(R.id.audioguide_button);
        }

    }

}
