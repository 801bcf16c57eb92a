/*
 * Binds a flat list of observation points, ordered by itinerary and then by sequence, into a
 * sticky-header list where each header names an itinerary and each row shows a point's picture,
 * coordinates and three audio-guide buttons. The constructor takes the shared list and the
 * itinerary order from the catalog singleton and precomputes where each itinerary's run of points
 * starts. getHeaderId, getPositionForSection and getSectionForPosition all rely on that grouping.
 * Rows share one expanded audio-guide panel, tracked by lastOpenedPosition, which every bind
 * consults, so opening one row collapses the others. Header buttons start download or removal
 * tasks behind progress dialogs and pass the adapter as the delegate whose callback rebinds the
 * list.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ArticleItems;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Articles;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Audios;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ObservationPoints;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.lanlarix.sentieriparlanti.common.utils.download.DownloadItineraryMultimediaTask;
import com.lanlarix.sentieriparlanti.common.utils.download.RemoveItineraryMultimediaTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ObspointListAdapter extends BaseAdapter implements SectionIndexer, UpdateAfterDownloadItineraryDelegate, StickyListHeadersAdapter {

	/**
	 * Reference to the catalog's own list, as assigned in the constructor. Every position handled
	 * by this adapter indexes into it, and consecutive entries with the same itinerary key form
	 * one header group.
	 */
	private List<ObservationPoints> mFlatObservationPointsListOrderedByItineraryAndSequence;
	/**
	 * Itinerary keys in display order; a key's index in this list is the header id of its rows.
	 */
	private List<String> itineraryKeysOrdered;
	private Map<String, List> observationPointsByItineraryKeyMap;
	Handler updateDownloadProgressBarHandler;
	private LayoutInflater mInflater;
	private final Context context;
    private final ObspointListFragment mFragment;
    /**
     * Start position of each itinerary group in the flat list. It is null until loadSectionIndices
     * fills it, and it is filled only once.
     */
    ArrayList<Integer> mSectionIndices = null;
    private Character[] mSectionLetters;
    /**
     * Position of the row whose audio-guide panel is open, or -1 when no panel is open; getView
     * opens only this row on each bind.
     */
    private int lastOpenedPosition = -1;
    /**
     * Must be set through setListView before a listen button is clicked on a row that is not
     * already open, because that path posts a runnable to it.
     */
    private StickyListHeadersListView listView;
    /**
     * 56dp converted to pixels: the right-margin offset of a closed audio-guide panel. For
     * example, on a display with density 2.0 it is 112.
     */
    int pxDip56 = 0;

	/**
	 * Needs the fragment to be attached, because its activity becomes the context used for
	 * inflation, fonts and dialogs, and for the casts to TopContentActivity and FragmentActivity
	 * in click handlers.
	 */
	public ObspointListAdapter(ObspointListFragment fragment) {
		this.context = fragment.getActivity();
        mFragment = fragment;
		itineraryKeysOrdered = AppController.getInstance().catalog.getItineraryKeysOrdered();
		mFlatObservationPointsListOrderedByItineraryAndSequence = AppController.getInstance().catalog.flatObservationPointsListOrderedByItineraryAndSequence;
		mInflater = LayoutInflater.from(context);
		updateDownloadProgressBarHandler = new Handler();
		loadSectionIndices();
        // applyDimension multiplies 56 by the display density, and the int cast drops any
        // fraction.
        this.pxDip56 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
	}

	/**
	 * Records index 0 and the index of every point whose itinerary key differs from the key of the
	 * point before it. For keys A, A, A, B, B, B, B, C the result is [0, 3, 7]. An empty list
	 * leaves it empty, and the null guard turns later calls into no-ops.
	 */
	private void loadSectionIndices() {
		if(mSectionIndices==null) {
            mSectionIndices = new ArrayList<Integer>();
            if(mFlatObservationPointsListOrderedByItineraryAndSequence.size()>0) {
                String lastItineraryKey = mFlatObservationPointsListOrderedByItineraryAndSequence.get(0).getItineraryKey();
                mSectionIndices.add(0);
                for (int i = 1; i < mFlatObservationPointsListOrderedByItineraryAndSequence.size(); i++) {
                    if (!mFlatObservationPointsListOrderedByItineraryAndSequence.get(i).getItineraryKey().equals(lastItineraryKey)) {
                        lastItineraryKey = mFlatObservationPointsListOrderedByItineraryAndSequence.get(i).getItineraryKey();
                        mSectionIndices.add(i);
                    }
                }
            }
		}
	}

	/**
	 * Reached through the delegate interface; rebinding every row and header lets the headers read
	 * the itinerary download status again.
	 */
	@Override
	public void updateScreenAfterDownload(Itineraries theItineraryBeenDownloaded) {
		notifyDataSetChanged();
	}

    public void setListView(StickyListHeadersListView lv) {
        listView = lv;
    }

    public StickyListHeadersListView getListView() {
        return listView;
    }

	/**
	 * Returns the on-screen child for a visible position and otherwise builds a fresh view through
	 * the adapter. With the first visible position at 10 and five children, positions 10 to 14 map
	 * to children 0 to 4, so 12 gives child 2 and 15 builds a new view.
	 */
	private View getViewByPosition(int pos, StickyListHeadersListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Rows are recycled. Finding subviews and setting the title font happen only when a row is
	 * first inflated, while everything that depends on the point (text, listeners, visibility,
	 * panel margin) is set again on every call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder finalHolder;

		if (convertView == null) {
			final ViewHolder holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.obspoint_list_row_item, parent, false);

			holder.obspointnameTextView = (TextView)convertView.findViewById(R.id.obspoint_name);

			holder.obspointMainPictureImageView = (CloneableTouchImageView)convertView.findViewById(R.id.obspoint_main_picture);
			holder.fakeObspointMainPictureImageView = (ImageView)convertView.findViewById(R.id.fake_obspoint_main_picture);

			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/MateSC-Regular.ttf");
			holder.obspointnameTextView.setTypeface(typeFace);

			holder.obspointImagePlaceholder = (ImageView)convertView.findViewById(R.id.obspoint_main_picture_placeholder);

			holder.obspointImageZoom = (ImageView)convertView.findViewById(R.id.obspoint_main_picture_zoom);
			// Hidden until the picture loads; only the Picasso success callback below shows it.
			holder.obspointImageZoom.setVisibility(View.INVISIBLE);

			holder.audioguideButtonContainer = (RelativeLayout)convertView.findViewById(R.id.audioguide_buttons_container);

			holder.showAudioguideButton = (ImageView)convertView.findViewById(R.id.show_audioguide_button);
			// Per-row flag for an expanded panel; getView later overwrites it on each bind from
			// lastOpenedPosition.
			holder.audioguideButtonContainerOpenStatus = false;
			holder.audioCompassButton = (ImageView)convertView.findViewById(R.id.audioguide_compass);
			holder.audioMonumentButton = (ImageView)convertView.findViewById(R.id.audioguide_monuments);
			holder.audioLandscapeButton = (ImageView)convertView.findViewById(R.id.audioguide_landscape);

			// Tag 0 selects the inactive listen icon further down; any other tag value selects the
			// active icon.
			holder.showAudioguideButton.setTag(Integer.valueOf(0));

			holder.altitudeDesText = (TextView)convertView.findViewById(R.id.altitude_des);
			holder.altitudeValText = (TextView)convertView.findViewById(R.id.altitude_val);
			holder.latitudeDesText = (TextView)convertView.findViewById(R.id.latitude_des);
			holder.latitudeValText = (TextView)convertView.findViewById(R.id.latitude_val);
			holder.longitudeDesText = (TextView)convertView.findViewById(R.id.longitude_des);
			holder.longitudeValText = (TextView)convertView.findViewById(R.id.longitude_val);

			holder.gradientItinerarylistContainer = (RelativeLayout)convertView.findViewById(R.id.gradient_itinerarylist_container);

			convertView.setTag(holder);
            finalHolder = holder;
		} else {
			finalHolder = (ViewHolder) convertView.getTag();
		}

		final ObservationPoints anObspoint = mFlatObservationPointsListOrderedByItineraryAndSequence.get(position);

		finalHolder.obspointnameTextView.setText(anObspoint.getName());

		// A new listener is attached on every bind and captures this position and holder, so a
		// recycled row acts for the point it currently shows.
		finalHolder.showAudioguideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Animation to open/close

                final RelativeLayout buttonContainer = finalHolder.audioguideButtonContainer;
				boolean buttonContainerOpenStatus = finalHolder.audioguideButtonContainerOpenStatus;
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();

                // Stays -1 when the click closes the panel; only an opening click records this
                // position.
                int newOpenedPosition  = -1;
				int newMargin=0;
				// Open means rightMargin 0 and closed means -pxDip56; the target margin is the
				// opposite of the row's current status.
				if (buttonContainerOpenStatus) {
					newMargin = - pxDip56;
					finalHolder.audioguideButtonContainerOpenStatus=false;
				} else {
					newMargin = 0;
					finalHolder.audioguideButtonContainerOpenStatus=true;
                    newOpenedPosition = position;
				}
				final int finalNewMargin=newMargin;

				// Clicking any row other than the open one: clearing lastOpenedPosition and
				// calling notifyDataSetChanged asks every row to rebind as closed, so a panel open
				// elsewhere does not stay open.
				if (position != lastOpenedPosition) {

                    // close all animations
                    lastOpenedPosition = -1;
                    notifyDataSetChanged();

                    final int finalNewOpenedPosition = newOpenedPosition;
                    // The new lastOpenedPosition and the animation are applied in a runnable
                    // posted to the list, after this handler returns. getView sets margins from
                    // lastOpenedPosition, so setting it before the rebind would snap this row open
                    // instead of animating it.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            lastOpenedPosition = finalNewOpenedPosition;
                            // Marks the holder as open again, because a rebind marks every row
                            // except lastOpenedPosition as closed.
                            if (lastOpenedPosition != -1)
                                finalHolder.audioguideButtonContainerOpenStatus=true;
                            // Animates from the margin the params hold now to the target over 200
                            // ms and requests a layout of the container on each frame.
                            ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, finalNewMargin);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    params.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                                    buttonContainer.requestLayout();
                                }
                            });
                            animator.setDuration(200);
                            animator.start();
                        }
                    });
				} else {

					// Clicking the open row: getView has marked it open, so this path animates it
					// closed in place. lastOpenedPosition is updated only when the animation ends,
					// from the holder's final status.
					ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, finalNewMargin);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							params.rightMargin = (Integer) valueAnimator.getAnimatedValue();
							buttonContainer.requestLayout();
						}
					});
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (finalHolder.audioguideButtonContainerOpenStatus) {
                                lastOpenedPosition = position;
                            } else {
                                lastOpenedPosition = -1;
                            }
                        }
                    });
					animator.setDuration(200);
					animator.start();
				}
			}
		});

		// Load picture resource file
		Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures();
		// Null when the catalog has no picture under the point's main picture key; none of the
		// picture sizing, listeners or loading below runs for this bind in that case.
		final Pictures obspointPicture = pictures.get(anObspoint.getMainPictureKey());

		if (obspointPicture != null) {

			int imageWidth;
			int imageHeight;


            // The picture spans the full display width, and its height is the picture's height
            // over width, as returned by its getters, scaled to that width.
            imageWidth = AppController.getInstance().displaySize.x;
            imageHeight = (int) ((obspointPicture.getHeight() / obspointPicture.getWidth()) * AppController.getInstance().displaySize.x);


			// The placeholder is a square one third of the display width, for example 360 by 360
			// pixels on a display 1080 pixels wide.
			finalHolder.obspointImagePlaceholder.getLayoutParams().width=imageWidth/3;
			finalHolder.obspointImagePlaceholder.getLayoutParams().height=imageWidth/3;
			finalHolder.obspointImagePlaceholder.requestLayout();

			finalHolder.fakeObspointMainPictureImageView.getLayoutParams().width=imageWidth;
			finalHolder.fakeObspointMainPictureImageView.getLayoutParams().height=imageHeight;
			finalHolder.fakeObspointMainPictureImageView.setLayoutParams(finalHolder.fakeObspointMainPictureImageView.getLayoutParams());
            finalHolder.fakeObspointMainPictureImageView.requestLayout();

			finalHolder.obspointMainPictureImageView.getLayoutParams().width=imageWidth;
			finalHolder.obspointMainPictureImageView.getLayoutParams().height=imageHeight;
			finalHolder.obspointMainPictureImageView.setLayoutParams(finalHolder.obspointMainPictureImageView.getLayoutParams());
			finalHolder.obspointMainPictureImageView.requestLayout();

			// Both image views carry the point in their tag so PictureOnClickListenet can open
			// that point's detail.
			finalHolder.fakeObspointMainPictureImageView.setTag(anObspoint);
			finalHolder.fakeObspointMainPictureImageView.setOnClickListener(new PictureOnClickListenet());

			finalHolder.obspointMainPictureImageView.setTag(anObspoint);
			finalHolder.obspointMainPictureImageView.setOnClickListener(new PictureOnClickListenet());

			// Reset on every bind so a recycled row does not keep the zoom button or gradient from
			// the previous picture; only a successful load shows them again.
			finalHolder.obspointImageZoom.setVisibility(View.INVISIBLE);
            finalHolder.gradientItinerarylistContainer.setVisibility(View.INVISIBLE);

			if (finalHolder.showAudioguideButton.getTag() == Integer.valueOf(0)) {
				finalHolder.showAudioguideButton.setImageResource(R.drawable.talkingtrails_listenbutton_inactive);
			} else {
				finalHolder.showAudioguideButton.setImageResource(R.drawable.talkingtrails_listenbutton_active);
			}

            final ImageView obspointImageZoom = finalHolder.obspointImageZoom;
            // Shows the activity's progress bar, then replaces the detail container with a zoom
            // fragment for this picture and pushes it on the back stack. The fragment's label is
            // the current action bar title, or "..." when there is none.
            obspointImageZoom.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    ((TopContentActivity)context).showProgressBar();

                    FragmentTransaction transaction = ((TopContentActivity)context).getSupportFragmentManager().beginTransaction();


                    PictureZoomFragment newFragment = new PictureZoomFragment();
                    newFragment.setPictureToZoom(obspointPicture);
                    String actionBarLabel = (String)((TopContentActivity)context).getActionBarTitle();
                    if (actionBarLabel!=null)
                        newFragment.setLabel(actionBarLabel);
                    else
                        newFragment.setLabel("...");
                    newFragment.setDescription(anObspoint.getName());

                    // Replace whatever is in the detail container with this fragment,
                    // and add the transaction to the back stack
                    transaction.replace(R.id.detail_container, newFragment);
                    transaction.addToBackStack(newFragment.getClass().getCanonicalName());
                    // Special transaction for zoom fragment
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    // Commit the transaction
                    transaction.commit();
                }
            });

            String obspointImageLocationURIStr = obspointPicture.fileVisualizationURIStr();
            // Only success reveals the zoom button and gradient; on error they stay hidden.
            Callback imageLoadedCallback =  new Callback() {
                @Override
                public void onSuccess() {

                    // Show Enlarge button
                    obspointImageZoom.setVisibility(View.VISIBLE);
                    finalHolder.gradientItinerarylistContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() { }
            };
            // Picasso loads asynchronously, so the callback can run after this method has
            // returned.
            Picasso.with(finalHolder.obspointMainPictureImageView.getContext()).load(obspointImageLocationURIStr).into(finalHolder.obspointMainPictureImageView, imageLoadedCallback);
		}

        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

        // Places the panel without animation, based on lastOpenedPosition, so after any rebind
        // only that row shows an open panel.
        if (position == lastOpenedPosition) {
            ((RelativeLayout.LayoutParams) finalHolder.audioguideButtonContainer.getLayoutParams()).rightMargin = 0;
            finalHolder.audioguideButtonContainerOpenStatus=true;
        } else {
            ((RelativeLayout.LayoutParams) finalHolder.audioguideButtonContainer.getLayoutParams()).rightMargin = -pxDip56;
            finalHolder.audioguideButtonContainerOpenStatus=false;
        }
        finalHolder.audioguideButtonContainer.requestLayout();


		// Each of the three audio buttons is enabled, at full opacity and with a listener, only
		// when its article key is non-empty. Otherwise it is dimmed to 40% and its container's
		// listener is cleared, so a recycled row does not keep the previous point's action.
		String articleKey = anObspoint.getGeologyArticleKey();
		if (articleKey != null && !articleKey.equals("")) {
			finalHolder.audioLandscapeButton.setAlpha(1f);
			RelativeLayout landscapeContainerLayout = (RelativeLayout) convertView.findViewById(R.id.landscape_container);
			// Reads the key again and scans the article's items for the first audio item, then
			// plays that audio's active translation through the activity. Nothing plays when there
			// is no audio item, no matching audio in the catalog or no active translation.
			landscapeContainerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String articleKey = anObspoint.getGeologyArticleKey();
					Audios audioGuide=null;
					if (articleKey != null && !articleKey.equals("")) {
						Catalog catalog = AppController.getInstance().catalog;
						if (catalog != null) {
							Articles theArticle = catalog.getArticles().get(articleKey);

							// find translated audio guide (item type 5)
							for (ArticleItems anArticleItem : theArticle.getArticleItems()) {
								if (anArticleItem.getItemType() == Constants.ARTICLE_ITEM_TYPE_AUDIO) {
                                    String audioKey = anArticleItem.getItemKey();
									audioGuide = catalog.getAudios().get(audioKey);
									break;
								}
							}

							if (audioGuide!=null) {
								AudioTranslations audioTranslation = audioGuide.getActiveTranslation();
								if (audioTranslation!=null) {
									((TopContentActivity)context).playAudio(audioTranslation);
								}
							}
							return;
						}
					}
				}
			});
		} else {
			finalHolder.audioLandscapeButton.setAlpha(0.4f);
			RelativeLayout landscapeContainerLayout = (RelativeLayout) convertView.findViewById(R.id.landscape_container);
			landscapeContainerLayout.setOnClickListener(null);
		}

		// Same flow for the history article, driving the monuments button.
		articleKey = anObspoint.getHistoryArticleKey();
		if (articleKey != null && !articleKey.equals("")) {
			finalHolder.audioMonumentButton.setAlpha(1f);
			RelativeLayout monumentsContainerLayout = (RelativeLayout) convertView.findViewById(R.id.monument_container);
			monumentsContainerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String articleKey = anObspoint.getHistoryArticleKey();
                    Audios audioGuide=null;
					if (articleKey != null && !articleKey.equals("")) {
						Catalog catalog = AppController.getInstance().catalog;
						if (catalog != null) {
							Articles theArticle = catalog.getArticles().get(articleKey);

							// find translated audio guide (item type 5)
							for (ArticleItems anArticleItem : theArticle.getArticleItems()) {
								if (anArticleItem.getItemType() == Constants.ARTICLE_ITEM_TYPE_AUDIO) {
									String audioKey = anArticleItem.getItemKey();
									audioGuide = catalog.getAudios().get(audioKey);
									break;
								}
							}

							if (audioGuide!=null) {
								AudioTranslations audioTranslation = audioGuide.getActiveTranslation();
								if (audioTranslation!=null) {
									((TopContentActivity)context).playAudio(audioTranslation);
								}
							}
							return;
						}
					}
				}
			});
		} else {
			finalHolder.audioMonumentButton.setAlpha(0.4f);
			RelativeLayout monumentsContainerLayout = (RelativeLayout) convertView.findViewById(R.id.monument_container);
			monumentsContainerLayout.setOnClickListener(null);
		}

		// Same flow for the logistics article, driving the compass button.
		articleKey = anObspoint.getLogisticsArticleKey();
		if (articleKey != null && !articleKey.equals("")) {
			finalHolder.audioCompassButton.setAlpha(1f);
			RelativeLayout compassContainerLayout = (RelativeLayout) convertView.findViewById(R.id.compass_container);
			compassContainerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String articleKey = anObspoint.getLogisticsArticleKey();
					Audios audioGuide=null;
					if (articleKey != null && !articleKey.equals("")) {
						Catalog catalog = AppController.getInstance().catalog;
						if (catalog != null) {
							Articles theArticle = catalog.getArticles().get(articleKey);

							// find translated audio guide (item type 5)
							for (ArticleItems anArticleItem : theArticle.getArticleItems()) {
								if (anArticleItem.getItemType() == Constants.ARTICLE_ITEM_TYPE_AUDIO) {
									String audioKey = anArticleItem.getItemKey();
									audioGuide = catalog.getAudios().get(audioKey);
									break;
								}
							}

							if (audioGuide!=null) {
								AudioTranslations audioTranslation = audioGuide.getActiveTranslation();
								if (audioTranslation != null) {
									((TopContentActivity)context).playAudio(audioTranslation);
								}
							}
							return;
						}
					}
				}
			});
		} else {
			finalHolder.audioCompassButton.setAlpha(0.4f);
			RelativeLayout compassContainerLayout = (RelativeLayout) convertView.findViewById(R.id.compass_container);
			compassContainerLayout.setOnClickListener(null);
		}


        // Each coordinate shows a localised label followed by ": " in the light font, then the
        // point's preformatted value in the semibold font.
        String strToAppend = context.getResources().getString(R.string.Altitude)+": ";
        finalHolder.altitudeDesText.setTypeface(typeFaceLight);
        finalHolder.altitudeDesText.setText(strToAppend);

        strToAppend = anObspoint.getAltitudeStr();
        finalHolder.altitudeValText.setTypeface(typeFaceBold);
        finalHolder.altitudeValText.setText(strToAppend);

        strToAppend = context.getResources().getString(R.string.Latitude)+": ";
        finalHolder.latitudeDesText.setTypeface(typeFaceLight);
        finalHolder.latitudeDesText.setText(strToAppend);

        strToAppend = anObspoint.getLatitudeStr();
        finalHolder.latitudeValText.setTypeface(typeFaceBold);
        finalHolder.latitudeValText.setText(strToAppend);

        strToAppend = context.getResources().getString(R.string.Longitude)+": ";
        finalHolder.longitudeDesText.setTypeface(typeFaceLight);
        finalHolder.longitudeDesText.setText(strToAppend);

        strToAppend = anObspoint.getLongitudeStr();
        finalHolder.longitudeValText.setTypeface(typeFaceBold);
        finalHolder.longitudeValText.setText(strToAppend);

		return convertView;
	}

	/**
	 * Called with a row position, it shows the itinerary of the point at that position. Rows that
	 * getHeaderId gives the same id share this header.
	 */
	@Override
	public View getHeaderView(final int position, View convertView, final ViewGroup parent) {

		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.obspoint_list_header_item, parent, false);
			holder.itinerarynameTextView = (TextView)convertView.findViewById(R.id.itinerary_name);
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/MateSC-Regular.ttf");
			holder.itinerarynameTextView.setTypeface(typeFace);

			holder.downloadAudioguideButton = (ImageView)convertView.findViewById(R.id.download_audioguide_button);

			// Set once per inflated header, but it reads the itinerary from the button's tag when
			// clicked, so a recycled header acts on the itinerary it currently shows.
			holder.downloadAudioguideButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (Looper.myLooper() == Looper.getMainLooper()) {
						// current thread is the main thread
					} else {
						// current thread is not main
					}

					// Itinerary bound to this header button
					Itineraries theItinerary = (Itineraries)v.getTag();


					// Status per itinerary key: null means no download has been requested, and the
					// completed constant means content is on the device. Any other value leads to
					// no dialog.
					Integer itineraryDwlRequestedStatus = AppController.getInstance().getItineraryDwlRequestedStatus().get(theItinerary.getKey());

					// No download yet: once the user confirms, showPathDownloadDialog starts the
					// download.
					if (itineraryDwlRequestedStatus == null && context != null) {

						if (context != null) {

							// Create a Dialog builder.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

							// Dialogue title
							alertDialogBuilder.setTitle(R.string.path_data_download);

							// Set the dialog message.
							alertDialogBuilder.setMessage(R.string.download_path_digital_content)
									.setCancelable(false)
									.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											showPathDownloadDialog(theItinerary);
										}
									})
									.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Do nothing, close dialog
										}
									});

							// Create dialog box and show it
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}

					} else if (itineraryDwlRequestedStatus == Constants.kItineraryDownloadRequestedIsCompleted) {
						// Create a Dialog builder.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						// Dialogue title
						alertDialogBuilder.setTitle(R.string.path_data_removal);

						// Set the dialog message.
						alertDialogBuilder.setMessage(String.format(context.getString(R.string.remove_digital_content_text), theItinerary.getToponym()))
								.setCancelable(false)
								.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
                                        // Create a dialog
                                        dialog.dismiss();
                                        showPathRemoveDialog(theItinerary);
									}
								})
								.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Do nothing, close dialog
									}
								});

						// Create dialog box and show it
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String itineraryKey = mFlatObservationPointsListOrderedByItineraryAndSequence.get(position).getItineraryKey();
		Itineraries theItinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);

		// "..." is shown when the key is missing from the catalog's itineraries, and the download
		// button is then hidden below.
		String itineraryName = "...";
        if (theItinerary!=null)
            itineraryName=theItinerary.getToponym();

		holder.itinerarynameTextView.setText(itineraryName);

		// Load itinerary download button
		// This should reflect the download status of this path
		Integer itineraryDwlRequestedStatus = theItinerary != null ? AppController.getInstance().getItineraryDwlRequestedStatus().get(theItinerary.getKey()) : null;
		if (itineraryDwlRequestedStatus!=null && itineraryDwlRequestedStatus==Constants.kItineraryDownloadRequestedIsCompleted){
			holder.downloadAudioguideButton.setImageResource(R.drawable.talkingtrails_downloadbutton_inactive);
		} else {
			holder.downloadAudioguideButton.setImageResource(R.drawable.talkingtrails_downloadbutton_offline_active);
		}

        if (theItinerary == null) {
            holder.downloadAudioguideButton.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadAudioguideButton.setVisibility(View.VISIBLE);
            holder.downloadAudioguideButton.setTag(theItinerary);
        }
        ((View) holder.downloadAudioguideButton.getParent()).setVisibility(holder.downloadAudioguideButton.getVisibility());

		return convertView;
	}

	/**
	 * Shows a non-cancelable horizontal progress dialog that counts removed items against the
	 * itinerary's bound multimedia count, as in 3/12. It then runs the removal task with this
	 * adapter as its delegate. Dismissing or cancelling the dialog calls
	 * DownloadItineraryMultimediaTask.cancelRunningDownloads.
	 */
	private void showPathRemoveDialog(Itineraries selectedItinerary) {

		ProgressDialog barProgressDialog = new ProgressDialog(context);

		int numMultimediaBoundToItinerary = selectedItinerary.getMultimediaBoundToItinerary().size();

		barProgressDialog.setTitle(R.string.path_data_removal);
		barProgressDialog.setMessage(String.format(context.getResources().getString(R.string.we_are_removing)));
		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		barProgressDialog.setProgress(0);
		barProgressDialog.setProgressNumberFormat("%1d/%2d");
		barProgressDialog.setIndeterminate(false);
		barProgressDialog.setMax(numMultimediaBoundToItinerary);
		barProgressDialog.show();
		barProgressDialog.setCancelable(false);

		barProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				DownloadItineraryMultimediaTask.cancelRunningDownloads();
			}
		});
		barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				DownloadItineraryMultimediaTask.cancelRunningDownloads();
			}
		});

		RemoveItineraryMultimediaTask removeTask = new RemoveItineraryMultimediaTask (context, this, numMultimediaBoundToItinerary, barProgressDialog, selectedItinerary);

		removeTask.execute();
	}

	/**
	 * Checks connectivity first; without a connection only an explanatory dialog is shown.
	 * Otherwise it shows a non-cancelable progress dialog and runs the download task with this
	 * adapter as its delegate. Dismissing or cancelling the dialog cancels running downloads.
	 */
	private void showPathDownloadDialog(Itineraries selectedItinerary) {

		// The thread policy permits everything only around the connectivity check; afterwards a
		// policy that detects all violations is installed.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		boolean isConnectedToInternet = AppController.getInstance().isInternetAvailable();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());

		if (!isConnectedToInternet) {

			// Create a Dialog builder.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

			// Dialogue title
			alertDialogBuilder.setTitle(R.string.network_missing);

			// Set the dialog message.
			alertDialogBuilder.setMessage(R.string.internet_connection_needed)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Nothing to do...close dialog
						}
					});

			// Create dialog box and show it
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {

			ProgressDialog barProgressDialog = new ProgressDialog(context);

			// The task receives the size still to download, while the first message shows 0.0
			// against the itinerary's total multimedia size.
			double totalDownloadLengthOfFilesMB = selectedItinerary.getTotalSizeOfMultimediaToDownloadMB();

			barProgressDialog.setTitle(R.string.path_data_download);
			barProgressDialog.setMessage(String.format(context.getResources().getString(R.string.we_are_downloading), 0.0, selectedItinerary.getTotalSizeOfMultimediaMB()));
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			barProgressDialog.setProgress(0);
			barProgressDialog.setProgressNumberFormat("%1d/%2d MB");
			barProgressDialog.setIndeterminate(false);
			// Max starts at 100, and the number format labels progress and max with MB.
			barProgressDialog.setMax(100);
			barProgressDialog.show();
			barProgressDialog.setCancelable(false);

			// Listener if progress dialog is cancelled, must cancel download task.
			barProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
					DownloadItineraryMultimediaTask.cancelRunningDownloads();
				}
			});
			barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					DownloadItineraryMultimediaTask.cancelRunningDownloads();
				}
			});


			DownloadItineraryMultimediaTask downloadTask = new DownloadItineraryMultimediaTask(context, this, totalDownloadLengthOfFilesMB, barProgressDialog, selectedItinerary);

			downloadTask.execute();


		}
	}

	/**
	 * Rows of one itinerary return the same id, which the sticky-header list uses to group them.
	 * With ordered keys [A, B, C], a row in B gets 1, and a key absent from the ordered list gets
	 * -1 from indexOf.
	 */
	@Override
	public long getHeaderId(int pos){
        String itineraryKey = mFlatObservationPointsListOrderedByItineraryAndSequence.get(pos).getItineraryKey();
        return itineraryKeysOrdered.indexOf(itineraryKey);
	}

	/**
	 * Clamps the section into range and returns its start position. With indices [0, 3, 7],
	 * section 1 gives 3, section 9 gives 7 and section -2 gives 0; with no sections the result is
	 * 0.
	 */
	@Override
	public int getPositionForSection(int section) {

		if(mSectionIndices.size()==0){
			return 0;
		}
		
		if(section >= mSectionIndices.size()){
			section = mSectionIndices.size() - 1;
		} else if(section < 0){ 
			section = 0;
		}
		return mSectionIndices.get(section);
	}

	/**
	 * Finds the first section start greater than the position and returns the section before it.
	 * With [0, 3, 7], position 5 stops at 7 and returns 1, position 0 stops at 3 and returns 0,
	 * and position 8 passes every start and returns 2. An empty index list returns -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.size(); i++) {
			if (position < mSectionIndices.get(i)) {
				return i - 1;
			}
		}
		return mSectionIndices.size() - 1;
	}

	/**
	 * No section labels are supplied; only the position-to-section mapping above is provided.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getCount() {
		return mFlatObservationPointsListOrderedByItineraryAndSequence.size();
	}

	@Override
	public Object getItem(int i) {
		return mFlatObservationPointsListOrderedByItineraryAndSequence.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Caches one row's subviews so recycled rows skip findViewById; the open-status field is
	 * per-row state that every getView call rewrites.
	 */
	class ViewHolder {
		public TextView obspointnameTextView;
		public ImageView obspointImagePlaceholder;
		public CloneableTouchImageView obspointMainPictureImageView;
		public ImageView fakeObspointMainPictureImageView;
		public ImageView obspointImageZoom;
		public RelativeLayout audioguideButtonContainer;
		public RelativeLayout gradientItinerarylistContainer;
		public ImageView showAudioguideButton;
		public boolean audioguideButtonContainerOpenStatus;
		public ImageView audioCompassButton;
		public ImageView audioMonumentButton;
		public ImageView audioLandscapeButton;
		public TextView altitudeDesText;
		public TextView altitudeValText;
		public TextView latitudeDesText;
		public TextView latitudeValText;
		public TextView longitudeDesText;
		public TextView longitudeValText;
	}

	/**
	 * Caches a header's name text and download button; the button's tag holds the itinerary bound
	 * to the header.
	 */
	class HeaderViewHolder {
		public TextView itinerarynameTextView;
		public ImageView downloadAudioguideButton;
	}

	/**
	 * Opens the detail screen for the point stored in the clicked view's tag. It adds an
	 * ObspointDetailFragment to the detail container, where the zoom button replaces the
	 * container's content instead, and records it on the back stack under its class name. A view
	 * without a tag does nothing.
	 */
	class PictureOnClickListenet implements View.OnClickListener {

		public void onClick(View view) {

			// Observation point stored in the view tag
			ObservationPoints anObspoint = (ObservationPoints)view.getTag();
			if (anObspoint==null) {
				return;
			}

			FragmentActivity activity = (FragmentActivity)context;
			FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();

			ObspointDetailFragment newFragment = new ObspointDetailFragment();
			newFragment.setObservationPoint(anObspoint);

			// store the unique fragment string tag as a string
			String theTag = newFragment.getClass().getCanonicalName();
			// Add the fragment to the detail container
			transaction.add(R.id.detail_container, newFragment);

			// Add the transaction to the back stack under the tag
			transaction.addToBackStack(theTag);

			// Transition Detail fragment
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			// Commit the transaction
			transaction.commit();
		}
	}
}
