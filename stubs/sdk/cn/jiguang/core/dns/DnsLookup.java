package cn.jiguang.core.dns;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the DNS SRV lookup of the push servers: there is no SRV resolver here and no push server, so it finds no records
public class DnsLookup {

    public static List<ServiceRecord> lookup(String name) {
        return new ArrayList<ServiceRecord>();
    }
}
