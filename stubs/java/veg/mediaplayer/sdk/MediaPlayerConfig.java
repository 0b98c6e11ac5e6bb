// Stand-in for veg.mediaplayer.sdk.MediaPlayerConfig of the VXG Media Player SDK: the player
// view's settings that PlayerActivity2 changes and reads through MediaPlayer.getConfig().
package veg.mediaplayer.sdk;

public class MediaPlayerConfig {
    private int aspectRatioMode = 1;
    private int aspectRatioZoomModePercent = 100;
    private int dataReceiveTimeout = 30000;

    public void setAspectRatioMode(int mode) {
        aspectRatioMode = mode;
    }

    public void setAspectRatioZoomModePercent(int percent) {
        aspectRatioZoomModePercent = percent;
    }

    // Milliseconds without data, once the stream has started, after which it counts as lost.
    public int getDataReceiveTimeout() {
        return dataReceiveTimeout;
    }
}
