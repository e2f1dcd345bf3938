/*
 * Starts a reduced license server context with a mocked database and checks what the virtual
 * machine detection concluded about the host running the tests. The first test works out the
 * expected answer on its own by reading the same kernel and firmware files, looking for a
 * hypervisor flag or a known vendor name. It then compares that answer with the bean's machine
 * type and with whether the context closed itself. The second test feeds the detection bean one
 * vendor line by hand and waits for the context to shut down. Both tests read the bean through the
 * static field that the refresh listener fills, so each start replaces it.
 */
package com.tellenix.glservice.lls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.tellenix.glservice.asc.servervminfo.LocallyDeployedServerVmInfoImpl;
import com.tellenix.glservice.configuration.LocallyDeployedConfigurationImpl;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.resources.Resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;

// The LLS VM check as UllsBeanConfiguration wires it: the settings as the product gives them by default (the
// database holds none: check on, virtual servers not allowed), the ASC detection of this machine, the shutdown.
class VmCheckTest {

    @BeforeAll
    static void serverMessages() {
        // Registers LicenseServerApplication's messages once for the whole class, before any
        // context is started.
        Resources.addLast(LicenseServerApplication.MESSAGES);
    }

    // the VM bean is taken while the context is refreshed: on a virtual machine the start returns it closed
    private static LocallyDeployedServerVmInfoImpl vm;

    // started as the LLS starts (SpringApplication), with only the beans of the check
    private static ConfigurableApplicationContext start(DbService db) {
        // The mock is registered as the singleton "db" in an initializer, so it exists before the
        // beans that read settings are created. Unstubbed, every getConfigBoolean call answers
        // false, which gives the default the class comment describes.
        return new SpringApplicationBuilder(LocallyDeployedConfigurationImpl.class, ContextShutdownHandler.class,
                LocallyDeployedServerVmInfoImpl.class).web(WebApplicationType.NONE).profiles("lls")
                .initializers(context -> context.getBeanFactory().registerSingleton("db", db))
                .listeners(event -> {
                    // The bean is captured on refresh instead of being fetched after run().
                    // getBean on a closed context throws, so in the virtual case this listener is
                    // the only place the bean can be reached.
                    if (event instanceof ContextRefreshedEvent) {
                        vm = ((ContextRefreshedEvent) event).getApplicationContext()
                                .getBean(LocallyDeployedServerVmInfoImpl.class);
                    }
                }).run();
    }

    /**
     * NUL bytes become spaces so NUL-separated device-tree strings can be matched like ordinary
     * text. A missing or unreadable file gives an empty string, which matches no pattern and
     * counts as no sign.
     */
    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Path.of(path))).replace('\0', ' ').toLowerCase();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds in all, and reports whether the context
     * became inactive within that time.
     */
    private static boolean closes(ConfigurableApplicationContext context) throws InterruptedException {
        for (int i = 0; i < 100 && context.isActive(); i++) {
            Thread.sleep(50);
        }
        return !context.isActive();
    }

    @Test
    void detectsThisMachineAndShutsDownOnlyOnAVirtualOne() throws Exception {
        // this machine's signs, read from the files the detection reads
        Pattern vendors = Pattern.compile("vmware|virtualbox|innotek|qemu|kvm|xen|bochs|bhyve|parallels|hyper-v"
                + "|virtual machine|openstack|amazon ec2|google compute engine|nutanix|acrn|dummy-virt");
        // Any one sign is enough: the hypervisor flag in a cpuinfo flags line, a non-blank
        // hypervisor type, an existing device-tree hypervisor node, or a vendor name in the device
        // tree or DMI strings. The appended newline lets the flag pattern end on the last line.
        // For example, a product_name of "vmware virtual platform" matches "vmware".
        boolean signs = Pattern.compile("flags\\s*:[^\n]* hypervisor[ \n]").matcher(read("/proc/cpuinfo") + "\n")
                .find() || !read("/sys/hypervisor/type").isBlank()
                || new File("/proc/device-tree/hypervisor/compatible").exists()
                || Stream.of("/proc/device-tree/compatible", "/proc/device-tree/model", "/sys/class/dmi/id/sys_vendor",
                        "/sys/class/dmi/id/board_vendor", "/sys/class/dmi/id/bios_vendor",
                        "/sys/class/dmi/id/product_name").map(VmCheckTest::read).anyMatch(vendors.asPredicate());
        DbService db = mock(DbService.class);
        ConfigurableApplicationContext context = start(db);
        try {
            // The disable flag is read with a null instance; verify fails if the start never read
            // it.
            verify(db).getConfigBoolean(null, "licensing.disableVirtualMachineCheck");
            System.out.println("ASC detection: this machine is " + vm.getMachineType() + " " + vm.vmInfo());
            // The expected type follows the signs computed above, so the assertion holds on
            // physical and virtual hosts alike.
            assertEquals(signs ? MachineType.VIRTUAL : MachineType.PHYSICAL, vm.getMachineType());
            if (signs) {
                // The allow setting is only consulted after a virtual finding, so it is verified
                // only in that case.
                verify(db).getConfigBoolean(null, "licensing.allowVirtualServer");
            }
            // a shutdown asked for during the start is done when the start has finished
            assertEquals(signs, !context.isActive());
        } finally {
            // Closing in finally keeps a failed assertion from leaving the context running;
            // closing a context the check already closed is harmless.
            context.close();
        }
    }

    @Test
    void aVirtualMachineFindingShutsTheServerDown() throws Exception {
        ConfigurableApplicationContext context = start(mock(DbService.class));
        // begin, process and terminate run as one detection pass. The single "path: value" line
        // names a vendor, so the result is VIRTUAL whatever the host is.
        vm.begin();
        vm.process("/sys/class/dmi/id/product_name: VMware Virtual Platform");
        vm.terminate();
        assertEquals(MachineType.VIRTUAL, vm.getMachineType());
        // The shutdown may complete after terminate returns, so the test waits for it instead of
        // checking at once.
        assertTrue(closes(context));
        assertFalse(context.isActive());
    }
}
