-- set_global_values(values): sets a global for every key of the table; returns how many were set.
function set_global_values(values)
    local count = 0
    for name, value in pairs(values) do
        _G[name] = value
        count = count + 1
    end
    return count
end
