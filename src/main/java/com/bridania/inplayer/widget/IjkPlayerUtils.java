/*
 * Reaches the IjkMediaPlayer behind a generic IMediaPlayer, either directly or through one
 * MediaPlayerProxy layer, and forwards track selection calls to it. When no such player is found,
 * the track calls do nothing and getSelectedTrack returns -1.
 */
package com.bridania.inplayer.widget;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

public class IjkPlayerUtils {
    public static IjkMediaPlayer getIjkPlayer(IMediaPlayer player) {
        if (player == null) {
            return null;
        }
        if (player instanceof IjkMediaPlayer) {
            return (IjkMediaPlayer) player;
        }
        // Only one level of proxy is unwrapped; a proxy wrapping another proxy yields null.
        if (player instanceof MediaPlayerProxy) {
            MediaPlayerProxy proxy = (MediaPlayerProxy) player;
            if (proxy.getInternalMediaPlayer() instanceof IjkMediaPlayer) {
                return (IjkMediaPlayer) proxy.getInternalMediaPlayer();
            }
        }
        return null;
    }

    public static void selectTrack(IMediaPlayer player, int track) {
        IjkMediaPlayer ijkPlayer = getIjkPlayer(player);
        if (ijkPlayer != null) {
            ijkPlayer.selectTrack(track);
        }
    }

    public static void deselectTrack(IMediaPlayer mediaPlayer, int track) {
        IjkMediaPlayer ijkPlayer = getIjkPlayer(mediaPlayer);
        if (ijkPlayer != null) {
            ijkPlayer.deselectTrack(track);
        }
    }

    /**
     * The -1 result covers both null input and players with no reachable IjkMediaPlayer.
     */
    public static int getSelectedTrack(IMediaPlayer player, int trackType) {
        IjkMediaPlayer ijkPlayer = getIjkPlayer(player);
        if (ijkPlayer == null) {
            return -1;
        }
        return ijkPlayer.getSelectedTrack(trackType);
    }
}
