package com.bridania.inplayer.widget;

public interface SeekListener {

    /**
     * The position is in milliseconds, passed as an int.
     */
    void onSeekTo(int msec);

    boolean canSeek();

}
