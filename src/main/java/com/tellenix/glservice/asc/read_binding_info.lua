-- read_binding_info(asc, path): the manifest of the jar at path as a table (main attributes, then one table per
-- section), or nil and the reason.
function read_binding_info(asc, path)
    local jar, err = asc.open_jar(path)
    if not jar then return nil, err end
    return asc.read_manifest(jar, luajava.newInstance("java.util.zip.ZipEntry", "META-INF/MANIFEST.MF"))
end
