package home;

import org.json.JSONObject;

/**
 * Receives a schedule-list reply together with the filters it was asked with.
 */
public interface ResultListener {
    void onResult(JSONObject output, String target, String category, String date);
}
