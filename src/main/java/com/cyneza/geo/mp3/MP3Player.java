/*
 * Plays one audio source at a time through a single static MediaPlayer, made anew by each
 * startPlayer call, and reports progress to one listener. startPlayer frees the old player,
 * creates and prepares a new one, and registers an OnPreparedListener that reports the duration,
 * starts playback and begins a 100 ms progress loop on mHandler. The loop reposts itself only
 * while playing, so pause, completion and release end it. Completion frees the player, after which
 * pause, resume and seek do nothing and the duration getters need a new startPlayer.
 */
package com.cyneza.geo.mp3;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class MP3Player {
    private static MediaPlayer mMediaPlayer;
    private static OnPlayStateListener mListener;

    /**
     * The Handler is created on the thread that first calls initInstance, so that thread needs a
     * Looper, and progress callbacks run on it.
     */
    private static Handler mHandler;

    public static void initInstance() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    private static MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is freed before the callback, so isPlaying() is false and the progress
            // loop stops.
            releasePlayer();
            MP3Player.mListener.onPlayComplete();
        }
    };

    public static void startPlayer(String path, OnPlayStateListener listener) throws IOException {
        releasePlayer();

        initInstance();

        MP3Player.mListener = listener;
        // Only spaces are encoded, e.g. "a b.mp3" becomes "a%20b.mp3", and other characters go
        // through unchanged.
        String modifiedPath = path.replaceAll(" ", "%20");
        Log.d("MP3Player Source:", path);
        Log.d("MP3Player Source:", modifiedPath);
        boolean prepared = false;
        try {
            mMediaPlayer.setDataSource(modifiedPath);
            mMediaPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!prepared) {
            // A player that could not open or prepare the path can't be stopped later, so it is
            // freed here and the caller is told.
            mMediaPlayer.release();
            mMediaPlayer = null;
            throw new IOException("Cannot play " + path);
        }

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = mMediaPlayer.getDuration();
                mListener.onPlayPrepared(duration);
                mMediaPlayer.start();
                // The first progress tick comes 100 ms after playback starts.
                mHandler.postDelayed(mRunnable, 100);
            }
        });

    }

    public static void releasePlayer() {
        if (mMediaPlayer != null) {
            // After this the field is null, which the other methods treat as no player.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Pausing makes isPlaying false, so the next progress tick does not repost.
     */
    public static void pausePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mListener.onPlayPause();

        }
    }

    /**
     * Returns false once completion or releasePlayer has freed the player, and then the track has
     * to be started again.
     */
    public static boolean resumePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mListener.onPlayResume();
            mHandler.postDelayed(mRunnable, 100);
            return true;
        } else {
            return false;
        }
    }

    public static void applySeekBarValue(int val) {
        if (mMediaPlayer != null) {
            // val is a position in milliseconds, and a tick is posted so the new position is
            // reported.
            mMediaPlayer.seekTo(val);
            mHandler.postDelayed(mRunnable, 100);
        }
    }

    public static boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * These two getters need a live player, since mMediaPlayer is null before startPlayer and
     * after release.
     */
    public static int getTotalDuration() {
        return mMediaPlayer.getDuration();
    }

    public static int getCurrentDuration() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * In this class only onPlayPrepared, onPlayUpdate, onPlayPause, onPlayResume and
     * onPlayComplete are called.
     */
    public interface OnPlayStateListener {

        void onPlayFirstStart();

        void onPlayPause();

        void onPlayResume();

        void onPlayPrepared(int totalDuration);

        void onPlayUpdate(int currentDuration);

        void onPlayStop();

        void onPlayComplete();
    }

    /**
     * 时间表达格式转换 毫秒
     */
    public static String getTimeFormat(int ms) {
        String time_format = "";
        int total_seconds = ms / 1000;//总秒数
        int hour = total_seconds / 3600;//小时
        int minute = (total_seconds % 3600) / 60;//分钟
        int seconds = total_seconds % 60;//秒

        if (hour != 0) {
            time_format = String.format("%02d:%02d:%02d", hour, minute, seconds);
        } else {
            time_format = String.format("%02d:%02d", minute, seconds);
        }
        return time_format;
    }

    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isPlaying()) {
                    // Reposts before calling the listener, so an exception the listener throws is
                    // printed and the loop still runs.
                    mHandler.postDelayed(mRunnable, 100);
                    mListener.onPlayUpdate(mMediaPlayer.getCurrentPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
