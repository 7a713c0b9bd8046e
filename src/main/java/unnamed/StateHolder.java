package unnamed;

/**
 * On completion, asks for the safe region on behalf of the current provider if it listens for it.
 */
public final class StateHolder implements PlayerEvents.CompleteListener {
    WebPlayer player;

    @Override
    public final void onComplete() {
        // The current provider is looked up by its slot; one that is not a safe region listener
        // is ignored.
        final Module module = this.player.getProvider(this.player.providerRegistry.currentIndex);
        if (module instanceof WebPlayer.AdBreakState) {
            this.player.addSafeRegionListener((WebPlayer.AdBreakState) module);
        }
    }
}
