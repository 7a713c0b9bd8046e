package unnamed;

import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Controls all Google IMA operations, for loading and playing ads. */
public final class AdsController implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {
    private Thread requestThread;

    private Semaphore adsLoadedSemaphore;

    /** WebView for issuing player commands. */
    private WebPlayer webPlayer;

    /** Handler on the main looper. */
    public Handler mainHandler;
    /** Sends callback events for IMA operations. */
    private AdEventSender eventSender;

    /** Bridge for web player events. */
    public EventBridge eventHandler;

    /** Creates Google IMA objects. */
    private ImaSdkFactory sdkFactory;

    /** Handles all Google IMA interactions. */
    public AdsManager adsManager;

    /** Original config given to the player. */
    private PlayerSettings settings;

    /** Current ad playback state. */
    public PlaybackStateMachine playbackState;

    /** Keeps track of content progress. */
    public ContentProgress contentProgressProvider;

    /** Plays ad content for Google IMA. */
    public AdPlayerAdapter adPlayer;

    /** Listener being used to listen to container changes */
    public ViewGroupListener containerListener;

    /** Ad scheduler of the current content. */
    public AdScheduler contentSource;

    /** View for displaying ad content. */
    private ViewGroup adContainer;

    /** Tag request for the Google IMA SDK. */
    private String adTag;

    /** Loads ads from ad tags dynamically */
    public AdsLoader adsLoader;

    /**
     * URL of current content playback item, tracked only during ad playback.
     */
    private String contentUrl;

    /**
     * Playback parameters of current content item.
     * <p>
     * Tracked only during ad playback.
     */
    private Map<String, String> contentParams;

    /**
     * Playback position of current content item, in millis.
     * <p>
     * Tracked only during ad playback.
     */
    private long contentPosition;

    /**
     * Set once the ads manager initialization has been posted.
     */
    volatile boolean initialized = false;

    /**
     * Whether ad playback has been started.
     */
    private boolean started = false;

    /**
     * If true, the content state is saved when ads pause the content.
     */
    boolean saveContentState = true;

    /**
     * If true, the JW player should resume content once ads in the current break are done.
     */
    private boolean resumeContent = true;

    /**
     * Listeners for discovering points at which JW Player has resumed content playback.
     */
    public Set<AdsListener> listeners = new CopyOnWriteArraySet<AdsListener>();

    private PlayerViewController playerManager;

    public AdsRequest adsRequest;

    public interface AdsListener {
        void onPlayRequested();

        /** Called when content playback resumes after ads. */
        void onAdsResumed();
    }

    public AdsController(ImaSdkFactory sdkFactory,
                         AdsLoader adsLoader,
                         ContentProgress contentProgressProvider,
                         ViewGroup adContainer,
                         ViewGroupListener containerListener,
                         AdScheduler contentSource,
                         PlayerViewController playerManager,
                         PlayerSettings settings,
                         WebPlayer webPlayer,
                         EventBridge eventHandler,
                         Handler mainHandler,
                         AdConfig adConfig) {
        // Zero permits, so the request thread blocks until onAdsManagerLoaded releases one.
        adsLoadedSemaphore = new Semaphore(0, true);
        this.sdkFactory = sdkFactory;
        this.adsLoader = adsLoader;
        this.adContainer = adContainer;
        this.contentProgressProvider = contentProgressProvider;
        this.containerListener = containerListener;
        this.contentSource = contentSource;
        this.playerManager = playerManager;
        this.settings = settings;
        this.webPlayer = webPlayer;
        this.eventHandler = eventHandler;
        this.mainHandler = mainHandler;
        listeners.add(adConfig);

        if (this.containerListener != null)
            this.adContainer.setOnHierarchyChangeListener(this.containerListener);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    /** Shows the content */
    private void showContent() {
        if (settings.hideContent) {
            webPlayer.setVisible(true);
        }
    }

    /** Starts the loaded ads once the ads manager is available. */
    public final void startAds() {
        // Guards against a second start; reset clears the flag.
        if (started) return;
        started = true;

        contentSource.pause();

        // Let the JS player know we're buffering.
        if (!webPlayer.stateChangePending) {
            RouterModule router = webPlayer.providerRegistry;
            webPlayer.evaluateScript("var oldState = playerInstance.getState();triggerEvent('stateChange', '"
                    + router.sources[router.currentIndex].providerId + "', 'states.BUFFERING');");
            webPlayer.stateChangePending = true;
        }

        // Captured now because requestAds and reset swap in a new semaphore, and the thread must
        // wait on the one the matching load will release.
        final Semaphore semaphore = adsLoadedSemaphore;

        requestThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    semaphore.acquire();

                    // Initialize the ads manager on the main thread
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // adsManager is set in onAdsManagerLoaded before the release, so it is
                            // non-null here unless reset destroyed it in the meantime.
                            adsManager.init();
                        }
                    });

                    // Set as soon as init is posted, not when it runs.
                    initialized = true;
                } catch (InterruptedException e) {
                    // onAdError and reset interrupt this thread, so an ad failure or a reset ends
                    // the wait without initializing the manager.
                    e.printStackTrace();
                }
            }
        });

        requestThread.start();
    }

    /** Format & broadcast a request to load ads for the current playback item. */
    protected final void requestAds(String tag, AdPosition position, String offset) {
        adTag = tag;
        // A new semaphore per request, so a release from an older load cannot unblock the wait for
        // this one.
        adsLoadedSemaphore = new Semaphore(0);

        // Ad player used by the SDK for ad playback.
        adPlayer = new AdPlayerAdapter(playerManager, webPlayer);

        // New event sender for this ad tag.
        eventSender = new AdEventSender(adTag, webPlayer, adPlayer);
        try {
            JSONObject obj = eventSender.createEventData();
            obj.put("adposition", position.toString().toLowerCase(Locale.US));
            obj.put("offset", offset.toLowerCase(Locale.US));
            eventSender.webPlayer.evaluateScript("playerInstance.trigger('adRequest'," + obj.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Create ad display container for ad rendering.
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        // Pass an ad player to the SDK
        adDisplayContainer.setPlayer(adPlayer);
        // Specify the ads container.
        adDisplayContainer.setAdContainer(adContainer);

        adsRequest = sdkFactory.createAdsRequest();
        // Specify the ad tag URL and the container in which the ads will be displayed.
        adsRequest.setAdTagUrl(adTag);
        adsRequest.setAdDisplayContainer(adDisplayContainer);

        // Set the content progress provider so that the SDK can track content progress.
        contentProgressProvider.adPlayer = adPlayer;
        adsRequest.setContentProgressProvider(contentProgressProvider);

        // Asynchronous; the result arrives in onAdsManagerLoaded or onAdError.
        adsLoader.requestAds(adsRequest);
    }

    /**
     * Sends ad cue points to the player for display.
     */
    public final void setCuePoints(List<Float> cuePoints) {
        // An empty list sends nothing, leaving any cues already on the player.
        if (cuePoints.size() == 0) { return; }

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < cuePoints.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                float cuePoint = cuePoints.get(i);
                // Cue times are rounded to whole numbers before being sent, for example 29.6
                // becomes 30.
                jsonObject.put("begin", Math.round(cuePoint));
                jsonObject.put("text", "Advertisement");
                jsonArray.put(jsonObject);
            }
            webPlayer.evaluateScript("playerInstance.setCues(" + jsonArray.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Returns whether an ad is currently playing. */
    public final boolean isAdPlaying() {
        return adPlayer != null && adPlayer.adPlaying;
    }

    /** Calls to the Google IMA SDK to release player resources. */
    public final void reset() {
        if (containerListener != null)
            containerListener.clear();
        started = false;
        adTag = null;
        adsLoadedSemaphore = new Semaphore(0);
        // A request thread still waiting for the old semaphore ends, as on an ad error.
        if (requestThread != null) {
            requestThread.interrupt();
        }

        // Finish with the loader on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                adsLoader.contentComplete();
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                    initialized = false;
                }
            }
        });
        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
    }

    @Override
    public final void onAdError(AdErrorEvent event) {
        try {
            JSONObject obj = eventSender.createEventData();
            obj.put("id", -1);
            obj.put("message", "Ad Error: " + event.getError().getMessage());

            int errorCode;
            // IMA errors mapped to player codes: network and request failures become 301, an
            // unknown response becomes 101, generic faults become 900, and the rest keep IMA's own
            // number.
            switch (event.getError().getErrorCode()) {
                case ADS_REQUEST_NETWORK_ERROR:
                case FAILED_TO_REQUEST_ADS:
                    errorCode = 301;
                    break;
                case UNKNOWN_AD_RESPONSE:
                    errorCode = 101;
                    break;
                // Generic errors
                case INTERNAL_ERROR:
                case UNKNOWN_ERROR:
                case INVALID_ARGUMENTS:
                case PLAYLIST_NO_CONTENT_TRACKING:
                    errorCode = 900;
                    break;
                default:
                    errorCode = event.getError().getErrorCodeNumber();
                    break;
            }
            obj.put("code", errorCode);
            eventSender.webPlayer.evaluateScript("playerInstance.trigger(jwplayer.events.JWPLAYER_AD_ERROR, " + obj.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ImaController", "Ad Error: " + event.getError().getMessage());
        // Stops the thread still waiting for a loaded ads manager.
        if (requestThread != null) {
            requestThread.interrupt();
        }
        showContent();

        final VideoPlayer videoPlayer = playerManager.videoPlayer;
        final PlaybackPhase phase = webPlayer.playerState.state;
        // On error, play examines current state to see whether it should
        // play the current content video, the next video, or not play at all.
        if (videoPlayer != null && playerManager.loadedUrl.equals(contentSource.getUrl())) {
            PlayerControl control = videoPlayer.playerControl;
            if (!control.isPlaying()) {
                control.start();
            }
        } else {
            if (phase != PlaybackPhase.IDLE && phase != PlaybackPhase.PAUSED) {
                if (contentSource.getUrl() != null) {
                    contentPosition = settings.position;
                    contentUrl = contentSource.getUrl();
                    contentParams = contentSource.getParams();
                } else {
                    webPlayer.playPlayer(true);
                }
            }
        }
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        AdEvent.AdEventType adEventType = event.getType();

        // Events that come before startAds or after reset are ignored.
        if (!started) return;

        switch (adEventType) {
            case LOADED:
                adsManager.start();
                break;
            case COMPLETED:
                eventSender.sendAdEvent("jwplayer.events.JWPLAYER_AD_COMPLETE", event.getAd(), null);
                break;
            case CLICKED:
                eventSender.sendAdEvent("jwplayer.events.JWPLAYER_AD_CLICK", event.getAd(), null);
                break;
            case SKIPPED:
                eventSender.sendAdEvent("jwplayer.events.JWPLAYER_AD_SKIPPED", event.getAd(), null);
                break;
            case STARTED:
                eventSender.sendAdEvent("jwplayer.events.JWPLAYER_AD_IMPRESSION", event.getAd(), null);
                eventSender.sendAdPlay(event.getAd());
                break;
            case PAUSED:
                Map<String, String> stateDetails = new HashMap<String, String>();
                stateDetails.put("oldstate", "PLAYING");
                stateDetails.put("newstate", "PAUSED");
                eventSender.sendAdEvent("jwplayer.events.JWPLAYER_AD_PAUSE", event.getAd(), stateDetails);
                break;
            case RESUMED:
                adPlayer.resumeAd();
                eventSender.sendAdPlay(event.getAd());
                break;
            case CONTENT_PAUSE_REQUESTED:
                if (saveContentState) {
                    contentUrl = contentSource.getUrl();
                    contentParams = contentSource.getParams();
                    contentPosition = contentSource.getPosition();
                    long duration = contentSource.getDuration();
                    // If we're right before the Post-Roll, we don't need to resume content playback.
                    resumeContent = duration < 0 || contentPosition < duration - 1000;
                } else {
                    resumeContent = true;
                }
                // Scheduled ad tasks are stopped while IMA owns playback.
                if (contentSource.playbackReporter != null) {
                    contentSource.playbackReporter.stop();
                }
                if (contentSource.bufferingReporter != null) {
                    contentSource.bufferingReporter.stop();
                    contentSource.bufferingReporter = null;
                }
                playerManager.release(true);
                if (settings.hideContent) {
                    this.webPlayer.setVisible(false);
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                if (playbackState instanceof PostRollState && adPlayer != null) {
                    adPlayer.release();
                    adPlayer = null;
                }
                if (playbackState.isReady()) {
                    if (playbackState.shouldNotifyPlay()) {
                        RouterModule router = webPlayer.providerRegistry;
                        webPlayer.evaluateScript("triggerEvent('playAttempt', '" + router.sources[router.currentIndex].providerId + "');");
                    }

                    // Re-enable content playback, in case it was disabled earlier
                    webPlayer.setControls(true);

                    webPlayer.notifyStateChange();

                    // Resume content playback in the middle at fixed position
                    if (contentUrl != null && resumeContent) {
                        if (playerManager.videoPlayer != null) {
                            playerManager.release(true);
                        }
                        // Resume mid-roll playback at the exact position where it was stopped
                        playerManager.load(contentUrl, true, contentSource.contentType, contentParams, contentPosition, true);
                        notifyAdsResumed();
                    }
                }

                if (playbackState instanceof PostRollState) {
                    PostRollState currentState = (PostRollState) playbackState;
                    AdBreak nextBreak = currentState.breaks.peek();
                    boolean isPostRollTail = false;
                    // Stop here while more post-roll breaks remain: either the current and next
                    // breaks are both post-roll, or the next timed break lies within 250 ms of the
                    // current position, so content stays hidden.
                    if ((currentState.current != null && nextBreak != null
                            && currentState.current.offset == -2 && nextBreak.offset == -2)
                            || (nextBreak != null
                            && (float) (currentState.scheduler.getPosition() + 250) >= nextBreak.offset
                            && nextBreak.offset != -2)) {
                        isPostRollTail = true;
                    }
                    if (isPostRollTail) {
                        break;
                    }
                }

                showContent();
                break;
            case ALL_ADS_COMPLETED:
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                    initialized = false;
                }
                playbackState.onAllAdsCompleted();
                // Lets the scheduler finish when the state reports no post-roll but still wants
                // post-roll handling.
                if (!playbackState.hasPostRoll() && playbackState.shouldPlayPostRoll()) {
                    contentSource.onComplete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // Ads were successfully loaded, so get the AdsManager instance.
        // AdsManager has events for ad playback and errors.
        adsManager = event.getAdsManager();

        // Attach event and error event listeners.
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        // Get x-points
        playbackState.setCuePoints(adsManager.getAdCuePoints());

        // Release the semaphore to start the ad request thread.
        adsLoadedSemaphore.release();
    }

    /**
     * Notifies listeners that content playback has resumed.
     */
    private void notifyAdsResumed() {
        for (AdsListener currentListener : listeners) {
            currentListener.onAdsResumed();
        }
    }
}
