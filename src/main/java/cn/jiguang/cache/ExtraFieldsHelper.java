/*
 * Holds one process-wide string map behind a singleton. getString looks up a single field;
 * appendTo copies every field into a report JSON object. Both methods synchronize on the instance.
 */
package cn.jiguang.cache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Extra fields kept by key (component versions by SdkType name) and added to each report
public class ExtraFieldsHelper {
    private static final ExtraFieldsHelper instance = new ExtraFieldsHelper();
    private final Map<String, String> fields = new HashMap<String, String>();

    public static ExtraFieldsHelper getInstance() {
        return instance;
    }

    public synchronized String getString(String key, String def) {
        String value = fields.get(key);
        return value == null ? def : value;
    }

    public synchronized void appendTo(JSONObject report) throws JSONException {
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // A same-named key already in the report is overwritten.
            report.put(entry.getKey(), entry.getValue());
        }
    }
}
