// Stand-in engine host (see README): what applications and libraries share: a bundle of their own,
// modules with processes, shared-resource configurations and dependencies.
package standin.host;

import com.tibco.bw.thor.management.model.node.ApplicationRuntimeState;
import com.tibco.bw.thor.management.model.node.BWApplicationModule;
import com.tibco.bw.thor.management.model.node.BWModule;
import com.tibco.bw.thor.management.model.node.BWSharedModule;
import com.tibco.bw.thor.management.model.node.Component;
import com.tibco.bw.thor.management.model.node.Process;
import com.tibco.bw.thor.runtime.api.BWProcess;
import com.tibco.bw.thor.runtime.api.Dependency;
import com.tibco.bw.thor.runtime.api.DependencyDescriptor;
import com.tibco.bw.thor.runtime.api.PIDList;
import com.tibco.bw.thor.runtime.api.PIDMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * Gives applications and libraries their shared deployment behaviour, read entirely from keys in
 * the host's description. install() reuses the bundle at a standin:name:version location, or
 * installs a jar that holds nothing but a manifest. Then, for each listed module, it pushes the
 * module's configs to ConfigurationAdmin when that service is present, records their PIDs for
 * adapt(PIDMap.class), and registers one BWProcess service per process that carries only a
 * toString label. modules() and the dependency getters rebuild their results from the description
 * on each call, and modules() needs install() to have set the bundle first.
 */
abstract class Deployable implements DependencyDescriptor
{
    final Host host;
    final String name;
    final String version;
    final PIDMap pids = new PIDMap();
    Bundle bundle;

    Deployable(Host host, String name)
    {
        this.host = host;
        this.name = name;
        this.version = host.get(name + ".version", "1.0.0");
    }

    /** Installs the bundle, or finds it installed, then creates the configurations and process services. */
    void install() throws Exception
    {
        String location = "standin:" + name + ":" + version;
        bundle = host.context.getBundle(location);
        if (bundle == null)
        {
            Manifest manifest = new Manifest();
            Attributes attributes = manifest.getMainAttributes();
            attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
            attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, name);
            attributes.putValue(Constants.BUNDLE_VERSION, version);
            ByteArrayOutputStream jar = new ByteArrayOutputStream();
            new JarOutputStream(jar, manifest).close();
            bundle = host.context.installBundle(location, new ByteArrayInputStream(jar.toByteArray()));
        }
        ServiceReference<ConfigurationAdmin> ref = host.context.getServiceReference(ConfigurationAdmin.class);
        for (String module : host.list(name + ".modules"))
        {
            for (String pid : host.list(module + ".configs"))
            {
                if (ref != null)
                {
                    host.context.getService(ref).getConfiguration(pid, null)
                            .update(new Hashtable<String, Object>(host.sub(module + ".config." + pid + ".")));
                }
                pids.computeIfAbsent(module, m -> new PIDList()).add(pid);
            }
            for (final String process : host.list(module + ".processes"))
            {
                final String text = "Process [" + process + "] of module [" + module + "] in [" + name + ":" + version + "]";
                host.context.registerService(BWProcess.class, new BWProcess()
                {
                    public String toString()
                    {
                        return text;
                    }
                }, null);
            }
        }
        if (ref != null)
        {
            host.context.ungetService(ref);
        }
    }

    /** Posts a state change of this application or library; returns the event's properties. */
    Map<String, Object> postState(String topic, ApplicationRuntimeState state)
    {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("state", state);
        properties.put(".name", name);
        host.post(topic, properties);
        return properties;
    }

    /** The components of an application module; none here. */
    Collection<Component> components(String module)
    {
        return Collections.emptyList();
    }

    Collection<BWModule> modules()
    {
        List<BWModule> modules = new ArrayList<BWModule>();
        String state = bundleState();
        for (String module : host.list(name + ".modules"))
        {
            List<Process> processes = new ArrayList<Process>();
            for (String p : host.list(module + ".processes"))
            {
                String key = module + ".process." + p;
                processes.add(new Process(p, Boolean.parseBoolean(host.get(key + ".public", "false")),
                        bundle.getState() == Bundle.ACTIVE ? "Started" : "Stopped",
                        host.list(key + ".dependencies"), host.list(key + ".unresolved")));
            }
            List<com.tibco.bw.thor.management.model.node.Dependency> unresolved =
                    new ArrayList<com.tibco.bw.thor.management.model.node.Dependency>();
            for (String d : host.list(module + ".unresolved"))
            {
                unresolved.add(new com.tibco.bw.thor.management.model.node.Dependency(d));
            }
            String moduleVersion = host.get(module + ".version", version);
            List<String> problems = host.list(module + ".problems");
            if ("application".equals(host.get(module + ".type", "shared")))
            {
                modules.add(new BWApplicationModule(module, moduleVersion, bundle.getBundleId(), state, problems,
                        unresolved, processes, components(module)));
            }
            else
            {
                modules.add(new BWSharedModule(module, moduleVersion, bundle.getBundleId(), state, problems,
                        unresolved, processes));
            }
        }
        return modules;
    }

    String bundleState()
    {
        switch (bundle.getState())
        {
            case Bundle.ACTIVE:
                return "ACTIVE";
            case Bundle.RESOLVED:
                return "RESOLVED";
            case Bundle.STARTING:
                return "STARTING";
            case Bundle.STOPPING:
                return "STOPPING";
            default:
                return "INSTALLED";
        }
    }

    private Collection<Dependency<?>> dependencies(String key)
    {
        List<Dependency<?>> dependencies = new ArrayList<Dependency<?>>();
        for (final String d : host.list(key))
        {
            dependencies.add(new Dependency<String>()
            {
                public String toString()
                {
                    return d;
                }
            });
        }
        return dependencies;
    }

    public Collection<Dependency<?>> getDependencies()
    {
        return dependencies(name + ".dependencies");
    }

    public Collection<Dependency<?>> getUnresolvedDependencies()
    {
        return dependencies(name + ".unresolved");
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    public <T> T adapt(Class<T> type)
    {
        if (type == PIDMap.class)
        {
            return type.cast(pids);
        }
        return type.isInstance(this) ? type.cast(this) : null;
    }
}
