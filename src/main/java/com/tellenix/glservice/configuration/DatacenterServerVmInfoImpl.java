package com.tellenix.glservice.configuration;

import com.tellenix.glservice.servervminfo.ServerVmInfo;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Dictionary;

/**
 * {@link ServerVmInfo} of a cloud (data center) server: the machine it runs on is not examined.
 */
public class DatacenterServerVmInfoImpl implements ServerVmInfo {

    @Override
    public Dictionary vmInfo() {
        // This returns null rather than an empty dictionary.
        return null;
    }

    @Override
    public SharedConstants.MachineType getMachineType() {
        // The machine type is always UNKNOWN.
        return SharedConstants.MachineType.UNKNOWN;
    }
}
