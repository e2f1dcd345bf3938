package com.tellenix.glservice.interfaces.outgoing;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SyncMessageRecord;

import java.util.List;

/**
 * Sends binary messages to the back office.
 */
public interface BinaryRequestSender {

    /**
     * @param message the message to send
     * @param url the URL to post it to
     * @param hostIds the host ids of the sending server
     * @return the response, or null if the peer sent none
     */
    Record.PropertyMap send(SyncMessageRecord message, String url, List<HostId> hostIds) throws FlxException;
}
