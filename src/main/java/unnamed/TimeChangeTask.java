package unnamed;

/**
 * Periodically reports the playback position and duration of a provider to the web player
 * as a timeChanged event.
 */
public final class TimeChangeTask extends PeriodicTask {

    /**
     * Reference to the player wrapper that manages the webview containing the JS player.
     */
    private final WebPlayer bridge;

    /**
     * Periodically queried for position and duration.
     */
    protected final Module provider;

    public TimeChangeTask(WebPlayer bridge, Module provider) {
        this.bridge = bridge;
        this.provider = provider;
    }

    /**
     * Sends the latest JW Player timeChanged event to JS.
     */
    @Override
    public final void tick() {
        float position = provider.getPosition() / 1000.0f;
        float duration = provider.getDuration() / 1000.0f;
        // Sent on every tick, about ten times a second. Milliseconds become seconds: 90500 becomes
        // 90.5.
        String script = "triggerEvent('timeChanged', '" + provider.providerId + "', " + position + ", " + duration + ");";
        bridge.evaluateScriptLater(script);
    }

}
