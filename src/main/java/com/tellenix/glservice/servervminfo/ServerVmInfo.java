package com.tellenix.glservice.servervminfo;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Dictionary;

/**
 * What is known about the (virtual) machine the server runs on.
 */
public interface ServerVmInfo {

    /** @return the VM information, or null if none was found */
    Dictionary vmInfo();

    SharedConstants.MachineType getMachineType();
}
