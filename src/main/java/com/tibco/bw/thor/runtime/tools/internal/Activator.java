/*
 * Starts and stops the runtime tools bundle under OSGi. Start first decides, from the
 * JoranConfigurator services already present, whether it runs in the isRunningInEclipse mode. That
 * flag then gates the default system properties, the internal DeploymentAdmin, configuration
 * purging and the weaving hook. It then sets up Logback and java.util.logging, forwards
 * log-service history to a LogListener, and registers an event handler, a configuration listener,
 * a Felix PersistenceManager, Gogo commands, JNDI factories and a logger manager. Stop tears down
 * what is kept in the registrations list, the trackers, the JNDI activator and the
 * DeploymentAdmin; the framework unregisters the other services when the bundle stops.
 */
package com.tibco.bw.thor.runtime.tools.internal;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.tibco.bw.thor.management.common.SetupUtils;
import com.tibco.bw.thor.management.equinox.hook.BWWeavingHook;
import com.tibco.bw.thor.management.spi.DeploymentAdmin;
import com.tibco.bw.thor.runtime.api.LoggerConfigurationManager;
import com.tibco.bw.thor.runtime.tools.RuntimeMessageBundle;
import com.tibco.bw.thor.runtime.tools.console.GoGoCommands;
import com.tibco.bw.thor.runtime.util.JDKHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogManager;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.ObjectFactory;

import org.apache.felix.cm.PersistenceManager;
import org.apache.felix.gogo.api.CommandSessionListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.impl.provider.CTInitialContextFactory;
import org.osgi.impl.provider.CTInitialContextFactoryBuilder;
import org.osgi.service.cm.ConfigurationListener;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogListener;
import org.osgi.service.log.LogReaderService;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The framework calls start and then stop on this instance; the fields below hold what stop must
 * release.
 */
public class Activator implements BundleActivator
{
    /**
     * Defaults for the bw.domain, bw.appspace and bw.appnode system properties, applied by
     * initializeEnvironment only in the isRunningInEclipse mode and only when no value is set.
     */
    public static final String DOMAIN_NAME_DEFAULT = "BWEclipseDomain";
    public static final String APP_SPACE_NAME_DEFAULT = "BWEclipseAppSpace";
    public static final String APP_NODE_NAME_DEFAULT = "BWEclipseAppNode";
    
    private final Logger logger = //
            LoggerFactory.getLogger(getClass());
    
    private LogListener logListener;
    private ServiceTracker<PersistenceManager, Object> tracker;
    private org.osgi.impl.service.jndi.Activator jndiActivator;
    /**
     * Stop unregisters the registrations collected here explicitly; services registered without
     * being added to this list are removed by the framework when the bundle stops.
     */
    private final List<ServiceRegistration<?>> registrations =
            new ArrayList<ServiceRegistration<?>>();

    private ServiceTracker<LogReaderService, LogReaderService> logReaderTracker;
    private ServiceTracker<com.tibco.bw.thor.management.spi.PersistenceManager, com.tibco.bw.thor.management.spi.PersistenceManager> persistenceManagerTracker;
    private DeploymentAdminImpl deploymentAdminImpl;
    /**
     * Set once by checkRunningInEclipse at the beginning of start and read by every later step, so
     * that call must stay first.
     */
    private boolean isRunningInEclipse;
    private BundleContext bundleContext;
    
    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */

    @Override
    public void start(BundleContext bundleContext) throws Exception
    {
        // Stored before initializeEnvironment runs, because that method reads the context from
        // this field rather than taking it as a parameter.
        this.bundleContext = bundleContext;
        
        // Determine whether the startup is within eclipse or default
        checkRunningInEclipse(bundleContext);
        
        // Initialize BW system properties
        initializeEnvironment();
        
        UncaughtExceptionHandlerImpl uncaughtExceptionHandlerImpl = new UncaughtExceptionHandlerImpl();
        uncaughtExceptionHandlerImpl.install();
        
        // Logback setup runs unless the system property equals "false" in any letter case; an
        // unset property also leads to setup.
        if (!"false".equalsIgnoreCase(System.getProperty("bw.engine.appnode.running.in.eclipse")))
        {
            setupLogback(bundleContext);
        }
        
        /**
         * Print the BW output version in Environment Console.
         */
        if (isRunningInEclipse) {
            // A failure from SetupUtils goes to standard error instead of escaping, so start goes
            // on.
            try {
                Logger logger = LoggerFactory.getLogger("com.tibco.thor.frwk");
                logger.info(SetupUtils.getProductVersionAsString());
            } catch (Exception e) {
                System.err.println("Incorrect setup, " + e.getMessage());
            }
        }
        
        if ( isRunningInEclipse )
        {
            // The internal DeploymentAdmin exists only in this mode and is tagged type=internal;
            // stop destroys it.
            deploymentAdminImpl = new DeploymentAdminImpl( bundleContext );
            Hashtable<String, Object> props = new Hashtable<String, Object>();
            props.put( "type", "internal" );
            bundleContext.registerService( DeploymentAdmin.class, deploymentAdminImpl, props );
        }

        // Bundle 0 is the system bundle. A framework listener receives framework events from every
        // bundle, including the Jetty HTTP bundle; added through this bundle's context, it is
        // removed when this bundle stops.
        final Bundle systemBundle = bundleContext.getBundle(0);
        bundleContext.addFrameworkListener(new FrameworkListener() {
               @Override
               public void frameworkEvent(FrameworkEvent event) {
                    // Only ERROR events whose source bundle is the Jetty HTTP bundle are handled;
                    // the configured port is then written to the log and passed to the
                    // DeploymentAdmin's startFailed as a port failure message.
                    if ( event.getType() == FrameworkEvent.ERROR && 
                            "org.eclipse.equinox.http.jetty".equals(event.getBundle().getSymbolicName()) ) {
                          // The port is read as a framework property through the system bundle's
                          // context.
                          String port = systemBundle.getBundleContext().getProperty("org.osgi.service.http.port");
                          logger.error(RuntimeMessageBundle.BW_MGTM_PORT_FAILED.format(port));
                          ServiceReference<DeploymentAdmin> daref = bundleContext.getServiceReference(DeploymentAdmin.class);
                          DeploymentAdmin da = bundleContext.getService(daref);
                          da.startFailed( RuntimeMessageBundle.BW_MGTM_PORT_FAILED.format(port) );
                    }
                }
        });
        
        // One listener instance is shared by every LogReaderService the tracker sees, so closing
        // the tracker in stop detaches it from each of them.
        logListener = new LogListenerImpl();
        logReaderTracker =
                new ServiceTracker<LogReaderService, LogReaderService>(bundleContext,
                                                                       LogReaderService.class,
                                                                       new ServiceTrackerCustomizer<LogReaderService, LogReaderService>() {
                                                                           public LogReaderService addingService(ServiceReference<LogReaderService> reference) {
                                                                               LogReaderService service =
                                                                                       bundleContext.getService(reference);
                                                                               // The listener is attached first and the existing
                                                                               // log history is then replayed into it, so entries
                                                                               // written before this bundle started also reach the
                                                                               // listener.
                                                                               service.addLogListener(logListener);
                                                                               Enumeration<LogEntry> en =
                                                                                       service.getLog();
                                                                               while (en.hasMoreElements()) {
                                                                                   logListener.logged(en.nextElement());
                                                                               }

                                                                               return service;
                                                                           }

                                                                           public void modifiedService(ServiceReference<LogReaderService> reference,
                                                                                                       LogReaderService service) {

                                                                           }

                                                                           public void removedService(ServiceReference<LogReaderService> reference,
                                                                                                      LogReaderService service) {
                                                                               // Detaches the shared listener and releases the
                                                                               // reference taken in addingService, keeping get and
                                                                               // unget balanced.
                                                                               service.removeLogListener(logListener);
                                                                               bundleContext.ungetService(reference);
                                                                           }
                                                                       });
        logReaderTracker.open();
        
        setupJDKLogging();

        // Register event handler for logging events
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        // A topic of "*" subscribes the handler to events on every topic.
        props.put(EventConstants.EVENT_TOPIC, "*");
        bundleContext.registerService(EventHandler.class, new RuntimeEventHandler(), props);

        // Register configuration listener
        props = new Hashtable<String, Object>();
        bundleContext.registerService(ConfigurationListener.class,
                                      new ConfigurationListenerImpl(),
                                      props);

        // Register internal persistence manager
        persistenceManagerTracker =
                new ServiceTracker<com.tibco.bw.thor.management.spi.PersistenceManager, com.tibco.bw.thor.management.spi.PersistenceManager>(bundleContext,
                        com.tibco.bw.thor.management.spi.PersistenceManager.class,
                        null );
        // With no customizer the tracker only records matching services; getService below returns
        // one already registered at this moment, or null if there is none, and a provider that
        // appears later does not change this choice.
        persistenceManagerTracker.open();
        PersistenceManager pm;
        String pid;
        String desc;
        int    ranking;
        com.tibco.bw.thor.management.spi.PersistenceManager thorPm = 
                persistenceManagerTracker.getService();
        if ( thorPm != null )
        {
            // The proxy adapts the management SPI PersistenceManager to the Felix interface; pid,
            // description and ranking are copied from that service so the Felix registration
            // carries the same identity and priority.
            pm = new PersistenceManagerProxy( thorPm );
            ServiceReference<com.tibco.bw.thor.management.spi.PersistenceManager> ref = persistenceManagerTracker.getServiceReference();
            pid = (String) ref.getProperty( Constants.SERVICE_PID );
            desc = (String) ref.getProperty( Constants.SERVICE_DESCRIPTION );
            ranking = (Integer) ref.getProperty( Constants.SERVICE_RANKING );
        }
        else
        {
            // Without a management persistence service a local implementation is used, identified
            // by its own class name and given ranking 1000.
            pm = new LocalPersistenceManager( bundleContext );
            pid = pm.getClass().getName();
            desc = "Apache Felix ConfigAdmin PersistenceManager implementation for BusinessWorks - Design time";
            ranking = 1000;
        }
        
        props = new Hashtable<String, Object>();
        props.put( Constants.SERVICE_PID, pid );
        props.put( Constants.SERVICE_DESCRIPTION, desc );
        props.put( Constants.SERVICE_VENDOR, "TIBCO Software Inc." );
        props.put( Constants.SERVICE_RANKING, ranking );
        bundleContext.registerService( PersistenceManager.class, pm, props );

        // Track persistence manager & delete its content
        tracker =
                new ServiceTracker<PersistenceManager, Object>(bundleContext,
                                                                   PersistenceManager.class,
                                                                   new ServiceTrackerCustomizer<PersistenceManager, Object>() {

                                                                       // Each Felix PersistenceManager has its stored
                                                                       // configurations purged once, when the tracker first
                                                                       // sees it; this includes the one registered above.
                                                                       public Object addingService(ServiceReference<PersistenceManager> reference) {
                                                                           PersistenceManager persistenceManager =
                                                                                   bundleContext.getService(reference);
                                                                           deleteConfigs( bundleContext, persistenceManager );
                                                                           bundleContext.ungetService(reference);
                                                                           // Returning null tells ServiceTracker not to track
                                                                           // the service, so modifiedService and removedService
                                                                           // are never called for it; the reference has already
                                                                           // been released.
                                                                           return null;
                                                                       }

                                                                       public void modifiedService(ServiceReference<PersistenceManager> reference,
                                                                                                   Object service) {

                                                                       }

                                                                       public void removedService(ServiceReference<PersistenceManager> reference,
                                                                                                  Object service) {
                                                                       }
                                                                   });
        // The tracker opens after the registration above, so that service is found and purged at
        // once; persistence managers registered later are purged when they appear.
        tracker.open();

        // Register our Gogo commands
        props = new Hashtable<String, Object>();
        // With scope frwk, each name in GoGoCommands.COMMANDS is offered in the Gogo shell as
        // frwk:name.
        props.put("osgi.command.scope", "frwk");
        props.put("osgi.command.function", GoGoCommands.COMMANDS);
        // One object serves both as the command provider and as a CommandSessionListener, so it is
        // registered under both names.
        bundleContext.registerService(new String[] { GoGoCommands.class.getName(),
                                                     CommandSessionListener.class.getName() },
                                      new GoGoCommands(bundleContext),
                                      props);

        // Register an InitialContextFactoryBuilder namely the one in CT
        InitialContextFactoryBuilder builder = new CTInitialContextFactoryBuilder();
        ServiceRegistration<?> registration =
                bundleContext.registerService(InitialContextFactoryBuilder.class, builder, null);
        // Added to registrations so stop unregisters it explicitly before it stops the JNDI
        // activator.
        registrations.add(registration);

        // Register an InitialContextFactory namely the one in CT
        InitialContextFactory factory = new CTInitialContextFactory();
        // Registered under both the interface and the concrete class name, so a lookup by either
        // finds the same factory.
        registration =
                bundleContext.registerService(new String[] { InitialContextFactory.class.getName(),
                                                             CTInitialContextFactory.class.getName() },
                                              factory,
                                              null);
        registrations.add(registration);

        // Register an ObjectFactory for the "java" scheme
        ObjectFactory objFactory = new JavaObjectFactory(factory);
        // The osgi.jndi.url.scheme property binds this factory to java: URLs; it resolves them
        // through the same CT factory instance registered above.
        props = new Hashtable<String, Object>();
        props.put("osgi.jndi.url.scheme", "java");
        registration =
                bundleContext.registerService(new String[] { ObjectFactory.class.getName(),
                                                             JavaObjectFactory.class.getName() },
                                              objFactory,
                                              props);
        registrations.add(registration);

        // Register a LoggerConfigurationManager
        LoggerConfigurationManager loggerManager = new LogbackLoggerConfigurationManagerImpl();
        registration =
                bundleContext.registerService(LoggerConfigurationManager.class.getName(),
                                              loggerManager,
                                              null);
        registrations.add(registration);

        if ( isRunningInEclipse )
        {
            // Register the performance collector Weaving Hook only when enabled
            String value = bundleContext.getProperty("bw.appnode.bundles.perf.enabled"); 
            // parseBoolean accepts only "true" in any letter case, so any other value leaves the
            // hook unregistered.
            if ( value != null && Boolean.parseBoolean(value) ) {
                // Register BW hooks to weaving framework
                final BWWeavingHook hook = new BWWeavingHook();
                registration = bundleContext.registerService(WeavingHook.class, hook, null);
                registrations.add(registration);
            }
        }
        
        // Start JNDI support.
        jndiActivator = new org.osgi.impl.service.jndi.Activator();
        // JNDI support starts last, after the builder, the factory and the java scheme factory are
        // registered on the same context.
        jndiActivator.start(bundleContext);
    }

    /**
     * Each default becomes a system property only when bundleContext.getProperty finds no value;
     * under OSGi that lookup covers both framework and system properties, so explicit settings
     * win. Outside the isRunningInEclipse mode nothing is set.
     */
    private void initializeEnvironment() {
        if ( isRunningInEclipse ) {
            String s = 
                    bundleContext.getProperty("bw.domain");
            if ( s == null ) {
                System.setProperty(
                        "bw.domain", DOMAIN_NAME_DEFAULT);
            }
            s = bundleContext.getProperty("bw.appspace");
            if ( s == null ) {
                System.setProperty(
                        "bw.appspace", APP_SPACE_NAME_DEFAULT);
            }
            s = bundleContext.getProperty("bw.appnode");
            if ( s == null ) {
                System.setProperty(
                        "bw.appnode", APP_NODE_NAME_DEFAULT);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception
    {
        // Each field is set to null after teardown, so a repeated stop skips it.
        if ( deploymentAdminImpl != null )
        {
            deploymentAdminImpl.destroy();
            deploymentAdminImpl = null;
        }
        if ( persistenceManagerTracker != null )
        {
            persistenceManagerTracker.close();
            persistenceManagerTracker = null;
        }
        for (ServiceRegistration<?> reg : registrations)
        {
            try
            {
                // unregister throws IllegalStateException when the registration is already gone;
                // it is ignored so the remaining registrations are still released.
                reg.unregister();
            }
            catch (IllegalStateException ise)
            {
                // Ignore, service no longer active.
            }
        }
        // Cleared so a later start on this instance begins with an empty list.
        registrations.clear();

        if (jndiActivator != null)
        {
            jndiActivator.stop(bundleContext);
            jndiActivator = null;
        }

        if (tracker != null)
        {
            tracker.close();
            tracker = null;
        }

        if (logReaderTracker != null)
        {
            // Closing the log reader tracker calls removedService for each tracked
            // LogReaderService, which detaches the shared log listener.
            logReaderTracker.close();
            logReaderTracker = null;
        }
    }

    /**
     * Removes every configuration the given persistence manager holds, but only in the
     * isRunningInEclipse mode; in the other mode stored configurations are kept.
     */
    private void deleteConfigs( BundleContext bundleContext, PersistenceManager persistenceManager )
    {
        if ( isRunningInEclipse )
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Purging all previous configurations of " + persistenceManager);
            }
            try
            {

                // PIDs are gathered in a set first, so each is deleted once even when dictionaries
                // repeat, and deletion starts only after the enumeration is finished.
                Set<String> pids = new HashSet<String>();
    
                Dictionary<?, ?> dict;
                String pid;
                
                @SuppressWarnings("unchecked")
                Enumeration<Dictionary<?, ?>> en = persistenceManager.getDictionaries();
                while (en.hasMoreElements())
                {
                    dict = en.nextElement();
    
                    pid = (String) dict.get(Constants.SERVICE_PID);
                    // A dictionary without a service.pid is skipped entirely, including any
                    // factory PID it holds.
                    if (pid != null)
                    {
                        pids.add(pid);
                        pid = (String) dict.get(org.osgi.service.cm.ConfigurationAdmin.SERVICE_FACTORYPID);
                        if (pid != null)
                        {
                            // For a factory configuration the factory PID is also deleted with a
                            // ".factory" suffix: pid "a.b.1" with factory pid "a.b" yields "a.b.1"
                            // and "a.b.factory".
                            pids.add(pid + ".factory");
                        }
                    }
                }
    
                for (String p : pids)
                {
                    try
                    {
                        persistenceManager.delete(p);
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Deleted PID " + p);
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failed delete is logged and the loop goes on to the next PID.
                        logger.error("Failed to delete configuration with PID " + p, ex);
                    }
                }
            }
            catch (Exception e)
            {
                // A failure outside the per-PID loop, such as reading the dictionaries, ends the
                // purge and is only logged.
                logger.error("Exception encountered purging configurations", e);
            }
        }
    }

    /**
     * Configures Logback only when no JoranConfigurator service exists yet; otherwise the existing
     * configuration is left as it is.
     */
    private void setupLogback(BundleContext bundleContext) {
        // Check if a JoranConfigurator is already registered
        ServiceReference<JoranConfigurator> ref =
                bundleContext.getServiceReference(JoranConfigurator.class);

        // No configurator yet, register our own
        if (ref == null) {
            // Load logger configuration file
            InputStream is = null;
            boolean logConfigValid = false;
            // An explicit configuration file is taken from this property; opening the file here
            // only checks that it can be read.
            String logconfig = bundleContext.getProperty("logback.configurationFile");
            if (logconfig != null) {
                try {
                    is = new FileInputStream(logconfig);
                    logConfigValid = true;
                } catch (IOException e) {
                    System.err.println("Failed to open logback configuration file " + logconfig
                            + ", " + e.toString());
                    System.err.println("Using built-in default");
                }
            }
            // Falls back to the logback.xml bundled on the classpath when the property is unset or
            // the file cannot be opened.
            if (is == null) {
                try {
                    is = this.getClass()
                            .getResource("/com/tibco/bw/thor/runtime/util/logback.xml")
                            .openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The cast requires Logback to be the SLF4J binding.
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(lc);

            // Call context.reset() to clear any previous configuration, e.g. default
            // configuration.
            lc.reset();

            // Register JoranConfigurator so that other components utilize the configurator
            // to configure the LoggerContext
            Hashtable<String, String> properties = new Hashtable<String, String>();
            properties.put("type", "internal");
            // Registered with type=internal; checkRunningInEclipse treats a configurator with this
            // tag as the isRunningInEclipse mode.
            bundleContext.registerService(JoranConfigurator.class, configurator, properties);

            // If neither source could be opened, the context stays reset and no configuration is
            // loaded.
            if (is != null) {
                try {
                    if (logConfigValid) {
                        // A readable file is configured by its path, so the stream opened for the
                        // check is only closed below; the built-in resource is configured from its
                        // stream.
                        configurator.doConfigure(logconfig);
                    } else {
                        configurator.doConfigure(is);
                    }
                } catch (JoranException je) {
                    // Configuration errors are printed and do not stop start.
                    je.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
    

    /**
     * isRunningInEclipse ends up false only when at least one JoranConfigurator service exists and
     * none of them carries type=internal. With no such service, or with one tagged internal, it is
     * true; an exception from the lookup also leaves it true.
     */
    private void checkRunningInEclipse( BundleContext bc )
    {
        boolean found = false;
        try
        {
            ServiceReference<?>[] references =
                    bc.getAllServiceReferences( "ch.qos.logback.classic.joran.JoranConfigurator", null );
            if ( references != null )
            {
                for ( ServiceReference<?> sr  : references )
                {
                    if ( "internal".equals(sr.getProperty("type" )  ))
                    {
                        found = false;
                        break;
                    }
                    else
                    {
                        found = true;
                    }
                }
            }
        }
        catch ( Exception e )
        {
        }
        isRunningInEclipse = !found;
    }
    
    /**
     * Replaces every handler on the java.util.logging root logger with one JDKHandler, so JDK
     * logging output goes through that handler only.
     */
    private static void setupJDKLogging() {
        // Remove all of the existing handlers
        LogManager manager = LogManager.getLogManager();
        java.util.logging.Logger rootLogger = manager.getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            rootLogger.removeHandler(handlers[i]);
        }

        // Add our handler
        rootLogger.addHandler(new JDKHandler());
    }

    /**
     * Resolves names for the java URL scheme through the given InitialContextFactory, creating a
     * new context from the caller's environment on each call.
     */
    private static class JavaObjectFactory implements ObjectFactory
    {

        private final InitialContextFactory factory;

        JavaObjectFactory(InitialContextFactory factory)
        {
            this.factory = factory;
        }

        public Object
                getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
                        throws Exception
        {
            Context context = factory.getInitialContext(environment);
            // With no object, the context itself is returned and serves as the root for java:
            // lookups.
            if (obj == null)
            {
                return context;
            }

            if (obj instanceof String)
            {
                String str = (String) obj;
                // Only strings starting with "java", such as "java:comp/env", are looked up in the
                // context; any other object or string yields null.
                if (str.startsWith("java"))
                {
                    return context.lookup(str);
                }
            }
            return null;
        }
    }
    
    /**
     * Adapts the management SPI PersistenceManager to the Felix ConfigAdmin interface by passing
     * each call straight through to the wrapped instance.
     */
    private static class PersistenceManagerProxy implements PersistenceManager 
    {
        private final com.tibco.bw.thor.management.spi.PersistenceManager pm;
        PersistenceManagerProxy( com.tibco.bw.thor.management.spi.PersistenceManager pm )
        {
            this.pm = pm;
        }
        
        public boolean exists(String pid) {
            return pm.exists( pid );
        }

        public Dictionary load(String pid) throws IOException {
            return pm.load( pid );
        }

        public Enumeration getDictionaries() throws IOException {
            return pm.getDictionaries();
        }

        public void store(String pid, Dictionary properties) throws IOException {
            pm.store( pid, properties );
            
        }

        public void delete(String pid) throws IOException {
            pm.delete( pid );
        }
    }

}
