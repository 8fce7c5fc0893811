/*
 * Declares the runtime's localized messages as static BundleMessage fields, set up when the class
 * loads through MessageBundle.initializeMessages; other classes call format on them to build log
 * text.
 */
package com.tibco.bw.thor.runtime.tools;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class RuntimeMessageBundle extends MessageBundle {

	public static final String BUNDLE_NAME = "com.tibco.bw.thor.runtime.tools.Resources";

	public static BundleMessage BW6_FRWK_DEBUG_FORMAT1;
	public static BundleMessage BW_MGTM_PORT_FAILED;
	public static BundleMessage BW6_APP_STATE_CHG;
	public static BundleMessage BW6_LIB_STATE_CHG;
	public static BundleMessage BW6_RSRC_CR_FAILED; 
	
	static {
		MessageBundle.initializeMessages(RuntimeMessageBundle.class);
	}
}
