// Stand-in engine host (see README): one deployed application, with its components, endpoints,
// properties and recorded events; its BWApplication service starts and stops the components.
package standin.host;

import com.tibco.bw.thor.frwk.api.ApplicationProperties;
import com.tibco.bw.thor.frwk.api.Property;
import com.tibco.bw.thor.management.model.node.Application;
import com.tibco.bw.thor.management.model.node.ApplicationRuntimeState;
import com.tibco.bw.thor.management.model.node.ApplicationState;
import com.tibco.bw.thor.management.model.node.Component;
import com.tibco.bw.thor.management.model.node.ComponentStatus;
import com.tibco.bw.thor.management.model.node.Dependency;
import com.tibco.bw.thor.management.model.node.Endpoint;
import com.tibco.bw.thor.runtime.api.ApplicationAdmin;
import com.tibco.bw.thor.runtime.api.BWApplication;
import com.tibco.bw.thor.runtime.api.EventRecorder;
import com.tibco.bw.thor.runtime.model.RuntimeState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.Bundle;

class App extends Deployable
        implements ApplicationAdmin, com.tibco.bw.thor.runtime.model.Application, EventRecorder, ApplicationProperties
{
    private static final String APP_STATE_CHANGED = "com/tibco/bw/runtime/AppStateChangedEvent";

    private final Map<String, List<Component>> components = new LinkedHashMap<String, List<Component>>();
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<Map<String, Object>>();
    private final Components bwApplication = new Components();
    private final State state = new State();

    App(Host host, String name)
    {
        super(host, name);
        for (String module : host.list(name + ".modules"))
        {
            List<Component> list = new ArrayList<Component>();
            for (String c : host.list(module + ".components"))
            {
                List<Dependency> dependencies = new ArrayList<Dependency>();
                for (String d : host.list(module + ".component." + c + ".dependencies"))
                {
                    dependencies.add(new Dependency(d));
                }
                list.add(new Component(c, "Stopped", dependencies, new ComponentStatus("Inactive", "Stopped")));
            }
            components.put(module, list);
        }
    }

    void deploy() throws Exception
    {
        install();
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put(".application.name", name);
        properties.put(".application.version", version);
        host.context.registerService(BWApplication.class, bwApplication, properties);
        host.context.registerService(ApplicationProperties.class, this, properties);
        start();
    }

    private void changed(String state)
    {
        Map<String, Object> properties = postState(APP_STATE_CHANGED, new ApplicationRuntimeState(name, version, state));
        properties.put("event.topics", APP_STATE_CHANGED);
        events.add(properties);
    }

    public String getName()
    {
        return name;
    }

    public Application toDTO()
    {
        List<Endpoint> endpoints = new ArrayList<Endpoint>();
        for (String id : host.list(name + ".endpoints"))
        {
            Map<String, String> e = host.sub(name + ".endpoint." + id + ".");
            endpoints.add(new Endpoint(e.remove("name"), e.remove("type"), e.remove("url"), e));
        }
        return new Application(name, version, new ApplicationState(endpoints), modules(), host.list(name + ".problems"));
    }

    public com.tibco.bw.thor.runtime.model.Application getInternalModel()
    {
        return this;
    }

    public void start() throws Exception
    {
        bundle.start();
        bwApplication.start();
        changed(state.getState());
    }

    public void stop() throws Exception
    {
        bundle.stop();
        for (Component c : bwApplication.getComponents())
        {
            set(c, "Stopped", "Inactive", "Stopped");
        }
        changed(state.getState());
    }

    @Override
    Collection<Component> components(String module)
    {
        return components.get(module);
    }

    public String getVersion()
    {
        return version;
    }

    public RuntimeState getState()
    {
        return state;
    }

    public List<Map<String, Object>> getEvents(String topic)
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> event : events)
        {
            if (topic == null || topic.equals(event.get("event.topics")))
            {
                list.add(event);
            }
        }
        return list;
    }

    public Collection<String> getModuleNames()
    {
        List<String> modules = new ArrayList<String>();
        modules.add("");
        modules.addAll(host.list(name + ".modules"));
        return modules;
    }

    public Map<String, Property> getProperties(String module)
    {
        Map<String, Property> properties = new LinkedHashMap<String, Property>();
        for (Map.Entry<String, String> p : host.sub(("".equals(module) ? name : module) + ".property.").entrySet())
        {
            properties.put(p.getKey(), new Property(p.getKey(), p.getValue()));
        }
        return properties;
    }

    private static void set(Component c, String state, String activation, String starterState)
    {
        c.setState(state);
        c.getComponentStatus().setActivation(activation);
        c.getComponentStatus().setStarterState(starterState);
    }

    /** The application's runtime state. */
    private class State implements RuntimeState
    {
        public String getState()
        {
            return bundle.getState() == Bundle.ACTIVE ? "Running" : "Stopped";
        }

        public String[] getDetails()
        {
            return host.list(name + ".details").toArray(new String[0]);
        }

        public String getConfigState()
        {
            return pids.isEmpty() ? "NotConfigured" : "Configured";
        }
    }

    /** The application's BWApplication service. */
    private class Components implements BWApplication
    {
        public void start()
        {
            for (Component c : getComponents())
            {
                set(c, "Started", "Active", "Started");
            }
        }

        public void pause()
        {
            stopProcessStarters();
            host.moveInstances(name, "ACTIVE", "SUSPENDED");
        }

        public void resume()
        {
            startProcessStarters();
            host.moveInstances(name, "SUSPENDED", "ACTIVE");
        }

        public void startProcessStarters()
        {
            for (Component c : getComponents())
            {
                c.getComponentStatus().setStarterState("Started");
            }
        }

        public void stopProcessStarters()
        {
            for (Component c : getComponents())
            {
                c.getComponentStatus().setStarterState("Stopped");
            }
        }

        private Component find(String component)
        {
            for (Component c : getComponents())
            {
                if (c.getName().equals(component))
                {
                    return c;
                }
            }
            throw new IllegalArgumentException("Invalid component [" + component + "]");
        }

        public void startComponent(String component)
        {
            set(find(component), "Started", "Active", "Started");
        }

        public void stopComponent(String component)
        {
            set(find(component), "Stopped", "Inactive", "Stopped");
        }

        public Collection<Component> getComponents()
        {
            List<Component> all = new ArrayList<Component>();
            for (List<Component> list : components.values())
            {
                all.addAll(list);
            }
            return all;
        }
    }
}
