// Stand-in for Baidu's single-game SDK settings: the SDK's mode.
package com.duoku.platform.single;

public class DKPlatformSettings {

    public enum SdkMode {
        SDK_PAY
    }
}
