package unnamed;

import org.json.JSONObject;

/**
 * Implementations supply the per-element JSON used by TimeParser.toJsonList.
 */
public interface JsonSerializable {
    JSONObject toJson();
}
