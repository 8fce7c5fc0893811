// Stand-in for the engine runtime's API: one running application version, registered with .application.name and .application.version.
package com.tibco.bw.thor.runtime.api;

import com.tibco.bw.thor.management.model.node.Component;

import java.util.Collection;

public interface BWApplication
{
    void start();

    void pause();

    void resume();

    void startProcessStarters();

    void stopProcessStarters();

    /** An unknown component name throws IllegalArgumentException. */
    void startComponent(String name);

    void stopComponent(String name);

    Collection<Component> getComponents();
}
