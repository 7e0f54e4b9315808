// Stand-in for the NGA ad SDK's listener of what happens on an ad's template page.
package cn.alletia.nga.plugin.event;

public interface AdEventListener {
    void onAdEvent(AdEvent event);
}
