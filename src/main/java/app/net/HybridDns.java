package app.net;

import android.text.TextUtils;

import f.o;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import app.device.AppConfig;

public class HybridDns implements o {
    public static final o systemDns = o.SYSTEM;

    /**
     * The system lookup always runs first. A host with an IP cached in PLAY_DOMAIN (filled by
     * DnsResolver) then uses that IP instead. Any failure in the override keeps the system result.
     */
    @Override
    public List<InetAddress> a(String hostname) {
        List<InetAddress> inetAddresses = systemDns.a(hostname);

        // A pre-resolved IP for this host replaces the system result
        try {
            if (AppConfig.PLAY_DOMAIN != null) {
                String ip = AppConfig.PLAY_DOMAIN.get(hostname);

                if (!TextUtils.isEmpty(ip)) {
                    inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
                    AppConfig.logInfo("step: inetAddresses:" + inetAddresses);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inetAddresses;
    }
}
