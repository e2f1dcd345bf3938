package com.tellenix.glservice;

/**
 * Maps a class name given by a Lua program to the name the class loader knows: Lua programs may give the
 * internal form ({@code java/io/FilePermission}), the JVM wants the binary name.
 */
public final class ClassNameResolver {
    private ClassNameResolver() {
    }

    public static String resolve(String name) {
        // Only slashes change, so a name already in binary form comes back unchanged.
        return name.replace('/', '.');
    }
}
