// Stand-in for the engine runtime's API: the events recorded for an application.
package com.tibco.bw.thor.runtime.api;

import java.util.List;
import java.util.Map;

public interface EventRecorder
{
    /** The recorded events' properties, of the given topic or of all topics when it is null. */
    List<Map<String, Object>> getEvents(String topic);
}
