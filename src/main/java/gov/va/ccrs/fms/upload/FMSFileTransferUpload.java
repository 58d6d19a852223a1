/*
 * Runs one upload job: both entry points call sFTPHelper.uploadFiles and, only if it returns
 * without throwing, may send a notification email. main only logs a failure, while run hands its
 * config to the helpers first, returns "Completed" and rethrows any failure as
 * CcrsInterfaceExecutionException.
 */
package gov.va.ccrs.fms.upload;

import gov.va.ccrs.fms.upload.util.SendMail;
import gov.va.ccrs.fms.upload.util.SendMailNoAuthentication;
import gov.va.ccrs.helpers.LogHelper;
import gov.va.ccrs.helpers.sFTPHelper;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;
import gov.va.ccrs.interfaces.executor.CcrsInterfaceExecutable;
import gov.va.ccrs.interfaces.executor.exception.CcrsInterfaceExecutionException;

import org.apache.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FMSFileTransferUpload implements CcrsInterfaceExecutable{

	private final static Logger logger = LogManager.getLogger(FMSFileTransferUpload.class);

	public static void main(String [] args)
	{
		try {
			sFTPHelper.uploadFiles();

			SendMail.notifyEmail();
		}catch(Exception e){
			LogHelper.Log(Level.ERROR, e);
		}
		logger.trace("File transfer");
	}

	@Override
	public String run(String[] lastRunDateTime, CcrsConfigProperties conf) throws CcrsInterfaceExecutionException {
		
		try{ 
			// The config is handed over before uploadFiles, which takes no arguments of its own.
			sFTPHelper.withConfigObject(conf);
			sFTPHelper.uploadFiles();

			// Mail is sent only when the first argument starts with "va"; the length test runs
			// first, so an empty array skips the mail instead of throwing.
			if((lastRunDateTime.length > 0) && ( lastRunDateTime[0].startsWith("va"))){
				SendMailNoAuthentication.withConfigObject(conf);

				SendMailNoAuthentication.notifyEmail();
			}
			return "Completed";

		}catch(Exception ex){
			ex.printStackTrace();
			LogHelper.Log(Level.ERROR, ex);
			throw new CcrsInterfaceExecutionException(ex.getMessage(), ex, -1);
		}
	}
}
