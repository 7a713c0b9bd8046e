package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * The player bridge for the JW Player for Android.
 * Handles state and configuration to synchronize between the WebPlayer and the native SDK.
 *
 * @see com.longtailvideo.jwplayer.JWPlayerView
 */
public final class WebPlayer implements InitHandler.PlayerJsListener, EntitlementsTask.ResultListener, PlayerEventListener, AdEvents.BeforePlayListener, PlayerEvents.ErrorListener {

    /**
     * Events dispatched by the RelatedPlugin that we want to forward to the SDK.
     */
    private static final String[] relatedEvents = {
            "open",
            "close",
            "play",
    };

    /**
     * Context the player runs in.
     */
    public final Context context;
    /**
     * Posts script evaluation to the UI thread.
     */
    private final Handler handler;
    /**
     * The player view handed to the IMA ads controller.
     */
    private final JWPlayerView playerView;
    /**
     * Web view instance containing the JW Player.
     */
    public final WebView webView;
    /**
     * Bridge from JW Player to Java for player events.
     */
    public EventBridge eventBridge;
    /**
     * Holds the SDK-side playback state.
     */
    public final PlayerSettings playerState;
    public final PlayerHolder playerHolder;
    /**
     * The current player configuration.
     */
    public PlayerConfig config;
    /**
     * Used when serializing the configuration to JSON on setup.
     */
    public final AnalyticsConfig analyticsConfig;
    /**
     * Provides player state information.
     */
    public final PlayerState stateTracker;
    /**
     * Created once the player is ready.
     */
    public SessionTracker sessionTracker;
    /**
     * Media providers: index 0 is the default provider, index 1 the cast provider.
     */
    public RouterModule providerRegistry;
    /**
     * May be null.
     */
    public NativeAdapter castCallbacks;
    public PlayerViewController viewController;
    /**
     * Keeps the set of local paths the web view is allowed to load.
     */
    public PlayerWebClient webClient;
    /**
     * Set and activated once key information arrives, if available.
     */
    public Capabilities castManager;
    /**
     * If true, the last state change is sent to the web player again by {@link #notifyStateChange()}.
     */
    public boolean stateChangePending;
    /**
     * SDK-specific license key information.
     */
    public KeyInfo player;
    /**
     * The player CSS name that uniquely identifies the player's built-in skin.
     */
    public String skinClass = "jw-skin-seven";
    /**
     * Async skin loading task.
     */
    public AsyncTask<String, Void, String> skinLoadTask = null;
    /**
     * Used to make sure the skin-class is set before playlist is set.
     */
    public CountDownLatch skinLoadedLatch = new CountDownLatch(0);
    /**
     * Multiple listeners can be registered for the player's safe region.
     */
    public LinkedList<AdBreakState> safeRegionListeners = new LinkedList<>();
    /**
     * Controller holding the IMA AdsLoader and AdsManager objects.
     */
    public AdsController imaController;
    /**
     * Supplies the system caption style.
     */
    private CaptionsManager captionsManager;
    /**
     * Passed to the ads controller and notified when the web view is ready.
     */
    private AdConfig adConfig;
    /**
     * If true, this player objects state has been initialized.
     */
    private boolean setupFinished = false;
    /**
     * Stores calls received before the player has finished setup.
     */
    private CallbackFactory pendingCalls;
    private ContentProgress contentProgress;
    /**
     * Script appended to the setup call.
     */
    private String setupSuffix;
    /**
     * Allow the creator of this WebPlayer to listen for events from the web view.
     */
    private CopyOnWriteArraySet<WebViewListener> webViewListeners = new CopyOnWriteArraySet<>();
    /**
     * Version string reported by the web player.
     */
    private String webPlayerVersion;
    /**
     * Whether to play ads via IMA or not.
     */
    private boolean adsEnabled = true;
    /**
     * Set to true once it's known whether ads are enabled or not.
     */
    private boolean adsConfigured = false;
    /**
     * Whether or not a check for the associated key ID's ads entitlement still needs to be performed.
     */
    private boolean pendingAdsLoad = false;

    /**
     * Configures and initializes the web player.
     *
     * @param castCallbacks Null if not present.
     * @param providers Media playback provider modules.
     * @param pendingCalls Stores calls that required the web player to be initialized.
     * @param handler Provides asynchronous UI thread execution.
     * @param playerConfig Configuration used to initialize the WebPlayer with.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public WebPlayer(Context context, Handler handler, JWPlayerView playerView, WebView webView, EventBridge eventBridge,
                     PlayerSettings settings, PlayerHolder playerHolder, PlayerConfig playerConfig,
                     AnalyticsConfig analyticsConfig, CaptionsManager captionsManager, CallbackFactory pendingCalls, PlayerWebClient webClient,
                     PlayerState stateTracker, NativeAdapter castCallbacks, StateHolder stateChangeListener,
                     PlayerViewController viewController, RouterModule providers, String setupSuffix,
                     InitHandler initHandler, SafeRegionHandler safeRegionHandler, AdConfig adConfig) {

        // All fields are assigned before the wiring and setProvider below, since setProvider reads
        // providerRegistry and queues its scripts through pendingCalls.
        this.context = context;
        this.handler = handler;
        this.playerView = playerView;
        this.webView = webView;
        this.eventBridge = eventBridge;
        this.playerState = settings;
        this.playerHolder = playerHolder;
        config = playerConfig;
        this.analyticsConfig = analyticsConfig;
        this.captionsManager = captionsManager;
        this.pendingCalls = pendingCalls;
        this.webClient = webClient;
        this.stateTracker = stateTracker;
        this.castCallbacks = castCallbacks;
        this.viewController = viewController;
        this.providerRegistry = providers;
        this.setupSuffix = setupSuffix;
        this.adConfig = adConfig;

        // The ads config is also a web view listener, so onPlayerReady tells it when the web view
        // is ready.
        this.webViewListeners.add(adConfig);

        // These back-references let the collaborators call into this player. castCallbacks is the
        // only optional one and is null-checked.
        stateTracker.player = this;

        if (castCallbacks != null) {
            castCallbacks.webPlayer = this;
        }

        stateChangeListener.player = this;

        viewController.webPlayer = this;

        initHandler.listener = this;

        safeRegionHandler.player = this;

        // Give all sources a reference to the player object
        for (int i = 0; i < providers.sourceCount(); i++) {
            // Null slots in the sources array are skipped.
            Module source = providers.sources[i];
            if (source != null) {
                source.webPlayer = this;
            }
        }

        // Starts on the cast provider (index 1) when a cast session is already connected,
        // otherwise on the default provider. setupFinished is still false here, so the scripts
        // setProvider emits are stored and run after onPlayerReady.
        if (Capabilities.isAvailable() && Capabilities.get().isConnected()) {
            setProvider(1);
        } else {
            setProvider(0);
        }

        eventBridge.addBeforePlayListener(this);
        eventBridge.errorListeners.add(this);

        // A playlist is set up only when the config carries a file or a playlist.
        if (playerConfig.getFile() != null || playerConfig.getPlaylist() != null) {
            setPlaylistItem(playerConfig);
        }
    }

    /**
     * Builds a JavaScript snippet that replaces one class name with another on the element with the given id.
     *
     * @param playerId    The id of the element whose class is changed.
     * @param prevClass   The class to replace.
     * @param toggleClass The class to put in its place.
     */
    public static String buildSkinScript(String playerId, String prevClass, String toggleClass) {
        // The old class matches only as a whole word, bounded by start, end or whitespace, and the
        // g flag replaces every occurrence. Example: prevClass "jw-skin-seven" and toggleClass
        // "jw-skin-glow" turn "jw-reset jw-skin-seven" into "jw-reset jw-skin-glow".
        String qualifiedPrevClass = "(^|\\s)" + prevClass + "($|\\s)";
        // $1 and $2 put back the whitespace captured around the old class, so neighbouring classes
        // stay separated.
        String qualifiedToggleClass = '\'' + "$1" + toggleClass + "$2" + '\'';
        String qualifiedId = '\'' + playerId + '\'';

        return "new function(elt) {" +
                "  elt.className = elt.className.replace(/" + qualifiedPrevClass + "/g, " + qualifiedToggleClass + ");" +
                "} (document.getElementById(" + qualifiedId + "));";
    }

    /**
     * Evaluates a script, or stores it until setup has finished.
     *
     * @param script       The line of JavaScript to evaluate in the player's WebView.
     * @param preProcess   Stored together with the script while it waits for setup.
     * @param waitForSetup If true and setup has not finished, the script is stored instead of evaluated.
     * @param ads          Tracks persisted before the script is evaluated.
     */
    private void queueScript(final String script, boolean preProcess, boolean waitForSetup, SourceTrack... ads) {
        // Stored calls keep their order and are replayed by onPlayerReady. Their tracks are not
        // persisted until then.
        if (!setupFinished && waitForSetup) {
            pendingCalls.calls.add(pendingCalls.new PendingCall(script, preProcess, ads));
        } else {
            // Persisting uses player.key, so a non-empty ads array needs key information.
            // runWhenReady holds its call until that information arrives.
            for (SourceTrack ad : ads) {
                KeyStore.persist(this.context, ad, player.key);
            }

            // Scripts are posted through handler, so they run on its thread in the order they were
            // queued, never on the caller's thread.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    JavascriptExecutor.evaluateScript(webView, script);
                }
            });
        }
    }

    /**
     * Executes the given JS snippet, or keeps it until key information is available.
     *
     * @param script  The line of JavaScript to evaluate in the player's WebView.
     * @param ads     Tracks persisted before the script is evaluated.
     *
     * @see #queueScript
     */
    private void runWhenReady(final String script, final SourceTrack... ads) {
        // While key information is missing, only one call is kept, and a newer setup call replaces
        // an older one. onKeyInformation runs it.
        if (player == null) {
            pendingCalls.selected = pendingCalls.new PendingCall(script, true, ads);
        } else {
            // waitForSetup is false because this is the setup call itself. setPlaylistItem clears
            // setupFinished and only onPlayerReady sets it again, so waiting here would never end.
            queueScript(script, true, false, ads);
        }
    }

    /**
     * Tells the {@link PlayerWebClient} to allow connections for local files used in any Playlist entry tracks.
     *
     * @param playlist The {@link PlayerConfig} representing the playlist for which local file paths are being resolved.
     */
    private void preloadPlaylistImages(PlayerConfig playlist) {
        // Add track paths to set of accepted paths
        if (playlist.getPlaylist() != null) {
            for (PlaylistItem entry : playlist.getPlaylist()) {
                if (entry.getTracks() != null) {
                    for (TextTrack track : entry.getTracks()) {
                        // Only non-HTTP track URLs are allowed. A null playlist or a null track
                        // list is skipped.
                        if (IoUtils.isNonHttpUrl(track.getUrl())) {
                            webClient.allowPath(track.getUrl());
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the {@link PlayerWebClient} to allow connections for local images used in the config and its Playlist entries.
     *
     * @param playerConfig The {@link PlayerConfig} representing the playlist for which local file paths are being resolved.
     */
    private void preloadImages(PlayerConfig playerConfig) {
        String posterFile = playerConfig.getImage();
        if (posterFile != null && IoUtils.isNonHttpUrl(posterFile)) {
            webClient.allowPath(posterFile);
        }

        // Add playlist images to set of accepted paths
        if (playerConfig.getPlaylist() != null) {
            for (PlaylistItem entry : playerConfig.getPlaylist()) {
                String image = entry.getImage();
                if (image != null && IoUtils.isNonHttpUrl(image)) {
                    webClient.allowPath(image);
                }
            }
        }
    }

    /**
     * Configures an {@link AdsController} if the ads SDK is available.
     *
     * @return true if the controller was created.
     */
    private boolean initAds() {
        // Returns false without touching imaController when the ad view is not available.
        if (AdSdkChecker.isAdViewAvailable()) {

            // The default provider is always the first source
            final AdScheduler defaultSource = (AdScheduler) providerRegistry.sources[0];

            // Create an AdsLoader
            final ImaSdkFactory factory = ImaSdkFactory.getInstance();
            ImaSdkSettings settings;

            // Modify ImaSdkSettings based on user configuration
            BaseAdSettings adSettings = config.getAdvertising();
            // User-supplied settings have auto play of ad breaks forced on. Without advertising
            // settings, a new ImaSdkSettings is used as constructed.
            if (adSettings != null) {
                settings = adSettings.getImaSdkSettings();
                settings.setAutoPlayAdBreaks(true);
            } else {
                settings = new ImaSdkSettings();
            }

            // Created on the first call and reused by every later controller.
            if (contentProgress == null) {
                contentProgress = new ContentProgress(viewController);
            }

            imaController = new AdsController(
                    factory,
                    factory.createAdsLoader(context, settings),
                    contentProgress,
                    playerView,
                    new ViewGroupListener(playerView),
                    defaultSource,
                    viewController,
                    playerState,
                    this,
                    eventBridge,
                    handler,
                    adConfig
            );

            // The default source reports completion to the new controller. destroyAds clears this
            // link again.
            defaultSource.adsController = imaController;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Unregisters the {@link AdsController} listeners and releases its IMA objects.
     */
    private void destroyAds() {

        ((AdScheduler) providerRegistry.sources[0]).adsController = null;

        // Source 0 must be an AdScheduler, as in initAds, or the cast above throws. Each released
        // part is set to null, and imaController last, so a repeated call only clears the
        // completion handler again.
        if (imaController != null) {
            if (imaController.adsLoader != null) {
                // contentComplete is sent before the loader's listeners are removed. The manager's
                // listeners are removed before it is destroyed.
                imaController.adsLoader.contentComplete();

                imaController.adsLoader.removeAdErrorListener(imaController);
                imaController.adsLoader.removeAdsLoadedListener(imaController);
                imaController.adsLoader = null;
            }
            if (imaController.adsManager != null) {
                imaController.adsManager.removeAdEventListener(imaController);
                imaController.adsManager.removeAdErrorListener(imaController);
                imaController.adsManager.destroy();
                imaController.adsManager = null;
            }
            if (imaController.containerListener != null) {
                imaController.containerListener.release();
            }
            if (imaController.playbackState != null) {
                imaController.playbackState.destroy();
                imaController.playbackState = null;
            }
            if (imaController.adPlayer != null) {
                imaController.adPlayer.release();
                imaController.adPlayer = null;
            }
            if (imaController.adsRequest != null) {
                imaController.adsRequest.setContentProgressProvider(null);
                imaController.adsRequest = null;
            }
            if (imaController.contentProgressProvider != null) {
                imaController.contentProgressProvider.adPlayer = null;
                imaController.contentProgressProvider = null;
            }

            imaController = null;
        }
    }

    /**
     * Injects a style sheet that hides the web player's captions.
     */
    private void hideCaptions() {
        // The id check stops repeated calls from adding a second style element. setProvider(0)
        // removes the element by the same id.
        String cssHideCaptions = "" +
                "if (document.getElementById('captions-hider') == undefined) {" +
                "  var styleEl = document.createElement('style');" +
                "  styleEl.id = 'captions-hider';" +
                "  document.head.appendChild(styleEl);" +
                "  styleEl.sheet.insertRule('.jw-captions.jw-captions-enabled { display: none; }', 0);" +
                "}";
        evaluateScript(cssHideCaptions);
    }

    /**
     * Starts the entitlements check if key information is available, otherwise marks it as pending.
     */
    private void loadSkinIfReady() {
        // The check starts only while adsConfigured is false, so it is not repeated after
        // onCanPlayAds. Without key information it is marked pending, and onKeyInformation starts
        // it.
        if (player != null && !adsConfigured) {
            EntitlementsTask task = new EntitlementsTask(this, player.token);
            task.execute();
        } else if (player == null) {
            pendingAdsLoad = true;
        }
    }

    /**
     * Convenience method for getting delegated media providers.
     *
     * @param index  The integer value representing a constant provider instance.
     * @return       The provider in the providers array specified by the index value.
     */
    public final Module getProvider(int index) {
        // There is no bounds check here: an index outside sources throws
        // ArrayIndexOutOfBoundsException, unlike setProvider.
        return providerRegistry.sources[index];
    }

    /**
     * Configures the web player with the user-requested playlist.
     *
     * @param playerConfig The {@link PlayerConfig} that was passed in to the player's {@link JWPlayerView}.
     */
    public final void setPlaylistItem(final PlayerConfig playerConfig) {
        // Tracks are collected before the config is rewritten below.
        final SourceTrack[] ads = KeyStore.collectTracks(playerConfig);

        setVisible(true);

        // No longer in setup
        setupFinished = false;

        // setupFinished was cleared just above, so scripts issued from here until onPlayerReady
        // are stored and run after the new setup.
        stateChangePending = false;

        config = playerConfig;
        playerState.config = config;
        providerRegistry.stop();
        // Playback state is reset to an idle first item before the new playlist is sent.
        playerState.state = PlaybackPhase.IDLE;
        playerState.currentItem = null;
        playerState.currentItemIndex = 0;
        // controlsVisible follows the config's controls flag. setControls enables controls only
        // when it is true.
        playerState.controlsVisible = playerState.config.getControls();
        playerState.qualityIndex = 0;
        playerState.qualityLevels = null;
        playerState.position = 0L;
        playerState.duration = 0L;
        playerState.audioTrackIndex = 0;
        playerState.audioTracks = null;
        playerState.captionTracks = null;
        playerState.captionTrackIndex = 0;
        playerState.playlist = null;
        playerState.visualQuality = null;

        // applySkin replaces this class in the page, so it must name the skin that the setup call
        // asks for.
        skinClass = "jw-skin-" + playerConfig.getSkinName();

        // Destroy field values carried over from previous playlist item
        if (imaController != null) {
            // The previous controller is released before initAds creates a new one.
            destroyAds();
        }

        List<PlaylistItem> fullPlaylist = PlaylistItem.copyList(config.getPlaylist());

        // When ads are enabled, the ad state machine gets the full playlist with its ad schedules,
        // and the web player gets copies with their schedules cleared.
        if (config.hasAdvertising()) {

            // No controller is created while the cast provider is active.
            if (!providerRegistry.isSecondSource() && initAds()) {
                if (adsEnabled) {
                    AdsController imaController = this.imaController;
                    BaseAdSettings adSettings = playerConfig.getAdvertising();
                    // SimpleAdSettings get an ImaStateMachine. Every other advertising settings
                    // type gets a PostRollState.
                    if (adSettings instanceof SimpleAdSettings) {
                        imaController.playbackState =
                                new ImaStateMachine(imaController);
                    } else {
                        imaController.playbackState =
                                new PostRollState(imaController, imaController.contentProgressProvider,
                                        imaController.contentSource, imaController.eventHandler);
                    }
                    imaController.playbackState.start(adSettings, fullPlaylist);

                    // Check the ads entitlement once key information is available
                    loadSkinIfReady();
                }
            } else {
                Log.e("JWPlayerSDK", "Unable to load IMA Ads, Google Mobile Ads not available.");
                Log.e("JWPlayerSDK", "You should add com.google.android.gms:play-services-ads as a dependency to your app.");
            }

            // Copy of the playlist with the ad schedules cleared
            LinkedList<PlaylistItem> adlessPlaylist = null;
            if (fullPlaylist != null) {
                adlessPlaylist = new LinkedList<>();
                for (PlaylistItem item : fullPlaylist) {
                    // Each item is rebuilt before its schedule is cleared, so the items in
                    // fullPlaylist that were passed to the state machine are separate objects.
                    PlaylistItem adlessItem = new PlaylistItem(item);
                    adlessItem.setAdSchedule((List) null);
                    adlessPlaylist.add(adlessItem);
                }
            }
            // A null playlist stays null.
            config.setPlaylist(adlessPlaylist);
        } else {
            config.setPlaylist(fullPlaylist);
        }

        // Captions follow the system style only from API 19 (KITKAT), where CaptioningManager
        // exists, and only while the user has captioning enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && captionsManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && captionsManager.captioningManager.isEnabled()) {
                // Before LOLLIPOP every style field is copied unchecked. Raised and depressed
                // edges get no edge style.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CaptionsManager.clearCaptionStyle(playerConfig);
                    CaptioningManager.CaptionStyle captionStyle = captionsManager.captioningManager.getUserStyle();

                    playerConfig.setCaptionsColor(ColorUtils.toHexString(captionStyle.foregroundColor));

                    playerConfig.setCaptionsFontOpacity(
                            Integer.valueOf(CaptionsManager.opacityPercent(captionStyle.foregroundColor)));

                    playerConfig.setCaptionsBackgroundColor(ColorUtils.toHexString(captionStyle.backgroundColor));

                    playerConfig.setCaptionsBackgroundOpacity(
                            Integer.valueOf(CaptionsManager.opacityPercent(captionStyle.backgroundColor)));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        playerConfig.setCaptionsWindowColor(ColorUtils.toHexString(captionStyle.windowColor));

                        playerConfig.setCaptionsWindowOpacity(
                                Integer.valueOf(CaptionsManager.opacityPercent(captionStyle.windowColor)));
                    }

                    switch (captionStyle.edgeType) {
                        case CaptioningManager.CaptionStyle.EDGE_TYPE_NONE:
                            playerConfig.setCaptionsEdgeStyle("none");
                            break;
                        case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
                            playerConfig.setCaptionsEdgeStyle("uniform");
                            break;
                        case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
                            playerConfig.setCaptionsEdgeStyle("dropshadow");
                            break;
                        default:
                            // No edge option for Raised and Depressed
                            break;
                    }

                    // The system font scale is applied to a base size of 14 and truncated: a scale
                    // of 1.3 gives 18.2, which is set as 18.
                    playerConfig.setCaptionsFontSize(
                            Integer.valueOf((int) (captionsManager.captioningManager.getFontScale() * 14.0F)));
                } else {
                    // From LOLLIPOP on, only the fields the user has set are copied.
                    CaptionsManager.clearCaptionStyle(playerConfig);
                    CaptioningManager.CaptionStyle userStyle = captionsManager.captioningManager.getUserStyle();

                    if (userStyle.hasForegroundColor()) {
                        playerConfig.setCaptionsColor(ColorUtils.toHexString(userStyle.foregroundColor));

                        playerConfig.setCaptionsFontOpacity(Integer.valueOf(CaptionsManager.opacityPercent(userStyle.foregroundColor)));
                    }
                    if (userStyle.hasBackgroundColor()) {
                        playerConfig.setCaptionsBackgroundColor(ColorUtils.toHexString(userStyle.backgroundColor));

                        playerConfig.setCaptionsBackgroundOpacity(Integer.valueOf(CaptionsManager.opacityPercent(userStyle.backgroundColor)));
                    }

                    if (userStyle.hasEdgeType()) {
                        switch (userStyle.edgeType) {
                            case CaptioningManager.CaptionStyle.EDGE_TYPE_NONE:
                                playerConfig.setCaptionsEdgeStyle("none");
                                break;
                            case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
                                playerConfig.setCaptionsEdgeStyle("uniform");
                                break;
                            case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
                                playerConfig.setCaptionsEdgeStyle("dropshadow");
                                break;
                            case CaptioningManager.CaptionStyle.EDGE_TYPE_RAISED:
                                playerConfig.setCaptionsEdgeStyle("raised");
                                break;
                            case CaptioningManager.CaptionStyle.EDGE_TYPE_DEPRESSED:
                                playerConfig.setCaptionsEdgeStyle("depressed");
                                break;
                        }
                    }

                    if (userStyle.hasWindowColor()) {
                        playerConfig.setCaptionsWindowColor(ColorUtils.toHexString(userStyle.windowColor));

                        playerConfig.setCaptionsWindowOpacity(Integer.valueOf(CaptionsManager.opacityPercent(userStyle.windowColor)));
                    }

                    playerConfig.setCaptionsFontSize(
                            Integer.valueOf((int) (captionsManager.captioningManager.getFontScale() * 14.0F)));
                }
            }
        }

        // Every non-null provider receives the config after the caption fields have been filled
        // in.
        for (int i = 0; i < providerRegistry.sourceCount(); i++) {
            Module provider = providerRegistry.sources[i];

            if (provider != null) {
                provider.setConfig(playerConfig);
            }
        }

        // Update local file list before submitting playlist
        preloadPlaylistImages(config);

        // Allow the local logo file
        String logoFile = config.getLogoFile();
        // Local files are allowed before the setup script below makes the web view load them. An
        // empty logo path is skipped.
        if (logoFile != null && !logoFile.isEmpty() && IoUtils.isNonHttpUrl(logoFile)) {
            webClient.allowPath(logoFile);
        }

        // Allow poster and playlist image files
        preloadImages(config);

        // Allow the local skin file
        String skinUrl = config.getSkinUrl();
        if (skinUrl != null && IoUtils.isNonHttpUrl(skinUrl)) {
            webClient.allowPath(skinUrl);
        }

        // The prefixes below rewrite the config
        // itself, after the unprefixed paths have been allowed.

        // Replace intercept paths
        config.setImage(PlaylistStore.addInterceptPrefix(config.getImage()));
        config.setLogoFile(PlaylistStore.addInterceptPrefix(config.getLogoFile()));
        config.setLogoLink(PlaylistStore.addInterceptPrefix(config.getLogoLink()));
        PlaylistStore.addInterceptPrefixes(config.getPlaylist());

        // Set up the player, waiting for a running skin load to finish first
        String script = "playerInstance.setup(" + config.toJsonWithAnalytics(analyticsConfig) + ");";
        // The suffix runs in the same evaluation, right after setup.
        script += setupSuffix;

        final String finalScript = script;
        final SourceTrack[] finalAds = ads;

        // While a skin load is running, a background thread waits on skinLoadedLatch so that the
        // UI thread is not blocked, and applySkin counts the latch down. With the initial count of
        // 0, the wait returns at once.
        if (skinLoadTask != null && skinLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        skinLoadedLatch.await();
                        // runWhenReady reads and sets the pending call on the UI thread only.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                runWhenReady(finalScript, finalAds);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } else {
            runWhenReady(finalScript, ads);
        }
    }

    /**
     * Registers a safe region listener and asks the player for its current safe region.
     *
     * @param listener Contains callback method executed by {@link SafeRegionHandler}.
     */
    public final void addSafeRegionListener(AdBreakState listener) {
        // The current region is requested directly, bypassing queueScript, so this runs on the
        // caller's thread even before setup finishes.
        safeRegionListeners.add(listener);
        JavascriptExecutor.evaluateScript(webView, "SafeRegionHandler.onSafeRegion(JSON.stringify(playerInstance.getSafeRegion()));");
    }

    /**
     * Stores the key information, runs a pending entitlements check and the stored setup call.
     *
     * @param info Key ID and Entitlement checker token
     */
    @Override
    public final void onKeyInformation(KeyInfo info) {
        // Key information is stored before the pending setup call runs, because queueScript
        // persists tracks with player.key.
        player = info;
        if (pendingAdsLoad) {
            EntitlementsTask task = new EntitlementsTask(this, info.token);
            task.execute();
            pendingAdsLoad = false;
        }

        if (pendingCalls.selected != null) {
            // The stored setup call bypasses the setup wait, for the same reason as in
            // runWhenReady.
            queueScript(pendingCalls.selected.name, pendingCalls.selected.preProcess, false, pendingCalls.selected.ads);
            pendingCalls.selected = null;
        }

        if (Capabilities.isAvailable()) {
            castManager = Capabilities.get();
            castManager.activate();
        }
    }

    /**
     * Retrieves the version of the current webplayer.js build.
     *
     * @param version The version string as returned from playerInstance.version.
     */
    @Override
    public final void onWebplayerVersion(final String version) {
        webPlayerVersion = version;
    }

    /**
     * Applies the newly retrieved player skin to this specific WebPlayer's styling.
     *
     * @param skin    One of the valid JW Player skin names.  Ex. 'glow'.
     * @param skinCss A string containing the contents of a player skin.
     */
    @Override
    public final void applySkin(String skin, String skinCss) {
        // The page's old skinClass is replaced before the field takes the new name. Backslashes,
        // line breaks and double quotes are escaped so the CSS fits inside a double-quoted
        // JavaScript string.
        if (skinCss != null && skin != null) {
            String playerToggleClass = buildSkinScript("container",  skinClass, "jw-skin-" + skin);
            skinCss = skinCss.replace("\\", "\\\\");
            skinCss = skinCss.replace("\r", "\\r");
            skinCss = skinCss.replace("\n", "\\n");
            skinCss = skinCss.replace("\"", "\\\"");
            evaluateScript("var style=document.createElement('style');" +
                    "style.type='text/css';" +
                    "var css=\"" + skinCss + "\";" +
                    "if (style.styleSheet) { style.styleSheet.cssText = css; } " +
                    "else { style.appendChild(document.createTextNode(css)); };" +
                    "document.getElementsByTagName('head')[0].appendChild(style);" + playerToggleClass);
            skinClass = "jw-skin-" + skin;
            config.clearSkin();
            config.setSkinName(skin.toLowerCase(Locale.US));
        }
        // The view is shown and the latch counted down in every case, including a null skin or
        // null CSS.
        setVisible(true);
        skinLoadedLatch.countDown();
    }

    /**
     * Triggers an error event in the player.
     *
     * @param code      The error code identifying the error.
     * @param message   The error message JW Player displays.
     * @param exception Cause stored in the event bridge; its id is passed to the script, -1 if none.
     */
    public final void triggerError(String code, String message, Exception exception) {
        // Escape the message for use inside a single-quoted JavaScript string
        String safeMessage = message == null ? null
                : message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n");
        // With a code, the error goes through triggerEvent with an exception id. Without a code, a
        // plain error event carries only the message. A null message is sent as the text null.
        if (code != null) {
            EventBridge bridge = eventBridge;
            int exceptionId;
            if (exception == null) {
                exceptionId = -1;
            } else {
                // Each exception gets the next id: with nextExceptionId at 5, the exception is
                // stored under 5, the script gets '5' and the next id becomes 6. -1 means no
                // exception.
                bridge.pendingExceptions.put(bridge.nextExceptionId, exception);
                exceptionId = bridge.nextExceptionId;
                bridge.nextExceptionId = exceptionId + 1;
            }
            evaluateScript("triggerEvent('error', '" + code + "', '" + safeMessage + "', '" +
                    exceptionId + "');");
        } else {
            evaluateScript("playerInstance.trigger('error', { message: '" + safeMessage + "' });");
        }
    }

    /**
     * Calls pause on the player instance.
     *
     * @param reason Passed to the player's pause call.
     */
    public final void pausePlayer(boolean reason) {
        evaluateScript("playerInstance.pause(" + reason + ");");
    }

    /**
     * Indicates the Player is ready to receive API calls, will take calls stored in the queue.
     */
    @Override
    public final void onPlayerReady() {
        // setupFinished is set first, so the stored calls replayed below are evaluated at once
        // instead of being added back to the list they are read from.
        setupFinished = true;
        evaluateScript("playerInstance.getContainer().style['background-color'] = 'transparent';");

        // Take stored actions and execute them in order
        for (CallbackFactory.PendingCall call : pendingCalls.calls) {
            // Replayed in the order in which they were stored.
            queueScript(call.name, call.preProcess, true, call.ads);
        }
        pendingCalls.calls.clear();

        // While casting, the fullscreen icon is hidden and the control bar and preview stay shown,
        // as in setProvider(1).
        if (providerRegistry.isSecondSource()) {
            evaluateScript("document.querySelector('.jw-controlbar .jw-icon-fullscreen').style.display = 'none';");
            evaluateScript("document.querySelector('.jw-controlbar').setAttribute('style', 'display: table');");
            evaluateScript("document.querySelector('.jw-preview').style.display = 'block';");
        }

        if (context instanceof Activity) {
            stateTracker.setActivity(ActivityHelper.unwrap(ActivityHelper.unwrap((Activity) context)));
        }
        sessionTracker = new SessionTracker(context, stateTracker);

        // Check initial network type on startup
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        int netType;

        // The active network is mapped to a local code: none 0, other 1, mobile 2, Wi-Fi 3.
        if (activeNetwork == null) {
            // No connection
            netType = 0;
        } else {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = 3;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    netType = 2;
                    break;
                default:
                    netType = 1;
                    break;
            }
        }

        // The local code is mapped again for stateTracker: 0 to 1, 1 to 0, 2 to 3, 3 to 2.
        switch (netType) {
            case 1:
                stateTracker.setNetworkType(0);
                break;
            case 2:
                stateTracker.setNetworkType(3);
                break;
            case 3:
                stateTracker.setNetworkType(2);
                break;
            default:
                stateTracker.setNetworkType(1);
                break;
        }

        stateTracker.setCasting(providerRegistry.isSecondSource());

        // Notify web view listeners that the WebView is ready
        for (WebViewListener listener : webViewListeners) {
            // webViewListeners is copy-on-write, so adding a listener during this loop does not
            // disturb it.
            listener.onWebViewReady(webView);
        }

        // Translate the related plugin's events to player events
        StringBuilder relatedPluginScript = new StringBuilder();
        // Events are forwarded only if the related plugin is loaded.
        relatedPluginScript.append("var plugin = playerInstance.getPlugin('related'); if (plugin) {");
        for (final String relatedEvent : relatedEvents) {
            // replace swaps every occurrence of the first letter, which appears only once in each
            // of these three names: "open" becomes "relatedOpen".
            final String converted = "related" + relatedEvent.replace(relatedEvent.charAt(0), Character.toUpperCase(relatedEvent.charAt(0)));
            relatedPluginScript.append("plugin.on('" + relatedEvent + "', function(data) { playerInstance.trigger('" + converted + "',data); }); ");
        }
        relatedPluginScript.append("}");
        evaluateScript(relatedPluginScript.toString());
    }

    /**
     * Sets a provider active.
     *
     * @param index index of the provider; 0 is the default provider, 1 the cast provider
     */
    public final void setProvider(int index) {
        RouterModule providers = providerRegistry;
        // The index must fall within sources. Index 1 additionally needs a registered cast source.
        if (index < 0 || index >= providers.sources.length) {
            throw new IllegalArgumentException("Provider does not exist: " + index);
        }

        providers.currentIndex = index;

        // Back on the default provider, the control bar, preview, fullscreen icon, captions and CC
        // icon get their default styles again.
        if (index == 0) {
            notifyCastState();

            evaluateScript("document.querySelector('.jw-controlbar').setAttribute('style', '');");
            evaluateScript("document.querySelector('.jw-preview').style.display = '';");
            evaluateScript("document.querySelector('.jw-controlbar .jw-icon-fullscreen').style.display = '';");
            String styleRemover = "" +
                    "var styleEl = document.getElementById('captions-hider');" +
                    "if (styleEl != undefined) {" +
                    "  document.head.removeChild(styleEl);" +
                    "}";
            evaluateScript(styleRemover);

            evaluateScript("document.querySelector('.jw-controlbar .jw-icon-cc').style.display = '';");
        } else {
            ExternalSource castDelegate = (ExternalSource) providerRegistry.sources[1];

            if (castDelegate == null) {
                throw new IllegalStateException("CastManager has not been initialized in the correct way! " +
                        "Please see the developer guide on how to initialize the CastManager.");
            } else {
                // Take over the id of the default provider if none is set
                if (castDelegate.providerId == null) {
                    // The cast provider takes the default provider's id when it has none, so the
                    // triggerEvent calls below use that id.
                    castDelegate.providerId = providerRegistry.sources[0].providerId;
                }
            }

            notifyCastState();

            // Hide the fullscreen button while casting
            evaluateScript("document.querySelector('.jw-controlbar .jw-icon-fullscreen').style.display = 'none';");
            evaluateScript("document.querySelector('.jw-controlbar').setAttribute('style', 'display: table');");
            evaluateScript("document.querySelector('.jw-preview').style.display = 'block';");

            // Update player state for casting
            castDelegate = (ExternalSource) providerRegistry.sources[1];
            if (castDelegate.providerId != null) {
                // Quality levels and audio tracks are emptied in the web player while casting.
                castDelegate.webPlayer.evaluateScript("triggerEvent('qualityLevels', '" + castDelegate.providerId + "', [], 0);");
                castDelegate.webPlayer.evaluateScript("triggerEvent('audioTracks', '" + castDelegate.providerId + "', [], 0);");
            }

            // Ads are released while casting, and setPlaylistItem creates no controller while the
            // cast provider is active.
            destroyAds();
        }
    }

    /**
     * Evaluates JavaScript in the WebView; before setup has finished, the script is stored and evaluated later.
     *
     * @param script A non-blocking line of JavaScript.
     */
    public final void evaluateScript(String script) {
        // Runs with preprocessing, unlike evaluateScriptLater.
        queueScript(script, true, true);
    }

    /**
     * Calls play on the player instance.
     *
     * @param reason Passed to the player's play call.
     */
    public final void playPlayer(boolean reason) {
        evaluateScript("playerInstance.play(" + reason + ");");
    }

    /**
     * Sends fake touch events to the web view at a quarter of its width and height.
     */
    public final void simulateTap() {
        // Taps at a quarter of the view's size: a 1080 by 1920 view is tapped at (270, 480). The
        // up event follows the down event by 1 ms.
        int tapY = webView.getHeight() / 4;
        int tapX = webView.getWidth() / 4;

        MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, tapX, tapY, 0);
        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), 1L + SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, tapX, tapY, 0);
        webView.onTouchEvent(downEvent);
        webView.onTouchEvent(upEvent);
        // Recycled events must not be used afterwards.
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Evaluates JavaScript without preprocessing; before setup has finished, the script is stored and evaluated later.
     *
     * @param script A non-blocking line of JavaScript.
     */
    public final void evaluateScriptLater(final String script) {
        queueScript(script, false, true);
    }

    /**
     * Sets the player's controls; enabling only happens if the player state allows it.
     *
     * @param active if true, show the controlbar
     */
    public final void setControls(boolean active) {
        // Disabling is always sent. Enabling is sent only when playerState.controlsVisible is true,
        // which setPlaylistItem copies from the config's controls flag.
        if (!active || playerState.controlsVisible) {
            evaluateScript("playerInstance.setControls(" + active + ")");
        }
    }

    /**
     * Sends a pending state change to the web player.
     */
    public final void notifyStateChange() {
        if (stateChangePending) {
            // oldState is read on the JavaScript side, and a buffering state is not reported.
            // Example: 'paused' sends 'states.PAUSED' with the current provider's id.
            evaluateScript("if (oldState !== 'buffering') { triggerEvent('stateChange', '" +
                    providerRegistry.sources[providerRegistry.currentIndex].providerId + "', 'states.'" +
                    " + oldState.toUpperCase()); }");

            stateChangePending = false;
        }
    }

    /**
     * Tells the web player whether casting is active and hides its captions while casting.
     */
    public final void notifyCastState() {
        boolean casting = providerRegistry.isSecondSource();
        String castEvent = "playerInstance.trigger('cast', { active: " + casting + " });";
        evaluateScript(castEvent);
        // Captions are hidden only while casting. setProvider(0) removes the hiding style.
        if (casting) {
            hideCaptions();
        }
    }

    /**
     * Marks ads as configured so loadSkinIfReady starts no further check. When ads are not
     * allowed, the controller is released, and later playlists start no ad state machine.
     */
    @Override
    public final void onCanPlayAds(boolean adsEnabled) {
        adsConfigured = true;
        this.adsEnabled = adsEnabled;

        // Release the ads controller if ads are not allowed
        if (!adsEnabled) {
            destroyAds();
        }
    }

    @Override
    public final void onBeforePlay() {

    }

    @Override
    public final void onError(String message) {
    }

    /**
     * Toggles the web view's visibility.
     *
     * @param visible The desired visibility setting.
     */
    public final void setVisible(boolean visible) {
        // GONE, not INVISIBLE, so the hidden view takes no layout space.
        if (!visible) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for a safe region change.
     */
    public interface AdBreakState {
        /**
         * Called when the safe region changes.
         *
         * @param x      The X position of the player's safe region.
         * @param y      The Y position of the player's safe region.
         * @param width  The width of the player's safe region.
         * @param height The height of the player's safe region.
         */
        void onSafeRegion(int x, int y, int width, int height);

    }

    /**
     * Listens for a web view to be available for interfacing with.
     * Usage: added to {@link #webViewListeners} to inject app-specific logic that interfaces with the web player.
     */
    public interface WebViewListener {
        /**
         * Called when the web view is ready to receive calls.
         *
         * @param view The WebView associated with this view.
         */
        void onWebViewReady(WebView view);
    }

}
