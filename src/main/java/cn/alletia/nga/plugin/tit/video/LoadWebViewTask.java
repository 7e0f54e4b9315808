package cn.alletia.nga.plugin.tit.video;

// Loads the ad's template page with its bid on the main thread (the activity's loadWebView) and
// lays it over the video.
class LoadWebViewTask implements Runnable {
    private final VideoAdActivity activity;
    private final String bid;

    LoadWebViewTask(VideoAdActivity activity, String bid) {
        this.activity = activity;
        this.bid = bid;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> activity.container.addView(activity.loadWebView(bid), activity.containerParams));
    }
}
