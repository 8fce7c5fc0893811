// Stand-in for the engine runtime's API: the runtime's own model of a deployed application.
package com.tibco.bw.thor.runtime.model;

import org.osgi.framework.Bundle;

public interface Application
{
    Bundle getBundle();

    String getVersion();

    RuntimeState getState();

    /** PIDMap, DependencyDescriptor or EventRecorder of this application. */
    <T> T adapt(Class<T> type);
}
