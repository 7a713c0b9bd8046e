package unnamed;

import android.os.Handler;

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


    private EventBridge metadataSink;
    private Handler handler;
    private long rangeStartMs;
    private long rangeEndMs;
    private long rangeDurationMs;
    private boolean dvrEnabled;
    public boolean live;
    public long durationMs = -1;

    private long positionOffsetMs;

    public VideoPlayer player2;

    private boolean resumePending = false;
    private long resumeAtMs = 0;

    private boolean seekPending;
    private PlayerControl control;
    public int contentType;
    private boolean loading;
    public boolean suppressBuffering;


    private int lastAudioTrack = 0;
    // the source on which the last audio track was chosen
    private String lastSourceId;


    public TimeChangeTask playbackReporter;
    public BufferChangeTask bufferingReporter;
    public TrackSelector trackSelector;
    public PlayerViewController loader;
    public int[] selectedTracks;
    public boolean restorable = false;

    private int subtitleTrackIndex = -1;

    public AdsController completionHandler;

    private boolean muted = false;
    private boolean itemLoaded;
    PlayerHolder fullscreen;

    private ScheduleManager settings;

    private CopyOnWriteArraySet<PlayerListener> listeners = new CopyOnWriteArraySet<PlayerListener>();


    public AdScheduler(Handler resourceHandler, PlayerViewController viewLoader, EventBridge metadataSink,
                          PlayerConfig config, PlayerHolder controller, ScheduleManager settings, PlayerListener listener) {
        super(config);
        this.handler = resourceHandler;
        this.loader = viewLoader;
        this.metadataSink = metadataSink;
        this.fullscreen = controller;
        this.settings = settings;
        this.listeners.add(listener);
    }


    private void loadSource(boolean resume) {
        loader.listener = this;
        loader.load(adType, resume, contentType, params, durationMs, true);

    }


    private void applyTrackSelection() {

        if (trackSelector != null) {

            if (muted) {

                if (lastSourceId == null || !lastSourceId.equals(adType)) {
                } else {
                    if (trackSelector.currentTracks[TrackSelector.AUDIO] != -1) {
                        lastAudioTrack = trackSelector.currentTracks[TrackSelector.AUDIO];
                    }
                }
                // if volume muted, disable the audio track but keep the selection for resume
                trackSelector.selectTrack(TrackSelector.AUDIO, -1);
            } else {

                if (lastSourceId == null || !lastSourceId.equals(adType)) {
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

    private void ensurePlaybackReporter() {
        if (playbackReporter == null) {
            playbackReporter = new TimeChangeTask(player, this);
        }
    }

    private void ensureBufferingReporter() {
        if (bufferingReporter == null) {
            bufferingReporter = new BufferChangeTask(player, player2, this);
        }
    }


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

    private void updateLiveState() {
        live = (player2.getDuration() == -1L);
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
    public void onStart() {
        super.onStart();

        if (dvrEnabled && player2 != null) {
            resumeAtMs = System.currentTimeMillis() + (player2.getCurrentPosition() - positionOffsetMs);
            resumePending = true;
        }

        stopPlaybackReporter();

        if (player2 != null && loader != null && control.canPause()) {
            control.pause();
        }
    }

    @Override
    public void onTimeUpdate(float pPos) {
        super.onTimeUpdate(pPos);

        positionOffsetMs = 0;

        float seekPos = pPos * 1000;


        // use case: dvr live, seekLocation < 0
        if (seekPos < 0) {
            seekPos = rangeDurationMs + seekPos;
        }

        seekPending = true;
        stopPlaybackReporter();

        player2.seekTo((long) (int) seekPos);
        player2.setPlayWhenReady(true);

    }

    @Override
    public void onProgress(int index) {
        super.onProgress(index);

        trackSelector.selectTrack(TrackSelector.AUDIO, index);
        lastSourceId = adType;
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
        player2 = newPlayer;
        control = player2.playerControl;
        player2.addTrackListener((VideoPlayer.TrackListener)this);
        player2.addTimeRangeListener((VideoPlayer.TimeRangeListener)this);

        MetadataReporter metadataManager2 = new MetadataReporter(player, metadataSink, adId);
        player2.addTimeRangeListener(metadataManager2);

        player2.addPlaybackListener((VideoPlayer.PlaybackListener)this);

        player2.formatListener = metadataManager2;
        trackSelector = new TrackSelector(player2, player, adId);

        if (subtitleTrackIndex != -1) {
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

            boolean autoSelected = trackSelector.currentTracks[0] == 0;

            String levelMode = autoSelected ? "'auto'" : "'manual'";

            VisualQualityLabel item = null;

            for (VisualQualityLabel label : trackSelector.qualityLevels) {

                if (label.getWidth() == format.width &&
                        label.getHeight() == format.height &&
                        label.getBitrate() == format.bitrate) {
                    item = label;
                    break;
                }
            }

            if (item != null) {

                player.evaluateScript(
                        "triggerEvent('visualQuality', '" + adId + "', " + levelMode + ", " + item.toJson() + ", '" + reasonString + "');");
            }
        }

    }

    @Override
    public void onError(Exception e) {
        Throwable cause = e.getCause();
        String desc = e.getMessage();
        if (cause instanceof ExtractorSampleSource.UnrecognizedInputFormatException) {
            desc = "The stream contents cannot be recognized as video by the player - the content URL may point to non-video content or you may have been redirected by a proxy server or WiFi portal.";
        } else if (cause instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            if (((MediaCodecTrackRenderer.DecoderInitializationException)cause).decoderName == null) {
                desc = "Your device does not have the required hardware decoder(s) to play this video.";
            }
        }
        player.triggerError(adId, desc, e);
    }

    @Override
    public void initialize(String mediaId, String mediaUrl, String mediaType, String mediaThumbnail, float mediaDuration) {
        super.initialize(mediaId, mediaUrl, mediaType, mediaThumbnail, mediaDuration);


        for (PlayerListener listener : listeners) {
            listener.onLoad();
        }

        itemLoaded = false;
        seekPending = false;

        contentType = StreamTypes.getStreamTypeFromName(mediaType);

        durationMs = mediaDuration != -1.0F ? (int) (1000.0F * mediaDuration) : -1L;

        lastAudioTrack = 0;

        resetState();
        releasePlayer(true);
        loadSource(false);
    }

    @Override
    public void onCues(List<Cue> cues, boolean immediate) {
        boolean isSubtitleTrackIndexSelected = !(immediate || trackSelector.textTrackLocked);

        if (isSubtitleTrackIndexSelected) {
            trackSelector.selectTrack(trackSelector.textRenderer, trackSelector.currentTracks[TrackSelector.TEXT]);
        }
    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        if (playbackState == 4) {
            updateLiveState();
            if (seekPending) {
                seekPending = false;
                ensurePlaybackReporter();
                playbackReporter.tick();
                player.evaluateScript("triggerEvent('seeked', '" + adId + "');");
            }

            if (!itemLoaded) {
                player.evaluateScript("triggerEvent('itemLoaded', '" + adId + "', " + (durationMs > 0 ? durationMs/1000f : 0) + ", " + (player2.getDuration()/1000f) + ");");

                itemLoaded = true;
            }


            if (playWhenReady) {

                player.evaluateScript("triggerEvent('stateChange', '" + adId + "', 'states.PLAYING');");

                ensurePlaybackReporter();
                playbackReporter.start();
                notifyPlaybackReady();
            }

        } else if (playbackState == 3 && !loading && !suppressBuffering) {

            stopPlaybackReporter();
            ensureBufferingReporter();
            bufferingReporter.start();
            player.evaluateScript("triggerEvent('stateChange', '" + adId + "', 'states.BUFFERING');");

        } else if (playbackState == 3) {

            stopPlaybackReporter();
            ensureBufferingReporter();
            bufferingReporter.start();

            loading = false;
            suppressBuffering = false;

        } else if (playbackState == 5) {
            stopPlaybackReporter();
            stopBufferingReporter();

            if (completionHandler == null || completionHandler.playbackState == null) {
                onComplete();
            } else {
                AdsController controller = completionHandler;
                controller.mainHandler.post(new ContentCompleteTask(controller));
                controller.playbackState.onContentComplete();
                if (!controller.playbackState.hasPendingAds()) {
                    controller.controller.onComplete();
                }
            }
        }
    }

    @Override
    public boolean handleEvent(MediaSource event) {
        return event.getFormat() != null;
    }


    @Override
    public boolean shouldHandle(final boolean enabled) {
        super.shouldHandle(enabled);

        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerHolder holder = fullscreen;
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
    public void onEnd() {
        super.onEnd();

        if (completionHandler != null) {
            AdsController controller = completionHandler;
            boolean canPlay = controller.playbackState == null || controller.playbackState.isContentPlayable();
            if (!canPlay) {
                for (AdsController.AdsListener listener : controller.listeners) {
                    listener.onPlayRequested();
                }
                return;
            }
        }

        if (player2 != null) {
            control.start();
        }

        if (resumePending && resumeAtMs < System.currentTimeMillis()) {

            resetState();
            releasePlayer(false);
            loadSource(true);
        }
    }

    @Override
    public void onSeek(int index) {
        super.onSeek(index);

        if (trackSelector != null) {
            trackSelector.selectTrack(TrackSelector.TEXT, index);
        }

        subtitleTrackIndex = index;
    }

    @Override
    public void onVisibilityChange(boolean isHidden) {
        super.onVisibilityChange(isHidden);

        this.muted = isHidden;

        lastSourceId = adType;

        applyTrackSelection();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer(true);
    }


    @Override
    public void onVolume(int volumePercent) {
        super.onVolume(volumePercent);

        trackSelector.selectTrack(TrackSelector.VIDEO, volumePercent);
    }

    public void releasePlayer(boolean keepSettings) {

        stopPlaybackReporter();
        stopBufferingReporter();
        playbackReporter = null;
        bufferingReporter = null;

        loader.release(keepSettings);
        loader.listener = null;
        player2 = null;
        subtitleTrackIndex = -1;
    }

    @Override
    public void onSequenceChanged(int pos) { }

    @Override
    public void onSeekPosition(int index) {}

    @Override
    public long getPosition() {
        if (player2 != null) {
            if (dvrEnabled) {
                return player2.getCurrentPosition() - rangeEndMs - positionOffsetMs;
            } else {
                return player2.getCurrentPosition();
            }
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (player2 != null) {
            if (dvrEnabled) {
                return rangeStartMs - rangeEndMs;
            } else {
                return player2.getDuration();
            }
        } else {
            return 0;
        }
    }


    public void onComplete() {
        player.evaluateScript("triggerEvent('stateChange', '" + adId + "', 'states.COMPLETE');");
    }


    /**
     * Going to the background, the counterpart of restorePlayback. No audio plays there: a paused
     * player is kept without its video, a playing one is released with its position and tracks.
     */
    public void backgroundPlayback() {
        loader.receiver.unregister();
        restorable = player2 != null && !control.isPlaying();
        if (restorable) {
            player2.setBackgrounded(true);
        } else if (player2 != null) {
            selectedTracks = new int[3];
            for (int i = 0; i < selectedTracks.length; i++) {
                selectedTracks[i] = player2.getSelectedTrack(i);
            }
            durationMs = player2.getCurrentPosition();
            releasePlayer(true);
        }
    }

    public void restorePlayback() {
        loader.receiver.register();
        if (restorable && player2 != null) {
            loader.resume();
            player2.setBackgrounded(false);
        } else if (player2 == null && adType != null) {
            loading = true;
            loadSource(false);
            if (selectedTracks != null) {
                TrackSelector selector = trackSelector;
                int[] selections = selectedTracks;

                for (int i = 0; i < selections.length; i++) {
                    if (selections[i] == TrackSelector.NO_TRACK) {
                        continue;
                    }
                    selector.player.setSelectedTrack(i, selections[i]);
                }
            }

            durationMs = -1L;
        }
    }

    @Override
    public void onTracksChanged() {
        TrackSelector selector = trackSelector;
        VideoPlayer player = player2;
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

                    if (format.adaptive) {
                        qualityLabel = VideoQualityFactory.createAdaptive();
                        qualityLabel.setTrackIndex(0);
                        selector.qualityLevels.add(qualityLabel);
                        hasAdaptiveTrack = true;
                    } else {

                        int trackIdNum;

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

                Collections.sort(selector.qualityLevels);

                Collections.reverse(selector.qualityLevels);

                for (int i = 0; i < selector.qualityLevels.size(); ++i) {
                    VisualQualityLabel label = selector.qualityLevels.get(i);
                    if (label.getTrackIndex() == selector.currentTracks[TrackSelector.VIDEO]) {
                        selector.webPlayer.evaluateScript(
                                "triggerEvent('qualityLevels', '" + selector.providerId + "', " + TimeParser.toJsonList(selector.qualityLevels) + ", " + i + ");");

                        break;
                    }

                }

                selector.currentTracks[TrackSelector.AUDIO] = player.getSelectedTrack(1);
                AudioTrack audioTrack;
                for (int i1 = 0; i1 < audioFormats.length; i1++) {
                    MediaFormat format = audioFormats[i1];
                    audioTrack = new AudioTrack();
                    audioTrack.setDefaultTrack(i1 == selector.currentTracks[TrackSelector.AUDIO]);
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


    public interface PlayerListener {
        public void onLoad();
        public void onPlay();
    }
}
