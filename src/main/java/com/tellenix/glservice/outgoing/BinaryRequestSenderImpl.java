package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.interfaces.outgoing.BinaryRequestSender;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SyncMessageRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Posts sync messages to the back office with the {@link BinaryRestTemplate} and parses the answers.
 */
public class BinaryRequestSenderImpl implements BinaryRequestSender {

    /** URL variable (and request header) naming the host ids of the sender. */
    private static final String HOST_IDS = "hostIds";

    @Autowired
    private BinaryRestTemplate restTemplate;

    @Override
    public Record.PropertyMap send(SyncMessageRecord message, String url, List<HostId> hostIds) throws FlxException {
        // Must stay mutable, because postMessage adds the request id to this map.
        final Map<String, String> urlVars = new HashMap<>();
        // Null or empty host ids send no host-id variable or header at all.
        if (hostIds != null && !hostIds.isEmpty()) {
            // Comma-joined values, e.g. ids "a" and "b" give "a,b".
            urlVars.put(HOST_IDS, hostIds.stream().map(HostId::getValue).collect(Collectors.joining(",")));
        }
        final byte[] answer = restTemplate.postMessage(message.getBytes(), url, urlVars);
        // A 204 or an empty body returns null, so callers must handle a missing answer.
        if (answer == null || answer.length == 0) {
            return null;
        }
        return new Record.PropertyMap(answer);
    }
}
