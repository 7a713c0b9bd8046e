package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashSet;

public final class PlayerWebClient extends WebViewClient {

    private Context context;
    /**
     * Exact path strings, compared after the intercept prefix is stripped; entries are only ever
     * added.
     */
    private HashSet<String> allowedPaths = new HashSet<String>();
    public PageFinishedListener listener;
    public UrlHandler urlHandler;

    public PlayerWebClient(Context context) {
        this.context = context;
    }

    // serves allowed local files requested under the intercept host
    private WebResourceResponse interceptAsset(String url) {
        String path;
        WebResourceResponse response = null;
        if (url.startsWith("http://intercept.jw/")) {
            path = url.substring(20);
            if (this.allowedPaths.contains(path)) {
                try {
                    InputStream is =
                            AssetUriUtils.openAssetOrUriStream(this.context, path);
                    if (is != null) {
                        // The type comes from the URL's extension, and an unknown extension falls
                        // back to application/octet-stream.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType =
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (mimeType == null) {
                            mimeType = "application/octet-stream";
                        }
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                    }
                } catch (IOException | URISyntaxException e) {
                        // A failed open leaves response null, so the request goes on to the
                        // default handling.
                        e.printStackTrace();
                }
            }
        }
        return response;
    }

    public final void allowPath(String path) {
        this.allowedPaths.add(path);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        String licenseHandler =
                "var licenseInfo = {};" +
                        "licenseInfo.key = new jwplayer.utils.key(jwplayer.key);" +
                        "licenseInfo.edition = licenseInfo.key.edition();" +
                        "licenseInfo.token = licenseInfo.key.token();" +
                        "licenseInfo.expiration = licenseInfo.key.expiration();" +
                        "licenseInfo.expiration = licenseInfo.expiration == null ? -1 : licenseInfo.expiration.getTime();" +
                        "InitializationHandler.storeKeyInformation(licenseInfo.edition, licenseInfo.token, licenseInfo.expiration);" +
                        "InitializationHandler.storeWebplayerVersion(jwplayer.version);" +
                        "var playerInstance = jwplayer(\"container\");";

        // Reads the key details and the player version from the loaded page and passes them to
        // InitializationHandler, then creates the player instance for the element with id
        // "container".
        JavascriptExecutor.evaluateScript(view, licenseHandler);
        if (this.listener != null) {
            this.listener.onPageLoaded();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response =
                interceptAsset(request.getUrl().toString());
        if (response == null) {
            response = super.shouldInterceptRequest(view, request);
        }
        return response;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // On Lollipop and later the WebResourceRequest overload does the interception, so this
        // overload only intercepts on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebResourceResponse r = interceptAsset(url);
            if (r != null) {
                return r;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A default ExternalLinkOpener is created on first use if none was set; returning true
        // keeps the WebView from loading the URL itself.
        if (this.urlHandler == null) {
            this.urlHandler = new ExternalLinkOpener(this.context);
        }
        this.urlHandler.openUrl(url);
        return true;
    }

    public interface PageFinishedListener {
        public void onPageLoaded();
    }
}
