/*
 * Contract for turning client id-and-update-time records into a list of client id lists for a sync
 * session.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsClientIdAndUpdateTime;
import com.tellenix.lm.FlxException;

import java.util.List;

public interface ClientIdPager {
    public List<List<Long>> pageClientIds(List<GlsClientIdAndUpdateTime> clients, SyncSession session) throws FlxException;
}
