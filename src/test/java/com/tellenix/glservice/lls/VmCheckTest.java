package com.tellenix.glservice.lls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.tellenix.glservice.asc.servervminfo.LocallyDeployedServerVmInfoImpl;
import com.tellenix.glservice.configuration.LocallyDeployedConfigurationImpl;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.resources.Resources;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;

// The LLS VM check as UllsBeanConfiguration wires it: the settings as the product gives them by default (the
// database holds none: check on, virtual servers not allowed), the ASC detection of this machine, the shutdown.
class VmCheckTest {

    @BeforeAll
    static void serverMessages() {
        Resources.addLast(LicenseServerApplication.MESSAGES);
    }

    // the VM bean is taken while the context is refreshed: on a virtual machine the context may close right after
    private static LocallyDeployedServerVmInfoImpl vm;

    private static AnnotationConfigApplicationContext start(DbService db) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.addApplicationListener(event -> {
            if (event instanceof ContextRefreshedEvent) {
                vm = ((ContextRefreshedEvent) event).getApplicationContext()
                        .getBean(LocallyDeployedServerVmInfoImpl.class);
            }
        });
        context.getEnvironment().setActiveProfiles("lls");
        context.registerBean(DbService.class, () -> db);
        context.registerBean("config", LocallyDeployedConfigurationImpl.class);
        context.registerBean("shutdownHandler", ContextShutdownHandler.class);
        context.registerBean("vmInfoBean", LocallyDeployedServerVmInfoImpl.class);
        context.refresh();
        return context;
    }

    private static boolean closes(AnnotationConfigApplicationContext context) throws InterruptedException {
        for (int i = 0; i < 100 && context.isActive(); i++) {
            Thread.sleep(50);
        }
        return !context.isActive();
    }

    @Test
    void detectsThisMachineAndShutsDownOnlyOnAVirtualOne() throws Exception {
        DbService db = mock(DbService.class);
        AnnotationConfigApplicationContext context = start(db);
        try {
            verify(db).getConfigBoolean(null, "licensing.disableVirtualMachineCheck");
            assertNotEquals(MachineType.UNKNOWN, vm.getMachineType());
            boolean virtual = vm.getMachineType() == MachineType.VIRTUAL;
            System.out.println("ASC detection: this machine is " + vm.getMachineType() + " " + vm.vmInfo());
            if (virtual) {
                verify(db).getConfigBoolean(null, "licensing.allowVirtualServer");
            }
            assertEquals(virtual, closes(context));
        } finally {
            context.close();
        }
    }

    @Test
    void aVirtualMachineFindingShutsTheServerDown() throws Exception {
        AnnotationConfigApplicationContext context = start(mock(DbService.class));
        vm.begin();
        vm.process("/sys/class/dmi/id/product_name: VMware Virtual Platform");
        vm.terminate();
        assertEquals(MachineType.VIRTUAL, vm.getMachineType());
        assertTrue(closes(context));
        assertFalse(context.isActive());
    }
}
