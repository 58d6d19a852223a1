package gov.va.ccrs.helpers;

import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;

/**
 * Compression settings. sFTPHelper hands on the executor's config object, which is kept here.
 */
public class CompressionHelper {

	static private CcrsConfigProperties confObject = null;

	public synchronized static void withConfigObject(CcrsConfigProperties conf) {
		confObject = conf;
	}
}
