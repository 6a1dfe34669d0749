package defaults.downloader.inplayer;

public interface StateListener {

    /**
     * Receives the new playing flag on each play state change.
     */
    void onPlayStateChanged(boolean playing);
}
