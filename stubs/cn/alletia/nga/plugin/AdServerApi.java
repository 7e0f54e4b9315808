// Stand-in for the NGA ad SDK's ad-server calls: a failed load's event carries the server's error
// code as its data.
package cn.alletia.nga.plugin;

import cn.alletia.nga.plugin.event.AdEvent;

public class AdServerApi {
    public static String getErrorCode(AdEvent event) {
        return String.valueOf(event.getData());
    }
}
