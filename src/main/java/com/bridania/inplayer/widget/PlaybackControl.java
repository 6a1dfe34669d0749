/*
 * Two playback commands: resume by action type, and a pause that returns a boolean.
 */
package com.bridania.inplayer.widget;

public interface PlaybackControl {

    /**
     * Resumes playback when paused; with flag 2 set it also goes back to the saved position.
     */
    void resumePlayback(int actionType);

    boolean pauseIfPlaying();

}
