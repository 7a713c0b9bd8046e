package unnamed;

import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge for safe region reports; converts the reported region from dp to pixels
 * and hands it to the next waiting callback of the player.
 */
public final class SafeRegionHandler {
    private Handler mHandler;
    public WebPlayer player;

    public SafeRegionHandler(Handler handler) {
        this.mHandler = handler;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public final void onSafeRegion(final String safeRegion) {
        // JavaScript interface calls arrive on a background thread; the work is posted to the
        // handler's thread, where the callback queue is read.
        mHandler.post(new Runnable() {
            @Override
            public final void run() {
                WebPlayer webPlayer = SafeRegionHandler.this.player;
                String regionJson = safeRegion;
                // Each report satisfies at most one waiting callback, in FIFO order; a report that
                // arrives with no callback waiting is dropped.
                if (!webPlayer.safeRegionListeners.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(regionJson);
                        // The values are converted from dp to pixels. For example, 100 dp at
                        // density 2.0 becomes 200 px; any fraction is truncated by the int cast.
                        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, json.getInt("x"), webPlayer.context.getResources().getDisplayMetrics());
                        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, json.getInt("y"), webPlayer.context.getResources().getDisplayMetrics());
                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, json.getInt("width"), webPlayer.context.getResources().getDisplayMetrics());
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, json.getInt("height"), webPlayer.context.getResources().getDisplayMetrics());
                        webPlayer.safeRegionListeners.poll().onSafeRegion(x, y, width, height);
                    } catch (JSONException e) {
                        // On bad JSON, the waiting callback is not removed and stays queued for
                        // the next report.
                        Log.e("SAFEREGION", "Could not parse output of getSafeRegion().");
                    }
                }
            }
        });
    }
}
