package com.ixmevex.basemodule.service

/**
 * What PgService's binder offers: logging this device in to the P2P network.
 */
interface PgServiceInterface {
    /**
     * Logs in as [userName] ("_DEV_" + the user's uuid) named [deviceName] at the P2P server
     * [p2pAddress]:[port], in group [groupName], relayed through [transpondAddress]; [timerOut] is
     * the login timeout in ms, [nodeOption] the node's options (0x80 for request-only accounts).
     */
    fun login(userName: String, deviceName: String, p2pAddress: String, port: String, timerOut: Long,
              groupName: String, transpondAddress: String, nodeOption: Int)
}
