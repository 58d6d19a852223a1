package gov.va.ccrs.fms.upload.util;

import gov.va.ccrs.helpers.LogHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.apache.log4j.Level;

/**
 * Loads config.properties lazily on first lookup: from the classpath first, otherwise from the
 * folder holding the jar.
 */
public class PropertiesHelper {
	
	private static Properties prop;
	private static final String PROPERTY_FILE_NAME = "config.properties";
    
    public static void loadProperties() throws Exception {
    	
		InputStream input = null;
		
		try { 
			// Load property file from the class path
			input = PropertiesHelper.class.getClassLoader().getResourceAsStream(PROPERTY_FILE_NAME);
			
			// getResourceAsStream returns null when the file is not on the classpath, which
			// triggers the jar-folder fallback.
			if(input == null ) {
				loadPropertiesFromJarPath();
			} else {
				prop = new Properties();
				prop.load(input);
			}

		} catch (IOException ex) {
			// An IOException from either source, including a missing file beside the jar, surfaces
			// as this message.
			throw new Exception("Configuration File Not found");
		} finally {
			if(input!=null) {
				try {
					input.close();
				} catch (IOException e) {
					LogHelper.Log(Level.ERROR, e);
				}
			}
		}
    }

	// Fallback: read the property file from the folder containing the jar
	 private static void loadPropertiesFromJarPath()  throws IOException{
		prop = new Properties();
		String jarPath = URI.create(PropertiesHelper.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		// The code-source path uses "/" on every platform, and is decoded from its URL escapes.
		// Example: "/opt/my%20app/x.jar" resolves to "/opt/my app/config.properties".
		int lastSlashIndex = jarPath.lastIndexOf("/");
		String parentFolder = jarPath.substring(0, lastSlashIndex);
		String propertiesLocation = parentFolder + "/" + PROPERTY_FILE_NAME;
		FileInputStream file = new FileInputStream(propertiesLocation);
		prop.load(file);
		file.close();
	} 
    
    public static String getProperty(String propertyName) throws Exception {
    
    	// The file is read once; later edits are not seen. A missing key returns null.
    	if(prop == null){
    		loadProperties();
    	}
    	return prop.getProperty(propertyName);
    }
}
