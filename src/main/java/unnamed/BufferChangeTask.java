package unnamed;

/**
 * Periodically reports buffer changes of a provider to the web player as a bufferChange event.
 */
public final class BufferChangeTask extends PeriodicTask {

    /**
     * Reference to the player wrapper that manages the webview containing the JS player.
     */
    private final WebPlayer bridge;

    /**
     * Provides the buffer percentage.
     */
    private final VideoPlayer player;

    /**
     * The last reported buffer percentage.
     */
    private int lastBufferPercent = -1;

    /**
     * Media playback provider module.
     */
    private Module provider;

    /**
     * provider supplies the id, position and duration sent with each event.
     */
    public BufferChangeTask(WebPlayer bridge, VideoPlayer player, Module provider) {
        this.bridge = bridge;
        this.player = player;
        this.provider = provider;
    }

    /**
     * Sends the latest JW Player bufferChange event to JS.
     */
    @Override
    public final void tick() {
        // Only a changed percentage is sent, so changes to position or duration alone are not
        // reported. The start value of -1 makes the first non-negative reading count as a change.
        int bufferPercent = player.getBufferPercent();
        if (bufferPercent == lastBufferPercent) return;
        lastBufferPercent = bufferPercent;
        // Milliseconds are sent as seconds: 1500 becomes 1.5.
        String script = "triggerEvent('bufferChange', '" + provider.providerId + "', " + bufferPercent + ", " +
                (provider.getPosition() / 1000.0f) + ", " + (provider.getDuration() / 1000.0f) + ");";
        // Held until setup finishes, and run without preprocessing.
        bridge.evaluateScriptLater(script);
    }

}
