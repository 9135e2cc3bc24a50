package au.com.jalletia.capture;

/**
 * Values fixed at build time. BUILD_ID and BUILD_VERSION are sent when the device registers;
 * BUILD_VERSION also names the folder the web files are copied to.
 */
public class BuildSettings {

    public static final String BUILD_ID = "capture-android";

    public static final int BUILD_VERSION = 1;

    /**
     * XOR-ed byte by byte into the key that signs the device registration request. Both hold 40
     * bytes, which is what DownloadingController reads.
     */
    public static final byte[] key1 = new byte[] {
            44, 4, -52, 59, 60, 43, -120, -10, 27, -65,
            -103, 80, 55, 25, -85, -35, -65, -113, -25, 39,
            -127, -8, 25, 26, 84, 77, -21, 108, 63, 83,
            -2, -100, 4, 61, 14, 65, -12, -17, -51, 91
    };

    public static final byte[] key2 = new byte[] {
            -100, 64, -113, 40, 79, 57, -80, 84, 97, 41,
            -98, -69, -36, -97, 20, 38, -22, -123, 43, -120,
            -7, -1, 56, 62, 90, -105, -54, -90, 1, 6,
            -123, 104, 7, -59, -84, -6, 32, 50, 96, 111
    };
}
