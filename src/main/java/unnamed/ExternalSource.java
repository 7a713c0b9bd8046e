package unnamed;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The cast provider (slot 1): plays what the page loads on the connected cast device and tells
 * the page when it plays or pauses. Without a connected session the calls do nothing.
 */
public final class ExternalSource extends Module {
    private final CastContext castContext;

    public ExternalSource(CastContext castContext, PlayerConfig config) {
        super(config);
        this.castContext = castContext;
    }

    private RemoteMediaClient remote() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    @Override
    public void initialize(String mediaId, String mediaUrl, String mediaType, String mediaThumbnail, float mediaDuration) {
        super.initialize(mediaId, mediaUrl, mediaType, mediaThumbnail, mediaDuration);
        RemoteMediaClient remote = remote();
        if (remote != null) {
            // The last argument is the start position in seconds, -1 for none.
            long startMs = mediaDuration != -1.0F ? (long) (1000.0F * mediaDuration) : 0L;
            remote.load(new MediaInfo.Builder(mediaUrl).build(), false, startMs, null);
        }
    }

    // play
    @Override
    public void onEnd() {
        RemoteMediaClient remote = remote();
        if (remote != null) {
            remote.play();
            player.evaluateScript("triggerEvent('stateChange', '" + adId + "', 'states.PLAYING');");
        }
    }

    // pause
    @Override
    public void onStart() {
        RemoteMediaClient remote = remote();
        if (remote != null) {
            remote.pause();
            player.evaluateScript("triggerEvent('stateChange', '" + adId + "', 'states.PAUSED');");
        }
    }

    // seek, in seconds
    @Override
    public void onTimeUpdate(float position) {
        RemoteMediaClient remote = remote();
        if (remote != null) {
            remote.seek((long) (position * 1000));
        }
    }

    // stop
    @Override
    public void onDestroy() {
        RemoteMediaClient remote = remote();
        if (remote != null) {
            remote.stop();
        }
    }

    @Override
    public boolean handleEvent(MediaSource event) {
        return event.getFormat() != null;
    }

    @Override
    public long getPosition() {
        RemoteMediaClient remote = remote();
        return remote != null ? remote.getApproximateStreamPosition() : 0L;
    }

    @Override
    public long getDuration() {
        RemoteMediaClient remote = remote();
        return remote != null ? remote.getStreamDuration() : 0L;
    }
}
