package gov.va.ccrs.interfaces.executor.exception;

/**
 * Stand-in for the executor that loads interface jobs (not available here): the failure a job
 * reports to the executor, with its code.
 */
public class CcrsInterfaceExecutionException extends Exception {

	private final int code;

	public CcrsInterfaceExecutionException(String message, Throwable cause, int code) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
