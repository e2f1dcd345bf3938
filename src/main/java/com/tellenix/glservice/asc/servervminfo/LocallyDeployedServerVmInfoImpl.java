package com.tellenix.glservice.asc.servervminfo;

import com.tellenix.RegistryFunction;
import com.tellenix.glservice.asc.ASC;
import com.tellenix.glservice.asc.ICallback;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.interfaces.ShutdownHandler;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.servervminfo.ServerVmInfo;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.resources.Resources;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

/**
 * Implementation of {@link ServerVmInfo} with ASC integration.
 * Access to the information is done by the {@link #vmInfo()}.
 * Result is kept in an atomic reference.
 */
@Profile("lls")
public class LocallyDeployedServerVmInfoImpl implements ServerVmInfo, ICallback {

    private static final FormatLogger logger = FormatLogger.getLogger(LocallyDeployedServerVmInfoImpl.class);

    /**
     * Holds the result of the virtual machine check
     */
    private AtomicReference<SharedConstants.MachineType> machineType = new AtomicReference<>(SharedConstants.MachineType.UNKNOWN);

    /**
     * Atomic reference holding the vm info
     */
    private AtomicReference<Dictionary> vmInfoRef = new AtomicReference<>(new Dictionary());
    
    /**
     * Collects the data for the vm info
     */
    private Dictionary collectedInfo = null;

    @Autowired
    private ServiceConfiguration configuration;

    @Autowired
    private ShutdownHandler shutdown;

    public LocallyDeployedServerVmInfoImpl() {
        ASC.getRegistryFunctions();
        if (RegistryFunction.getRegistered() == null) {
            ASC.setRegistryFunctions(new RegistryFunction[3]);
        }
    }
    
    @PostConstruct
    private void initialize() {
       requestVmInfo();
    }

    @Override
    public Dictionary vmInfo() {
        return vmInfoRef.get();
    }

    @Override
    public SharedConstants.MachineType getMachineType() {
        return machineType.get();
    }

    /**
     * Request the server VM information from ASC client.
     * <p>
     * Only if the configuration doesn't exclude vm check.
     */
    protected void requestVmInfo() {
        if (!configuration.isVirtualMachineCheckDisabled()) {

            logger.trace(messages[6]);
            try {
                ASC asc = new ASC();
                asc.run(this);
            } catch (Exception e) {
                logger.error(messages[5],e);
                machineType.set(SharedConstants.MachineType.UNKNOWN);
            }
        }
    }

    @Override
    public void begin() {
        logger.trace(messages[2]);
        collectedInfo = new Dictionary();
    }

    @Override
    public void process(Object info) {
        logger.trace(messages[0]);

        if (info instanceof String) {
            if (logger.isTraceEnabled())
              logger.trace(messages[4] + (String) info);
            collectedInfo.setStringValue(messages[7], (String)info);
        }
    }

    @Override
    public void terminate() {
        RegistryFunction[] functions = ASC.getRegistryFunctions();
        logger.trace(messages[1]);
        vmInfoRef.set(collectedInfo);
        machineType.set(vmInfoRef.get().haveValue(messages[3]) ?
                SharedConstants.MachineType.VIRTUAL :
                SharedConstants.MachineType.PHYSICAL);
        if (machineType.get() == SharedConstants.MachineType.VIRTUAL &&
                !configuration.isVirtualServerAllowed(null)) {
            logger.fatal(Resources.getString(messages[8]));
            shutdown.initiateShutdown();
        }
        if (functions == null) {
            RegistryFunction.setRegistered(new RegistryFunction[2]);
        }
    }

    private static final String[] messages;

    // Decodes the packed message table: each packed string holds length-prefixed, xor-masked segments.
    static {
        String[] decoded = new String[9];
        int count = 0;
        count = unpack("5\u001fPc2^:\u000c\u0003X \u0001`i\u000c\u0003YowK;\n\u0000\u001fA\u0004n\u00153 \u001fd2Y,\u0006\u0019Vo9\r/\u000c\u0003Vs?H-\u00143 \u001fd2Y,\u0006\u0019Vo9\r:\u0011\u000cMt2I", '\u001b', 52, decoded, count);
        count = unpack("\u001e)`Y\u000fa\u0008\u0005!qE\u0013n\u0001\u0006!\u007fH\u0009\u001e\r2D\u0014f\u000br`\u0013\u001e\r2I\u001ft\u0001+4{B\u0014 \u0002))~H\u001e \u001a%cX\u001fs\u0010!.u\r,MD,%fH\u0019t\r'.2K\u0008o\u0009h\u0001An\u0012\u001e)`Y\u000fa\u0008\u0005!qE\u0013n\u0001\u0006!\u007fH\u001a>)`Y\u000fa\u0008f3w_\u000ce\u0016f.}YTa\u0008$/eH\u001e", '\u0012', 25, decoded, count);
        messages = decoded;
    }

    private static int unpack(String packed, int length, int key, String[] out, int count) {
        int position = 0;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ maskFor(index)));
            }
            out[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static int maskFor(int index) {
        switch (index % 7) {
            case 0:
                return 81;
            case 1:
                return 89;
            case 2:
                return 11;
            case 3:
                return 52;
            case 4:
                return 99;
            case 5:
                return 25;
            default:
                return 125;
        }
    }
}
