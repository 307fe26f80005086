/*
 * Gives a plugin provider the shared log it writes its configuration failures to.
 */
package kd.bos.extplugin.internal;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

interface PluginLogable {
	
	Log log = LogFactory.getLog(PluginLogable.class);
}
