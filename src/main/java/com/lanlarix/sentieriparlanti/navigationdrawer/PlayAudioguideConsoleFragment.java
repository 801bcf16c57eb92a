package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;

/**
 * The audioguide console: the title of the audio being played, play / pause and close.
 */
public class PlayAudioguideConsoleFragment extends Fragment {

    /**
     * mPrepared guards the player: calling isPlaying, start or pause before preparation ends is
     * not allowed by MediaPlayer's state rules.
     */
    private MediaPlayer mMediaPlayer = null;
    private boolean mPrepared = false;
    private TextView mTitleText;
    private ImageView mPlayPauseButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.play_audioguide_console, container, false);

        mTitleText = (TextView) rootView.findViewById(R.id.audioguide_console_title);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        mTitleText.setTypeface(typeFace);

        mPlayPauseButton = (ImageView) rootView.findViewById(R.id.audioguide_console_play_pause);
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the player is prepared, or when there is no player, do nothing.
                if (mMediaPlayer != null && mPrepared) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
                    } else {
                        mMediaPlayer.start();
                        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                    }
                }
            }
        });

        ImageView closeButton = (ImageView) rootView.findViewById(R.id.audioguide_console_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Released before closing so the audio stops with the console.
                releasePlayer();
                ((TopContentActivity) getActivity()).closeAudioguide();
            }
        });

        return rootView;
    }

    /**
     * Needs onCreateView to have run, since it writes to the title and button. The previous player
     * is released first, so only one track plays at a time.
     */
    public void playAudio(AudioTranslations audioTranslation) {
        releasePlayer();

        mTitleText.setText(audioTranslation.getTitleTranslated());
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);

        String url = audioTranslation.fileVisualizationURL();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // For a URL with the assets prefix, the rest of the URL is the path inside the assets.
            if (url.startsWith(Constants.ASSETS_PATH_URI_STR)) {
                // Bundled audio: MediaPlayer can't open the asset URL, so it reads the asset file
                AssetFileDescriptor assetFileDescriptor = getActivity().getAssets().openFd(url.substring(Constants.ASSETS_PATH_URI_STR.length()));
                // The offset and length pick out this asset inside the package file. The
                // descriptor can be closed as soon as setDataSource returns.
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else {
                mMediaPlayer.setDataSource(url);
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback starts on its own once prepared.
                    mPrepared = true;
                    mediaPlayer.start();
                    mPlayPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // mPrepared stays true, so a tap after the end plays the track again from the
                    // start.
                    mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
                }
            });

            mMediaPlayer.prepareAsync(); // prepare async to not block main thread
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * Can be called any number of times. It resets mPrepared so a new player is never taken as
     * already prepared.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    @Override
    public void onDestroy() {
        // No player outlives the fragment.
        releasePlayer();
        super.onDestroy();
    }
}
