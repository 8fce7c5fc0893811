// Stand-in for the host's setup utilities: the product version line, from this bundle's own version header.
package com.tibco.bw.thor.management.common;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

public class SetupUtils
{
    public static String getProductVersionAsString()
    {
        Bundle bundle = FrameworkUtil.getBundle(SetupUtils.class);
        if (bundle == null || bundle.getHeaders().get(Constants.BUNDLE_VERSION) == null)
        {
            throw new IllegalStateException("the product version cannot be read");
        }
        return "Stand-in host version " + bundle.getHeaders().get(Constants.BUNDLE_VERSION);
    }
}
