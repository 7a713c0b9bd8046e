package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides convenience methods for JSON data deserialization.
 */
public final class EventParser {

    /**
     * Parses event data containing tag, client and creative type.
     *
     * @param inputJson The JSON data.
     */
    public static AdTagInfo parseTagInfo(String inputJson) {

        // Every parser here returns null for invalid JSON or a missing field read with get. Fields
        // read with optString become "" when absent. Only JSONException is caught, so an unknown
        // enum name or an unparsable duration still throws to the caller.
        AdTagInfo adTagInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            String tag = dataObject.optString("tag");
            // A missing "client" yields VAST.
            AdFormat clientType = TimeParser.parseClient(dataObject);
            String creativeType = dataObject.optString("creativetype");
            adTagInfo = new AdTagInfo(tag, clientType, creativeType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adTagInfo;
    }

    /**
     * Parses event data containing client, creative type and tag.
     *
     * @param inputJson The JSON data.
     */
    public static CreativeInfo parseCreativeInfo(String inputJson) {

        CreativeInfo creativeInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            AdFormat client = TimeParser.parseClient(dataObject);
            String creativeType = dataObject.optString("creativetype");
            String tag = dataObject.optString("tag");
            creativeInfo = new CreativeInfo(client, creativeType, tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return creativeInfo;
    }


    /**
     * Parses event data describing a VAST ad.
     *
     * @param inputJson The JSON data.
     */
    public static VastAdInfo parseVastAd(String inputJson) {

        VastAdInfo vastAdInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            AdPosition adPosition = TimeParser.parseAdPosition(dataObject);
            String adSystem = dataObject.optString("adsystem");
            String adTitle = dataObject.optString("adtitle");
            AdFormat clientType = TimeParser.parseClient(dataObject);
            String creativeType = dataObject.optString("creativetype");
            String linear = dataObject.optString("linear");
            // optJSONObject passes null to FileSource.fromJson when "mediafile" is absent or not
            // an object.
            FileSource mediaFile = FileSource.fromJson(dataObject.optJSONObject("mediafile"));
            String tag = dataObject.optString("tag");
            String vastVersion = dataObject.optString("vastversion");
            String wrapper = dataObject.optString("wrapper");

            vastAdInfo = new VastAdInfo(adPosition, adSystem, adTitle, clientType, creativeType,
                    linear, mediaFile, tag, vastVersion, wrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vastAdInfo;
    }

    /**
     * Parses event data containing the controls flag.
     *
     * @param inputJson The JSON data.
     */
    public static ControlsInfo parseControls(String inputJson) {

        ControlsInfo controlInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);
            // "controls" is required. A missing or unconvertible value yields null rather than a
            // default.
            controlInfo = new ControlsInfo(dataObject.getBoolean("controls"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return controlInfo;
    }

    /**
     * Parses event data for events which include a duration and position
     * in seconds.
     *
     * @param inputJson The JSON data.
     */
    public static TimedEventInfo parseTimedEvent(String inputJson) {

        TimedEventInfo timedEventInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            AdFormat clientType = TimeParser.parseClient(dataObject);
            String creativeType = dataObject.optString("creativetype");
            // Both fields are required, and getString also accepts JSON numbers, so 12.5 becomes
            // 12500 ms. Non-numeric text, like a JSON error, gives null.
            long duration = TimeParser.parseDurationMillis(dataObject.getString("duration"));
            long position = TimeParser.parseDurationMillis(dataObject.getString("position"));
            // A missing "sequence" becomes -1.
            int sequence = dataObject.optInt("sequence", -1);
            String tag = dataObject.optString("tag");

            timedEventInfo = new TimedEventInfo(
                    clientType, creativeType, duration, position, sequence, tag);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return timedEventInfo;
    }

    /**
     * Parses event data containing buffer percent, position and duration.
     *
     * @param inputJson The JSON data.
     */
    public static BufferEventInfo parseBufferEvent(String inputJson) {

        BufferEventInfo bufferEventInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            // bufferPercent is required and must convert to an int. Position and duration are read
            // as in parseTimedEvent, but non-numeric text throws NumberFormatException past the
            // JSONException handler.
            int bufferPercent = dataObject.getInt("bufferPercent");
            long position = TimeParser.parseDurationMillis(dataObject.getString("position"));
            long duration = TimeParser.parseDurationMillis(dataObject.getString("duration"));

            bufferEventInfo = new BufferEventInfo(bufferPercent, position, duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bufferEventInfo;
    }

    /**
     * Parses event data for creative-related event types.
     *
     * @param inputJson The JSON data.
     */
    public static CreativeEventInfo parseCreativeEventInfo(String inputJson) {

        CreativeEventInfo creativeEventInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            AdFormat clientType = TimeParser.parseClient(dataObject);
            String creativeType = dataObject.optString("creativetype");
            String tag = dataObject.optString("tag");

            creativeEventInfo = new CreativeEventInfo(clientType, creativeType, tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return creativeEventInfo;
    }

    /**
     * Parses event data containing an ad position, client, offset and tag.
     *
     * @param inputJson The JSON data.
     */
    public static OffsetEventInfo parseOffsetEvent(String inputJson) {

        OffsetEventInfo offsetEventInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            AdPosition adPosition = TimeParser.parseAdPosition(dataObject);
            AdFormat clientType = TimeParser.parseClient(dataObject);
            String offset = dataObject.optString("offset");
            String tag = dataObject.optString("tag");

            offsetEventInfo = new OffsetEventInfo(adPosition, clientType, offset, tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return offsetEventInfo;
    }

    /**
     * Parses event data containing a new and an old state.
     *
     * @param inputJson The JSON data.
     */
    public static StateChangeInfo parseStateChange(String inputJson) {

        StateChangeInfo stateChange = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            String creativeType = dataObject.optString("creativetype");
            // Both states are required. Locale.US upper-casing lets lower-case names match the
            // constants on any device locale. An unknown name throws IllegalArgumentException past
            // the handler.
            PlaybackPhase newState =
                    PlaybackPhase.valueOf(dataObject.getString("newstate").toUpperCase(Locale.US));
            PlaybackPhase oldState =
                    PlaybackPhase.valueOf(dataObject.getString("oldstate").toUpperCase(Locale.US));
            String tag = dataObject.optString("tag");

            stateChange = new StateChangeInfo(creativeType, newState, oldState, tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stateChange;
    }

    /**
     * Parses event data containing a new and an old state.
     *
     * @param inputJson The JSON data.
     */
    public static StateChangeEventInfo parseStateChangeEvent(String inputJson) {

        StateChangeEventInfo stateChangeEvent = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            String creativeType = dataObject.optString("creativetype");
            // Parsed exactly as in parseStateChange; only the result type differs.
            PlaybackPhase newState =
                    PlaybackPhase.valueOf(dataObject.getString("newstate").toUpperCase(Locale.US));
            PlaybackPhase oldState =
                    PlaybackPhase.valueOf(dataObject.getString("oldstate").toUpperCase(Locale.US));
            String tag = dataObject.optString("tag");

            stateChangeEvent = new StateChangeEventInfo(creativeType, newState, oldState, tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stateChangeEvent;
    }

    /**
     * Parses event data containing a tag and a list of companion ads.
     *
     * @param inputJson The JSON data.
     */
    public static CompanionsInfo parseCompanions(String inputJson) {

        CompanionsInfo companionsInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            // Unlike the other parsers, tag is required here.
            String tag = dataObject.getString("tag");
            JSONArray companionDataArray = dataObject.getJSONArray("companions");

            List<CompanionAd> companions = new ArrayList<>();

            // Element order is kept and an empty array gives an empty list. Any non-object element
            // makes the whole result null.
            for (int i = 0; i < companionDataArray.length(); i++) {
                companions.add(CompanionAd.fromJson(companionDataArray.getJSONObject(i)));
            }

            companionsInfo = new CompanionsInfo(tag, companions);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return companionsInfo;
    }

    public static MethodItemsInfo parseItemsRequest(String inputJson) {

        MethodItemsInfo playlistItemRequest = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            // items, method and relatedFile are all required; any one missing yields null.
            List<PlaylistItem> playlist = PlaylistItem.listFromJson(dataObject.getJSONArray("items"));
            String method = dataObject.getString("method");
            String relatedFile = dataObject.getString("relatedFile");

            playlistItemRequest = new MethodItemsInfo(method, relatedFile, playlist);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return playlistItemRequest;
    }

    public static MethodInfo parseMethod(String inputJson) {

        MethodInfo methodInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            methodInfo = new MethodInfo(dataObject.getString("method"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return methodInfo;
    }

    public static ItemInfo parseItemRequest(String inputJson) {

        ItemInfo itemInfo = null;

        try {
            JSONObject dataObject = new JSONObject(inputJson);

            PlaylistItem item = PlaylistItem.fromJson(dataObject.getJSONObject("item"));
            // "item" and "method" are required. The comparison is case-sensitive, so "Manual" or
            // any other value counts as automatic.
            boolean automatic = !dataObject.getString("method").equals("manual");

            itemInfo = new ItemInfo(item, automatic);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return itemInfo;
    }
}
