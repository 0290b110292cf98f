/*
 * Holds one listener. getListener is package-private, so only the node reads it, and while the
 * listener is null the node drops its callbacks.
 */
package briletor;

/**
 * Stand-in for the vendor's node callback holder (part of the native P2P node, see pgLibJNINode):
 * keeps the listener that the node calls back.
 */
public class pgLibJNINodeProc {
    private OnMJNINodeProcListener mListener;

    public pgLibJNINodeProc() {
    }

    public void setListener(OnMJNINodeProcListener listener) {
        mListener = listener;
    }

    OnMJNINodeProcListener getListener() {
        return mListener;
    }

    public interface OnMJNINodeProcListener {
        /**
         * A peer's request: meth 36 message (sObj is the own peer name), 32 the peer opens the
         * object sObj (answer with ObjectExtReply(sObj, 0, .., uHandle)), 33 the peer closed it.
         */
        int OnExtRequest(String sObj, int uMeth, String sData, int uHandle, String sPeer);

        /**
         * The answer to an own ObjectRequest that named sParam (login: ("pgConnectSvr", 0, "", "pgLogin")).
         */
        int OnReply(String sObj, int uErr, String sData, String sParam);
    }
}
