-- serialize_parameters_c(...): plain Lua values in the format of serialize_parameters_java:
-- integers (1), strings (2) and booleans (3).
local function int(n)
    return string.char(math.floor(n / 16777216) % 256, math.floor(n / 65536) % 256, math.floor(n / 256) % 256, n % 256)
end

function serialize_parameters_c(...)
    local out = {}
    for i = 1, select("#", ...) do
        local value = select(i, ...)
        local kind = type(value)
        if kind == "number" then
            out[#out + 1] = string.char(1) .. int(value)
        elseif kind == "string" then
            out[#out + 1] = string.char(2) .. int(#value) .. value
        elseif kind == "boolean" then
            out[#out + 1] = string.char(3, value and 1 or 0)
        else
            error("unsupported parameter type " .. kind)
        end
    end
    return table.concat(out)
end
