/*
 * Runs SQL Server stored procedures and writes each row of their result sets as one line of a
 * dated text file. The static propConf is the shared state: once a getReports overload receives a
 * non-null config, getSQLConnection and buildFileName read camelCase keys from it. Until then they
 * read dotted keys through PropertiesHelper. A line is every column value of a row, joined with no
 * separator and ended by CRLF. The getReport overloads write the file, and getReports adds
 * connection handling and the choice of file for a second result set.
 */
package gov.va.ccrs.fms.upload.util;

import gov.va.ccrs.helpers.LogHelper;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;

import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

public class DBUtil2 {

	/**
	 * Null until a getReports overload gets a non-null config; nothing here sets it back to null,
	 * so later calls keep using that config.
	 */
	private static CcrsConfigProperties propConf = null;

	
	/**
	 * Builds the URL from server, user, password and database settings taken from the same source,
	 * and opens a new connection on each call.
	 */
	public static Connection getSQLConnection() throws Exception{

		String connectionURL = null;
		if(propConf !=null){
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
     	    connectionURL = String.format("jdbc:sqlserver://%s;user=%s;password=%s;databaseName=%s", 
					propConf.getProperty("sqlServername"),
				    propConf.getProperty("sqlUsername"),
				    propConf.getProperty("sqlPassword"),
				    propConf.getProperty("sqlDatabaseName"));
			
     	    
		}
		else {
     	    connectionURL = String.format("jdbc:sqlserver://%s;user=%s;password=%s;databaseName=%s", 
							PropertiesHelper.getProperty("sql.servername"), PropertiesHelper.getProperty("sql.username"),
							PropertiesHelper.getProperty("sql.password"), PropertiesHelper.getProperty("sql.databaseName"));
		}

		return DriverManager.getConnection(connectionURL);
	}


	/**
	 * A SQL NULL becomes an empty string, so a null column adds nothing to the line.
	 */
	public static String getDBValue(ResultSet rec, String fieldName) throws Exception{

		return (rec.getString(fieldName) != null) ? rec.getString(fieldName) : "";

	}

	/**
	 * Walks the columns from 1, as JDBC numbers them, and joins the values with nothing between
	 * them: columns "12", NULL and "x" give "12x".
	 */
	public static String addDetailLines (ResultSetMetaData rsmd, ResultSet rec) throws Exception {
		StringBuilder sBuffer = new StringBuilder();
		int ColumnCount = rsmd.getColumnCount();

		for (int i = 1; i <= ColumnCount; i++) {
			String ColumnName = rsmd.getColumnName(i);
			String dbValue = getDBValue(rec, ColumnName);
			sBuffer.append(dbValue).append("");
		}
		return sBuffer.toString();
	}

	/**
	 * fileName is a property key, not the name itself: for filePath "/data" and a key whose value
	 * is "rpt", the result is "/data/rpt" plus today's eight-digit MMddyyyy stamp plus ".txt". A
	 * missing key puts the text "null" into the path. Every run on the same day resolves to the
	 * same file.
	 */
	public static String buildFileName(String fileName) throws Exception {

		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy");

		String path = null;
		if (propConf != null){

			path = String.format("%s/%s",
					propConf.getProperty("filePath"),
					propConf.getProperty(fileName)+dateFormat.format(new Date())+".txt");
		}
		else {

			path = String.format("%s/%s",
					PropertiesHelper.getProperty("filePath"),
					PropertiesHelper.getProperty(fileName)+dateFormat.format(new Date())+".txt");
		}

		return path;
	}

	/**
	 * Returns the first result set only when execute reports one, and null when the procedure
	 * first yields an update count. The connection stays open, and the caller must close it
	 * through the result set's statement.
	 */
	public static ResultSet getData(String storedProcName) throws Exception
	{
		Connection connect = null;
		CallableStatement callableStatement=null;

		connect = getSQLConnection();
		// The name is wrapped in brackets under the dbo schema, and the procedure is called with
		// no parameters.
		String procedureCall = "{call [dbo].["+storedProcName+"]}";
		callableStatement = connect.prepareCall(procedureCall);
		if(callableStatement.execute()){
			
			return callableStatement.getResultSet();
		}

		return null;                                                       

	}
	
	/**
	 * Returns the statement prepared but not executed; the caller owns it and its connection, as
	 * getReports(CallableStatement, ...) expects.
	 */
	public static CallableStatement getCallableStatement(String storedProcName) throws Exception
	{
		Connection connect = null;
		CallableStatement callableStatement=null;

		connect = getSQLConnection();
		String procedureCall = "{call [dbo].["+storedProcName+"]}";
		callableStatement = connect.prepareCall(procedureCall);
		
		return callableStatement;                 
		

	}

	/**
	 * The first result set replaces the day's file for fileName, and a second result set, if there
	 * is one, is appended to that same file.
	 */
	public static void getReports(String storedProcName, String fileName, CcrsConfigProperties conf) throws Exception {
		Connection connect = null;
		CallableStatement callableStatement=null;
		ResultSet rec1 = null;
		// Stores the config in the shared field, so it applies to this call and to every later
		// one.
		if(conf != null){
			propConf = conf;
		}

		
		try { 			
		LogHelper.Log(Level.INFO, "Getting Report Data");
			connect = getSQLConnection();
			String procedureCall = "{call [dbo].["+storedProcName+"]}";
			callableStatement = connect.prepareCall(procedureCall);
			if(callableStatement == null){ return;}

			rec1 = callableStatement.executeQuery();
			

			if(rec1 != null){

				// false replaces any file already written for this key on the same day.
				getReport(rec1, fileName, false);
				try {
					rec1.close();
				} catch (SQLException e) {
					LogHelper.Log(Level.ERROR, e);
					throw new SQLException(e);
				}
				// Append the second result set, if any, to the same file
				if(callableStatement.getMoreResults()){
					ResultSet rec2 = callableStatement.getResultSet();
					// isBeforeFirst is false for an empty second set, so nothing is appended in
					// that case.
					if(rec2.isBeforeFirst()){
						getReport(rec2, fileName, true);
						while(rec2.next()){
							getReport(rec2, fileName, true);
						}
						
					}
				}
				
			}
			else {
				LogHelper.Log(Level.ERROR, "No records found after executing procedure "+storedProcName);
				return;
			}
			// Resources are closed here only on success; on failure the catch block closes them.
			callableStatement.close();
			connect.close();

		}  
		
		catch (Exception e) {
			// Closes the statement and then the connection, each only if it was opened. A failing
			// close throws an SQLException that wraps the original error rather than the close
			// error.
			try {
				if (callableStatement != null) {
					callableStatement.close();
				}
			} catch (SQLException e1) {
				LogHelper.Log(Level.ERROR, e);
				throw new SQLException(e);
			}
    	
			try {
				if (connect != null) {
					connect.close();
				}
			} catch (SQLException e1) {
				LogHelper.Log(Level.ERROR, e);
				throw new SQLException(e);
			}
			LogHelper.Log(Level.ERROR, e);
			// Wrapping keeps the original failure as the cause for the caller.
			throw new Exception(e);
		}
        
	}

	/**
	 * Executes the statement from getCallableStatement and writes its first result set to
	 * fileName1's file and any second set to fileName2's, replacing both. A null statement does
	 * nothing, and the statement and its connection are left open for the caller.
	 */
	public static void getReports(CallableStatement callableStatement, String fileName1, String fileName2) throws SQLException, Exception {

		if ( callableStatement != null ) {
			callableStatement.execute();
			ResultSet rec1 = callableStatement.getResultSet();
			getReport(rec1, fileName1);
			try {
				rec1.close();
			} catch (SQLException e) {
				LogHelper.Log(Level.ERROR, e);
				throw new SQLException(e);
			}
			if(callableStatement.getMoreResults()){
				ResultSet rec2 = callableStatement.getResultSet();
				getReport(rec2, fileName2);
				try {
					rec2.close();
				} catch (SQLException e) {
					LogHelper.Log(Level.ERROR, e);
					throw new SQLException(e);
				}
			}
		}    	
	}


	/**
	 * Writes every remaining row to the day's file, replacing it and logging its path; a set with
	 * no rows leaves an empty file. The caller still owns and closes rec.
	 */
	public static void getReport(ResultSet rec, String fileName) throws Exception
	{
		try { 		
			ResultSetMetaData rsmd = rec.getMetaData();

			if(rec != null){
				String builtFileName = buildFileName(fileName);
				LogHelper.Log(Level.INFO, "Writing Report data to file  " + builtFileName);
				// false means overwrite, so only this result set's rows end up in the file.
				try (FileWriter writer = new FileWriter(builtFileName, false)) {
					while(rec != null && rec.next()){
		
						writer.append(addDetailLines(rsmd, rec));
						writer.write("\r\n");
					}
					writer.close();
				}
			}
		}
		catch (Exception e) {
			LogHelper.Log(Level.ERROR, e);
			throw new Exception(e);
		}

	}


	/**
	 * The first result set overwrites fileName1's file, and any second one overwrites fileName2's.
	 * A null first result is treated as a failure.
	 */
	public static void getReports(String storedProcName, String fileName1, String fileName2, CcrsConfigProperties conf) throws Exception {
		Connection connect = null;
		CallableStatement callableStatement=null;
		ResultSet rec1 = null;
		if(conf != null){
			propConf = conf;
		}


		try {
			connect = getSQLConnection();
			String procedureCall = "{call [dbo].["+storedProcName+"]}";
			callableStatement = connect.prepareCall(procedureCall);
			// Closing the statement and connection happens inside this branch, after both result
			// sets are handled.
			if(callableStatement != null){ 
				rec1 = callableStatement.executeQuery();
				if(rec1 == null){
					LogHelper.Log(Level.ERROR, "Inside getReports, no data found");
					throw new Exception("Inside getReports, no data found");
				}
				getReport(rec1, fileName1);
				try {
					rec1.close();
				} catch (SQLException e) {
					LogHelper.Log(Level.ERROR, e);
					throw new SQLException(e);
				}
				if(callableStatement.getMoreResults()){
					ResultSet rec2 = callableStatement.getResultSet();
					// The first second-set call creates or empties fileName2's file, and later
					// calls append to it.
					if(rec2.isBeforeFirst()){
						getReport(rec2, fileName2, false);
						while(rec2.next()){
							getReport(rec2, fileName2, true);
						}
						
					} else {
						// getType is checked first because first() on a TYPE_FORWARD_ONLY set
						// throws SQLException. When the set is empty, first() returns false,
						// nothing is written, and an earlier file for that key from the same day
						// is left unchanged.
						if(rec2.getType() != ResultSet.TYPE_FORWARD_ONLY && rec2.first()){
							getReport(rec2, fileName2, true);
							while(rec2.next()){
								getReport(rec2, fileName2, true);
							}
							
							try {
								rec2.close();
							} catch (SQLException e) {
								LogHelper.Log(Level.ERROR, e);
								throw new SQLException(e);
							}
						}
					}
				}
				callableStatement.close();
				connect.close();
			}
		}  

		catch (Exception e) {
			// Same cleanup as the other getReports: close the statement, then the connection, and
			// rethrow the error wrapped.
			try {
				if (callableStatement != null) {
					callableStatement.close();
				}
			} catch (SQLException e1) {
				LogHelper.Log(Level.ERROR, e);
				throw new SQLException(e);
			}
				
			try {
				if (connect != null) {
					connect.close();
				}
			} catch (SQLException e1) {
				LogHelper.Log(Level.ERROR, e);
				throw new SQLException(e);
			}
			LogHelper.Log(Level.ERROR, e);
			throw new Exception(e);
		}

	}


	/**
	 * Like getReport(rec, fileName), but without the log line, and append chooses between adding
	 * to the day's file and replacing it. A call with false followed by calls with true gives one
	 * file holding every row written.
	 */
	public static void getReport(ResultSet rec, String fileName, boolean append)
			throws Exception {

		try {
			ResultSetMetaData rsmd = rec.getMetaData();
			if (rec != null) {

				// With append true, FileWriter creates the file if it is missing and otherwise
				// adds to its end.
				try (FileWriter writer = new FileWriter(buildFileName(fileName), append)) {

					while(rec != null && rec.next()){
						writer.append(addDetailLines(rsmd, rec));
						writer.write("\r\n");
					}
					writer.close();
				}
			}
		} catch (Exception e) {
			LogHelper.Log(Level.ERROR, e);
			throw new Exception(e);
		} 

	}


	/**
	 * Runs the procedure through getData, replaces the day's file with all of its rows, then closes
	 * the connection that getData opened.
	 */
	public static void getReport(String storedProcName, String fileName) throws Exception
	{
		try { 		
			ResultSet rec = getData(storedProcName);
			ResultSetMetaData rsmd = rec.getMetaData();

			if(rec != null){
				try (FileWriter writer = new FileWriter(buildFileName(fileName), false)) {
					while(rec != null && rec.next()){
						writer.append(addDetailLines(rsmd, rec));
						writer.write("\r\n");
					}
				}
				rec.getStatement().getConnection().close();
			}
		} 
		catch (Exception e) {
			LogHelper.Log(Level.ERROR, e);
			throw new Exception(e);
		}

	}


}
