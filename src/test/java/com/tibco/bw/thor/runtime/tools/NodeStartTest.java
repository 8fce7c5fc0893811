/*
 * Checks node starts that depart from the shipped settings: a custom or missing logback file, a
 * set appnode name and login, the perf flag, app-node mode, and a management port already in use.
 * Two tests start the same Node twice, so the second start reuses the storage of the first; in
 * design-time mode the stored configurations are gone after the restart, while in app-node mode
 * they survive it. Each node is stopped in a finally block, so a failing check does not leave a
 * framework running for the next test.
 */
package com.tibco.bw.thor.runtime.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.Test;
import org.osgi.framework.Bundle;

/** Node starts with other settings, and restarts on the same storage. */
public class NodeStartTest
{
    /**
     * The setting that puts the node in app-node mode, in which it leaves logging, configuration
     * storage and deployment to the host.
     */
    private static final String APPNODE_MODE = "bw.engine.appnode.running.in.eclipse=false";

    private static void createConfigurations(Node node) throws Exception
    {
        // One plain and one factory configuration, both k=v, to look for after a restart.
        Object admin = node.service("org.osgi.service.cm.ConfigurationAdmin", null);
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put("k", "v");
        Node.call(Node.call(admin, "getConfiguration", "stored.pid", null), "update", properties);
        Node.call(Node.call(admin, "createFactoryConfiguration", "stored.factory", null), "update", properties);
    }

    @Test
    public void settingsAreReadAndADesignTimeRestartPurgesStoredConfigurations() throws Exception
    {
        Node node = new Node("restarts");
        // A custom logback file, a node name, a login, and the perf flag, which brings a weaving
        // hook.
        node.start("logback.configurationFile=" + new File("target/test-classes/custom-logback.xml").getAbsolutePath(),
                "bw.appnode=N1", "login=ops", "bw.appnode.bundles.perf.enabled=true");
        try
        {
            assertTrue(node.await("CUSTOM INFO com.tibco.thor.frwk Stand-in host version 1.0.0"));
            assertEquals("N1", System.getProperty("bw.appnode"));
            // The domain still gets its default, though the appnode name is set.
            assertEquals("BWEclipseDomain", System.getProperty("bw.domain"));
            assertNotNull(node.context.getAllServiceReferences("org.osgi.framework.hooks.weaving.WeavingHook", null));
            node.run("td");
            // The prompt shows login@appnode.
            assertEquals("\nops@N1> ", node.prompt());
            createConfigurations(node);
        }
        finally
        {
            node.stop();
        }
        // Same storage again, now with a logback file that does not exist: logback reports it and
        // uses its built-in default, and without the perf flag there is no weaving hook.
        node.start("logback.configurationFile=/nonexistent/logback.xml");
        try
        {
            assertTrue(node.await("Failed to open logback configuration file /nonexistent/logback.xml, java.io.FileNotFoundException"));
            assertTrue(node.await("Using built-in default"));
            assertTrue(node.await("INFO  com.tibco.thor.frwk - Stand-in host version 1.0.0"));
            assertNull(node.context.getAllServiceReferences("org.osgi.framework.hooks.weaving.WeavingHook", null));
            assertTrue(node.await("Application [BillingApp:2.1.0] changed state to [Running]"));
            // The stored configurations are gone, while the shipped orders.jdbc configuration is
            // back.
            assertEquals("", node.run("lcfg \"(|(service.pid=stored.pid)(service.factoryPid=stored.factory))\""));
            assertTrue(node.run("lcfg").contains(" pid: orders.jdbc"));
        }
        finally
        {
            node.stop();
        }
    }

    @Test
    public void appNodeModeLeavesLoggingStorageAndDeploymentToTheHost() throws Exception
    {
        // A do-nothing handler set before start, which app-node mode must leave in place; it is
        // cleared in the finally block at the end.
        Thread.UncaughtExceptionHandler handler = (t, e) -> {
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
        Node node = new Node("appnode").start(APPNODE_MODE);
        try
        {
            assertNull(System.getProperty("bw.domain"));
            assertTrue(handler == Thread.getDefaultUncaughtExceptionHandler());
            // Neither the internal DeploymentAdmin nor the local PersistenceManager is registered;
            // the host's PersistenceManager with ranking 500 serves instead.
            assertNull(node.context.getAllServiceReferences("com.tibco.bw.thor.management.spi.DeploymentAdmin", "(type=internal)"));
            assertNull(node.context.getAllServiceReferences("ch.qos.logback.classic.joran.JoranConfigurator", "(type=internal)"));
            assertNotNull(node.context.getAllServiceReferences("org.apache.felix.cm.PersistenceManager", "(&(service.ranking=500)"
                    + "(service.pid=standin.host.HostPersistenceManager)(service.description=Stand-in AppNode PersistenceManager))"));
            assertNull(node.context.getAllServiceReferences("org.apache.felix.cm.PersistenceManager",
                    "(service.pid=com.tibco.bw.thor.runtime.tools.internal.LocalPersistenceManager)"));
            createConfigurations(node);
        }
        finally
        {
            node.stop();
        }
        node.start(APPNODE_MODE);
        try
        {
            // In app-node mode the configurations made before the restart are still there.
            assertTrue(node.run("lcfg \"(service.pid=stored.pid)\"").contains("  k = v"));
            assertTrue(node.run("lcfg \"(service.factoryPid=stored.factory)\"").contains("  k = v"));
        }
        finally
        {
            node.stop();
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void aTakenManagementPortEndsTheDesignTimeNodeAndIsReportedInAppNodeMode() throws Exception
    {
        // Holding a free port open makes it unavailable to the node's management service.
        try (ServerSocket taken = new ServerSocket(Node.freePort()))
        {
            String failure = "Failed to start the management service on port [" + taken.getLocalPort() + "]";
            Node node = new Node("port-taken").start("org.osgi.service.http.port=" + taken.getLocalPort());
            Bundle system = node.context.getBundle(0);
            try
            {
                assertTrue(node.await("ERROR com.tibco.bw.thor.runtime.tools.internal.Activator - " + failure));
                // The failure ends the design-time node: the system bundle must leave ACTIVE
                // within ten seconds.
                for (int i = 0; i < 100 && system.getState() == Bundle.ACTIVE; i++)
                {
                    Thread.sleep(100);
                }
                assertFalse(system.getState() == Bundle.ACTIVE);
            }
            finally
            {
                node.stop();
            }
            // In app-node mode the same failure is only reported, with this prefix, and the
            // framework keeps running.
            node = new Node("port-taken-appnode").start(APPNODE_MODE, "org.osgi.service.http.port=" + taken.getLocalPort());
            try
            {
                assertTrue(node.await("AppNode start failed: " + failure));
                assertEquals(Bundle.ACTIVE, node.context.getBundle(0).getState());
            }
            finally
            {
                node.stop();
            }
        }
    }
}
