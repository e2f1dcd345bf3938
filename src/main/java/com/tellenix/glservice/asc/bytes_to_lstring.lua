-- bytes_to_lstring(list): a Java list of byte values (0-255) as a Lua string.
function bytes_to_lstring(list)
    local out = {}
    for i = 0, list:size() - 1 do
        out[#out + 1] = string.char(list:get(i))
    end
    return table.concat(out)
end
