// Stand-in for the NGA ad SDK's constants: the ad type that a template page is asked for.
package cn.alletia.nga.sdk;

import java.util.Locale;

public class AdConstants {
    public enum AdType {
        VIDEO;

        public String getValue() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
