package com.tellenix.glservice.asc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@SuppressWarnings("NullAway")
public class Precompiled {

    // The precompiled Lua programs, each defining the global function of its name
    public enum Blob {
        serialize_parameters_java, bytes_to_lstring, get_host_ids, get_vm_detection, read_anchor,
        write_anchor, serialize_parameters_c, set_global_values, read_binding_info
    }

    public static InputStream getStream(Blob blob) {
        return new ByteArrayInputStream(getArray(blob));
    }

    public static byte[] getArray(Blob blob) {
        byte[] result = null;
        switch(blob) {
            case serialize_parameters_java:
                result = is64Bit ? PrecompiledAuto.serialize_parameters_java_blob_64 : PrecompiledAuto.serialize_parameters_java_blob_32;
                break;
            case bytes_to_lstring:
                result = is64Bit ? PrecompiledAuto.bytes_to_lstring_blob_64 : PrecompiledAuto.bytes_to_lstring_blob_32;
                break;
            case get_host_ids:
                result = is64Bit ? PrecompiledAuto.get_host_ids_blob_64 : PrecompiledAuto.get_host_ids_blob_32;
                break;
            case get_vm_detection:
                result = is64Bit ? PrecompiledAuto.get_vm_detection_blob_64 : PrecompiledAuto.get_vm_detection_blob_32;
                break;
            case read_anchor:
                result = is64Bit ? PrecompiledAuto.read_anchor_blob_64 : PrecompiledAuto.read_anchor_blob_32;
                break;
            case write_anchor:
                result = is64Bit ? PrecompiledAuto.write_anchor_blob_64 : PrecompiledAuto.write_anchor_blob_32;
                break;
            case serialize_parameters_c:
                result = is64Bit ? PrecompiledAuto.serialize_parameters_c_blob_64 : PrecompiledAuto.serialize_parameters_c_blob_32;
                break;
            case set_global_values:
                result = is64Bit ? PrecompiledAuto.set_global_values_blob_64 : PrecompiledAuto.set_global_values_blob_32;
                break;
            case read_binding_info:
                result = is64Bit ? PrecompiledAuto.read_binding_info_blob_64 : PrecompiledAuto.read_binding_info_blob_32;
                break;
            default:
                break;
        }
        return result;
    }

    private static boolean is64Bit;

    static {
        String[] decoded = new String[2];
        decodeStrings("}w\u001386\u0004\u000e\u0008^)#m\u000eA\u001dMd&,\u000eE\u0005", 2, 124, decoded, 0);
        // Choose between the 64-bit and 32-bit blobs from a system property
        is64Bit = System.getProperty(decoded[1]).equalsIgnoreCase(decoded[0]);
    }

    // Each chunk of the data is preceded by its length; the first length is passed in
    private static int decodeStrings(String data, int firstLength, int keyBase, String[] target, int start) {
        int count = start;
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (keyBase ^ keyAt(j % 7)));
            }
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(pos);
        }
    }

    private static int keyAt(int index) {
        switch (index) {
            case 0:
                return 55;
            case 1:
                return 63;
            case 2:
                return 22;
            case 3:
                return 92;
            case 4:
                return 21;
            case 5:
                return 80;
            default:
                return 54;
        }
    }
}
