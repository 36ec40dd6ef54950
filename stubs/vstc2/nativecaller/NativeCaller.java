// Stand-in for the VStarcam IP-camera native bridge. No camera exists here: searches find nothing,
// StartVUID fails with -2 and the other calls do nothing.
package vstc2.nativecaller;

public final class NativeCaller {
    private NativeCaller() {
    }

    public static int PPPPInitialOther(String server) {
        return 0;
    }

    public static void SetAPPDataPath(String path) {
    }

    public static void Init() {
    }

    public static void Free() {
    }

    public static void StartSearch() {
    }

    public static void StopSearch() {
    }

    public static int PPPPGetSystemParams(String did, int paramType) {
        return -1;
    }

    public static int TransferMessage(String did, String msg, int len) {
        return -1;
    }

    public static int StopPPPP(String did) {
        return 0;
    }

    public static int StartVUID(String param, String pwd, int bEnableLanSearch, String hd, String reserve,
                                int p2pType, String did, long serverTime) {
        return -2;
    }
}
