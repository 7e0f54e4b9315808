// Stand-in for the NGA ad SDK's settings (such as t_url, the address of the ads' template page),
// which a device gets from the SDK's server; here a test or run sets them.
package cn.alletia.nga.config;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    private final Map<String, String> values = new HashMap<String, String>();

    public SdkConfig() {
        values.put("t_url", "http://localhost/nga/template");
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }
}
