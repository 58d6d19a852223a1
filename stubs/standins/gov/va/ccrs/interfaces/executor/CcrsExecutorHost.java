package gov.va.ccrs.interfaces.executor;

import gov.va.ccrs.fms.upload.FMSFileTransferUpload;
import gov.va.ccrs.interfaces.executor.exception.CcrsInterfaceExecutionException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the executor's host that loads interface jobs (not available here): fills a
 * CcrsConfigProperties from a properties file of camelCase keys, sftpServerPort as an Integer, runs
 * FMSFileTransferUpload with the other command-line arguments and prints what it returns, or the
 * exception with its code.
 * Usage: CcrsExecutorHost executor.properties [arguments for run]
 */
public class CcrsExecutorHost {

	public static CcrsConfigProperties load(String fileName) throws IOException {
		Properties props = new Properties();
		try (InputStream input = new FileInputStream(fileName)) {
			props.load(input);
		}
		CcrsConfigProperties conf = new CcrsConfigProperties();
		for (String name : props.stringPropertyNames()) {
			String value = props.getProperty(name);
			conf.setProperty(name, name.equals("sftpServerPort") ? Integer.valueOf(value) : value);
		}
		return conf;
	}

	public static void main(String[] args) throws Exception {
		CcrsConfigProperties conf = load(args[0]);
		try {
			System.out.println(new FMSFileTransferUpload().run(Arrays.copyOfRange(args, 1, args.length), conf));
		} catch (CcrsInterfaceExecutionException ex) {
			System.out.println(ex + " (code " + ex.getCode() + ")");
		}
	}
}
