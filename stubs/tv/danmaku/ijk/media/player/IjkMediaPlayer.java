// Stand-in for ijkplayer (tv.danmaku.ijk.media), which no registry serves.
package tv.danmaku.ijk.media.player;

/** The native library hooks; there is no native library, so they do nothing. */
public class IjkMediaPlayer implements IMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }
}
