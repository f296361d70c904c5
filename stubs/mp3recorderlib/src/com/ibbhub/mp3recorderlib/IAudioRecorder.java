/*
 * Stand-in for com.ibbhub:mp3recorderlib, which no registry serves: only the members that the
 * app's mp3/AudioRecorder calls.
 */
package com.ibbhub.mp3recorderlib;

import com.ibbhub.mp3recorderlib.listener.AudioRecordListener;

public interface IAudioRecorder {

    /**
     * Starts recording the microphone into an MP3 file at path.
     */
    void start(String path);

    /**
     * Ends the recording and closes the file.
     */
    void stop();

    void setAudioListener(AudioRecordListener listener);
}
