/*
 * Identifies a cloud server instance by one string host id made from its instance id, and adds
 * that id to the instance's URL variables under the name "instanceId".
 */
package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.HostId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Host ids of the server instances of a cloud (data center) server: an instance is known by its instance id.
 */
public class DatacenterServerInstanceHostId implements ServerInstanceHostId {

    @Override
    public HostId getHostId(GlsServerInstance serverInstance) {
        // Each call builds a new host id of type STRING whose value is the instance id.
        return HostId.newInstance(SharedConstants.HostIdType.STRING, serverInstance.getServerInstanceId());
    }

    @Override
    public List<HostId> getHostIds(GlsServerInstance serverInstance) {
        List<HostId> hostids = new ArrayList<HostId>();
        // The list always holds exactly one host id, the same one getHostId gives.
        hostids.add(getHostId(serverInstance));
        return hostids;
    }

    @Override
    public Map<String, String> getUrlVariables(GlsServerInstance serverInstance) {
        Map<String, String> map = serverInstance.getServerInstanceUrlVariableMap();
        // Puts the instance id into the map the instance returned and returns that same map,
        // replacing any "instanceId" entry it already had.
        map.put("instanceId", serverInstance.getServerInstanceId());
        return map;
    }

    @Override
    public boolean hasHostId(GlsServerInstance serverInstance) {
        // True only when the instance id getHostId would use is set.
        return serverInstance.getServerInstanceId() != null;
    }
}
