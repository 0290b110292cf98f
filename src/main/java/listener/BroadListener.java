package listener;

/**
 * 广播回调（P2PSdk.startBroadcast 的参数，SDK 尚未回调任何方法）
 */
public interface BroadListener {
}
