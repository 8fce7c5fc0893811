// Stand-in engine host (see README): the deployed applications and libraries, and the engine's
// process instances, read from the host's description file.
package standin.host;

import com.tibco.bw.core.runtime.api.BWEngine;
import com.tibco.bw.core.runtime.api.BWEngineException;
import com.tibco.bw.core.runtime.api.BWEngineManagement;
import com.tibco.bw.core.runtime.api.BWProcessInstanceInfo;
import com.tibco.bw.thor.runtime.api.ApplicationAdmin;
import com.tibco.bw.thor.runtime.api.DeploymentAdmin;
import com.tibco.bw.thor.runtime.api.LibraryAdmin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.LoggerFactory;

/**
 * Serves application and library admins and process-instance control from a Properties
 * description, where list values are comma-separated, trimmed, and blanks are dropped. The
 * constructor loads instance ids with a default state of ACTIVE. deploy() deploys every library
 * before any application, and an exception ends the loop and is only logged, so earlier items stay
 * deployed. suspend sets SUSPENDED from any state, while resume accepts only SUSPENDED or ACTIVE;
 * an unknown id throws.
 */
class Host implements DeploymentAdmin, BWEngine, BWEngineManagement
{
    final BundleContext context;
    private final Properties description;
    private final List<App> apps = new ArrayList<App>();
    private final List<Lib> libs = new ArrayList<Lib>();
    /** Process instance id to {application, state}. */
    private final Map<String, String[]> instances = new ConcurrentHashMap<String, String[]>();

    Host(BundleContext context, Properties description)
    {
        this.context = context;
        this.description = description;
        for (String id : list("instances"))
        {
            instances.put(id, new String[] { get(id + ".application", ""), get(id + ".state", "ACTIVE") });
        }
    }

    synchronized void deploy()
    {
        try
        {
            for (String name : list("libraries"))
            {
                Lib lib = new Lib(this, name);
                libs.add(lib);
                lib.deploy();
            }
            for (String name : list("applications"))
            {
                App app = new App(this, name);
                apps.add(app);
                app.deploy();
            }
        }
        catch (Exception e)
        {
            LoggerFactory.getLogger(getClass()).error("Deployment failed", e);
        }
    }

    List<String> list(String key)
    {
        List<String> values = new ArrayList<String>();
        for (String value : get(key, "").split(","))
        {
            if (!value.trim().isEmpty())
            {
                values.add(value.trim());
            }
        }
        return values;
    }

    String get(String key, String defaultValue)
    {
        return description.getProperty(key, defaultValue);
    }

    /** The entries whose keys start with the prefix, keyed by the rest of the key. */
    Map<String, String> sub(String prefix)
    {
        Map<String, String> map = new TreeMap<String, String>();
        for (String key : description.stringPropertyNames())
        {
            if (key.startsWith(prefix))
            {
                map.put(key.substring(prefix.length()), description.getProperty(key));
            }
        }
        return map;
    }

    void post(String topic, Map<String, Object> properties)
    {
        ServiceReference<EventAdmin> ref = context.getServiceReference(EventAdmin.class);
        if (ref != null)
        {
            context.getService(ref).postEvent(new Event(topic, properties));
            context.ungetService(ref);
        }
    }

    /** Moves the application's process instances that are in one state to another. */
    void moveInstances(String application, String from, String to)
    {
        for (String[] instance : instances.values())
        {
            if (instance[0].equals(application) && instance[1].equals(from))
            {
                instance[1] = to;
            }
        }
    }

    public synchronized Collection<ApplicationAdmin> getApplicationAdmins()
    {
        return new ArrayList<ApplicationAdmin>(apps);
    }

    public synchronized ApplicationAdmin getApplicationAdmin(String name, String version)
    {
        for (App app : apps)
        {
            if (app.name.equals(name) && app.version.equals(version))
            {
                return app;
            }
        }
        return null;
    }

    public synchronized Collection<LibraryAdmin> getLibraryAdmins()
    {
        return new ArrayList<LibraryAdmin>(libs);
    }

    public BWEngineManagement getBWEngineManagement()
    {
        return this;
    }

    private String[] instance(String id) throws BWEngineException
    {
        String[] instance = instances.get(id);
        if (instance == null)
        {
            throw new BWEngineException("Process instance [" + id + "] not found", new IllegalArgumentException(id));
        }
        return instance;
    }

    public BWProcessInstanceInfo getProcessInstanceInfo(String id) throws BWEngineException
    {
        final String[] instance = instance(id);
        return () -> instance[1];
    }

    public void suspendProcessInstance(String id) throws BWEngineException
    {
        instance(id)[1] = "SUSPENDED";
    }

    public void resumeProcessInstance(String id) throws BWEngineException
    {
        String[] instance = instance(id);
        if (!instance[1].equals("SUSPENDED") && !instance[1].equals("ACTIVE"))
        {
            throw new BWEngineException("PVM-MODEL-102506: process instance [" + id + "] in state [" + instance[1]
                    + "] cannot be resumed", null);
        }
        instance[1] = "ACTIVE";
    }
}
