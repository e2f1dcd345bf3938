package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.InstanceLock;

import java.util.TimerTask;

class ReservationUnlockTask extends TimerTask {

    final Long lockId;
    final String key;
    final InstanceLock lock;
    final LicenseRequestorImpl requestor;
    private static final String[] STRINGS;

    // Decodes the log message parts
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "aF$r\u0001e\u0018/\r(<\u0019t\u0000{N\u0014\u0015\u0007 y\u00001\u000c/\u0002\"\u007f\u0019bY2\u001a,q\u00021\u0013hN,z\u0006t\u000ba\u00079oRe\u0010,\u000b\"i\u0006";
        int packedLength = "aF$r\u0001e\u0018/\r(<\u0019t\u0000{N\u0014\u0015\u0007 y\u00001\u000c/\u0002\"\u007f\u0019bY2\u001a,q\u00021\u0013hN,z\u0006t\u000ba\u00079oRe\u0010,\u000b\"i\u0006"
                .length();
        char chunkLength = '\u0010';
        int pos = -1;
        outer:
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int charCount = chars.length;
            int seed = 107;
            int index = 0;
            while (true) {
                if (charCount <= index) {
                    String value = new String(chars).intern();
                    decoded[count++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                char current = chars[index];
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[index] = (char) (current ^ (seed ^ mask));
                index++;
            }
        }
    }

    ReservationUnlockTask(LicenseRequestorImpl requestor, Long lockId, String key, InstanceLock lock) {
        this.requestor = requestor;
        this.lockId = lockId;
        this.key = key;
        this.lock = lock;
    }

    @Override
    public void run() {
        LicenseRequestorImpl.getLogger().debug(STRINGS[1] + lockId + STRINGS[0] + key + STRINGS[2]);
        try {
            Long timerLockId = LicenseRequestorImpl.getLockStamps(requestor).remove(key);
            if (timerLockId != null)
                lock.unlockWrite(timerLockId);
        } catch (IllegalMonitorStateException e) {
            // the lock is no longer held with this stamp
        }
        LicenseRequestorImpl.getUnlockTimers(requestor).remove(key);
    }
}
