-- serialize_parameters_java(type1, value1, ...): the (type, value) pairs of Lua.encodeArguments as one string.
-- Each parameter: a type byte, then an int as 4 bytes, a boolean as 1 byte, or a string / bytes as a
-- 4-byte length and the bytes (all big-endian). Bytes arrive as a Java list of shorts.
local function int(n)
    return string.char(math.floor(n / 16777216) % 256, math.floor(n / 65536) % 256, math.floor(n / 256) % 256, n % 256)
end

function serialize_parameters_java(...)
    local args = { ... }
    local out = {}
    for i = 1, #args, 2 do
        local kind, value = args[i], args[i + 1]
        if kind == 1 then
            out[#out + 1] = string.char(1) .. int(value)
        elseif kind == 2 then
            out[#out + 1] = string.char(2) .. int(#value) .. value
        elseif kind == 3 then
            out[#out + 1] = string.char(3, value and 1 or 0)
        elseif kind == 4 then
            local bytes = {}
            for j = 0, value:size() - 1 do
                bytes[#bytes + 1] = string.char(value:get(j))
            end
            out[#out + 1] = string.char(4) .. int(#bytes) .. table.concat(bytes)
        else
            error("unknown parameter type " .. tostring(kind))
        end
    end
    return table.concat(out)
end
