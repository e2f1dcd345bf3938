/*
 * Parses the manifest held in a given entry of an open JarFile into a Lua table. Main attributes
 * become top-level name-to-value pairs, and each named section becomes a nested table under its
 * section name. Read errors give nil plus message.
 */
package com.tellenix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

class ReadManifest extends RegistryFunction {
    public Varargs invoke(Varargs args) {
        String msg = null;
        // Unlike the other readers, this uses isFlag, and a false value cuts both loops short.
        boolean ok = SecurityFlags.isFlag();
        JarFile file = (JarFile) args.arg(1).checkuserdata();
        try {
            ZipEntry entry = (ZipEntry) args.arg(2).checkuserdata();
            Manifest manifest = new Manifest(file.getInputStream(entry));
            if (manifest != null) {
                LuaValue result = LuaValue.tableOf();
                // Main attributes go into the top-level table.
                Map map = manifest.getMainAttributes();
                Iterator iter = map.keySet().iterator();
                while (true) {
                    // map is switched to the named sections only when the main attributes run out,
                    // and the section loop below depends on that swap.
                    if (!iter.hasNext()) {
                        map = manifest.getEntries();
                        break;
                    }
                    Attributes.Name name = (Attributes.Name) iter.next();
                    // Breaking here skips the swap, so map still holds the main attributes when
                    // the section loop starts.
                    if (!ok)
                        break;
                    result.set(name.toString(), ((Attributes) map).getValue(name));
                }
                // Each named section becomes a sub-table keyed by its name.
                for (Iterator iterentries = map.entrySet().iterator(); iterentries.hasNext(); ) {
                    LuaValue sect = LuaValue.tableOf();
                    Map.Entry instreamentry = (Map.Entry) iterentries.next();
                    // With the flag false, the first entry of whatever map holds ends the call
                    // with an empty table; when there are no entries at all, the empty result
                    // table is returned instead.
                    if (!ok)
                        return sect;
                    for (Iterator iterinstream = ((Attributes) instreamentry.getValue()).keySet().iterator(); iterinstream.hasNext(); ) {
                        Attributes.Name instreamname = (Attributes.Name) iterinstream.next();
                        Attributes attrs = (Attributes) instreamentry.getValue();
                        sect.set(instreamname.toString(), ((Attributes) attrs).getValue(instreamname));
                    }
                    // A section whose name equals a main attribute name overwrites that
                    // attribute's value in result.
                    result.set((String) instreamentry.getKey(), sect);
                }
                return result;
            }
        } catch (IOException e) {
            msg = e.getMessage();
        }
        if (msg != null)
            return LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf(msg));
        return LuaValue.NIL;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private final void writeObject(ObjectOutputStream stream) throws IOException {
        throw new IOException(SecurityFlags.getWriteErrorMessage());
    }

    private final void readObject(ObjectInputStream stream) throws IOException {
        throw new IOException(SecurityFlags.getReadErrorMessage());
    }
}
