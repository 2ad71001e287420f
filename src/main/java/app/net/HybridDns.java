package app.net;

import android.text.TextUtils;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import app.device.AppConfig;

public class HybridDns implements Dns {
    public static final Dns systemDns = Dns.SYSTEM;

    /**
     * The system lookup always runs first. A host with an IP cached in PLAY_DOMAIN (filled by
     * DnsResolver) then uses that IP instead, also when the system lookup failed. Any failure in
     * the override keeps the system result, or throws the system failure when there is none.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> inetAddresses = null;
        UnknownHostException systemFailure = null;
        try {
            inetAddresses = systemDns.lookup(hostname);
        } catch (UnknownHostException e) {
            systemFailure = e;
        }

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

        if (inetAddresses == null) {
            throw systemFailure;
        }
        return inetAddresses;
    }
}
