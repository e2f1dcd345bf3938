package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.serverhostids.LocallyDeployedServerHostids;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

@Profile("lls")
public class LocallyDeployedServerInstanceHostId implements ServerInstanceHostId {

    @Autowired
    LocallyDeployedServerHostids serverHostId;

    @Autowired
    ServerConfiguration config;

    @Override
    public HostId getHostId(GlsServerInstance serverRuntimeInstance) {
        return serverHostId.activeServerHostId();
    }

    @Override
    public List<HostId> getHostIds(GlsServerInstance serverRuntimeInstance) {
        List<HostId> hostidList = new ArrayList<HostId>();
        HostId activeHostid = getHostId(serverRuntimeInstance);
        if (activeHostid != null) {
            hostidList.add(activeHostid);
        }
        return hostidList;
    }

    @Override
    public Map<String, String> getUrlVariables(GlsServerInstance serverRuntimeInstance) {
        Map<String, String> map = serverRuntimeInstance.getServerInstanceUrlVariableMap();
        map.put(
                lookupStrings[2],
                lookupStrings[1]);

        byte[] uuid = serverRuntimeInstance.getHostUUID();
        if (uuid != null) {
            map.put(lookupStrings[0],
                    StringUtil.toUUID(uuid));
        }
        return map;
    }

    @Override
    public boolean hasHostId(GlsServerInstance serverRuntimeInstance) {
        return getHostId(serverRuntimeInstance) != null;
    }

    private static final String[] lookupStrings;
    // decodes the lookup strings chunk by chunk with a rotating xor key
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "EWz\"tng}Cp.\u0001V\nAXj>|naM\u007f}";
        int encodedLength = "EWz\"tng}Cp.\u0001V\nAXj>|naM\u007f}".length();
        char chunkLength = '\u000b';
        int position = -1;
        outer:
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charCount = chars.length;
            int seed = 88;
            int pos = 0;
            while (true) {
                if (charCount <= pos) {
                    decoded[index++] = new String(chars).intern();
                    if ((position += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        break;
                    }
                    break outer;
                }
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 18;
                        break;
                    case 4:
                        key = 69;
                        break;
                    case 5:
                        key = 88;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            }
        }
        lookupStrings = decoded;
    }

}
