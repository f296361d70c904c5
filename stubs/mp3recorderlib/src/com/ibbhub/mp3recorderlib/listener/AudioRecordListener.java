/*
 * Stand-in for com.ibbhub:mp3recorderlib, which no registry serves: only the members that the
 * app's mp3/AudioRecorder calls.
 */
package com.ibbhub.mp3recorderlib.listener;

public interface AudioRecordListener {

    /**
     * The volume of the last recorded buffer, in dB (0 for silence).
     */
    void onGetVolume(int volume);
}
