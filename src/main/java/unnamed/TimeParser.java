package unnamed;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimeParser {

    public static final AdFormat defaultClient = AdFormat.VAST;
    public static final AdPosition defaultAdPosition = AdPosition.UNKNOWN;
    public static final CompanionResourceType defaultType = CompanionResourceType.HTML;

    /**
     * Translates a duration textual representation in the form of seconds.milliseconds
     * to milliseconds.
     *
     * @param duration The duration textual representation, i.e. "99.999".
     * @return The duration in milliseconds.
     *
     * @throws NumberFormatException if there is a problem with parsing the {@code duration} String.
     */
    public static long parseDurationMillis(String duration) throws NumberFormatException {
        // Seconds are scaled and truncated toward zero: "1.5" becomes 1500 and "-0.0004" becomes
        // 0. Non-numeric text throws NumberFormatException.
        return (long) (Float.valueOf(duration) * 1000);
    }

    /**
     * @param dataObject The JSONObject to parse the client from.
     */
    public static AdFormat parseClient(JSONObject dataObject) {
        String client = dataObject.optString("client");
        // A missing or empty "client" yields VAST. The case-sensitive replace runs before
        // upper-casing, so "googima" becomes IMA. Names with no matching constant throw
        // IllegalArgumentException.
        return client.isEmpty() ? defaultClient : AdFormat.valueOf(client.replace("googima", "ima").toUpperCase(Locale.US));
    }

    public static JSONArray toJsonList(List<? extends JsonSerializable> serializables) {

        // A null list maps to null, and an empty list to an empty array.
        if (serializables == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();

        for (JsonSerializable serializable : serializables) {
            jsonArray.put(serializable.toJson());
        }

        return jsonArray;
    }

    public static AdPosition parseAdPosition(JSONObject dataObject) {
        String adPosition = dataObject.optString("adposition");
        // Locale.US keeps upper-casing independent of the device locale.
        return adPosition.isEmpty() ? defaultAdPosition : AdPosition.valueOf(adPosition.toUpperCase(Locale.US));
    }

    public static CompanionResourceType parseType(JSONObject dataObject) {
        String type = dataObject.optString("type");
        return type.isEmpty() ? defaultType : CompanionResourceType.valueOf(type.toUpperCase(Locale.US));
    }
}
