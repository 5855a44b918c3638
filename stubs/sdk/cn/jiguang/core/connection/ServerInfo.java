package cn.jiguang.core.connection;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the push server list parsed from the UDP reply. The reply's real format is not known, so this
// reads plain "host:port" lines: the first is the main server, the others are backups.
public class ServerInfo {
    private String host;
    private int port;
    private final List<String> backupHosts = new ArrayList<String>();
    private final List<Integer> backupPorts = new ArrayList<Integer>();

    public void parseAddress(String reply) {
        String[] address = reply.trim().split("\n")[0].trim().split(":");
        host = address[0];
        port = Integer.parseInt(address[1]);
    }

    public void parseBackupAddresses(String reply) {
        String[] lines = reply.trim().split("\n");
        for (int i = 1; i < lines.length; i++) {
            String[] address = lines[i].trim().split(":");
            backupHosts.add(address[0]);
            backupPorts.add(Integer.valueOf(address[1]));
        }
    }

    public boolean isInvalid() {
        return host == null || host.length() == 0 || port <= 0;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public List<String> getBackupHosts() {
        return backupHosts;
    }

    public List<Integer> getBackupPorts() {
        return backupPorts;
    }
}
