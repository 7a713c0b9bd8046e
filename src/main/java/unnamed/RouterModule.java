/*
 * Exposes player control to JavaScript through @JavascriptInterface methods and forwards each call
 * to the Module at currentIndex in sources. The active source is chosen by setting the public
 * currentIndex, and every forwarding call indexes sources with it directly. Quality levels and
 * audio-file detection return fixed values here, and the attach and detach methods do nothing.
 */
package unnamed;

import android.webkit.JavascriptInterface;

/**
 * Routes the JavaScript calls to the currently selected source.
 */
public final class RouterModule {

    /**
     * Index of the source that receives every forwarded call; isSecondSource is true when it is 1.
     */
    public int currentIndex = 0;
    public Module[] sources;


    public RouterModule(Module ... sources) {
        this.sources = sources;
    }

    @JavascriptInterface
    public String getQualityLevels() {
        // Returns an empty JSON list whichever source is active.
        return "[]";
    }

    @JavascriptInterface
    public void setCurrentQuality(int quality) {
        sources[currentIndex].setCurrentQuality(quality);
    }

    @JavascriptInterface
    public String getAudioTracks() {
        return sources[currentIndex].getAudioTracks();
    }

    @JavascriptInterface
    public int getCurrentAudioTrack() {
        return sources[currentIndex].getCurrentAudioTrack();
    }

    @JavascriptInterface
    public String getProviderId() {
        return sources[currentIndex].providerId;
    }

    @JavascriptInterface
    public boolean isAudioFile() {
        return false;
    }


    @JavascriptInterface
    public void setCurrentAudioTrack(int index) {
        sources[currentIndex].setCurrentAudioTrack(index);
    }

    @JavascriptInterface
    public void setSubtitlesTrack(int index) {
        sources[currentIndex].setSubtitlesTrack(index);
    }

    @JavascriptInterface
    public void attachMedia(String stream) {
    }

    @JavascriptInterface
    public void attachMedia() {

    }

    @JavascriptInterface
    public void detachMedia() {

    }

    @JavascriptInterface
    public void setProviderId(String id) {

        // Changes the provider id of the current source only.
        sources[currentIndex].providerId = id;
    }


    @JavascriptInterface
    public void stop() {
        sources[currentIndex].stop();
    }


    @JavascriptInterface
    public void play() {
        sources[currentIndex].play();
    }

    @JavascriptInterface
    public void mute(boolean muted) {
        sources[currentIndex].setMuted(muted);
    }

    @JavascriptInterface
    public boolean setFullscreen(boolean flag) {
        return sources[currentIndex].setFullscreen(flag);
    }

    @JavascriptInterface
    public void pause() {
        sources[currentIndex].pause();
    }

    @JavascriptInterface
    public void seek(float pos) {
        sources[currentIndex].seek(pos);
    }

    @JavascriptInterface
    public boolean supports(String sourceJson) {
        return sources[currentIndex].supports(sourceJson);
    }


    @JavascriptInterface
    public void load(String providerId, String url, String type, String paramsJson, float startPosition) {
        Module source = sources[currentIndex];
        source.load(providerId, url, type, paramsJson, startPosition);
    }

    public final int sourceCount() {
        // Counts the sources, treating a null array as empty.
        return sources == null ? 0 : sources.length;
    }

    public final boolean isSecondSource() {
        return currentIndex == 1;
    }


}
