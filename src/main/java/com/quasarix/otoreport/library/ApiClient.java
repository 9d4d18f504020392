package com.quasarix.otoreport.library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Builds the plain requests (banners, schedule list) and the list checks that the screens share.
 */
public class ApiClient {

    /**
     * Sends command with the four parameters p1 to p4 (P001 to P004). The member id, device id and
     * cell fields are encrypted with the empty key; an empty cell field is sent empty.
     */
    public JSONObject request(String id, String regId, String command, String p1, String p2, String p3, String p4,
                              String cellId, String lac, String mcc, String mnc) {
        MessageDecoder crypt = new MessageDecoder();
        HashMap<String, String> data = new HashMap<>();
        try {
            data.put("1001", MessageDecoder.toText(crypt.encrypt(id, "")));
            data.put("1111", MessageDecoder.toText(crypt.encrypt(regId, "")));
            data.put("2020", cellId.isEmpty() ? "" : MessageDecoder.toText(crypt.encrypt(cellId, "")));
            data.put("2121", lac.isEmpty() ? "" : MessageDecoder.toText(crypt.encrypt(lac, "")));
            data.put("2222", mcc.isEmpty() ? "" : MessageDecoder.toText(crypt.encrypt(mcc, "")));
            data.put("1212", mnc.isEmpty() ? "" : MessageDecoder.toText(crypt.encrypt(mnc, "")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        data.put("D0001", command);
        data.put("P001", p1);
        data.put("P002", p2);
        data.put("P003", p3);
        data.put("P004", p4);

        data.put("K0101", setting.keyK0101);
        data.put("N0101", setting.keyN0101);
        data.put("N0111", setting.keyN0111);

        data.put("V1001", "11");
        data.put("V1002", "35");
        data.put("V1003", "1");

        return new ApiSigner().send(setting.baseUrl, data);
    }

    /**
     * True when text parses as a JSON array or object.
     */
    public boolean isJsonValid(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException notArray) {
                return false;
            }
        }
    }

    /**
     * Whether the pipe-delimited list holds needle, which the callers wrap in pipes so that only a
     * whole entry matches: "|BV|" is in "|R|BV|", "|B|" is not.
     */
    public static boolean contains(String list, String needle) {
        return list.contains(needle);
    }

    /**
     * Whether code is a whole entry of list, given as "|a|b|".
     */
    public static boolean containsCode(String code, String list) {
        return contains(list, "|" + code + "|");
    }
}
