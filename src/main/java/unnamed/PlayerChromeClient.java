package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client bound to one player web view, whose size the poster follows.
 */
public final class PlayerChromeClient extends WebChromeClient {
    private WebView webView;

    public PlayerChromeClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    // no progress view while a video loads
    public final View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    // a transparent poster the size of the web view
    public final Bitmap getDefaultVideoPoster() {
        // At least one pixel each way, because createBitmap rejects a zero width or height before
        // the view is laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT);
        return b;
    }
}
