-- get_vm_detection(asc): looks at this machine for signs of a virtual machine.
-- Returns the list of findings ("where: what"); an empty list means a physical machine.
local vendors = { "vmware", "virtualbox", "innotek", "qemu", "kvm", "xen", "bochs", "bhyve", "parallels",
    "hyper-v", "virtual machine", "openstack", "amazon ec2", "google compute engine", "nutanix", "acrn" }

local function read(path)
    local f = io.open(path, "r")
    if not f then return nil end
    local text = f:read("*a")
    f:close()
    return text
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

function get_vm_detection(asc)
    local found = {}
    local system = string.lower(asc.get_system_property("os.name") or "")
    if string.find(system, "linux", 1, true) then
        for _, name in ipairs({ "product_name", "sys_vendor", "board_vendor", "bios_vendor" }) do
            vendor(found, "/sys/class/dmi/id/" .. name, read("/sys/class/dmi/id/" .. name))
        end
        local cpu = read("/proc/cpuinfo")
        if cpu and string.find(cpu .. "\n", "flags%s*:[^\n]* hypervisor[ \n]") then
            found[#found + 1] = "/proc/cpuinfo: hypervisor"
        end
        local hypervisor = read("/sys/hypervisor/type")
        if hypervisor and string.find(hypervisor, "%S") then
            found[#found + 1] = "/sys/hypervisor/type: " .. (string.gsub(hypervisor, "%s+$", ""))
        end
    elseif string.find(system, "windows", 1, true) then
        vendor(found, "wmic computersystem", command("wmic computersystem get manufacturer,model"))
    elseif string.find(system, "mac", 1, true) then
        local present = command("sysctl -n kern.hv_vmm_present")
        if present and string.find(present, "^%s*1") then
            found[#found + 1] = "kern.hv_vmm_present: 1"
        end
    end
    return found
end
