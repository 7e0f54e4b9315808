// Stand-in for the Facebook SDK's GraphObject: a Graph object kept as JSON.
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface GraphObject {
    Object getProperty(String propertyName);

    void setProperty(String propertyName, Object propertyValue);

    Map<String, Object> asMap();

    final class Factory {
        private Factory() {}

        public static GraphObject create() { return create(new JSONObject()); }

        public static GraphObject create(final JSONObject json) {
            return new GraphUser() {
                public Object getProperty(String propertyName) { return json.opt(propertyName); }

                public void setProperty(String propertyName, Object propertyValue) {
                    try {
                        json.put(propertyName, propertyValue);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                }

                // The map here is a fresh HashMap filled from the JSON, so changes to it never
                // reach the object, unlike the SDK, whose asMap view writes through to the JSON.
                public Map<String, Object> asMap() {
                    Map<String, Object> map = new HashMap<String, Object>();
                    for (Iterator<String> it = json.keys(); it.hasNext();) {
                        String key = it.next();
                        map.put(key, json.opt(key));
                    }
                    return map;
                }

                public String getId() { return json.optString("id", null); }

                public String getName() { return json.optString("name", null); }
            };
        }
    }
}
