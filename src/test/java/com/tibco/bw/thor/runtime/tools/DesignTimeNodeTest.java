/*
 * Starts the node once in design-time mode and checks what its tools bundle sets up: default
 * domain, appspace and appnode names, the design-time services, the paths from the OSGi log
 * service and JUL into logback, the uncaught-exception handler, logging of runtime and
 * configuration events, and JNDI for java: names. Most checks look for a line in everything the
 * node printed, through Node.await, which waits up to ten seconds. One test stops and restarts the
 * tools bundle, found by symbolic name at startup, and leaves it active again for the others.
 */
package com.tibco.bw.thor.runtime.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.service.log.LogService;

/** The Activator's jobs in the node started at design time with the shipped settings. */
public class DesignTimeNodeTest
{
    private static final String TOOLS = "com.tibco.bw.thor.runtime.tools";
    private static Node node;
    private static Bundle tools;

    @BeforeClass
    public static void start() throws Exception
    {
        // Clearing the default handler before start leaves the node free to install its own, whose
        // log line is checked below.
        Thread.setDefaultUncaughtExceptionHandler(null);
        node = new Node("design-time").start();
        for (Bundle b : node.context.getBundles())
        {
            // Keeps the last bundle with the tools symbolic name; tools stays null if there is
            // none.
            tools = TOOLS.equals(b.getSymbolicName()) ? b : tools;
        }
        assertTrue(node.await("Application [BillingApp:2.1.0] changed state to [Running]"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        node.stop();
    }

    private static int count(String text)
    {
        // Counts literal occurrences in all output: Pattern.quote removes any regex meaning and
        // the -1 limit keeps a trailing empty piece, so text at the very end still counts, e.g.
        // "xa" split on "a" gives 2 pieces, one match.
        return node.printed().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void designTimeStartSetsDefaultsAndRegistersItsServices() throws Exception
    {
        // Design time fills in these three names.
        assertEquals("BWEclipseDomain", System.getProperty("bw.domain"));
        assertEquals("BWEclipseAppSpace", System.getProperty("bw.appspace"));
        assertEquals("BWEclipseAppNode", System.getProperty("bw.appnode"));
        // The shipped layout: time to the millisecond, the level padded to five characters, the
        // logger name, then the message.
        assertTrue(node.printed().matches("(?s).*\\d\\d:\\d\\d:\\d\\d.\\d{3} INFO  com.tibco.thor.frwk - Stand-in host version 1.0.0.*"));
        assertNotNull(node.context.getAllServiceReferences("com.tibco.bw.thor.management.spi.DeploymentAdmin", "(type=internal)"));
        assertNotNull(node.context.getAllServiceReferences("org.apache.felix.cm.PersistenceManager",
                "(&(service.ranking=1000)(service.pid=com.tibco.bw.thor.runtime.tools.internal.LocalPersistenceManager))"));
        // Without the perf setting no weaving hook is registered.
        assertNull(node.context.getAllServiceReferences("org.osgi.framework.hooks.weaving.WeavingHook", null));
    }

    @Test
    public void osgiLogEntriesReachLogbackAndEarlierOnesAreReplayedOnceAfterARestartOfTheBundle() throws Exception
    {
        // The framework's own LogService, chosen by its registering bundle's ID; its entries
        // appear under the logger name com.tibco.bw.osgi.LogService.
        LogService log = (LogService) node.service(LogService.class.getName(), "(service.bundleid=0)");
        log.log(LogService.LOG_ERROR, "a5 error");
        log.log(LogService.LOG_WARNING, "a5 warning");
        assertTrue(node.await("ERROR com.tibco.bw.osgi.LogService - a5 error"));
        assertTrue(node.await("WARN  com.tibco.bw.osgi.LogService - a5 warning"));

        // Stopping the tools bundle from the console withdraws its console commands, logger
        // manager and JNDI services, and leaves it RESOLVED.
        node.run("stop " + tools.getBundleId());
        assertNull(node.context.getAllServiceReferences("com.tibco.bw.thor.runtime.tools.console.GoGoCommands", null));
        assertNull(node.context.getAllServiceReferences("com.tibco.bw.thor.runtime.api.LoggerConfigurationManager", null));
        assertNull(node.context.getAllServiceReferences("javax.naming.spi.ObjectFactory", "(osgi.jndi.url.scheme=java)"));
        assertNull(node.context.getAllServiceReferences("org.osgi.service.jndi.JNDIContextManager", null));
        assertEquals(Bundle.RESOLVED, tools.getState());
        log.log(LogService.LOG_ERROR, "a5 while stopped");
        Thread.sleep(500); // the entry is dispatched to the listeners there are
        // While the bundle is stopped, the entry is not printed at all.
        assertEquals(0, count("a5 while stopped"));

        tools.start();
        // After the restart the earlier entry is printed, and the count shows it appears exactly
        // once.
        assertTrue(node.await("ERROR com.tibco.bw.osgi.LogService - a5 while stopped"));
        assertEquals(1, count("a5 while stopped"));
        assertNotNull(node.context.getAllServiceReferences("com.tibco.bw.thor.runtime.tools.console.GoGoCommands", null));
    }

    @Test
    public void julRecordsReachLogbackAtTheirLevelAndConfigIsDropped() throws Exception
    {
        // The root JUL logger has a single handler, of a class named JDKHandler.
        java.util.logging.Handler[] handlers = java.util.logging.LogManager.getLogManager().getLogger("").getHandlers();
        assertEquals(1, handlers.length);
        assertEquals("JDKHandler", handlers[0].getClass().getSimpleName());
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger("a6.logger");
        // ALL makes JUL itself pass every level, so the missing CONFIG line is dropped on its way
        // to logback, not by JUL.
        jul.setLevel(Level.ALL);
        jul.config("a6 config");
        jul.severe("a6 severe {0}");
        jul.warning("a6 warning");
        jul.info("a6 info");
        // SEVERE arrives as ERROR, WARNING as WARN and INFO as INFO; {0} is printed as written,
        // since no parameters were given.
        assertTrue(node.await("ERROR a6.logger - a6 severe {0}"));
        assertTrue(node.await("WARN  a6.logger - a6 warning"));
        assertTrue(node.await("INFO  a6.logger - a6 info"));
        assertFalse(node.printed().contains("a6 config"));
    }

    @Test
    public void anUncaughtExceptionIsLoggedAsAWarning() throws Exception
    {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("a7");
        }, "a7-thread");
        thread.start();
        thread.join();
        // The line names the Throwable and the thread as name(ID).
        assertTrue(node.await("WARN  com.tibco.bw.thor.runtime.tools.internal.UncaughtExceptionHandlerImpl - Uncaught Throwable "
                + "[java.lang.IllegalStateException: a7] detected in thread [a7-thread(" + thread.getId() + ")]"));
    }

    private static void send(String topic, Map<String, Object> properties) throws Exception
    {
        Object eventAdmin = node.service("org.osgi.service.event.EventAdmin", null);
        // Event is loaded through the EventAdmin's class loader, so the instance is of the class
        // that the service uses rather than one this test's class path might provide.
        Class<?> event = eventAdmin.getClass().getClassLoader().loadClass("org.osgi.service.event.Event");
        // sendEvent delivers synchronously, as Event Admin specifies.
        Node.call(eventAdmin, "sendEvent", event.getConstructor(String.class, Map.class).newInstance(topic, properties));
    }

    @Test
    public void stateChangeAndResourceFailureEventsAreLogged() throws Exception
    {
        assertTrue(node.await("INFO  com.tibco.bw.thor.runtime.tools.internal.RuntimeEventHandler - Library [CommonLib:1.0.0] changed state to [Deployed]"));
        assertTrue(node.await("INFO  com.tibco.bw.thor.runtime.tools.internal.RuntimeEventHandler - Application [OrderApp:1.0.0] changed state to [Running]"));
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("name", "a8.jdbc");
        properties.put("type", "JDBC");
        // A topic that only begins like the failure topic is ignored: the count shows the resource
        // name printed once, for the exact topic.
        send("com/tibco/bw/resource/ResourceCreationFailedSomething", properties);
        send("com/tibco/bw/resource/ResourceCreationFailedEvent", properties);
        assertTrue(node.await("ERROR com.tibco.bw.thor.runtime.tools.internal.RuntimeEventHandler - Failed to create resource [a8.jdbc] of type [JDBC]"));
        assertEquals(1, count("a8.jdbc"));
    }

    @Test
    public void configurationEventsAreTracedAtDebugOnly() throws Exception
    {
        Object admin = node.service("org.osgi.service.cm.ConfigurationAdmin", null);
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put("k", "v");
        // Updated before the listener's logger is set to DEBUG, so this change must leave no line,
        // as the final check confirms.
        Node.call(Node.call(admin, "getConfiguration", "a9.quiet", null), "update", properties);
        Thread.sleep(1000); // the event is delivered at info
        node.run("setloglevel -l debug com.tibco.bw.thor.runtime.tools.internal.ConfigurationListenerImpl");
        Object config = Node.call(admin, "getConfiguration", "a9.pid", null);
        Node.call(config, "update", properties);
        // A plain configuration shows FPID [N/A]; a factory configuration shows its factory PID.
        assertTrue(node.await("Configuration updated with PID [a9.pid] FPID [N/A]"));
        Node.call(config, "setBundleLocation", "a9:location");
        assertTrue(node.await("Configuration location changed for PID [a9.pid] FPID [N/A]"));
        Node.call(config, "delete");
        assertTrue(node.await("DEBUG com.tibco.bw.thor.runtime.tools.internal.ConfigurationListenerImpl - Configuration deleted with PID [a9.pid] FPID [N/A]"));
        Node.call(Node.call(admin, "createFactoryConfiguration", "a9.factory", null), "update", properties);
        assertTrue(node.await("FPID [a9.factory]"));
        // Clears the level again so later configuration events are not traced.
        node.run("setloglevel com.tibco.bw.thor.runtime.tools.internal.ConfigurationListenerImpl");
        assertFalse(node.printed().contains("a9.quiet"));
    }

    @Test
    public void javaNamesAreBoundAndLookedUpThroughJndi() throws Exception
    {
        // The bound object comes back from lookup as the very same instance.
        Context context = (Context) Node.call(node.service("org.osgi.service.jndi.JNDIContextManager", null), "newInitialContext");
        Object value = new Object();
        context.bind("java:comp/env/a10", value);
        assertTrue(value == context.lookup("java:comp/env/a10"));
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        // A plain InitialContext given the bundle context in its environment sees the same
        // binding.
        env.put("osgi.service.jndi.bundleContext", node.context);
        assertTrue(value == new InitialContext(env).lookup("java:comp/env/a10"));
        // The java URL factory resolves a full java: name, returns null for a name without the
        // scheme, and a Context for a null name.
        javax.naming.spi.ObjectFactory java = (javax.naming.spi.ObjectFactory) node.service("javax.naming.spi.ObjectFactory",
                "(osgi.jndi.url.scheme=java)");
        assertTrue(value == java.getObjectInstance("java:comp/env/a10", null, null, env));
        assertNull(java.getObjectInstance("comp/env/a10", null, null, env));
        assertTrue(java.getObjectInstance(null, null, null, env) instanceof Context);
    }

    @Test
    public void theBundlesLogServiceLogsThroughLogback() throws Exception
    {
        LogService log = (LogService) node.service(LogService.class.getName(),
                "(component.name=com.tibco.bw.thor.runtime.util.LogServiceImpl)");
        log.log(LogService.LOG_WARNING, "a12 warning");
        // With a reference, the logger is named after the bundle that registered the referenced
        // service, here the framework, as symbolic name, underscore and version; without one the
        // fixed name is used.
        log.log(node.context.getServiceReference(LogService.class), LogService.LOG_ERROR, "a12 error");
        assertTrue(node.await("WARN  com.tibco.bw.osgi.LogService - a12 warning"));
        assertTrue(node.await("ERROR org.eclipse.osgi_3.18.600.v20231110-1900 - a12 error"));
    }
}
