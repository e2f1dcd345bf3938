/*
 * Checks that loading from a directory that lacks the native library reports failure and leaves
 * the library path empty.
 */
package com.tellenix.glservice.nativecode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoaderTest {
    @Test
    void aLibraryMissingFromTheResourcesIsNotLoaded(@TempDir Path dir) {
        assertFalse(Loader.load(Optional.of(dir.toString())));
        assertEquals("", Loader.getLibraryPath());
    }
}
