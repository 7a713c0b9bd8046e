package unnamed;

import java.util.List;

/**
 * A utility class for adding and removing a URL prefix on the URLs
 * of playlist items and their tracks.
 */
public final class PlaylistStore {

    // Prefix put in front of URLs that are neither http nor https.
    private static final String INTERCEPT_PREFIX = "http://intercept.jw/";

    /**
     * Adds a custom protocol prefix to the specified URL.
     *
     * @param url The URL to add the prefix to.
     *
     * @return The provided URL with a custom protocol prefix attached.
     */
    public static String addInterceptPrefix(String url) {

        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            return PlaylistStore.INTERCEPT_PREFIX + url;
        }

        return url;
    }


    /**
     * Removes the special URL protocol prefix from the specified URL.
     *
     * @param url The URL to remove the prefix from.
     *
     * @return The provided URL with removed prefix.
     */
    private static String removeInterceptPrefix(String url) {

        // Strips exactly one leading prefix. Removing after adding restores a URL unless that URL
        // already began with the prefix.
        if (url != null && url.startsWith(PlaylistStore.INTERCEPT_PREFIX)) {
            return url.substring(PlaylistStore.INTERCEPT_PREFIX.length());
        }

        return url;
    }

    /**
     * Removes the URL prefix that was added by {@link #addInterceptPrefixes(List)}
     * from all URL attributes of the specified playlist item.
     *
     * @param item The item to remove the prefix from.
     */
    public static void removeInterceptPrefixFromItem(PlaylistItem item) {
        item.setImage(removeInterceptPrefix(item.getImage()));

        List<TextTrack> tracks = item.getTracks();
        // The null check is needed here because removeInterceptPrefixes throws
        // NullPointerException on a null list.
        if (tracks != null) {
            removeInterceptPrefixes(tracks);
        }
    }

    /**
     * Manipulates URLs of provided playlist items.
     *
     * @param items List of playlist items to manipulate.
     */
    public static void addInterceptPrefixes(List<PlaylistItem> items) {
        // A null items list is ignored. Null image and track URLs stay null.
        if (items != null) {
            for (PlaylistItem item : items) {
                item.setImage(addInterceptPrefix(item.getImage()));

                List<TextTrack> tracks = item.getTracks();
                if (tracks != null) {
                    for (TextTrack track : tracks) {
                        track.setUrl(addInterceptPrefix(track.getUrl()));
                    }
                }
            }
        }
    }

    /**
     * Removes custom protocol prefix from the urls of the specified tracks.
     */
    public static void removeInterceptPrefixes(List<TextTrack> tracks) {
        for (TextTrack track : tracks) {
            track.setUrl(removeInterceptPrefix(track.getUrl()));
        }
    }
}
