/*
 * Receives OSGi Event Admin events and turns three known topics into log lines. Application and
 * library state changes are logged at info from the event's "state" property, and resource
 * creation failures are logged at error from its "name" and "type" properties. Events on any other
 * topic are only traced, and only when trace is enabled.
 */
package com.tibco.bw.thor.runtime.tools.internal;

import com.tibco.bw.thor.management.model.node.ApplicationRuntimeState;
import com.tibco.bw.thor.management.model.node.LibraryRuntimeState;
import com.tibco.bw.thor.runtime.tools.RuntimeMessageBundle;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeEventHandler
    implements EventHandler
{
    /**
     * Topics are matched exactly with equals, so a subtopic or a wildcard form of these strings
     * never matches.
     */
    private static final String RESOURCE_CREATION_FAILED_EVENT = "com/tibco/bw/resource/ResourceCreationFailedEvent";

    private static final String LIB_STATE_CHANGED_EVENT = "com/tibco/bw/runtime/LibStateChangedEvent";

    private static final String APP_STATE_CHANGED_EVENT = "com/tibco/bw/runtime/AppStateChangedEvent";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public void handleEvent(Event event)
    {
        if (event == null)
        {
            return;
        }
        // The key list is built only under trace, and each name gets a trailing comma, so keys a
        // and b print as "a,b,".
        if (logger.isTraceEnabled())
        {
            StringBuilder sb = new StringBuilder();

            if (event.getPropertyNames() != null)
            {
                for (String name : event.getPropertyNames())
                {
                    sb.append(name).append(",");
                }
            }
            logger.trace("Received Event: topic={}, keys=[{}]", event.getTopic(), sb.toString());
        }
        if (APP_STATE_CHANGED_EVENT.equals(event.getTopic()))
        {
            // A missing state property gives null, and the event is then skipped without any log
            // line.
            ApplicationRuntimeState state = (ApplicationRuntimeState)event.getProperty("state");

            if (state != null && logger.isInfoEnabled())
            {
                logger.info(RuntimeMessageBundle.BW6_APP_STATE_CHG.format( state.getName(),state.getVersion(),state));
            }

        }
        else if (LIB_STATE_CHANGED_EVENT.equals(event.getTopic()))
        {
            LibraryRuntimeState state = (LibraryRuntimeState)event.getProperty("state");

            if (state != null && logger.isInfoEnabled())
            {
                logger.info(RuntimeMessageBundle.BW6_LIB_STATE_CHG.format( state.getName(),state.getVersion(),state));
            }
        }
        else if (RESOURCE_CREATION_FAILED_EVENT.equals(event.getTopic()))
        {
            // This branch has no null check, so a missing name or type is passed to the message
            // bundle as null.
            logger.error(RuntimeMessageBundle.BW6_RSRC_CR_FAILED.format( event.getProperty("name"),event.getProperty("type")));
        }
    }
}
