package com.tellenix.glservice.asc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.compiler.DumpState;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

public class Lua implements ILua {

    private Globals globals = JsePlatform.standardGlobals();
    private static final int TYPE_INTEGER = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_BOOLEAN = 3;
    private static final int TYPE_BYTES = 4;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[4];
        int count = decodeStrings(".kBa}\u0019\u0018mDzfQ\u0012?wRk6@\u000f*vZjxU]9zGj", 5, 65, decoded, 0);
        decodeStrings("#fOlp\u0001\"", 5, 76, decoded, count);
        STRINGS = decoded;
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
                return 12;
            case 1:
                return 66;
            case 2:
                return 118;
            case 3:
                return 78;
            case 4:
                return 87;
            case 5:
                return 96;
            default:
                return 60;
        }
    }

    public ArrayList<Short> toShortList(byte[] list) {
        ArrayList<Short> aListShort = new ArrayList<Short>();
        for (byte b : list) {
            aListShort.add((short)(b & 0xFF));
        }

        return aListShort;
    }

    public Object[] encodeArguments(final Object... arguments) throws Exception {
        Object[] encodedArguments = new Object[arguments.length * 2];
        int index = -1;
        for(Object argument : arguments) {
            if(argument instanceof Integer) {
                encodedArguments[++index] = TYPE_INTEGER;
                encodedArguments[++index] = argument;
            } else if(argument instanceof String) {
                encodedArguments[++index] = TYPE_STRING;
                encodedArguments[++index] = argument;
            } else if(argument instanceof Boolean) {
                encodedArguments[++index] = TYPE_BOOLEAN;
                encodedArguments[++index] = argument;
            } else if(argument instanceof byte[]) {
                encodedArguments[++index] = TYPE_BYTES;
                encodedArguments[++index] = toShortList((byte[]) argument);
            } else {
                throw new Exception(STRINGS[1]);
            }
        }

        return encodedArguments;
    }

    @Override
    public void compileScript(String script, String chunk, OutputStream target) throws Exception {

        InputStream source = new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8));

        // Compile the script into a Prototype
        Prototype prototype = LuaC.instance.compile(source, chunk);

        boolean strip = true;
        int version = 0;
        boolean isLittleEndian = true;
        String name = "";

        DumpState.dump(prototype, target, strip, version, isLittleEndian);
        source.close();
    }

    @Override
    public LuaValue executeScript(String script,
                                  String functionName, Object[] arguments) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        compileScript(script, STRINGS[0], out);

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        return executeBytecode(in, functionName, arguments);
    }

    @Override
    public LuaValue executeBytecode(InputStream in,
                                    String functionName, Object[] arguments) throws Exception {
        globals.load(in, STRINGS[2], STRINGS[3], globals).call();

        LuaValue script = globals.get(functionName);

        LuaValue result;
        if(arguments == null || arguments.length == 0) {
            result = script.call();
            in.close();
        } else {
            LuaValue[] params = new LuaValue[arguments.length];
            int index = 0;
            for(Object argument: arguments) {
                params[index++] = CoerceJavaToLua.coerce(argument);
            }
            result = script.invoke(params).arg(1);
            in.close();
        }

        return result;
    }
}
