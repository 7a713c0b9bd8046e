/*
 * Keeps one MediaMetadata snapshot and rebuilds it from the previous one on each audio format,
 * video format or dropped-frame callback. Each new snapshot is sent to JavaScript as a 'metadata'
 * event. ID3 frames bypass the snapshot and go to the EventBridge in a fresh metadata object.
 * Time-range, seek, offset and track callbacks do nothing.
 */
package unnamed;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.util.List;

/**
 * Converts ExoPlayer formats to a MediaMetadata object used in the web api.
 */
public final class MetadataReporter implements VideoPlayer.FormatListener, VideoPlayer.TimeRangeListener {

    private MediaMetadata metadata;
    private WebPlayer webPlayer;
    private EventBridge metadataSink;
    private String providerId;

    public MetadataReporter(WebPlayer webPlayer, EventBridge metadataSink, String providerId) {
        this.webPlayer = webPlayer;
        this.metadataSink = metadataSink;
        this.providerId = providerId;
    }


    private void updateMetadata(MediaMetadata.Builder builder) {
        metadata = builder.build();
        webPlayer.evaluateScript("triggerEvent('metadata','" + providerId + "', " + metadata.toString() + ");");
    }


    /**
     * Copies the last snapshot when there is one, so fields set by earlier audio or video
     * callbacks persist.
     */
    private MediaMetadata.Builder newMetadataBuilder() {
        if (metadata == null) {
            return new MediaMetadata.Builder();
        } else {
            return new MediaMetadata.Builder(metadata);
        }
    }

    @Override
    public void addPositionOffset(long positionMs) { }

    @Override
    public void onTimeRangeChanged(TimeRange timeRange) { }

    @Override
    public void onAudioFormat(Format format) {
        MediaMetadata.Builder builder = newMetadataBuilder().setAudioChannels(format.audioChannels)
                .setSamplingRate(format.audioSamplingRate).setAudioBitrate(format.bitrate)
                .setAudioLanguage(format.language).setAudioMimeType(format.mimeType);
        updateMetadata(builder);
    }

    @Override
    public void onVideoFormat(Format format, int mode) {
        MediaMetadata.Builder builder = newMetadataBuilder().setVideoBitrate(format.bitrate).setFrameRate(format.frameRate)
                .setHeight(format.height).setWidth(format.width).setVideoId(format.id).setVideoMimeType(format.mimeType);
        updateMetadata(builder);
    }

    @Override
    public void onId3Frames(List<Id3Frame> id3Frames) {
        // Built from empty, so the ID3 data carries no format fields and the stored snapshot stays
        // unchanged.
        MediaMetadata.Builder builder = new MediaMetadata.Builder().setId3Frames(id3Frames);
        metadataSink.dispatchMeta(builder.build());
    }

    @Override
    public void onDroppedFrames(int droppedFrames) {
        MediaMetadata.Builder builder = newMetadataBuilder();
        // Dropped frames accumulate: a stored count other than -1 is added to, so 5 and then 3
        // gives 8; otherwise the new count starts the total.
        if (metadata != null && metadata.getDroppedFrames() != -1) {
            builder.setDroppedFrames(metadata.getDroppedFrames() + droppedFrames);
        } else {
            builder.setDroppedFrames(droppedFrames);
        }
        updateMetadata(builder);
    }

    @Override
    public void onSeekPosition(int position) { }

    @Override
    public void onTracksChanged() { }
}
