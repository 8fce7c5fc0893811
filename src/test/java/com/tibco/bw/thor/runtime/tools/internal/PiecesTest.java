/*
 * Starts one OSGi framework for the whole class from whichever FrameworkFactory the classpath
 * provides, and every test shares its system bundle context. The persistence test writes through
 * that context's data area. The two log service tests act on the JVM-wide logback LoggerContext,
 * so the levels and appenders they set stay in place for any later test. The sort test needs no
 * framework. The activation test sets a system property and clears it in a finally block.
 */
package com.tibco.bw.thor.runtime.tools.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.tibco.bw.thor.runtime.util.LogServiceImpl;
import com.tibco.bw.thor.runtime.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.slf4j.LoggerFactory;

/** The pieces the Activator wires, on a bare framework and this JVM's logback. */
public class PiecesTest
{
    /**
     * Set once in start and stopped once in stop; every test shares it and the context below.
     */
    private static Framework framework;
    private static BundleContext context;

    @BeforeClass
    public static void start() throws Exception
    {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, "target/test-nodes/bare");
        // Storage is wiped on the first init in this process, so the persistence test sees no pids
        // left from earlier runs.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Takes the first FrameworkFactory found; with none on the classpath, next throws
        // NoSuchElementException.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        context = framework.getBundleContext();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        framework.stop();
        // Waits at most ten seconds, and the returned event is not checked.
        framework.waitForStop(10000);
    }

    @Test
    public void localPersistenceManagerStoresLoadsAndDeletesInTheDataArea() throws Exception
    {
        LocalPersistenceManager pm = new LocalPersistenceManager(context);
        Hashtable<String, Object> dictionary = new Hashtable<String, Object>();
        dictionary.put("service.pid", "pieces.pid");
        dictionary.put("size", 3);
        pm.store("pieces.pid", dictionary);
        assertTrue(pm.exists("pieces.pid"));
        assertEquals(3, pm.load("pieces.pid").get("size"));
        // Stored dictionaries go under a config directory of the system bundle's data area.
        assertTrue(context.getDataFile("config").isDirectory());
        List<Object> pids = new ArrayList<Object>();
        for (Object d : Collections.list(pm.getDictionaries()))
        {
            pids.add(((java.util.Dictionary<?, ?>) d).get("service.pid"));
        }
        // Exactly one pid is expected only because the storage started clean.
        assertEquals(Collections.singletonList("pieces.pid"), pids);
        pm.delete("pieces.pid");
        assertFalse(pm.exists("pieces.pid"));
    }

    @Test
    public void logServiceMapsTheFourOsgiLevelsAndDropsOthers()
    {
        // The cast holds only when logback is the SLF4J binding.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = lc.getLogger("com.tibco.bw.osgi.LogService");
        ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
        events.start();
        logger.addAppender(events);
        // TRACE lets every mapped level through, so any dropped event was dropped by the service's
        // own mapping.
        logger.setLevel(Level.TRACE);
        LogServiceImpl log = new LogServiceImpl();
        for (int level = 0; level <= 5; level++)
        {
            log.log(level, "level " + level);
        }
        List<String> seen = new ArrayList<String>();
        for (ILoggingEvent e : events.list)
        {
            seen.add(e.getLevel() + " " + e.getMessage());
        }
        // Traced: 1 gives ERROR, 2 WARN, 3 INFO and 4 DEBUG, while 0 and 5 log nothing.
        assertEquals("[ERROR level 1, WARN level 2, INFO level 3, DEBUG level 4]", seen.toString());
        logger.setLevel(Level.INFO);
        log.log(4, "hidden");
        // At INFO, the level 4 call maps to DEBUG and is filtered, so the count stays at 4.
        assertEquals(4, events.list.size());
    }

    @Test
    public void logServiceActivationConfiguresLogbackOnceInAppNodeMode() throws Exception
    {
        System.setProperty("bw.engine.appnode.running.in.eclipse", "false");
        try
        {
            new LogServiceImpl().activate(context);
            assertNotNull(context.getServiceReferences(JoranConfigurator.class, "(type=internal)"));
            Logger root = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
            assertEquals(Level.INFO, root.getLevel());
            assertNotNull(root.getAppender("console"));
            // Set by hand so the check after the second activation shows that call left the root
            // level alone.
            root.setLevel(Level.WARN);
            new LogServiceImpl().activate(context);
            assertEquals(Level.WARN, root.getLevel());
            // A null filter matches every JoranConfigurator service, so a size of 1 shows the
            // second activation registered none.
            assertEquals(1, context.getServiceReferences(JoranConfigurator.class, null).size());
        }
        finally
        {
            // Cleared in finally so the property does not reach other tests even when an assertion
            // fails.
            System.clearProperty("bw.engine.appnode.running.in.eclipse");
        }
    }

    @Test
    public void sortByStringOrdersByTextWithNullAsNull()
    {
        // Text order, as the expected array shows: "c10" comes before "c2" since '1' sorts before
        // '2', the duplicate "b" stays, and null goes last.
        Object[] values = { "b", null, "c2", "a", "c10", "b" };
        StringUtils.sortByString(values);
        assertArrayEquals(new Object[] { "a", "b", "b", "c10", "c2", null }, values);
        // An empty array must pass without an exception.
        StringUtils.sortByString(new Object[0]);
    }
}
