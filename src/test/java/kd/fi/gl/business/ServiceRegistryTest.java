/*
 * Looks up services through GLServiceFactory by interface class and by name, registers and then
 * replaces one with putService, and checks the error raised for an unknown name. The other tests
 * use three services reached the same way: the lock, the system status and base data. registry.sql
 * is loaded before each test.
 */
package kd.fi.gl.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.fi.gl.business.service.lock.LockServiceImpl;
import kd.fi.gl.business.service.sys.SystemStatusServiceImpl;
import kd.fi.gl.business.service.sys.Version;
import kd.fi.gl.interfaces.service.IBaseDataService;
import kd.fi.gl.interfaces.service.lock.ILockService;
import kd.fi.gl.interfaces.service.sys.ISystemStatusService;

/** The service registry and its small services, reached as callers reach them. */
class ServiceRegistryTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/registry.sql");
    }

    @Test
    void servicesAreFoundByClassAndByNameAndCanBeReplaced() {
        ILockService byClass = GLServiceFactory.getService(ILockService.class);
        assertInstanceOf(LockServiceImpl.class, byClass);
        // The lookup by simple interface name returns the very instance found by class.
        assertSame(byClass, GLServiceFactory.getService("ILockService"));

        GLServiceFactory.putService("IRegistryProbe", LockServiceImpl.class.getName());
        // The second registration under the same name replaces the first.
        GLServiceFactory.putService("IRegistryProbe", SystemStatusServiceImpl.class.getName());
        assertInstanceOf(SystemStatusServiceImpl.class, GLServiceFactory.getService("IRegistryProbe"));

        RuntimeException e = assertThrows(RuntimeException.class, () -> GLServiceFactory.getService("INoSuchService"));
        // The failure's message starts with the name that was asked for.
        assertTrue(e.getMessage().startsWith("INoSuchService"), e.getMessage());
    }

    @Test
    void theHandlerRunsWhenTheLockIsFreeAndIsSkippedWhileItIsHeld() throws Exception {
        ILockService locks = GLServiceFactory.getService(ILockService.class);
        AtomicInteger runs = new AtomicInteger();
        // holding tells the test that the holder is inside the handler; release keeps the holder
        // there until the test has tried the lock.
        CountDownLatch holding = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread holder = new Thread(() -> locks.tryDLock("close-101", () -> {
            holding.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which await cleared when it threw.
                Thread.currentThread().interrupt();
            }
        }));
        holder.start();
        assertTrue(holding.await(10, TimeUnit.SECONDS));
        // Called while the holder still owns close-101 and before release is counted down. The
        // handler is therefore skipped, and the call must return at once, or the test would never
        // reach the countDown.
        locks.tryDLock("close-101", runs::incrementAndGet);
        assertEquals(0, runs.get());
        release.countDown();
        holder.join();
        locks.tryDLock("close-101", runs::incrementAndGet);
        assertEquals(1, runs.get());
    }

    @Test
    void theFirstVersionIsTheRecordedOneOrTheLatest() {
        ISystemStatusService status = GLServiceFactory.getService(ISystemStatusService.class);
        assertEquals(Version.EARLIER, status.getFirstVersion());
        Host.start();
        // The same status object answers from the reseeded data, so it does not keep its first
        // answer.
        assertEquals(Version.LATEST, status.getFirstVersion());
    }

    @Test
    void idsAreMappedToNumbersAndNames() {
        IBaseDataService baseData = GLServiceFactory.getService(IBaseDataService.class);
        HashSet<Long> ids = new HashSet<>(Arrays.asList(1L, 2L, 9L));
        // Id 9 has no record and is missing from both maps.
        assertEquals(Map.of(1L, "MAIN", 2L, "SUB"), baseData.batchGetNumberById("bd_accountbookstype", ids));
        assertEquals(Map.of(1L, "Main book", 2L, "Sub book"), baseData.batchGetNameById("bd_accountbookstype", ids));
    }
}
