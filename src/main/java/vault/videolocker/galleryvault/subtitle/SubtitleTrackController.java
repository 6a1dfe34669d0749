/*
 * Tracks the embedded timed-text tracks of the XVideoView's current media and whether subtitles
 * are on, and builds the subtitle popup menu and the track chooser dialog. loadTracks scans the
 * player's track info once and keeps only timed-text tracks with a supported codec, as a label
 * plus the player track index. It deselects an unsupported track if that one is selected.
 * `enabled` is three-valued: null means undecided, autoEnable and autoSelect each fill it at most
 * once and only while it is still null, and explicit choices overwrite it. An external subtitle
 * file is not stored here; callers pass its name and selected state into the menu and the dialog.
 */
package vault.videolocker.galleryvault.subtitle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridania.inplayer.misc.MediaFormatInfo;
import com.bridania.inplayer.widget.PlaybackControl;
import com.bridania.inplayer.widget.XVideoView;

import defaults.filehider.CloseUtils;
import defaults.filehider.DisplayUtils;
import defaults.filehider.MediaStoreHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.MyApplication;

public class SubtitleTrackController {
    /**
     * The label shown for the current embedded choice, or the "none" string.
     */
    public String selectedName;
    /**
     * null means no decision yet. isEnabled() treats null as off.
     */
    public Boolean enabled = null;
    public List<SubtitleTrack> tracks;
    /**
     * Set after the first scan even when the player returned no track info. In that case tracks
     * stays null and later calls do not scan again.
     */
    private boolean tracksLoaded;
    private XVideoView videoView;
    private boolean autoEnableChecked;
    private boolean autoSelectChecked;

    public SubtitleTrackController(XVideoView videoView) {
        this.videoView = videoView;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * With exactly one track, that track's label becomes the shown name. The false branch changes
     * only the shown name and leaves `enabled` unchanged.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.enabled = true;
            loadTracks();
            if (this.tracks != null && this.tracks.size() == 1)
                this.selectedName = this.tracks.get(0).label;
        } else {
            selectedName = MyApplication.getApplicationContext_().getString(R.string.none);
        }
    }

    /**
     * Only the first call does anything, and it turns subtitles on only if nothing has decided
     * yet.
     */
    public void autoEnable() {
        if (!autoEnableChecked) {
            autoEnableChecked = true;
            if (enabled == null)
                enabled = true;
        }
    }

    /**
     * Only the first call does anything. It sets `enabled` from whether a track is already
     * selected or any supported track exists, and only if `enabled` is still null.
     */
    public void autoSelect() {
        if (!autoSelectChecked) {
            autoSelectChecked = true;
            if (enabled == null)
                enabled = hasAvailableTrack();
        }
    }

    public boolean isEnabled() {
        return Boolean.TRUE.equals(enabled);
    }

    public int getSelectedTrackIndex() {
        // hasAvailableTrack and the dialog compare this against -1 and against the stored track
        // indices.
        return videoView.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
    }

    /**
     * Returns the player index of the first supported track, or -1 if there is none.
     */
    public int getFirstTrackIndex() {
        loadTracks();
        if (tracks != null && !tracks.isEmpty())
            return tracks.get(0).trackIndex;
        return -1;
    }

    public boolean hasTracks() {
        loadTracks();
        return tracks != null && !tracks.isEmpty();
    }

    /**
     * The menu contents depend on the number of subtitles: embedded tracks plus one if an external
     * file exists. All items share onClickListener and are told apart by view id.
     */
    public PopupWindow createMenu(View anchor,
                                  String externalName,
                                  boolean externalSelected,
                                  View.OnClickListener onClickListener) {
        loadTracks();
        final LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        int count = 0;
        final View root = inflater.inflate(R.layout.dialog_subtitle_menu, null, false);
        final PopupWindow window = new PopupWindow(
                root,
                DisplayUtils.dpToPx(anchor.getContext(), 300),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        final TextView subtitle = root.findViewById(R.id.subtitle);
        final TextView openFrom = root.findViewById(R.id.subtitle_open_from);
        final TextView download = root.findViewById(R.id.subtitle_download);
        final TextView adjust = root.findViewById(R.id.subtitle_adjust);
        final TextView personality = root.findViewById(R.id.subtitle_personality);
        final TextView select = root.findViewById(R.id.subtitle_select);
        select.setOnClickListener(onClickListener);
        openFrom.setOnClickListener(onClickListener);
        download.setOnClickListener(onClickListener);
        adjust.setOnClickListener(onClickListener);
        personality.setOnClickListener(onClickListener);

        if (tracks != null) {
            count += tracks.size();
        }
        if (externalName != null) {
            count++;
        }

        // With no subtitles at all, the else branch at the end shows only the open and download
        // items.
        if (count > 0) {
            String name = null;
            // An enabled embedded track takes priority over a selected external file for the shown
            // name.
            if (isEnabled())
                name = selectedName;
            else if (externalSelected)
                name = CloseUtils.getFileName(externalName, null);
            subtitle.setText((name != null ? name : anchor.getResources().getString(R.string.none)));
            if (count == 1) {
                if (externalName == null) {
                    select.setVisibility(View.VISIBLE);
                    openFrom.setVisibility(View.VISIBLE);
                    download.setVisibility(View.VISIBLE);
                    personality.setVisibility(View.VISIBLE);
                    // With one embedded track, `select` becomes an on/off toggle. Its view id is
                    // swapped so the shared listener sees a turn-on or turn-off id instead of the
                    // select id.
                    if (tracks.get(0).trackIndex == getSelectedTrackIndex()) {
                        select.setText(R.string.subtitle_turn_off);
                        select.setId(R.id.subtitle_turn_off);
                    } else {
                        select.setText(R.string.subtitle_turn_on);
                        select.setId(R.id.subtitle_turn_on);
                    }
                } else if (externalSelected) {
                    select.setText(R.string.subtitle_turn_off);
                    select.setId(R.id.subtitle_turn_off);
                    select.setVisibility(View.VISIBLE);
                    openFrom.setVisibility(View.VISIBLE);
                    download.setVisibility(View.VISIBLE);
                    adjust.setVisibility(View.VISIBLE);
                    personality.setVisibility(View.VISIBLE);
                } else {
                    select.setText(R.string.subtitle_turn_on);
                    select.setId(R.id.subtitle_turn_on);
                    select.setVisibility(View.VISIBLE);
                    openFrom.setVisibility(View.VISIBLE);
                    download.setVisibility(View.VISIBLE);
                    personality.setVisibility(View.VISIBLE);
                }
            } else {
                // With several subtitles, `select` keeps its id and opens the chooser. The adjust
                // item appears only when no embedded track is enabled.
                if (isEnabled()) {
                    select.setVisibility(View.VISIBLE);
                    openFrom.setVisibility(View.VISIBLE);
                    download.setVisibility(View.VISIBLE);
                    personality.setVisibility(View.VISIBLE);
                } else {
                    select.setVisibility(View.VISIBLE);
                    openFrom.setVisibility(View.VISIBLE);
                    download.setVisibility(View.VISIBLE);
                    adjust.setVisibility(View.VISIBLE);
                    personality.setVisibility(View.VISIBLE);
                }
            }
        } else {
            subtitle.setText(R.string.none);
            openFrom.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
        }
        window.setBackgroundDrawable(new ColorDrawable());
        return window;
    }

    /**
     * This reads tracks.size() directly, so loadTracks must already have produced a non-null list.
     */
    public void showSelectDialog(
            Context context,
            final String externalName,
            boolean externalSelected,
            final SubtitleSelectListener listener,
            final PlaybackControl playbackControl) {
        // The list is laid out as 0 = "none", then 1..n for embedded tracks, then the external
        // file last. For example, two tracks and a file give the file position 3.
        final ArrayList<String> itemList = new ArrayList<>(tracks.size() + 2);
        itemList.add(context.getString(R.string.none));
        int selection = 0;
        int selectedIndex = getSelectedTrackIndex();
        for (SubtitleTrack track : tracks) {
            if (selectedIndex == track.trackIndex)
                selection = itemList.size();
            itemList.add(track.label);
        }
        if (externalName != null) {
            itemList.add(externalName);
            // The external file is pre-checked only when no embedded track is enabled.
            if (externalSelected && !isEnabled())
                selection = itemList.size() - 1;
        }

        // Playback is paused while the dialog is open. Exactly one of the two resume calls below
        // runs, depending on how the dialog closes.
        final boolean wasSeekable = playbackControl.pauseIfPlaying();
        final int checkedFinal = selection;
        new AlertDialog.Builder(context).setTitle(R.string.select_subtitle)
                .setSingleChoiceItems(itemList.toArray(new String[itemList.size()]), selection, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Picking the already checked item cancels instead, which runs the cancel
                        // listener. dismiss() does not, so exactly one of resumePlayback(2) and
                        // resumePlayback(0) follows.
                        if (checkedFinal != item) {
                            if (listener != null) {
                                if (item == 0) {
                                    // Choosing "none" reports the tracks as enabled with index -1,
                                    // and `enabled` stays true with the "none" name.
                                    listener.onSubtitleChosen(true, -1);
                                    selectedName = MyApplication.getApplicationContext_().getString(R.string.none);
                                    enabled = true;
                                } else {
                                    if (externalName != null && item == itemList.size() - 1) {
                                        // Choosing the external file reports shouldEnable false
                                        // and turns embedded subtitles off.
                                        listener.onSubtitleChosen(false, -1);
                                        enabled = false;
                                    } else {
                                        // Undoes the shift caused by the leading "none" item. For
                                        // example, list position 2 selects tracks[1].
                                        item--;
                                        if (item < tracks.size()) {
                                            SubtitleTrack track = tracks.get(item);
                                            listener.onSubtitleChosen(true, track.trackIndex);
                                            selectedName = track.label;
                                            enabled = true;
                                        }
                                    }
                                }
                            }
                            if (wasSeekable)
                                playbackControl.resumePlayback(2);
                            dialog.dismiss();
                        } else {
                            dialog.cancel();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (wasSeekable)
                    playbackControl.resumePlayback(0);
            }
        }).show();


    }

    private boolean hasAvailableTrack() {
        if (getSelectedTrackIndex() != -1) {
            return true;
        }
        loadTracks();
        return tracks != null && !tracks.isEmpty();

    }

    /**
     * Runs at most once per controller. idx counts every track in the player's array and is used
     * as its track index, while `index` numbers only supported subtitles for labels.
     */
    private void loadTracks() {
        if (!tracksLoaded) {
            ITrackInfo[] trackInfo = videoView.getTrackInfo();
            if (trackInfo != null) {
                int selectedIndex = getSelectedTrackIndex();
                this.tracks = new ArrayList<>(2);
                final String prefixLabel = MyApplication.getApplicationContext_().getString(R.string.subtitle);
                int index = 1;
                int idx = 0;
                for (ITrackInfo track : trackInfo) {
                    if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        // The cast assumes the player reports MediaFormatInfo formats for
                        // timed-text tracks.
                        if (SubtitleTextUtil.isSupportedCodec(((MediaFormatInfo) track.getFormat()).streamMeta.mCodecName)) {
                            final SubtitleTrack subtitleTrack = new SubtitleTrack();
                            // Builds a label of the form "<subtitle prefix> #n - <language name>",
                            // numbering only the tracks that are kept.
                            subtitleTrack.label = String.format(Locale.ENGLISH, "%s #%d - %s",
                                    prefixLabel,
                                    index++,
                                    MediaStoreHelper.getLanguageName(track.getLanguage()));
                            subtitleTrack.trackIndex = idx;
                            tracks.add(subtitleTrack);
                            // Picks up the name of a track the player already has selected, so the
                            // menu can show it without a user choice.
                            if (selectedIndex == idx) {
                                selectedName = subtitleTrack.label;
                            }
                        } else {
                            // an unsupported track must not stay selected
                            if (selectedIndex == idx) {
                                videoView.deselectTrack(selectedIndex);
                            }
                        }
                    }
                    // Advances for every track type. For example, [video, audio, text, text] gives
                    // the two text tracks indices 2 and 3.
                    idx++;
                }
            }
            tracksLoaded = true;
        }
    }

    /**
     * trackIndex is -1 both for "none" and for the external file. shouldEnable is false only for
     * the external file.
     */
    public interface SubtitleSelectListener {
        void onSubtitleChosen(boolean shouldEnable, int trackIndex);
    }

    /**
     * label is the text shown in the dialog, and trackIndex is the player's index for this track.
     */
    private class SubtitleTrack {
        public String label;
        public int trackIndex;
    }
}
