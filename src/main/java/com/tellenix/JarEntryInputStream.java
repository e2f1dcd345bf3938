package com.tellenix;

import java.io.FilterInputStream;
import java.util.jar.JarInputStream;

/**
 * Reads the current entry of a jar stream and hides the rest of the jar; closing it closes the jar.
 */
class JarEntryInputStream extends FilterInputStream {
    /**
     * Reads pass to the jar stream, so they end at the current entry.
     */
    JarEntryInputStream(JarInputStream jar) {
        super(jar);
    }
}
