package com.tellenix.lm.tools;

import com.tellenix.lm.tools.exceptions.ArgumentUsageException;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the host portion of a server's URL.
 */
public class ServerHostInfo {
    // Resolved IP address of the host
    private final String hostAddress;
    /**
     * -1 when the URL has no explicit port, as URL.getPort reports; hasPort checks this.
     */
    private final int hostPort;
    // Resolved host name
    private final String hostName;
    // Full URL that the info came from
    private final String url;

    /**
     * Parse the URL and retrieve host information for REST header use
     *
     * @param url Server URL
     * @throws ArgumentUsageException if the URL is malformed or its host cannot be resolved
     */
    public ServerHostInfo(@NotNull String url) throws ArgumentUsageException {
        try {
            URL serverURL = new URL(url);
            // Resolves the host at construction, so an unknown host fails here as a usage error
            // rather than at request time.
            InetAddress address = InetAddress.getByName(serverURL.getHost());
            hostAddress = address.getHostAddress();
            hostPort = serverURL.getPort();
            // For an address given in the URL this may do a reverse lookup. It yields the textual
            // address when no name is found.
            hostName = address.getHostName();
            this.url = url;
        } catch (MalformedURLException | UnknownHostException e) {
            // Parse and lookup failures both become usage errors, so Main prints help and exits
            // with 1.
            throw new ArgumentUsageException("Unable to retrieve host information: " + e.getLocalizedMessage());
        }
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getHostPort() {
        return hostPort;
    }

    public String getHostName() {
        return hostName;
    }

    public boolean hasPort() {
        return hostPort != -1;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ServerHostInfo.class.getSimpleName() + "[", "]")
                .add("hostAddress='" + hostAddress + "'")
                .add("hostPort=" + hostPort)
                .add("hostName='" + hostName + "'")
                .add("url='" + url + "'")
                .toString();
    }
}
