package gov.va.ccrs.interfaces.executor;

import gov.va.ccrs.interfaces.executor.exception.CcrsInterfaceExecutionException;

/**
 * Stand-in for the executor that loads interface jobs (not available here): the type of a job that
 * the executor runs with its config.
 */
public interface CcrsInterfaceExecutable {

	String run(String[] lastRunDateTime, CcrsConfigProperties conf) throws CcrsInterfaceExecutionException;
}
