/*
 * Plays short sound effects through a SoundPool and vibrates with each sound played. The
 * constructor builds the pool and loads the trill resource only when the ringer is in normal mode,
 * storing the returned sound id in a map keyed by resource id. playShortResource looks that id up
 * and plays it, then vibrates for 300 ms. release frees the pool, and after that nothing plays.
 */
package com.lanlarix.sentieriparlanti.common.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.util.HashMap;

public class SoundPoolPlayer {

    private SoundPool mShortPlayer= null;
    /**
     * Maps a raw resource id to the sound id that SoundPool.load returned for it; only R.raw.trill
     * is put here.
     */
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayer(Context pContext)
    {

        AudioManager audioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);

        // In silent or vibrate mode the pool is never built, so mShortPlayer stays null and
        // playShortResource neither plays nor vibrates.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // setup Soundpool
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(   AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                mShortPlayer= new SoundPool.Builder()
                        .setMaxStreams(4)
                        .setAudioAttributes(audioAttributes)
                        .build();
            }
            else
            {
                // Older API levels use the deprecated constructor: at most 2 streams on the music
                // stream, with sample-rate quality 0.
                mShortPlayer= new SoundPool( 2, AudioManager.STREAM_MUSIC, 0);
            }

            // load with priority 1 returns the id that play needs later.
            mSounds.put(R.raw.trill, mShortPlayer.load( pContext, R.raw.trill, 1));
        }
    }

    public void playShortResource(int piResource) {
        if (mShortPlayer == null)
            return; // built in silent or vibrate mode: no player, no sound loaded
        int iSoundId = (Integer) mSounds.get(piResource);
        // Plays at almost full volume on both channels, priority 0, loop 0 (played once) and rate
        // 1 (normal speed).
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);

        Vibrator v = (Vibrator) AppController.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);

    }

    public void release() {
        if (mShortPlayer!=null)
            mShortPlayer.release();

        // Nulling the player makes later playShortResource calls return at once.
        mShortPlayer=null;
    }
}
