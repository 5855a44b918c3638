package cn.jiguang.cache;

// The rolling per-request index of the push packets, and the prefix put before the network type in the
// server-list query (nothing in the tree sets one, so it is empty)
public class HostIndexTracker {
    private static final HostIndexTracker instance = new HostIndexTracker();
    private short index;

    public static HostIndexTracker getInstance() {
        return instance;
    }

    public String getPrefix() {
        return "";
    }

    public synchronized short getIndex() {
        return index;
    }

    public synchronized short nextIndex() {
        return ++index;
    }
}
