package cn.jiguang.core.dns;

// Stand-in for a DNS SRV record: target host and port
public class ServiceRecord {
    private final String target;
    private final int port;

    public ServiceRecord(String target, int port) {
        this.target = target;
        this.port = port;
    }

    public String getTarget() {
        return target;
    }

    public int getPort() {
        return port;
    }
}
