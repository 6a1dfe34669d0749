package defaults.downloader.inplayer;

public interface StateListener {

    /**
     * Receives whether the controls are now shown (true) or hidden (false).
     */
    void onControlsVisibilityChanged(boolean shown);
}
