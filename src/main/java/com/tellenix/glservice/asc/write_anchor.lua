-- write_anchor(path, data): writes the anchor file; true, or nil and the reason.
function write_anchor(path, data)
    local f, err = io.open(path, "wb")
    if not f then return nil, err end
    f:write(data)
    f:close()
    return true
end
