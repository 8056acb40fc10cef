package app.api.model;

import org.json.JSONObject;

/**
 * The device's registration reply; toString gives the JSON that AppHelper.parseRegisterInfo reads.
 */
public class RegisterInfo {

    public String account;

    @Override
    public String toString() {
        // JSONObject.quote escapes the text and turns a null account into an empty string.
        return "{\"account\":" + JSONObject.quote(account) + "}";
    }
}
