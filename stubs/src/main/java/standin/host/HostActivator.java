// Stand-in engine host (see README): registers, in AppNode mode, what the node's management layer
// would (a logback JoranConfigurator, a spi PersistenceManager and a spi DeploymentAdmin), having put
// logback's root logger at INFO first unless logback.configurationFile is set, and deploys
// the applications and libraries described in the file named by standin.host.deployment once the
// framework has started.
package standin.host;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.tibco.bw.core.runtime.api.BWEngine;
import com.tibco.bw.thor.management.spi.DeploymentAdmin;
import com.tibco.bw.thor.management.spi.PersistenceManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.startlevel.BundleStartLevel;
import org.osgi.framework.startlevel.FrameworkStartLevel;
import org.slf4j.LoggerFactory;

public class HostActivator implements BundleActivator
{
    public void start(final BundleContext context) throws Exception
    {
        if ("false".equalsIgnoreCase(context.getProperty("bw.engine.appnode.running.in.eclipse")))
        {
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            if (context.getProperty("logback.configurationFile") == null)
            {
                loggerContext.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).setLevel(Level.INFO);
            }
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(loggerContext);
            context.registerService(JoranConfigurator.class, configurator, null);
            Hashtable<String, Object> props = new Hashtable<String, Object>();
            props.put(Constants.SERVICE_PID, HostPersistenceManager.class.getName());
            props.put(Constants.SERVICE_DESCRIPTION, "Stand-in AppNode PersistenceManager");
            props.put(Constants.SERVICE_RANKING, Integer.valueOf(500));
            context.registerService(PersistenceManager.class, new HostPersistenceManager(context), props);
            DeploymentAdmin deploymentAdmin = reason -> System.err.println("AppNode start failed: " + reason);
            context.registerService(DeploymentAdmin.class, deploymentAdmin, null);
        }
        String file = context.getProperty("standin.host.deployment");
        if (file == null)
        {
            return;
        }
        Properties description = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            description.load(in);
        }
        final Host host = new Host(context, description);
        context.registerService(new String[] { com.tibco.bw.thor.runtime.api.DeploymentAdmin.class.getName(),
                BWEngine.class.getName() }, host, null);
        // Started by hand in a running node: deploy now. At node start: once the start levels are
        // all up, after the tools bundle has started.
        Bundle system = context.getBundle(0);
        if (system.getState() == Bundle.ACTIVE && system.adapt(FrameworkStartLevel.class).getStartLevel()
                > context.getBundle().adapt(BundleStartLevel.class).getStartLevel())
        {
            host.deploy();
            return;
        }
        context.addFrameworkListener(new FrameworkListener()
        {
            public void frameworkEvent(FrameworkEvent event)
            {
                if (event.getType() == FrameworkEvent.STARTED || event.getType() == FrameworkEvent.STARTLEVEL_CHANGED)
                {
                    context.removeFrameworkListener(this);
                    host.deploy();
                }
            }
        });
    }

    public void stop(BundleContext context)
    {
    }
}
