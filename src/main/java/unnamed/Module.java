package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for modules driven by the web player. Subclasses must implement supports, position
 * and duration; every other hook has a no-op default.
 */
public abstract class Module {
    protected String url;
    public String providerId;
    /**
     * Null until load runs, and also null when the params are missing or invalid.
     */
    protected Map<String, String> params;
    protected PlayerConfig config;
    public WebPlayer webPlayer;

    public Module(PlayerConfig config) {
        this.config = config;
    }

    public void pause() {
    }

    public void seek(float position) {
    }

    public void setCurrentAudioTrack(int index) {
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    /**
     * Stores the provider id and URL and parses the JSON parameters into a string map;
     * the map is null when the parameters are missing, "undefined" or not valid JSON.
     */
    public void load(String providerId, String url, String type, String paramsJson, float startPosition) {
        this.providerId = providerId;
        this.url = url;

        HashMap<String, String> results = null;

        // The literal "undefined" is what JavaScript passes when no params exist, so it is treated
        // the same as null.
        if (paramsJson != null && !paramsJson.equals("undefined")) {
            try {
                JSONObject json = new JSONObject(paramsJson);
                results = new HashMap<>();
                Iterator<String> keys = json.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString converts non-string values, such as numbers, to their text form.
                    // Nested objects become their JSON text.
                    results.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                // If parsing fails after the map is created, the keys stored so far are kept,
                // rather than the map being set to null.
                e.printStackTrace();
            }
        }

        this.params = results;
    }

    public abstract boolean supports(MediaSource source);

    /**
     * Parses the JSON source and passes it to {@link #supports(MediaSource)}.
     *
     * @return the result of supports, or false if the JSON could not be parsed
     */
    public final boolean supports(String sourceJson) {
        boolean result = false;
        try {
            result = supports(MediaSource.fromJsonString(sourceJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * By default a source takes any fullscreen change and reports true.
     */
    public boolean setFullscreen(boolean fullscreen) {
        return true;
    }

    public void play() {
    }

    public void setSubtitlesTrack(int index) {
    }

    public void setMuted(boolean muted) {
    }

    public void stop() {
    }

    public void setCurrentQuality(int quality) {
    }

    /**
     * No audio tracks by default: an empty JSON array.
     */
    public String getAudioTracks() {
        return "[]";
    }

    public int getCurrentAudioTrack() {
        return 0;
    }

    public abstract long getPosition();

    public abstract long getDuration();

    public final String getUrl() {
        return this.url;
    }

    public final Map<String, String> getParams() {
        return this.params;
    }
}
