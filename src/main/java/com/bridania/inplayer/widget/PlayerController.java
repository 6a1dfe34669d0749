package com.bridania.inplayer.widget;

import android.view.View;
import android.widget.MediaController;

/**
 * Controls for a media player, matching the public methods of MediaController.
 */

public interface PlayerController {

    public void setAnchorView(View view);

    /**
     * Set the MediaPlayer to control.
     *
     * @param player the MediaPlayerControl to control.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setEnabled(boolean enabled);

    boolean isShowing();

    void show(int timeout);

    void hide();

    void show();
}
