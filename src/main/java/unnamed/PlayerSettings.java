/*
 * Keeps a snapshot of the player's current state by listening to events from an EventBridge. The
 * constructor registers this object for every event it handles, and each callback overwrites the
 * matching field, so the fields hold the latest value reported. Playback state follows from which
 * callback fires rather than from the phase each one receives.
 */
package unnamed;

import java.util.List;

public final class PlayerSettings implements PlayerEvents.BufferListener, PlayerEvents.PauseListener, PlayerEvents.CaptionsListListener, PlayerEvents.CaptionsDeprecatedListener, PlayerEvents.IdleListener, PlayerEvents.MuteListener, PlayerEvents.FullscreenListener, PlayerEvents.PlayListener, PlayerEvents.PlaylistItemListener, PlayerEvents.PlaylistListener, PlayerEvents.LevelsDeprecatedListener, PlayerEvents.TimeListener, AdEvents.AdTimeListener, PlayerEvents.LevelsChangedDeprecatedListener, PlayerEvents.VisualQualityListener, PlayerEvents.AudioTrackDeprecatedListener, PlayerEvents.AudioTracksListener {
    PlaylistItem currentItem;
    public boolean controlsVisible;
    public boolean fullscreen;
    public boolean mute;
    /** Read by AdsController: the web player's content is hidden while an ad plays. */
    public boolean hideContent = true;
    public int audioTrackIndex;
    public int qualityIndex;
    public int captionTrackIndex;
    public int currentItemIndex;
    public long position;
    public long duration;
    public List<TextTrack> captionTracks;
    public VisualQuality visualQuality;
    public PlayerConfig config;
    public List<PlaylistItem> playlist;
    public List<AudioTrack> audioTracks;
    /**
     * Stays IDLE until a play, pause, buffer or idle event arrives.
     */
    public PlaybackPhase state = PlaybackPhase.IDLE;
    public List<VisualQualityLabel> qualityLevels;

    public PlayerSettings(EventBridge eventBridge, PlayerConfig config) {
        this.config = config;

        // Taken once from the config; no callback here changes it afterwards.
        controlsVisible = config.getControls();

        // Until an event reports them, lists stay null and indexes and times stay zero.
        eventBridge.addBufferListener(this);
        eventBridge.addPauseListener(this);
        eventBridge.addCaptionsListListener(this);
        eventBridge.addCaptionsDeprecatedListener(this);
        eventBridge.addIdleListener(this);
        eventBridge.addFullscreenListener(this);
        eventBridge.addPlayListener(this);
        eventBridge.addPlaylistItemListener(this);
        eventBridge.addPlaylistListener(this);
        eventBridge.addLevelsDeprecatedListener(this);
        eventBridge.addTimeListener(this);
        eventBridge.addAdTimeListener(this);
        eventBridge.addLevelsChangedDeprecatedListener(this);
        eventBridge.addVisualQualityListener(this);
        eventBridge.addAudioTrackDeprecatedListener(this);
        eventBridge.addAudioTracksListener(this);
        eventBridge.addMuteListener(this);
    }

    @Override
    public final void onLevelsChanged(int index) {
        // Index into qualityLevels as last reported; it is not checked against the list size.
        qualityIndex = index;
    }

    @Override
    public final void onPlaylistItem(int index, PlaylistItem item) {
        // Index and item come from the same event and are stored together.
        currentItemIndex = index;
        currentItem = item;
    }

    @Override
    public final void onCaptionsChanged(int index, List<TextTrack> tracks) {
        // The index and the track list are replaced together.
        captionTrackIndex = index;
        captionTracks = tracks;
    }

    @Override
    public final void onTime(long position, long duration) {
        // onTime and onAdTime both write the same position and duration, so the most recent of
        // either wins.
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void onPause(PlaybackPhase phase) {
        // The phase argument is ignored and PAUSED comes from the callback itself; onBuffer,
        // onIdle and onPlay follow the same pattern.
        state = PlaybackPhase.PAUSED;
    }

    @Override
    public final void onVisualQuality(VisualQuality visualQuality) {
        this.visualQuality = visualQuality;
    }

    @Override
    public final void onAdTime(String id, long position, long duration, int index) {
        // Ad progress overwrites the content position and duration, so while an ad plays these
        // fields describe the ad; the id and index are ignored.
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void onCaptionsList(List<TextTrack> tracks) {
        // Replaces the list but leaves captionTrackIndex unchanged.
        captionTracks = tracks;
    }

    @Override
    public final void onFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public final void onAudioTrackChanged(int index) {
        // Only the index is stored; the track list itself comes from onAudioTracks.
        audioTrackIndex = index;
    }

    @Override
    public final void onBuffer(PlaybackPhase phase) {
        state = PlaybackPhase.BUFFERING;
    }

    @Override
    public final void onPlaylist(List<PlaylistItem> playlist) {
        // Stores the caller's list reference as it is, so later changes to that list show through
        // here.
        this.playlist = playlist;
    }

    @Override
    public final void onMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public final void onIdle(PlaybackPhase phase) {
        state = PlaybackPhase.IDLE;
    }

    @Override
    public final void onLevels(List<VisualQualityLabel> levels) {
        // The list is replaced as a whole, and qualityIndex is not reset when it changes.
        qualityLevels = levels;
    }

    @Override
    public final void onPlay(PlaybackPhase phase) {
        state = PlaybackPhase.PLAYING;
    }

    @Override
    public final void onAudioTracks(List<AudioTrack> audioTracks) {
        this.audioTracks = audioTracks;
    }
}
