package unnamed;

import android.os.Build;

public final class SessionBinder implements AdEvents.AdCompleteListener, AdEvents.AdSkippedListener {

    private WebPlayer webPlayer;

    public SessionBinder(WebPlayer webPlayer, EventBridge eventBridge) {

        // webPlayer is assigned before registering, because the callbacks use it.
        this.webPlayer = webPlayer;

        // React to ad-playback-related events
        eventBridge.addAdCompleteListener(this);
        eventBridge.addAdSkippedListener(this);
    }

    /**
     * Simulates a tap on the web player on older Android versions.
     */
    private void applyLegacyFix() {
        // Android release versions up to 4.3
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Acts only on API 18 and below. On newer versions both callbacks do nothing.
            webPlayer.simulateTap();
        }
    }

    @Override
    public void onAdComplete(String client) {
        applyLegacyFix();
    }

    @Override
    public void onAdSkipped(String client) {
        applyLegacyFix();
    }
}
