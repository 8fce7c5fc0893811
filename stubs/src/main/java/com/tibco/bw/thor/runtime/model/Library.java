// Stand-in for the engine runtime's API: the runtime's own model of a deployed library.
package com.tibco.bw.thor.runtime.model;

import org.osgi.framework.Bundle;

public interface Library
{
    Bundle getBundle();

    <T> T adapt(Class<T> type);
}
