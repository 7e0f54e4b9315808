package cn.alletia.nga.plugin.tit.video;

// The status that VideoAdActivity's statistics report: 1 once the video has played to its end, else 0.
class VideoAdStatus {
    private static final VideoAdStatus sInstance = new VideoAdStatus();

    static VideoAdStatus getInstance() {
        return sInstance;
    }

    int getStatus(VideoAdActivity activity) {
        return activity.played ? 1 : 0;
    }
}
