// Stand-in for the NGA ad SDK's factory: it hands out the one NGASDK.
package cn.alletia.nga;

public class NGASDKFactory {
    private static final NGASDK sSdk = new NGASDK();

    public static NGASDK getNGASDK() {
        return sSdk;
    }
}
