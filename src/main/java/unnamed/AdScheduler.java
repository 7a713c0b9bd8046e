/*
 * Drives one VideoPlayer for the JavaScript player. Load requests go through the
 * PlayerViewController, and a player arrives through attachPlayer. The player's state, time-range,
 * track and format callbacks are then turned into triggerEvent scripts on webPlayer. The live
 * window bounds decide DVR mode, and DVR mode changes how position, duration, seek and
 * pause-resume are computed. Muting works by disabling the audio track, and the chosen audio track
 * is remembered per source URL. Backgrounding either keeps a paused player or releases a playing
 * one, saving its position and tracks so restorePlayback can reload them.
 */
package unnamed;

import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays a source through a {@link VideoPlayer} and reports its events to the JavaScript player.
 */
public final class AdScheduler extends Module implements PlayerViewController.LoaderListener, VideoPlayer.PlaybackListener, VideoPlayer.TimeRangeListener, VideoPlayer.TrackListener {


    /**
     * Handed to each MetadataReporter created in attachPlayer, which sends ID3 frames to it.
     */
    private EventBridge metadataSink;
    private Handler handler;
    /**
     * Bounds of the current seekable window in ms, set by onTimeRangeChanged; rangeDurationMs is
     * end minus start and feeds both DVR detection and negative seeks.
     */
    private long rangeStartMs;
    private long rangeEndMs;
    private long rangeDurationMs;
    /**
     * True only for live streams whose window exceeds 120000 ms; it switches getPosition,
     * getDuration and pause to window-relative arithmetic.
     */
    private boolean dvrEnabled;
    public boolean live;
    /**
     * Start position in ms passed to the loader, or -1 for none; load sets it from seconds, and
     * backgroundPlayback stores the current position here for the next reload.
     */
    public long startPositionMs = -1;

    /**
     * Accumulated by addPositionOffset and subtracted from positions in DVR mode; cleared by seek
     * and resetState.
     */
    private long positionOffsetMs;

    public VideoPlayer videoPlayer;

    /**
     * Set by pause in DVR mode; resumeAtMs is the wall-clock time after which play reloads the
     * source rather than only restarting the player.
     */
    private boolean resumePending = false;
    private long resumeAtMs = 0;

    /**
     * Set by seek and cleared by the next ready state, which then reports 'seeked' exactly once.
     */
    private boolean seekPending;
    private PlayerControl control;
    public int contentType;
    /**
     * loading is set by restorePlayback and suppressBuffering is public; while either is true the
     * next buffering state is not reported to JavaScript, and that state clears both.
     */
    private boolean loading;
    public boolean suppressBuffering;


    /**
     * Audio track to restore on unmute or reattach; it is used only while lastSourceUrl equals the
     * current url.
     */
    private int lastAudioTrack = 0;
    // the URL of the source on which the last audio track was chosen
    private String lastSourceUrl;


    public TimeChangeTask playbackReporter;
    public BufferChangeTask bufferingReporter;
    public TrackSelector trackSelector;
    public PlayerViewController loader;
    /**
     * One track index per renderer (three entries), saved by backgroundPlayback and reapplied by
     * restorePlayback.
     */
    public int[] selectedTracks;
    /**
     * True when backgroundPlayback kept a paused player instead of releasing it.
     */
    public boolean restorable = false;

    /**
     * Subtitle choice made before a player exists; attachPlayer applies it and releasePlayer
     * resets it to NO_TRACK.
     */
    private int subtitleTrackIndex = TrackSelector.NO_TRACK;

    public AdsController adsController;

    private boolean muted = false;
    private boolean itemLoaded;
    PlayerHolder playerHolder;

    private ScheduleManager scheduleManager;

    /**
     * A copy-on-write set lets listeners be iterated while others are added, and a listener added
     * twice is notified only once.
     */
    private CopyOnWriteArraySet<PlayerListener> listeners = new CopyOnWriteArraySet<PlayerListener>();


    /**
     * Only stores collaborators and registers the first listener; no loading happens here.
     */
    public AdScheduler(Handler handler, PlayerViewController viewLoader, EventBridge metadataSink,
                          PlayerConfig config, PlayerHolder playerHolder, ScheduleManager scheduleManager, PlayerListener listener) {
        super(config);
        this.handler = handler;
        this.loader = viewLoader;
        this.metadataSink = metadataSink;
        this.playerHolder = playerHolder;
        this.scheduleManager = scheduleManager;
        this.listeners.add(listener);
    }


    /**
     * Registers this object as the loader's listener before loading the current url with
     * contentType, params and startPositionMs; resume is true only when play reloads after an
     * expired DVR pause.
     */
    private void loadSource(boolean resume) {
        loader.listener = this;
        loader.load(url, resume, contentType, params, startPositionMs, true);

    }


    /**
     * Enforces mute through the audio track choice. Muted: if the track was chosen on this same
     * url, the current audio track is remembered (unless it is NO_TRACK) before audio is disabled.
     * Unmuted: a different url selects track 0, the same url restores lastAudioTrack, and
     * selectTrack is skipped when that track is already current. Example: track 2 on url U,
     * setMuted(true) stores 2 and disables audio; setMuted(false) reselects 2.
     */
    private void applyTrackSelection() {

        if (trackSelector != null) {

            if (muted) {

                if (lastSourceUrl == null || !lastSourceUrl.equals(url)) {
                } else {
                    if (trackSelector.currentTracks[TrackSelector.AUDIO] != TrackSelector.NO_TRACK) {
                        lastAudioTrack = trackSelector.currentTracks[TrackSelector.AUDIO];
                    }
                }
                // if volume muted, disable the audio track but keep the selection for resume
                trackSelector.selectTrack(TrackSelector.AUDIO, TrackSelector.NO_TRACK);
            } else {

                if (lastSourceUrl == null || !lastSourceUrl.equals(url)) {
                    if (trackSelector.currentTracks[TrackSelector.AUDIO] != 0) {
                        trackSelector.selectTrack(TrackSelector.AUDIO, 0);
                    }
                } else {
                    if (trackSelector.currentTracks[TrackSelector.AUDIO] != lastAudioTrack) {
                        trackSelector.selectTrack(TrackSelector.AUDIO, lastAudioTrack);
                    }
                }
            }
        }
    }

    private void stopPlaybackReporter() {
        if (playbackReporter != null) {
            playbackReporter.stop();
        }
    }

    private void stopBufferingReporter() {
        if (bufferingReporter != null) {
            bufferingReporter.stop();
        }
    }

    /**
     * Reporters are created lazily and reused until releasePlayer drops them, so each new player
     * gets fresh ones bound to it.
     */
    private void ensurePlaybackReporter() {
        if (playbackReporter == null) {
            playbackReporter = new TimeChangeTask(webPlayer, this);
        }
    }

    private void ensureBufferingReporter() {
        if (bufferingReporter == null) {
            bufferingReporter = new BufferChangeTask(webPlayer, videoPlayer, this);
        }
    }


    /**
     * Clears the live and DVR window data and any pending DVR resume; runs before every fresh or
     * resumed load.
     */
    private void resetState() {
        dvrEnabled = false;
        live = false;
        rangeStartMs = 0;
        rangeEndMs = 0;
        rangeDurationMs = 0;
        positionOffsetMs = 0;
        resumePending = false;
        resumeAtMs = 0;
    }

    /**
     * Live means the player reports an unknown duration; DVR also needs a window longer than
     * 120000 ms, so a 600000 ms window is DVR but a 60000 ms one is not.
     */
    private void updateLiveState() {
        live = (videoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME);
        dvrEnabled = (live && (rangeDurationMs > 120000L));
    }


    /**
     * Notifies the listeners that playback has started.
     */
    private void notifyPlaybackReady() {
        for (PlayerListener listener : listeners) {
            listener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();

        // In DVR mode, resumeAtMs = now + (position - offset). Example: pausing at position 30000
        // with no offset at wall time T gives T+30000, and calling play after that time reloads
        // the source.
        if (dvrEnabled && videoPlayer != null) {
            resumeAtMs = System.currentTimeMillis() + (videoPlayer.getCurrentPosition() - positionOffsetMs);
            resumePending = true;
        }

        stopPlaybackReporter();

        // Pausing the control needs a player, a loader and a control that can pause; otherwise
        // only the time reporter is stopped.
        if (videoPlayer != null && loader != null && control.canPause()) {
            control.pause();
        }
    }

    @Override
    public void seek(float position) {
        super.seek(position);

        // Seeking discards the offset accumulated by addPositionOffset.
        positionOffsetMs = 0;

        // Position arrives in seconds; a negative value counts back from the window length, so -30
        // with a 600000 ms window seeks to 570000 ms.
        float seekPos = position * 1000;


        // use case: dvr live, seekLocation < 0
        if (seekPos < 0) {
            seekPos = rangeDurationMs + seekPos;
        }

        // seekPending makes the next ready state emit 'seeked'; time reporting stays stopped until
        // then, and the player is set to play after seeking.
        seekPending = true;
        stopPlaybackReporter();

        // The value passes through int before long, which drops any fractional milliseconds.
        videoPlayer.seekTo((long) (int) seekPos);
        videoPlayer.setPlayWhenReady(true);

    }

    @Override
    public void setCurrentAudioTrack(int index) {
        super.setCurrentAudioTrack(index);

        trackSelector.selectTrack(TrackSelector.AUDIO, index);
        // Tying the choice to the current url lets applyTrackSelection restore it after unmute,
        // but not on a different source.
        lastSourceUrl = url;
        lastAudioTrack = index;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }


    @Override
    public void addPositionOffset(long offset) {
        positionOffsetMs += offset;
    }


    @Override
    public void attachPlayer(VideoPlayer newPlayer) {
        // Wires in a new player: this object listens for tracks, time ranges and playback, and a
        // MetadataReporter receives both time-range and format callbacks. A new TrackSelector
        // replaces the previous one.
        videoPlayer = newPlayer;
        control = videoPlayer.playerControl;
        videoPlayer.addTrackListener(this);
        videoPlayer.addTimeRangeListener(this);

        MetadataReporter metadataReporter = new MetadataReporter(webPlayer, metadataSink, providerId);
        videoPlayer.addTimeRangeListener(metadataReporter);

        videoPlayer.addPlaybackListener(this);

        videoPlayer.formatListener = metadataReporter;
        trackSelector = new TrackSelector(videoPlayer, webPlayer, providerId);

        // Reapplies a subtitle choice made before the player existed, then enforces the current
        // mute state.
        if (subtitleTrackIndex != TrackSelector.NO_TRACK) {
            trackSelector.selectTrack(TrackSelector.TEXT, subtitleTrackIndex);
        }

        applyTrackSelection();

        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.setConfig(config);
            }
        });
    }

    @Override
    public void setConfig(PlayerConfig pConfig) {
        super.setConfig(pConfig);
        loader.setConfig(pConfig);
    }


    @Override
    public void onTimeRangeChanged(TimeRange range) {

        long[] currentBounds = new long[2];
        // Bounds are filled as [start, end] in ms, and the live and DVR flags are recomputed from
        // them at once.
        range.getCurrentBoundsMs(currentBounds);
        rangeStartMs = currentBounds[0];
        rangeEndMs = currentBounds[1];
        rangeDurationMs = rangeEndMs - rangeStartMs;

        updateLiveState();

    }

    @Override
    public void onAudioFormat(Format format) {

    }


    @Override
    public void onVideoFormat(Format format, int reason) {

        // Quality events are sent only when more than one video format exists. Reason codes 1, 2
        // and 3 map to the strings below, and any other code sends an empty reason.
        boolean enabled = TrackSelector.getVideoFormats(trackSelector.player).length > 1;
        if (enabled) {
            String reasonString = "";
            switch (reason) {
                case 1:
                    reasonString = "initial choice";
                    break;
                case 2:
                    reasonString = "api";
                    break;
                case 3:
                    reasonString = "auto";
            }

            // Video track index 0 counts as automatic selection, so any other index reports
            // 'manual'.
            boolean autoSelected = trackSelector.currentTracks[TrackSelector.VIDEO] == 0;

            String levelMode = autoSelected ? "'auto'" : "'manual'";

            VisualQualityLabel item = null;

            // The new format is matched to a quality label by width, height and bitrate together;
            // when nothing matches, no event is sent.
            for (VisualQualityLabel label : trackSelector.qualityLevels) {

                if (label.getWidth() == format.width &&
                        label.getHeight() == format.height &&
                        label.getBitrate() == format.bitrate) {
                    item = label;
                    break;
                }
            }

            if (item != null) {

                webPlayer.evaluateScript(
                        "triggerEvent('visualQuality', '" + providerId + "', " + levelMode + ", " + item.toJson() + ", '" + reasonString + "');");
            }
        }

    }

    @Override
    public void onError(Exception e) {
        // Two causes get a readable description instead of the exception message: an unrecognized
        // input format, and a decoder initialization failure with no decoder name. Other decoder
        // failures keep the original message.
        Throwable cause = e.getCause();
        String desc = e.getMessage();
        if (cause instanceof ExtractorSampleSource.UnrecognizedInputFormatException) {
            desc = "The stream contents cannot be recognized as video by the player - the content URL may point to non-video content or you may have been redirected by a proxy server or WiFi portal.";
        } else if (cause instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            if (((MediaCodecTrackRenderer.DecoderInitializationException)cause).decoderName == null) {
                desc = "Your device does not have the required hardware decoder(s) to play this video.";
            }
        }
        webPlayer.triggerError(providerId, desc, e);
    }

    @Override
    public void load(String mediaId, String mediaUrl, String mediaType, String paramsJson, float startPosition) {
        super.load(mediaId, mediaUrl, mediaType, paramsJson, startPosition);


        // Listeners hear onLoad before any state is reset.
        for (PlayerListener listener : listeners) {
            listener.onLoad();
        }

        // itemLoaded being false lets the next ready state send 'itemLoaded' once for this item.
        itemLoaded = false;
        seekPending = false;

        contentType = StreamTypes.getStreamTypeFromName(mediaType);

        // Converts seconds to milliseconds, with -1 meaning no start position; for example 12.5
        // becomes 12500, and the int cast truncates any fraction.
        startPositionMs = startPosition != -1.0F ? (int) (1000.0F * startPosition) : -1L;

        // Forgets the remembered audio track, so even a reload of the same url goes back to track
        // 0.
        lastAudioTrack = 0;

        // State is cleared and the old player is released (keeping settings) before the new load
        // starts.
        resetState();
        releasePlayer(true);
        loadSource(false);
    }

    @Override
    public void onCues(List<Cue> cues, boolean immediate) {
        if (!(immediate || trackSelector.textTrackLocked)) {
            trackSelector.selectTrack(trackSelector.textRenderer, trackSelector.currentTracks[TrackSelector.TEXT]);
        }
    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        // Ready: the live state is recomputed because it reads the player's duration. Then
        // 'seeked' and 'itemLoaded' are each emitted once if pending, and PLAYING starts the time
        // reporter when playWhenReady is set.
        if (playbackState == ExoPlayer.STATE_READY) {
            updateLiveState();
            if (seekPending) {
                seekPending = false;
                ensurePlaybackReporter();
                playbackReporter.tick();
                webPlayer.evaluateScript("triggerEvent('seeked', '" + providerId + "');");
            }

            if (!itemLoaded) {
                // The start position is sent in seconds, or 0 when it is absent or not positive.
                webPlayer.evaluateScript("triggerEvent('itemLoaded', '" + providerId + "', " + (startPositionMs > 0 ? startPositionMs/1000f : 0) + ", " + (videoPlayer.getDuration()/1000f) + ");");

                itemLoaded = true;
            }


            if (playWhenReady) {

                webPlayer.evaluateScript("triggerEvent('stateChange', '" + providerId + "', 'states.PLAYING');");

                ensurePlaybackReporter();
                playbackReporter.start();
                notifyPlaybackReady();
            }

        } else if (playbackState == ExoPlayer.STATE_BUFFERING && !loading && !suppressBuffering) {

            // Ordinary buffering stops time updates, starts the buffering reporter and reports
            // BUFFERING.
            stopPlaybackReporter();
            ensureBufferingReporter();
            bufferingReporter.start();
            webPlayer.evaluateScript("triggerEvent('stateChange', '" + providerId + "', 'states.BUFFERING');");

        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {

            // Buffering during a restore, or while suppressed, is handled silently once; clearing
            // both flags here makes the next buffering state visible.
            stopPlaybackReporter();
            ensureBufferingReporter();
            bufferingReporter.start();

            loading = false;
            suppressBuffering = false;

        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            // At the end, COMPLETE is reported directly only when there is no ads playback state.
            // Otherwise completion goes to the ads controller, and the content source completes
            // only when no ads remain pending.
            stopPlaybackReporter();
            stopBufferingReporter();

            if (adsController == null || adsController.playbackState == null) {
                onComplete();
            } else {
                AdsController controller = adsController;
                controller.mainHandler.post(new ContentCompleteTask(controller));
                controller.playbackState.onContentComplete();
                if (!controller.playbackState.hasPendingAds()) {
                    controller.contentSource.onComplete();
                }
            }
        }
    }

    @Override
    public boolean supports(MediaSource source) {
        // Any source that has a format is accepted.
        return source.getFormat() != null;
    }


    @Override
    public boolean setFullscreen(final boolean enabled) {
        super.setFullscreen(enabled);

        // Fullscreen listener callbacks run on the handler's thread, and the method returns true
        // whether or not a listener exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerHolder holder = playerHolder;
                if (holder.fullscreenListener != null) {
                    if (enabled) {
                        holder.fullscreenListener.onEnterFullscreen();
                    } else {
                        holder.fullscreenListener.onExitFullscreen();
                    }
                }

            }
        });
        return true;
    }

    @Override
    public void play() {
        super.play();

        // When ads control playback and the content is not playable, the request goes to the ads
        // listeners and the player is not started.
        if (adsController != null) {
            AdsController controller = adsController;
            boolean canPlay = controller.playbackState == null || controller.playbackState.isContentPlayable();
            if (!canPlay) {
                for (AdsController.AdsListener listener : controller.listeners) {
                    listener.onPlayRequested();
                }
                return;
            }
        }

        if (videoPlayer != null) {
            control.start();
        }

        // A DVR pause that lasted past resumeAtMs reloads the source in resume mode, after
        // control.start has already been called.
        if (resumePending && resumeAtMs < System.currentTimeMillis()) {

            resetState();
            releasePlayer(false);
            loadSource(true);
        }
    }

    @Override
    public void setSubtitlesTrack(int index) {
        super.setSubtitlesTrack(index);

        if (trackSelector != null) {
            trackSelector.selectTrack(TrackSelector.TEXT, index);
        }

        // Stored even without a player, so attachPlayer can apply it later.
        subtitleTrackIndex = index;
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);

        this.muted = muted;

        // Binding the mute to the current url lets applyTrackSelection store and restore the audio
        // track on this source.
        lastSourceUrl = url;

        applyTrackSelection();

    }


    @Override
    public void stop() {
        super.stop();
        releasePlayer(true);
    }


    @Override
    public void setCurrentQuality(int quality) {
        super.setCurrentQuality(quality);

        trackSelector.selectTrack(TrackSelector.VIDEO, quality);
    }

    /**
     * Stops and drops both reporters so the next player gets new ones. It then releases the loader
     * with keepSettings passed through, detaches the loader from this object, and forgets the
     * player and the subtitle choice.
     */
    public void releasePlayer(boolean keepSettings) {

        stopPlaybackReporter();
        stopBufferingReporter();
        playbackReporter = null;
        bufferingReporter = null;

        loader.release(keepSettings);
        loader.listener = null;
        videoPlayer = null;
        subtitleTrackIndex = TrackSelector.NO_TRACK;
    }

    @Override
    public void onDroppedFrames(int droppedFrames) { }

    @Override
    public void onSeekPosition(int index) {}

    @Override
    public long getPosition() {
        if (videoPlayer != null) {
            // DVR position is measured from the live edge as current minus window end minus
            // offset, for example 590000 - 600000 - 0 = -10000 ms.
            if (dvrEnabled) {
                return videoPlayer.getCurrentPosition() - rangeEndMs - positionOffsetMs;
            } else {
                return videoPlayer.getCurrentPosition();
            }
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (videoPlayer != null) {
            // DVR duration is window start minus end, a negative length such as 0 - 600000 =
            // -600000 ms; with no player, both this and getPosition return 0.
            if (dvrEnabled) {
                return rangeStartMs - rangeEndMs;
            } else {
                return videoPlayer.getDuration();
            }
        } else {
            return 0;
        }
    }


    public void onComplete() {
        webPlayer.evaluateScript("triggerEvent('stateChange', '" + providerId + "', 'states.COMPLETE');");
    }


    /**
     * Going to the background, the counterpart of restorePlayback. No audio plays there: a paused
     * player is kept without its video, a playing one is released with its position and tracks.
     */
    public void backgroundPlayback() {
        loader.receiver.unregister();
        // Restorable only when a player exists and is not playing; the null check comes first, so
        // control is read only when there is a player.
        restorable = videoPlayer != null && !control.isPlaying();
        if (restorable) {
            videoPlayer.setBackgrounded(true);
        } else if (videoPlayer != null) {
            // Saves three track indices, read by renderer index, together with the current
            // position, so restorePlayback can reload where playback stopped.
            selectedTracks = new int[3];
            for (int i = 0; i < selectedTracks.length; i++) {
                selectedTracks[i] = videoPlayer.getSelectedTrack(i);
            }
            startPositionMs = videoPlayer.getCurrentPosition();
            releasePlayer(true);
        }
    }

    public void restorePlayback() {
        loader.receiver.register();
        // A kept player is simply resumed; a released one is reloaded from url.
        if (restorable && videoPlayer != null) {
            loader.resume();
            videoPlayer.setBackgrounded(false);
        } else if (videoPlayer == null && url != null) {
            // loading silences the first buffering state of the reload. The saved start position
            // is used by this load and then reset to -1, so later loads do not reuse it.
            loading = true;
            loadSource(false);
            if (selectedTracks != null) {
                TrackSelector selector = trackSelector;
                int[] selections = selectedTracks;

                for (int i = 0; i < selections.length; i++) {
                    // Renderers saved as NO_TRACK keep the player's own choice.
                    if (selections[i] == TrackSelector.NO_TRACK) {
                        continue;
                    }
                    selector.player.setSelectedTrack(i, selections[i]);
                }
            }

            startPositionMs = -1L;
        }
    }

    @Override
    public void onTracksChanged() {
        // Builds the quality levels, audio tracks and text tracks once per selector. initialized
        // is set only after at least one video or audio format has been seen, so calls with
        // neither build nothing and a later call tries again.
        TrackSelector selector = trackSelector;
        VideoPlayer player = videoPlayer;
        selector.player = player;
        if (selector.initialized) {
            return;
        } else {
            MediaFormat[] videoFormats = TrackSelector.getVideoFormats(player);
            MediaFormat[] audioFormats = TrackSelector.getAudioFormats(player);
            MediaFormat[] subtitleFormats = TrackSelector.getTextFormats(player);

            int videoQualitiesLength = videoFormats.length;
            int audioTracksLength = audioFormats.length;

            if (videoQualitiesLength > 0 || audioTracksLength > 0) {

                selector.currentTracks[TrackSelector.VIDEO] = player.getSelectedTrack(TrackSelector.VIDEO);
                boolean hasAdaptiveTrack = false;


                VisualQualityLabel qualityLabel;
                for (int i = 0; i < videoQualitiesLength; i++) {
                    MediaFormat format = videoFormats[i];

                    // An adaptive format becomes a single adaptive label at track index 0.
                    if (format.adaptive) {
                        qualityLabel = VideoQualityFactory.createAdaptive();
                        qualityLabel.setTrackIndex(0);
                        selector.qualityLevels.add(qualityLabel);
                        hasAdaptiveTrack = true;
                    } else {

                        int trackIdNum;

                        // A numeric track id gets a plain label when it looks positional: equal to
                        // the loop index before any adaptive format, or at most the format count
                        // after one. Otherwise the label carries the id. Non-numeric ids get a
                        // plain label only when they start with 'video/'. Example: ids 0, 1, 2
                        // with no adaptive format give three plain labels.
                        try {
                            trackIdNum = Integer.parseInt(format.trackId);

                            boolean isSimpleMp4Stream = !hasAdaptiveTrack && trackIdNum == i;
                            boolean isAdaptiveOrHlsStream = hasAdaptiveTrack && trackIdNum <= videoQualitiesLength;

                            if (isSimpleMp4Stream || isAdaptiveOrHlsStream) {
                                qualityLabel = VideoQualityFactory.create(format.width, format.height, format.bitrate);

                            } else {
                                qualityLabel = VideoQualityFactory.createWithId(format.width, format.height, format.bitrate, format.trackId);
                            }
                        } catch (NumberFormatException e) {
                            if (format.trackId.startsWith("video/")) {
                                qualityLabel = VideoQualityFactory.create(format.width, format.height, format.bitrate);
                            } else {
                                qualityLabel = VideoQualityFactory.createWithId(format.width, format.height, format.bitrate, format.trackId);
                            }
                        }

                        qualityLabel.setTrackIndex(i);
                        selector.qualityLevels.add(qualityLabel);
                    }
                }

                // Sorting and then reversing puts the labels in descending natural order.
                Collections.sort(selector.qualityLevels);

                Collections.reverse(selector.qualityLevels);

                // The qualityLevels event carries the position, in the sorted list, of the label
                // for the selected video track; if no label matches, no event is sent.
                for (int i = 0; i < selector.qualityLevels.size(); ++i) {
                    VisualQualityLabel label = selector.qualityLevels.get(i);
                    if (label.getTrackIndex() == selector.currentTracks[TrackSelector.VIDEO]) {
                        selector.webPlayer.evaluateScript(
                                "triggerEvent('qualityLevels', '" + selector.providerId + "', " + TimeParser.toJsonList(selector.qualityLevels) + ", " + i + ");");

                        break;
                    }

                }

                selector.currentTracks[TrackSelector.AUDIO] = player.getSelectedTrack(TrackSelector.AUDIO);
                AudioTrack audioTrack;
                for (int i = 0; i < audioFormats.length; i++) {
                    MediaFormat format = audioFormats[i];
                    audioTrack = new AudioTrack();
                    // The selected audio index is marked as default, and names drop the 'audio/'
                    // prefix, so 'audio/mp4a-latm' becomes 'mp4a-latm'.
                    audioTrack.setDefaultTrack(i == selector.currentTracks[TrackSelector.AUDIO]);
                    audioTrack.setLanguage(format.language);
                    audioTrack.setName(format.mimeType.replace("audio/",""));
                    audioTrack.setGroupId(format.trackId);
                    audioTrack.setAutoSelect(true);
                    selector.audioTracks.add(audioTrack);
                }

                selector.webPlayer.evaluateScript(
                        "triggerEvent('audioTracks', '" + selector.providerId + "', " + TimeParser.toJsonList(selector.audioTracks) + ", " + selector.currentTracks[TrackSelector.AUDIO] + ");");

                selector.addTextTracks(subtitleFormats);
                selector.initialized = true;
            }
        }
    }


    /**
     * Callbacks for observers: onLoad on every load, and onPlay each time a ready state starts
     * playing.
     */
    public interface PlayerListener {
        public void onLoad();
        public void onPlay();
    }
}
