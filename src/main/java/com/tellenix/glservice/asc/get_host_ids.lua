-- get_host_ids(): the hardware (MAC) addresses of this machine's network interfaces, as lower-case hex.
function get_host_ids()
    local ids = {}
    local interfaces = luajava.bindClass("java.util.Collections"):list(
        luajava.bindClass("java.net.NetworkInterface"):getNetworkInterfaces())
    for i = 0, interfaces:size() - 1 do
        local address = interfaces:get(i):getHardwareAddress()
        if address and #address > 0 then
            ids[#ids + 1] = (string.gsub(address, ".", function(c) return string.format("%02x", string.byte(c)) end))
        end
    end
    return ids
end
