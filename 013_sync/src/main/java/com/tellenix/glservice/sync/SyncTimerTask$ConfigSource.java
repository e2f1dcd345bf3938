package com.tellenix.glservice.sync;

import com.tellenix.lm.bs.service.ConfigService;

/**
 * collection of Configuration options related to synchronization
 */
public class SyncTimerTask$ConfigSource implements ConfigService.ConfigSource {
    private static final String[] strings;

    @Override
    public void addConfigItems() {
        ConfigService.ConfigGroup group = ConfigService.addGroup(strings[9]);
        group.addBoolean(strings[5],
                strings[15]);
        boolean enabled = InstancePriorities.isEnabled();
        group.addUnsigned(strings[10],
                strings[7]);
        group.addUnsigned(strings[18],
                strings[1]);
        group.addDuration(strings[0],
                strings[2]);
        group.addUnsigned(strings[11]);
        group.addDuration(strings[12]);
        group.addDuration(strings[8]);
        group.addBoolean(strings[6]);
        group.addUnsigned(strings[3])
                .setValidator(SyncTimerTask.getValidator())
                .addListener(SyncTimerTask.getListener());
        group.addBoolean(strings[14]);
        group.addBoolean(strings[17]);
        group.addBoolean(strings[16]);
        group.addUnsigned(strings[13]);
        group.addBoolean(strings[4]);

        if (!enabled) {
            SyncStatistics.setOverrides(new int[1]);
        }
    }

    // decodes the string table
    static {
        String[] decoded = new String[19];
        int count = 0;
        String encoded = "\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\u000e\u0012\u0002zrS\u0010\u000b}u\u000e-\u0012\u000c\u00045rH,\u000e\u0003\u0003h\u0010\u000b}u\u000e-\u0012\u000c\u00045tE.\u000e\u0003\u0013h\u000f\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\n\u0016\u0002\u0017\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e6\u0002\u0005\u000fKtI1\u0019\u000b\u0013b\u0012\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e;\u0005\u0003\u0005wcD\u0015\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e7\u0005\u0001\u000bnbE\u001f\u0007\u000e\u0011\u000b}u\u000e-\u0012\u000c\u00045vA9\u000e\u0011\u000eac\u0010\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e:\u000e\u000e\u0006b\u00174bhC~\u001f\rGonE~\u0009\u0003\u0004p&O8\r\u000b\u0004~\u0013\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e.\n\u0005\u0002hoZ;";
        int encodedLength = "\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\u000e\u0012\u0002zrS\u0010\u000b}u\u000e-\u0012\u000c\u00045rH,\u000e\u0003\u0003h\u0010\u000b}u\u000e-\u0012\u000c\u00045tE.\u000e\u0003\u0013h\u000f\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\n\u0016\u0002\u0017\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e6\u0002\u0005\u000fKtI1\u0019\u000b\u0013b\u0012\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e;\u0005\u0003\u0005wcD\u0015\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e7\u0005\u0001\u000bnbE\u001f\u0007\u000e\u0011\u000b}u\u000e-\u0012\u000c\u00045vA9\u000e\u0011\u000eac\u0010\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e:\u000e\u000e\u0006b\u00174bhC~\u001f\rGonE~\u0009\u0003\u0004p&O8\r\u000b\u0004~\u0013\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e.\n\u0005\u0002hoZ;".length();
        char chunkLength = '\u0012';
        int position = -1;
        decoding:
        while (true) {
            int key = 82;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 53;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 84;
                            break;
                        case 3:
                            mask = 114;
                            break;
                        case 4:
                            mask = 12;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 48;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break decoding;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        encoded = "@6>EfYGO\u0004\"EgE]^)\u000e\u0004`N]\u0017@6>EfYGO\u0004\"EgE]^)\u001f\u000eeEHX#\u0013@6>EfYGO\u0004\"EeR@C\"$\u001fl\u0014@6>EfYGO\u0016?\u0004x\u000eLB1/\u0007pD\u0010@6>EfYGO~(\u0005tBEI4\u0013@6>EfYGO\u0004\"EgEJC&(\u0019l\u0013@6>EfYGO\u0004\"EgEXY9?\u000eq\u0012@6>EfYGO\u0004\"EaH[I1)\u0018";
                        encodedLength = "@6>EfYGO\u0004\"EgE]^)\u000e\u0004`N]\u0017@6>EfYGO\u0004\"EgE]^)\u001f\u000eeEHX#\u0013@6>EfYGO\u0004\"EeR@C\"$\u001fl\u0014@6>EfYGO\u0016?\u0004x\u000eLB1/\u0007pD\u0010@6>EfYGO~(\u0005tBEI4\u0013@6>EfYGO\u0004\"EgEJC&(\u0019l\u0013@6>EfYGO\u0004\"EgEXY9?\u000eq\u0012@6>EfYGO\u0004\"EaH[I1)\u0018".length();
                        chunkLength = '\u0015';
                        position = -1;
                        break;
                }
                key = 25;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
}
