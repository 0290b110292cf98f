/*
 * Reports whether the tunnel connected; a failure carries the state number.
 */
package listener;

/**
 * 隧道连接回调
 */
public interface TunnelListener {
    void connectSucceed();

    void connectFailed(int state);
}
