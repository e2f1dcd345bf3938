-- read_anchor(path): the contents of the anchor file, or nil and the reason.
function read_anchor(path)
    local f, err = io.open(path, "rb")
    if not f then return nil, err end
    local data = f:read("*a")
    f:close()
    return data
end
