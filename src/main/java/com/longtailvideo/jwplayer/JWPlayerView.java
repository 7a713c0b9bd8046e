package com.longtailvideo.jwplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import unnamed.AdConfig;
import unnamed.CoreInstallTask;
import unnamed.CoreManager;
import unnamed.PlayerConfig;
import unnamed.PlayerSetup;
import unnamed.R;
import unnamed.SdkVersionUtils;
import unnamed.WebPlayer;

/**
 * The player view: a FrameLayout holding the web view the player's page runs in. It creates the
 * player for its config and has the core manager install the core and load the page into the web
 * view; the setup call waits until the page has reported its key information.
 */
public class JWPlayerView extends FrameLayout {
    /**
     * Keeps the player alive as long as its view; the core manager holds only weak references.
     */
    private final WebPlayer player;

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        player = createPlayer(context, config);
    }

    /**
     * Builds the config from the view's jw_* XML attributes.
     */
    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.JWPlayerView);
        PlayerConfig config;
        try {
            config = new PlayerConfig.Builder(attributes).build();
        } finally {
            attributes.recycle();
        }
        player = createPlayer(context, config);
    }

    private WebPlayer createPlayer(Context context, PlayerConfig config) {
        WebView webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebPlayer webPlayer = PlayerSetup.create(context, config, this, webView, new AdConfig());

        // One core manager serves every player; each run of its chain (install, manifest update,
        // page load) loads the page of every registered player.
        Context appContext = context.getApplicationContext();
        CoreManager coreManager = CoreManager.instance;
        if (coreManager == null) {
            coreManager = new CoreManager(appContext, SdkVersionUtils.getSdkVersionString(context));
            CoreManager.instance = coreManager;
        }
        coreManager.viewHolders.add(new WeakReference<>(webPlayer));
        coreManager.playerRefs.add(new WeakReference<>(webPlayer.eventBridge));
        webPlayer.resourcePreloader.listener = coreManager;
        if (coreManager.installTask == null) {
            coreManager.installTask = new CoreInstallTask(appContext, coreManager.coreDir, coreManager.prefs,
                    coreManager.version, coreManager);
            coreManager.installTask.execute();
        }
        return webPlayer;
    }
}
