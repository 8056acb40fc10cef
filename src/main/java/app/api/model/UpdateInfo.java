package app.api.model;

import org.json.JSONObject;

/**
 * The newest app version; toString gives the JSON that Utils.parseUpdateInfo reads.
 */
public class UpdateInfo {

    public int versionCode;
    public String versionName;
    public String url;

    @Override
    public String toString() {
        // The strings are quoted and escaped, so parseUpdateInfo reads equal fields back; a null
        // string comes back as "".
        return "{\"version_code\":" + versionCode + ",\"version_name\":" + JSONObject.quote(versionName) + ",\"url\":" + JSONObject.quote(url) + "}";
    }
}
