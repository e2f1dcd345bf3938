package com.tellenix.glservice.logging;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("all")
public class EndpointSpec {

    // Note: hard coded port if not specified by end user:
    private String host;
    private int port = 12201;
    private String protocol = stringTable[5];

    private static final String[] stringTable;
    static {
        String[] strTbl = new String[8];
        int strTblIdx = 0;

        String strTblList = 
                "`\u0004oZl8~\u0015-vUz#\u007fRJtFl;\u007fV\u0005h\u000f#*hE\u000fg@f+0@\u000et\u0014l=0A\u0009t\u0017|\u0004rUo&t\u0015-vUz#\u007fRJePg=uF\u0019";

        int key = 63;
        int i = 0;
        int len = strTblList.length();
        int pieceLen = 45;

        while (true) {
            String encodedString = strTblList.substring(i, i+pieceLen);
            char[] elements = encodedString.toCharArray();
            int j, decodedElementsLen;
            for (j = 0, decodedElementsLen = elements.length; j < decodedElementsLen; j++)
                elements[j] ^= key ^ (j % 7 == 0 ? 10 : (j % 7 == 1 ? 85 : (j % 7 == 2 ? 59 : (j % 7 == 3 ? 11 : (j % 7 == 4 ? 60 : (j % 7 == 5 ? 112 : 47))))));
            encodedString = new String(elements).intern();
            strTbl[strTblIdx++] = encodedString;
            i += pieceLen;
            if (i < len) {
                pieceLen = strTblList.charAt(i);
                i++;
                continue;
            }
            if (key == 33) {
                break;
            }
            // the first list is done; the second one is decoded with another key
            strTblList = 
                    "^\u0010j\u0003_\u0017j\u0014b\u001alKq8j\u000b3hKd=aLTjEo%\u0003^\u0010j\u0003_\u0017j/l\u0006{Sq>i\u000b\u0015~No4}XTw_n%.I\u0011:\u0008F$j[\u0008nIm\u000c.C\u001bi^=\n~D\u0006nw?";
            i = 0;
            len = strTblList.length();
            pieceLen = 3;
            key = 33;
        }

        stringTable = strTbl;
    }

    /**
     * Encapsulate endpoint specification.  The specification holds a host alone, a host with a protocol or a port,
     * or a protocol, a host and a port; the default port is used when none is given.
     * @param endpointSpecification the endpoint specification
     */
    public EndpointSpec(final String endpointSpecification) {
        final boolean debugEnabled = LoggingBootstrap.getDebugEnabled();

        Splitter splitter = Splitter.on(" ").omitEmptyStrings();
        List<String> l = splitter.splitToList(Objects.requireNonNull(endpointSpecification));
        if (l.isEmpty() || l.size() > 3) {
            throw new IllegalArgumentException(stringTable[7]);
        }

        int portpos;
        try {
            switch (l.size()) {
                case 1:
                    host = l.get(0);
                    return;

                case 2:
                    String firstOfPair = l.get(0);
                    if (firstOfPair.equalsIgnoreCase(stringTable[6])) {
                        this.protocol = stringTable[3];
                        host = l.get(1);
                        return;
                    }
                    if (firstOfPair.equalsIgnoreCase(stringTable[2])) {
                        this.protocol = stringTable[2];
                        host = l.get(1);
                        return;
                    }
                    host = firstOfPair;
                    port = Integer.valueOf(l.get(1));
                    return;

                case 3:
                    this.protocol = l.get(0).toLowerCase(Locale.ENGLISH);
                    if (!this.protocol.equals(stringTable[2]) && !this.protocol.equals(stringTable[3])) {
                        throw new IllegalArgumentException(stringTable[0]);
                    }
                    host = l.get(1);
                    port = Integer.valueOf(l.get(2));
                    return;

                default:
                    throw new IllegalArgumentException(stringTable[1]);
            }
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(stringTable[4]);
        }
    }

    public static boolean isValid(final String endpointSpecification) {
        try {
            new EndpointSpec(endpointSpecification);
            return true;
        }
        catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProtocolAndHost() {
        return protocol + ":" + host;
    }

}
