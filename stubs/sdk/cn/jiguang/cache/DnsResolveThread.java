package cn.jiguang.cache;

import java.net.InetAddress;

// Stand-in for the push SDK's DNS thread: resolves one host with InetAddress; the address stays null when it can't
final class DnsResolveThread extends Thread {
    private final String host;
    private volatile InetAddress address;

    DnsResolveThread(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            address = null;
        }
    }

    InetAddress getAddress() {
        return address;
    }
}
