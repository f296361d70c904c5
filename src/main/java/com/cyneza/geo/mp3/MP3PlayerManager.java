/*
 * Lazily created singleton that holds the current track list, the playing index and the index
 * before it, the series and the book id, and passes playback calls to MP3Player's static methods.
 * next and previous move the index within the list and start that track's audio. The index starts
 * at -1, so start and getPlayingTrack need setPlayingIdx first.
 */
package com.cyneza.geo.mp3;

import com.cyneza.geo.model.MP3SeriesItem;
import com.cyneza.geo.model.MP3TracksItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP3PlayerManager {

    List<MP3TracksItem> mPlayingList = new ArrayList<>();
    int mPlayingIdx = -1;
    int mLastPlayingIdx = -1;
    MP3SeriesItem mPlayingSeries;
    String mPlayingBookId;
    static MP3PlayerManager mInstance;

    public static MP3PlayerManager getInstance() {
        if (mInstance == null) {
            mInstance = new MP3PlayerManager();
        }
        return mInstance;
    }

    public void start(MP3Player.OnPlayStateListener listener) {
        // Throws IndexOutOfBoundsException unless mPlayingIdx is within the list.
        MP3TracksItem playing = mPlayingList.get(mPlayingIdx);

        try {
            MP3Player.startPlayer(playing.audio, listener);
        } catch (IOException e) {
            // When a track cannot be played, the exception is printed and the listener gets no
            // callback.
            e.printStackTrace();
        }
    }

    public void stop() {
        MP3Player.releasePlayer();
    }

    public boolean resume() {
        return MP3Player.resumePlayer();
    }

    public void pause() {
        MP3Player.pausePlayer();
    }

    public boolean isPlaying() {
        return MP3Player.isPlaying();
    }

    public boolean next(MP3Player.OnPlayStateListener listener) {
        // With 3 tracks, index 2 returns false, while index 1 moves to 2 and starts. An empty list
        // at -1 also returns false.
        if (mPlayingIdx >= mPlayingList.size() - 1) {
            return false;
        }
        setPlayingIdx(mPlayingIdx + 1);
        start(listener);
        return true;
    }

    public boolean previous(MP3Player.OnPlayStateListener listener) {
        // Index 0, or the initial -1, returns false without playing.
        if (mPlayingIdx <= 0) {
            return false;
        }
        setPlayingIdx(mPlayingIdx - 1);
        start(listener);
        return true;
    }

    public void setPlayingList(List<MP3TracksItem> newList) {
        // Copies the items, so later edits to newList do not affect playback, and the index is
        // left as it was.
        mPlayingList.clear();
        for (MP3TracksItem item : newList) {
            mPlayingList.add(item);
        }
    }

    public void setPlayingSeries(MP3SeriesItem playingSeries) {
        mPlayingSeries = playingSeries;
    }

    public MP3SeriesItem getPlayingSeries() {
        return mPlayingSeries;
    }

    public void setPlayingIdx(int newIdx) {
        // For example, setting 2 then 5 leaves last at 2 and current at 5, and setting the same
        // index twice makes both equal.
        mLastPlayingIdx = mPlayingIdx;
        mPlayingIdx = newIdx;
    }

    public int getPlayingIdx() {
        return mPlayingIdx;
    }

    public int getLastPlayingIdx() {
        return mLastPlayingIdx;
    }

    public MP3TracksItem getPlayingTrack() {
        return mPlayingList.get(mPlayingIdx);
    }

    public void setPlayingBookId(String newId) {
        mPlayingBookId = newId;
    }

    public String getPlayingBookId() {
        return mPlayingBookId;
    }
}
