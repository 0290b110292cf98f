// Stand-in for Bugly's upgrade module (com.tencent.bugly.beta): with no upgrade server there is never a
// newer version, so a check finds nothing to install.
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
