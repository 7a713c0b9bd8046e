package unnamed;

import java.util.List;

/**
 * Mirrors player state from event callbacks. Each field holds the last value reported.
 */
public final class PlayerSettings implements PlayerEvents.BufferListener, PlayerEvents.PauseListener, PlayerEvents.CaptionsListListener, PlayerEvents.CaptionsDeprecatedListener, PlayerEvents.IdleListener, PlayerEvents.MuteListener, PlayerEvents.FullscreenListener, PlayerEvents.PlayListener, PlayerEvents.PlaylistItemListener, PlayerEvents.PlaylistListener, PlayerEvents.LevelsDeprecatedListener, PlayerEvents.TimeListener, AdEvents.AdTimeListener, PlayerEvents.LevelsChangedDeprecatedListener, PlayerEvents.VisualQualityListener, PlayerEvents.AudioTrackDeprecatedListener, PlayerEvents.AudioTracksListener {
    PlaylistItem currentTrack;
    public boolean controlsVisible;
    public boolean fullscreen;
    public boolean repeat;
    /** Read by AdsController: the web player's content is hidden while an ad plays. */
    public boolean hideContent = true;
    public int volume;
    public int level;
    public int sourceIndex;
    public int playlistIndex;
    public long progressPosition;
    public long progressDuration;
    public List<TextTrack> qualityLevels;
    public VisualQuality adConfig;
    public PlayerConfig player;
    public List<PlaylistItem> playlist;
    public List<AudioTrack> adBreaks;
    /**
     * Stays IDLE until the first state event arrives.
     */
    public PlaybackPhase state = PlaybackPhase.IDLE;
    public List<VisualQualityLabel> captions;

    public PlayerSettings(EventBridge eventBridge, PlayerConfig playerCfg) {
        player = playerCfg;

        controlsVisible = player.getControls();

        // Each interface implemented above needs a matching add call here, or its updates never
        // arrive.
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
        level = index;
    }

    @Override
    public final void onPlaylistItem(int index, PlaylistItem track) {
        playlistIndex = index;
        currentTrack = track;
    }

    @Override
    public final void onCaptionsChanged(int index, List<TextTrack> levels) {
        // The index and the level list are replaced together.
        sourceIndex = index;
        qualityLevels = levels;
    }

    @Override
    public final void onTime(long position, long duration) {
        // onTime and onAdTime both write the same position and duration, so the most recent of
        // either wins.
        progressPosition = position;
        progressDuration = duration;
    }

    @Override
    public final void onPause(PlaybackPhase phase) {
        // The phase argument is ignored. The state comes from which callback fired.
        state = PlaybackPhase.PAUSED;
    }

    @Override
    public final void onVisualQuality(VisualQuality config) {
        adConfig = config;
    }

    @Override
    public final void onAdTime(String id, long position, long duration, int index) {
        // The id and index arguments are ignored.
        progressPosition = position;
        progressDuration = duration;
    }

    @Override
    public final void onCaptionsList(List<TextTrack> levels) {
        // Replaces the list but leaves sourceIndex unchanged.
        qualityLevels = levels;
    }

    @Override
    public final void onFullscreen(boolean visible) {
        fullscreen = visible;
    }

    @Override
    public final void onAudioTrackChanged(int volume) {
        this.volume = volume;
    }

    @Override
    public final void onBuffer(PlaybackPhase phase) {
        state = PlaybackPhase.BUFFERING;
    }

    @Override
    public final void onPlaylist(List<PlaylistItem> playlist) {
        this.playlist = playlist;
    }

    @Override
    public final void onMute(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public final void onIdle(PlaybackPhase phase) {
        state = PlaybackPhase.IDLE;
    }

    @Override
    public final void onLevels(List<VisualQualityLabel> captions) {
        this.captions = captions;
    }

    @Override
    public final void onPlay(PlaybackPhase phase) {
        state = PlaybackPhase.PLAYING;
    }

    @Override
    public final void onAudioTracks(List<AudioTrack> adBreaks) {
        this.adBreaks = adBreaks;
    }
}
