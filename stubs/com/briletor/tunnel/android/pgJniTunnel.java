package com.briletor.tunnel.android;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import briletor.pgLibJNINode;

/**
 * Stand-in for the vendor's native tunnel library (not served by any registry). It moves no bytes:
 * Start checks the config file, ConnectAdd accepts a peer that is logged in to the node stand-in
 * (as "_DEV_" + peer, the form the app gives devices) and records the port pair.
 */
public class pgJniTunnel {
    public static final int ERR_CONFIG = 1;
    public static final int ERR_NOT_STARTED = 2;
    public static final int ERR_OFFLINE = 11;

    private static boolean s_bStarted;
    private static final Set<String> s_Connects = new HashSet<>();

    public static synchronized int Start(String sCfgPath, String sDevInfo) {
        if (sCfgPath == null || !new File(sCfgPath).isFile()) {
            return ERR_CONFIG;
        }
        s_bStarted = true;
        return 0;
    }

    public static synchronized int ConnectAdd(String sSess, String sPeer, int iType, int iEncrypt,
                                              String sListenAddr, String sClientAddr, a out) {
        if (!s_bStarted) {
            return ERR_NOT_STARTED;
        }
        if (!pgLibJNINode.IsOnline(sPeer) && !pgLibJNINode.IsOnline("_DEV_" + sPeer)) {
            return ERR_OFFLINE;
        }
        s_Connects.add(sPeer + "|" + sListenAddr + "|" + sClientAddr);
        return 0;
    }

    public static synchronized int ConnectDelete(String sSess, String sPeer, int iType, int iEncrypt,
                                                 String sListenAddr, String sClientAddr) {
        return s_Connects.remove(sPeer + "|" + sListenAddr + "|" + sClientAddr) ? 0 : ERR_OFFLINE;
    }

    public static synchronized void Stop() {
        s_Connects.clear();
        s_bStarted = false;
    }

    /**
     * Out parameter of ConnectAdd (named as the app calls it).
     */
    public static class a {
        public a() {
        }
    }
}
