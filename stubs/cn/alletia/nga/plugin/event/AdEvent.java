// Stand-in for the NGA ad SDK's event of an ad's template page: its type, data and message.
package cn.alletia.nga.plugin.event;

public class AdEvent {
    public enum Type { AdClick, AdClose, AdDownload, AdLoadFail }

    private final Type type;
    private final Object data;
    private final String message;

    public AdEvent(Type type, Object data, String message) {
        this.type = type;
        this.data = data;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
