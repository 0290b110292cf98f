/*
 * Receives the login result: success carries nothing, and failure carries a message.
 */
package listener;

/**
 * 登录回调
 */
public interface LoginListener {
    void loginSucceed();

    void loginFailed(String msg);
}
