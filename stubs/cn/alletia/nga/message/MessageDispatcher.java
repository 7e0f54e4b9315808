// Stand-in for the NGA ad SDK's message dispatcher: a message goes to the receiver registered for
// the video id in its arg1.
package cn.alletia.nga.message;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

public class MessageDispatcher {
    private static final MessageDispatcher sInstance = new MessageDispatcher();

    private final SparseArray<Handler.Callback> receivers = new SparseArray<Handler.Callback>();

    public static MessageDispatcher getInstance() {
        return sInstance;
    }

    public void register(int videoId, Handler.Callback receiver) {
        receivers.put(videoId, receiver);
    }

    public void send(Message msg) {
        Handler.Callback receiver = receivers.get(msg.arg1);
        if (receiver != null) {
            receiver.handleMessage(msg);
        }
    }
}
