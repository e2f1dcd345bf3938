package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.sync.SyncStatisticsUpdate;
import com.tellenix.glservice.operations.SyncStatisticsMXBean;

import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * A place to implement some of the behavior of the sync statistics MBean.
 */
public class SyncStatistics implements SyncStatisticsMXBean, SyncStatisticsUpdate {

    private final ConcurrentSkipListSet<String> normalPrioritySessions;
    private final ConcurrentSkipListSet<String> highPrioritySessions;

    private static int[] overrides;

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "<c;\u001cRcS4g'%Vot/i;\u000cwch.i \u001bW;\u0015<c;\u001cRcU2r\"\u0014HU~.s&\u001aJu&\u0002q ";
        int encodedLength = "<c;\u001cRcS4g'%Vot/i;\u000cwch.i \u001bW;\u0015<c;\u001cRcU2r\"\u0014HU~.s&\u001aJu&\u0002q ".length();
        char segmentLength = '\u001b';
        setOverrides((int[]) null);
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (72 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) >= encodedLength) {
                break;
            }
            segmentLength = encoded.charAt(offset);
        }
        strings = decoded;
    }

    /**
     * Constructor
     */
    public SyncStatistics() {
        normalPrioritySessions = new ConcurrentSkipListSet<>();
        highPrioritySessions = new ConcurrentSkipListSet<>();
    }

    public String[] getActiveSyncSessions() {
        return normalPrioritySessions.toArray(new String[normalPrioritySessions.size()]);
    }

    public String[] getActiveHighPrioritySyncSessions() {
        return highPrioritySessions.toArray(new String[highPrioritySessions.size()]);
    }

    public void startSyncs(final List<String> instanceIDs, boolean isHighPriority) {
        boolean modeFlag = InstancePriorities.modeFlag();
        if (isHighPriority) {
            highPrioritySessions.addAll(instanceIDs);
            if (modeFlag) {
                return;
            }
        }
        normalPrioritySessions.addAll(instanceIDs);
    }

    @Override
    public void startSync(final String instanceID, boolean isHighPriority) {
        boolean guard = InstancePriorities.guardFlag();
        if (isHighPriority) {
            highPrioritySessions.add(instanceID);
            if (!guard) {
                return;
            }
        }
        normalPrioritySessions.add(instanceID);
    }

    @Override
    public void endSync(final String instanceID) {

        normalPrioritySessions.remove(instanceID);
        highPrioritySessions.remove(instanceID);
    }

    /**
     * Check on whether the server instance is in a sync already.  If so, return true, otherwise false.
     */
    @Override
    public boolean isSyncing(final String instanceID) {
        if (normalPrioritySessions.contains(instanceID) || highPrioritySessions.contains(instanceID)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check to see if the normal priority set of sync sessions is active.
     */
    public boolean hasNormalSessions() {
        return !normalPrioritySessions.isEmpty();
    }

    /**
     * Check to see if the high priority set of sync sessions is active.
     */
    public boolean hasHighPrioritySessions() {
        return !highPrioritySessions.isEmpty();
    }
    
    @Override
    public String toString() {
        return new StringJoiner(strings[2], SyncStatistics.class.getSimpleName() + "", "")
            .add(strings[1] + normalPrioritySessions)
            .add(strings[0] + highPrioritySessions)
            .toString();
    }
    
    /**
     * Reports whether either session type has entries.
     */
    public boolean hasAnySessions() {
        if (!normalPrioritySessions.isEmpty() || !highPrioritySessions.isEmpty()) {
            return true;
        }
        return false;
    }

    public static void setOverrides(int[] overrides) {
        SyncStatistics.overrides = overrides;
    }

    public static int[] getOverrides() {
        return overrides;
    }

}
