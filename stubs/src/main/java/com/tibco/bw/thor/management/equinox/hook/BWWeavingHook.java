// Stand-in for the host's performance collector weaving hook: changes no class, logs each woven class at debug.
package com.tibco.bw.thor.management.equinox.hook;

import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.framework.hooks.weaving.WovenClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BWWeavingHook implements WeavingHook
{
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public void weave(WovenClass wovenClass)
    {
        logger.debug("Woven class {}", wovenClass.getClassName());
    }
}
