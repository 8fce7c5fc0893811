/*
 * Logs Configuration Admin events at debug level. For update, delete and location-change events it
 * writes the PID and the factory PID, using "N/A" when the factory PID is null, and wraps the text
 * in the BW6_FRWK_DEBUG_FORMAT1 message.
 */
package com.tibco.bw.thor.runtime.tools.internal;

import com.tibco.bw.thor.runtime.tools.RuntimeMessageBundle;

import org.osgi.service.cm.ConfigurationEvent;
import org.osgi.service.cm.ConfigurationListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConfigurationListenerImpl implements ConfigurationListener
{

    private final Logger logger = //
            LoggerFactory.getLogger(getClass());

    @Override
    public void configurationEvent(ConfigurationEvent configurationEvent) {
        // The check skips building the strings entirely when debug logging is off, so events then
        // cost almost nothing.
        if (logger.isDebugEnabled()) {
            String pid = configurationEvent.getPid();
            String fpid = configurationEvent.getFactoryPid();
            // Any other event type matches no case and logs nothing.
            switch (configurationEvent.getType()) {
            case ConfigurationEvent.CM_UPDATED:
                logger.debug(RuntimeMessageBundle.BW6_FRWK_DEBUG_FORMAT1.format(String.format("Configuration updated with PID [%s] FPID [%s]",
                        pid,
                        fpid != null ? fpid : "N/A")));
                break;
            case ConfigurationEvent.CM_DELETED:
            	logger.debug(RuntimeMessageBundle.BW6_FRWK_DEBUG_FORMAT1.format(String.format("Configuration deleted with PID [%s] FPID [%s]",
                		pid,
                        fpid != null ? fpid : "N/A")));
                break;
            case ConfigurationEvent.CM_LOCATION_CHANGED:
            	logger.debug(RuntimeMessageBundle.BW6_FRWK_DEBUG_FORMAT1.format(String.format("Configuration location changed for PID [%s] FPID [%s]",
                		pid,
                        fpid != null ? fpid : "N/A")));
                break;
            }
        }
    }

}
