package gov.va.ccrs.helpers;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static logging used by every class: writes the message or the exception through log4j.
 */
public class LogHelper {

	private final static Logger logger = Logger.getLogger(LogHelper.class);

	public static void Log(Level level, String message) {
		logger.log(level, message);
	}

	public static void Log(Level level, Throwable ex) {
		logger.log(level, ex.getMessage(), ex);
	}
}
