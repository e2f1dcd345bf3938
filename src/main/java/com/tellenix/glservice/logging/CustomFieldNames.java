package com.tellenix.glservice.logging;

import net.logstash.logback.fieldnames.LogstashFieldNames;

public class CustomFieldNames extends LogstashFieldNames {

    public CustomFieldNames() {
        setLogger(names[2]);
        setThread(names[1]);
        setLevelValue(names[3]);
        setStackTrace(names[0]);
    }

    private static final String[] names;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "a\u007f}\u00035[8`j\u007f\u0005";
        int dataLength = "a\u007f}\u00035[8`j\u007f\u0005".length();
        char chunkLength = '\u000b';
        int pos = -1;
        outer: while (true) {
            int seed = 73;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                names = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "QTY2\u0008&UK]F2\u000bISL0\u000c0UK]F2\u000bIY]2\u0005l\rDP^2";
                                dataLength = "QTY2\u0008&UK]F2\u000bISL0\u000c0UK]F2\u000bIY]2\u0005l\rDP^2".length();
                                chunkLength = '\u000b';
                                pos = -1;
                                break;
                        }
                        seed = 126;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 85;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 60;
                            break;
                        default:
                            mask = 5;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }

}
