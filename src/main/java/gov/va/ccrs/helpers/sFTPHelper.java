/*
 * Moves files between local folders and an SFTP server through JSch. Settings live in static
 * fields that load when the class loads, from a config.properties beside the jar or on the
 * classpath, and withConfigObject can replace them. getsFTPFiles clears the local target folder,
 * downloads each remote file with the compressed extension, and moves each one into the remote
 * archive folder. uploadFiles puts local files of the source extension into the remote target
 * folder, puts them again into the archive folder, and then deletes them locally. Both paths open
 * the static session and channel through openConnection and release them with closeConnection, so
 * every caller shares these objects.
 */
package gov.va.ccrs.helpers;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;

public class sFTPHelper {
	/**
	 * One JSch instance for the class; each openSftpConnection reloads its known hosts and asks it
	 * for a new session.
	 */
	private static JSch _jsch = new JSch();
	private static String _sftpServer;
	private static String _sftpUser;
	private static String _sftpPassw;
	private static String _sftpPath;
	private static String _targetFolder;
	private static String _fileExt;
	private static String _sftpPort;
	private static String _sftpArchiveFolder;

	private static String _sourceFolder;
	private static String _sourceFileExtensionType;
	private static String _sftpTargetFolder;

	/**
	 * Connection objects shared by all methods; openConnection fills them in order and
	 * closeConnection disconnects whichever are still connected.
	 */
	private static Session _session = null;
	private static Channel _channel = null;
	private static ChannelSftp _sftpChannel = null;
	private static String _filePath;

	static private CcrsConfigProperties confObject = null;

	/*
	 * Load property from config.properties beside the jar, if not found then
	 * load it from the classpath
	 */
	static {
		Properties props = new Properties();
		InputStream input = null;
		try {
			ClassLoader classLoader = Thread.currentThread()
					.getContextClassLoader();
			String path = sFTPHelper.class.getProtectionDomain()
					.getCodeSource().getLocation().toExternalForm();
			// Keeps the folder that holds the jar, decoded. For example, "file:/opt/my%20app/x.jar"
			// gives "/opt/my app/", and "file:/C:/app/lib/x.jar" gives "/C:/app/lib/", which Windows
			// reads as "C:/app/lib/".
			path = path.startsWith("file:/") ? URI.create(path.substring(
					path.indexOf("file:/") + 5,
					path.lastIndexOf("/") + 1)).getPath() : path;

			// A file beside the jar takes precedence over the classpath copy; when neither exists,
			// props stays empty and every field stays null.
			if (new File(path + "config.properties").exists()) {
				input = new FileInputStream(path + "config.properties");
				props.load(input);
			} else {
				input = classLoader.getResourceAsStream("config.properties");
				if (input != null) {
					props.load(input);
				}
			}
			if (props != null && !props.isEmpty()) {
				_sftpServer = props.getProperty("sftpServer");
				_sftpUser = props.getProperty("sftpUser");
				_sftpPassw = props.getProperty("sftpPassword");
				_sftpPath = props.getProperty("sftpPath");
				_sftpPort = props.getProperty("sftpServerPort");
				_sftpArchiveFolder = props
						.getProperty("sftpArchiveFolderPath");
				_targetFolder = props.getProperty("targetFolder");
				_fileExt = props.getProperty("CompressfileExt");
				_filePath = props.getProperty("filePath");

				// These three are assigned only when the key is present; the fields above take
				// null when their key is missing.
				if (props.getProperty("sftpTargetFolder") != null)
					_sftpTargetFolder = props.getProperty("sftpTargetFolder");

				if (props.getProperty("sourceFolder") != null)
					_sourceFolder = props.getProperty("sourceFolder");

				if (props.getProperty("sourceFileExtensionType") != null) {
					_sourceFileExtensionType = props
							.getProperty("sourceFileExtensionType");
					// Lowercased because getFilesInFolder compares it with lowercased file names,
					// so "ZIP" matches "a.Zip".
					_sourceFileExtensionType = _sourceFileExtensionType
							.toLowerCase();
				}

			}
		} catch (IOException ex) {
			LogHelper.Log(Level.ERROR, ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogHelper.Log(Level.ERROR, e);
				}
			}
		}
	}

	private static void closeSession() {
		_session.disconnect();
	}

	/**
	 * Needs a connected _session; opensFTPChannel later casts the channel opened here.
	 */
	private static void openChannel() throws JSchException {
		_channel = _session.openChannel("sftp");
		_channel.connect();
	}

	private static void closeChannel() throws JSchException {
		_channel.disconnect();
	}

	/*
	 * Get File from Remote Path and Archive it to Archive Remote Folder Path
	 */
	private static void archiveFiles(String fileName, String path)
			throws SftpException, Exception {
		// Archiving is skipped when the archive setting is blank, names the same folder as path,
		// or is the root "/".
		if (_sftpArchiveFolder.trim().length() > 0
				&& !_sftpArchiveFolder.equals(path)
				&& !_sftpArchiveFolder.equals("/")) {
			// Both path and the archive folder are joined to the login home, so they are treated
			// as relative to it.
			String remoteFolder = _sftpChannel.getHome();
			// With home "/home/u" and path "in", this gives "/home/u/in/". The archive folder gets the
			// same trailing "/" before the file name.
			path = path + ((path.endsWith("/")) ? "" : "/");
			_sftpChannel.cd(remoteFolder
					+ ((remoteFolder.endsWith("/")) ? "" : "/") + path);
			if (_sftpChannel.stat(fileName) != null) {
				// rename moves the file on the server, so a downloaded file leaves path and is not
				// listed on the next run.
				_sftpChannel.rename(
						remoteFolder
								+ ((remoteFolder.endsWith("/")) ? "" : "/")
								+ path + fileName,
						remoteFolder
								+ ((remoteFolder.endsWith("/")) ? "" : "/")
								+ _sftpArchiveFolder
								+ ((_sftpArchiveFolder.endsWith("/")) ? "" : "/")
								+ fileName);
			}
		}

	}

	/*
	 * Use the open channel as an sFTP channel
	 */
	private static void opensFTPChannel() throws SftpException {
		// The cast holds because openChannel opened the channel with type "sftp", which JSch
		// returns as a ChannelSftp.
		_sftpChannel = (ChannelSftp) _channel;
	}

	/*
	 * Once sFTP connection is open for each file inside Remote path, copy to
	 * local folder and archive it
	 */

	private static void getAllsFTPFiles() throws SftpException,
			FileNotFoundException, Exception {
		// A path of "/" means staying in the login directory; any other value goes to cd as given.
		if (!_sftpPath.trim().equals("/"))
			_sftpChannel.cd(_sftpPath);
		
		String targetPath=_targetFolder +((_targetFolder.endsWith("/")) ? "" : "/");
		File targetDirectory = new File(targetPath);
		
		// The local folders are created only when the target folder is missing; the filePath
		// folder is created along with it.
		if (!targetDirectory.exists()) 
		{
			if (targetDirectory.mkdirs()) {
				LogHelper.Log(Level.INFO,"SFTP directories created: "+ targetPath);
				Path path = Paths.get(_filePath);
				if(!Files.exists(path))
					Files.createDirectories(path);
				LogHelper.Log(Level.INFO, "Log directories created: " + _filePath);
			
			} else {
				LogHelper.Log(Level.INFO,"Failed to create SFTP/Logs directories: "+ targetPath +"," +_filePath);
				throw new SftpException(1,"Failed to create SFTP/Logs directories: "+ targetPath +"," +_filePath);
			}
		}
	

		// Lists the remote names ending in the compressed extension; for example, CompressfileExt
		// ".zip" gives the pattern "*.zip".
		Vector<ChannelSftp.LsEntry> list = _sftpChannel.ls("*" + _fileExt);
		if (!list.isEmpty()) {
			// Each file is downloaded before it is archived, so a failed get leaves that file and
			// any later ones on the server for the next run.
			for (ChannelSftp.LsEntry entry : list) {
				// Get each file
				_sftpChannel.get(entry.getFilename(), targetPath
						+ entry.getFilename());
				// Archive remote files
				archiveFiles(entry.getFilename(), _sftpPath);
			}

		} else {
			// No files to process
			throw new FileNotFoundException(
					"No file(s) to process or files have already been processed in SFTP location "
							+ _sftpPath);
		}
	}

	/*
	 * Close sFTP connection
	 */

	private static void exitsFTPChannel() {
		_sftpChannel.exit();
	}

	/**
	 * Deletes every regular file under removePath but keeps the directories; a missing folder is
	 * created one level deep, so its parent must already exist.
	 */
	private static void removeFilesFromLocalFolder(String removePath)
			throws IOException {
		Path path = Paths.get(removePath);
		if (Files.exists(path)) {
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {

				@Override
				public FileVisitResult visitFile(Path file,
						BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

			});
		} else
			Files.createDirectory(path);

	}

	/*
	 * Create connection to sFTP server
	 */
	private static void openSftpConnection() throws JSchException {
		// All three credentials must be non-blank; the port is optional, and JSch's default port
		// applies when it is blank.
		if (_sftpUser != null && _sftpServer != null && _sftpPassw != null
				&& (_sftpUser.trim().length() > 0
						&& _sftpServer.trim().length() > 0 && _sftpPassw.trim()
						.length() > 0)) {

			// Host keys come from the running user's ~/.ssh/known_hosts; with
			// StrictHostKeyChecking "yes", connect fails for any server not listed there.
			_jsch.setKnownHosts(System.getProperty("user.home")
					+ File.separator + ".ssh" + File.separator + "known_hosts");
			_session = _jsch.getSession(_sftpUser, _sftpServer);
			_session.setPassword(_sftpPassw);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			config.put("PreferredAuthentications",
					"publickey,keyboard-interactive,password");
			_session.setConfig(config);
			// A non-numeric port throws NumberFormatException, which the public callers wrap in a
			// plain Exception.
			if (_sftpPort.trim().length() > 0)
				_session.setPort(Integer.parseInt(_sftpPort));

			_session.connect();

		} else
			throw new JSchException(
					"The sFTP User, Password or Server name can't be empty");
	}

	/*
	 * Get all files in local path
	 */
	private static List<String> getFilesInFolder(String folder)
			throws Exception {
		List<String> fileNameList = new ArrayList<>();
		// listFiles returns null for a missing or unreadable folder; the resulting
		// NullPointerException is logged and rethrown as an Exception that keeps only its message.
		try {
			File directory = new File(folder);
			File[] fileList = directory.listFiles();
			for (File file : fileList) {
				if (file.getName().toLowerCase()
						.endsWith(_sourceFileExtensionType))
					fileNameList.add(file.getAbsolutePath());
			}
		} catch (Exception ex) {
			LogHelper.Log(Level.ERROR, ex);
			throw new Exception(ex.getMessage());
		}
		return fileNameList;
	}

	/*
	 * Open session, channel and sFTP channel
	 */

	private static void openConnection() throws JSchException, SftpException {
		// Order matters: the session must be connected before a channel opens, and the channel
		// must exist before it is cast.
		openSftpConnection();
		openChannel();
		opensFTPChannel();
	}

	/**
	 * Each step checks for null and for a live connection, so it can run after a partial open or a
	 * second time, as the public methods do on success and again in finally.
	 */
	private static void closeConnection() throws JSchException, SftpException {
		if (_sftpChannel != null && _sftpChannel.isConnected())
			exitsFTPChannel();
		if (_channel != null && _channel.isConnected())
			closeChannel();
		if (_session != null && _session.isConnected())
			closeSession();

	}

	private static void uploadFile(String fileName)
			throws FileNotFoundException, SftpException, IOException {
		FileInputStream fis = null;
		try {
			File file = new File(fileName);
			fis = new FileInputStream(file);
			// The file is stored under its bare name in the remote current directory, so the
			// caller's cd decides where it lands.
			_sftpChannel.put(fis, file.getName());
		} finally {
			if (fis != null)
				fis.close();
		}
	}

	/*
	 * Get all files from remote folder and store to local folder
	 */

	public static void getsFTPFiles() throws JSchException, SftpException,
			Exception {
		// The local cleanup runs before connecting, so files from an earlier run are gone even
		// when the download then fails.
		try {
			/*
			 * For each run for target folder clean up all target folder files
			 */
			removeFilesFromLocalFolder(_targetFolder);

			openConnection();
			getAllsFTPFiles();
			closeConnection();
		} catch (JSchException ex) {
			// Each error is logged and rethrown as a new exception of the same kind that keeps the
			// message; the JSch one drops the original cause.
			LogHelper.Log(Level.ERROR, ex);
			throw new JSchException(ex.getMessage());
		} catch (SftpException ex) {
			LogHelper.Log(Level.ERROR, ex);
			throw new SftpException(-1, ex.getMessage(), ex);
		} catch (Exception e) {
			LogHelper.Log(Level.ERROR, e);
			throw new Exception(e);
		} finally {
			closeConnection();
		}
	}

	public static void uploadFiles(List<String> fileList)
			throws JSchException, SftpException, Exception {
		// A null or empty list returns without connecting.
		if (fileList != null && (fileList.size() > 0)) {
			try {
				openConnection();
				// Uploads go first to _sftpTargetFolder, which is set only when configured.
				_sftpChannel.cd(_sftpTargetFolder);

				if (!fileList.isEmpty()) {

					// upload to primary location
					for (String fileName : fileList) {

						// Put each file
						uploadFile(fileName);
					}

					// archive
					String remoteFolder = _sftpChannel.getHome();
					// Each file is then put a second time into the archive folder under the login
					// home; home "/home/u" with archive "arch" gives "/home/u/arch/".
					String path = _sftpArchiveFolder
							+ ((_sftpArchiveFolder.endsWith("/")) ? "" : "/");
					_sftpChannel.cd(remoteFolder
							+ ((remoteFolder.endsWith("/")) ? "" : "/") + path);

					for (String fileName : fileList) {
						uploadFile(fileName);
					}

					// remove the uploaded files from the local source folder
					for (String fileName : fileList) {
						Files.delete(Paths.get(fileName));
					}
				}
				closeConnection();
			} catch (JSchException ex) {
				LogHelper.Log(Level.ERROR, ex);
				throw new JSchException(ex.getMessage());
			} catch (SftpException ex) {
				LogHelper.Log(Level.ERROR, ex);
				throw new SftpException(-1, ex.getMessage(), ex);
			} catch (Exception e) {
				LogHelper.Log(Level.ERROR, e);
				throw new Exception(e);
			} finally {
				closeConnection();
			}
		}
	}

	public static void uploadFiles(String sourceFolder) throws JSchException,
			SftpException, Exception {
		// Only files whose lowercased name ends in sourceFileExtensionType are passed on.
		List<String> fileList = getFilesInFolder(sourceFolder);
		uploadFiles(fileList);
	}

	public static void uploadFiles() throws JSchException, SftpException,
			Exception {
		// A missing or empty source folder fails before any connection is opened.
		if (_sourceFolder != null && _sourceFolder.length() > 0)
			uploadFiles(_sourceFolder);
		else
			throw new Exception(
					"Source Folder is empty in the config.properties file");
	}
	
	/*
	 * Use ConfigObject (JavaBeans) - This method will load property from ConfigBean using
	 * executor tool
	 */

	public synchronized static void withConfigObject(CcrsConfigProperties conf)
			throws Exception {

		// The lock covers only other calls of this method; the transfer methods read these fields
		// without it.
		confObject = conf;
		if (confObject != null) {
			try {
				LogHelper.Log(Level.INFO, "Config object loaded in SftpHelper...");
				// The same config goes to CompressionHelper first, so a failure there leaves these
				// fields unchanged.
				CompressionHelper.withConfigObject(confObject);
				_sftpServer = (String) confObject.getProperty("sftpServer");
				_sftpUser = (String) confObject.getProperty("sftpUser");
				_sftpPassw = (String) confObject.getProperty("sftpPassword");
				_sftpPath = (String) confObject.getProperty("sftpPath");
				// The port is read as an Integer and turned into text, so 2222 becomes "2222"; a
				// null or non-Integer value throws and is wrapped below.
				_sftpPort = String.valueOf(((Integer) confObject.getProperty("sftpServerPort")).intValue());
				_sftpArchiveFolder = (String) confObject.getProperty("sftpArchiveFolderPath");
				_targetFolder = (String) confObject.getProperty("targetFolder");
				_fileExt = (String) confObject.getProperty("CompressfileExt");
				_filePath = (String) confObject.getProperty("filePath");

				if (confObject.getProperty("sftpTargetFolder") != null)
					_sftpTargetFolder = (String) confObject.getProperty("sftpTargetFolder");

				if (confObject.getProperty("sourceFolder") != null)
					_sourceFolder = (String) confObject.getProperty("sourceFolder");

				if (confObject.getProperty("sourceFileExtensionType") != null) {
					_sourceFileExtensionType = (String) confObject.getProperty("sourceFileExtensionType");
					_sourceFileExtensionType = _sourceFileExtensionType.toLowerCase();
				}

			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | IntrospectionException e) {
				LogHelper.Log(Level.ERROR, e);
				throw new Exception("Failed to invoke getter method in CcrsConfigProperties." + e.getMessage());
			} catch (Exception ex) {
				LogHelper.Log(Level.ERROR, ex);
				throw new Exception(ex);
			}
		}

	}
}
