-- get_vm_detection(asc): looks at this machine (Linux files, Windows WMI, macOS sysctl) for signs of a virtual machine.
-- Returns the list of findings ("where: what"); an empty list means a physical machine.
local vendors = { "vmware", "virtualbox", "innotek", "qemu", "kvm", "xen", "bochs", "bhyve", "parallels",
    "hyper-v", "virtual machine", "openstack", "amazon ec2", "google compute engine", "nutanix", "acrn",
    "dummy-virt" }

local function read(path)
    local f = io.open(path, "r")
    if not f then return nil end
    -- line by line: luaj's "*a" reads as many bytes as the file's size, and files in /proc have a size of 0
    local lines = {}
    for line in f:lines() do
        lines[#lines + 1] = line
    end
    f:close()
    return table.concat(lines, "\n")
end

local function command(line)
    local ok, p = pcall(io.popen, line)
    if not ok or not p then return nil end
    local text = p:read("*a")
    p:close()
    return text
end

local function vendor(found, where, text)
    if not text then return end
    local lower = string.lower(text)
    for _, name in ipairs(vendors) do
        if string.find(lower, name, 1, true) then
            found[#found + 1] = where .. ": " .. (string.gsub(text, "%s+$", ""))
            return
        end
    end
end

-- Every check runs on every system: none of them is chosen by a setting such as the os.name property.
function get_vm_detection(asc)
    local found = {}
    local cpu = read("/proc/cpuinfo")
    if cpu and string.find(cpu .. "\n", "flags%s*:[^\n]* hypervisor[ \n]") then
        found[#found + 1] = "/proc/cpuinfo: hypervisor"
    end
    local hypervisor = read("/sys/hypervisor/type")
    if hypervisor and string.find(hypervisor, "%S") then
        found[#found + 1] = "/sys/hypervisor/type: " .. (string.gsub(hypervisor, "%s+$", ""))
    end
    local present = command("sysctl -n kern.hv_vmm_present")
    if present and string.find(present, "^%s*1") then
        found[#found + 1] = "kern.hv_vmm_present: 1"
    end
    vendor(found, "wmic computersystem", command("wmic computersystem get manufacturer,model"))
    -- device-tree machines (ARM): the platform's names, NUL-separated strings, and a hypervisor node
    for _, name in ipairs({ "compatible", "model" }) do
        local text = read("/proc/device-tree/" .. name)
        vendor(found, "/proc/device-tree/" .. name, text and (string.gsub(text, "%z", " ")))
    end
    local node = read("/proc/device-tree/hypervisor/compatible")
    if node then
        found[#found + 1] = "/proc/device-tree/hypervisor: " .. (string.gsub(string.gsub(node, "%z", " "), "%s+$", ""))
    end
    -- the product name last: the caller keeps the last finding as the machine's name
    for _, name in ipairs({ "sys_vendor", "board_vendor", "bios_vendor", "product_name" }) do
        vendor(found, "/sys/class/dmi/id/" .. name, read("/sys/class/dmi/id/" .. name))
    end
    return found
end
