package com.tellenix.glservice.outgoing;

import com.tellenix.lm.bs.service.ConfigService;
import com.tellenix.lm.bs.service.ConfigService$ConfigGroup;
import com.tellenix.lm.bs.service.ConfigService$ConfigSource;

// Configuration items
public class LicenseRequestorImpl$ConfigSource implements ConfigService$ConfigSource {
    // Reservation locking beans
    private static LicensingReservationLockingBean[] beans;
    private static final String[] STRINGS;

    public static void setBeans(LicensingReservationLockingBean[] beans) {
        LicenseRequestorImpl$ConfigSource.beans = beans;
    }

    public static LicensingReservationLockingBean[] getBeans() {
        return beans;
    }

    public void addConfigItems() {
        ConfigService.addGroup(STRINGS[7]).
                addString(new String[]{STRINGS[2], STRINGS[1]});

        ConfigService$ConfigGroup g2 = ConfigService.addGroup(STRINGS[5]);

        g2.addBoolean(new String[]{STRINGS[0]});
        g2.addDuration(new String[]{STRINGS[4]});
        g2.addUnsigned(new String[]{STRINGS[3]});
        g2.addDuration(new String[]{STRINGS[6]});
    }

    // Clears the beans, then decodes the configuration labels
    static {
        String[] decoded = new String[8];
        int count = 0;
        setBeans(null);
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0016';
        int pos = -1;
        outer:
        while (true) {
            int seed = 61;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u001b';
                                pos = -1;
                                break;
                        }
                        seed = 110;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 37;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 68;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 95;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 119;
                            break;
                    }
                    chars[index] = (char) (current ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }
}
