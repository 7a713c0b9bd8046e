/*
 * Coordinates core setup for all players and passes the results to weakly held listeners. A
 * successful CoreInstallTask calls onSuccess, which starts a SkinUpdateTask against the manifest
 * URL. Its onUpdated callback builds each live player's HTML page from the installed files and
 * loads it, then tells the ready listeners. A finished page load comes back through onPageLoaded
 * and notifies the release listeners, while install and update errors go to the event bridges.
 * Each of these final callbacks clears installTask.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CoreManager implements PlayerWebClient.PageFinishedListener, SkinUpdateTask.UpdateCallback, CoreInstallTask.InstallCallback {
    /**
     * Every list holds WeakReference entries; the callbacks skip entries whose referent has been
     * collected but never remove them.
     */
    public List<WeakReference<ReleaseListener>> releaseListeners;
    public List<WeakReference<WebPlayer>> webPlayers;
    public List<WeakReference<EventBridge>> eventBridges;
    public List<WeakReference<ReadyListener>> readyListeners;
    public String coreDir;
    public String version;
    public SharedPreferences prefs;
    public CoreInstallTask installTask;
    public SkinUpdateTask manifestTask;
    public Context context;

    public static CoreManager instance;

    public interface ReleaseListener {
        public void onCoreReleased();
    }

    public interface ReadyListener {
        public void onCoreReady(byte updateFlags);
    }

    public CoreManager(Context context, String version) {
        this.context = context;
        releaseListeners = new ArrayList<>();
        this.webPlayers = new ArrayList<>();
        this.eventBridges = new ArrayList<>();
        this.readyListeners = new ArrayList<>();
        // Core files live under the app's private files directory, and the installed tree is
        // coreDir + "/jw_core".
        this.coreDir = this.context.getFilesDir() + "/jwplayer";
        this.version = version;

        String PREFS_NAME = "JW_CORE";
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public final void onUpdated(List<String> fileNames, byte updateFlags) {
        Iterator keySetIterator;
        for (WeakReference<WebPlayer> wPlayers : this.webPlayers) {
            WebPlayer webPlayer = wPlayers.get();
            if (webPlayer != null) {
                // Built from each player's own context, which gives the same
                // files-dir/jwplayer/jw_core layout that onSuccess uses.
                String safeCoreDir = webPlayer.context.getFilesDir().getAbsolutePath() + "/jwplayer/jw_core";

                String baseUrl = "http://intercept.jw/" + safeCoreDir + "/";
                String container = null;
                keySetIterator = fileNames.iterator();
                // Picks the first name ending in ".html" as the page template.
                while (true) {
                    if (!keySetIterator.hasNext()) {
                        break;
                    }
                    String next = (String) keySetIterator.next();
                    if (next.endsWith(".html")) {
                        container = next;
                        break;
                    }
                }
                String fileContent = IoUtils.readFile(new File(safeCoreDir + "/" + container));
                keySetIterator = fileNames.iterator();
                while (keySetIterator.hasNext()) {
                    String templatePath = (String) keySetIterator.next();
                    // Each insertion goes right before "</head>", so tags land in list order:
                    // "<head></head>" with a.js and then b.css becomes "<head><script
                    // src=a.js></script><link href=skins/b.css /></head>". Only the three named
                    // scripts get script tags; other non-CSS files are allowed but not referenced.
                    if (!templatePath.equals("html5_provider_mobile.js") && !templatePath.equals("mobile_workarounds.js") && !templatePath.equals("jwplayer.js")) {
                        if (templatePath.endsWith(".css")) {
                            fileContent = fileContent.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"skins/" + templatePath + "\" /></head>");
                        }
                    } else {
                        fileContent = fileContent.replace("</head>", "<script type=\"text/javascript\" src=\"" + templatePath + "\"></script></head>");
                    }
                    String includePath = safeCoreDir + "/";
                    // The prefix is added so that the allowed path matches the "skins/" href
                    // written into the link tag above.
                    if (templatePath.endsWith(".css")) {
                        templatePath = "skins/" + templatePath;
                    }
                    webPlayer.webClient.allowPath(includePath + templatePath);
                }
                // The license key, the analytics values and the jw_pings.js tag are inserted after
                // the file tags, so they come last in the head, in this order.
                String editedFileContent = fileContent.replace("</head>", "<script>jwplayer.key=mk.mtp(\"" + LicenseKeyProvider.getLicenseKey(webPlayer.context) + "\");</script></head>");
                editedFileContent = editedFileContent.replace("</head>", "<script>analyticsValues=" + webPlayer.analyticsConfig.toJson().toString() + ";</script></head>");
                editedFileContent = editedFileContent.replace("</head>", "<script type=\"text/javascript\" src=\"jw_pings.js\"></script></head>");

                // The intercept base URL turns every relative reference in the page into a request
                // that PlayerWebClient can answer from disk.
                webPlayer.webView.loadDataWithBaseURL(baseUrl, editedFileContent, "text/html", "UTF-8", "about:blank");
            }
        }

        // Ready listeners get the update flags after every live player has been given its page.
        for (WeakReference wSubs : this.readyListeners) {
            ReadyListener subscriber = (ReadyListener) wSubs.get();
            if (subscriber != null) {
                subscriber.onCoreReady(updateFlags);
            }
        }

        installTask = null;
    }

    @Override
    public final void onError(String errorString) {
        for (WeakReference<EventBridge> wBridge : this.eventBridges) {
            EventBridge eventBridge = wBridge.get();
            if (eventBridge != null) {
                eventBridge.dispatchError(errorString, null);
            }
        }

        installTask = null;
    }

    @Override
    public final void onSuccess(byte updateFlags) {
        String jwCoreDir = this.coreDir + "/jw_core";
        // The "#SDK_VERSION#" placeholder in the manifest URL is replaced with this manager's
        // version, and the install's updateFlags are passed on to the update task.
        manifestTask = new SkinUpdateTask(this.context,
                CoreConfig.manifestUrl.replace("#SDK_VERSION#", this.version),
                jwCoreDir, this.prefs, this.version, this, updateFlags);

        manifestTask.execute();
    }

    @Override
    public final void onUpdateError(String message) {
        // An update failure both notifies the release listeners and reports the message to every
        // live event bridge.
        for (WeakReference<ReleaseListener> wSubs : releaseListeners) {
            ReleaseListener subscriber = wSubs.get();
            if (subscriber != null) {
                subscriber.onCoreReleased();
            }
        }

        for (WeakReference<EventBridge> wBridge : this.eventBridges) {
            EventBridge eventBridge = wBridge.get();
            if (eventBridge != null) {
                eventBridge.dispatchError(message, null);
            }
        }

        installTask = null;
    }

    @Override
    public final void onPageLoaded() {
        for (WeakReference<ReleaseListener> wSubs : releaseListeners) {
            ReleaseListener subscriber = wSubs.get();
            if (subscriber != null) {
                subscriber.onCoreReleased();
            }
        }

        installTask = null;
    }
}
