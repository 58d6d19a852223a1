/*
 * Connects through MariaDB rather than SQL Server, and unlike the Microsoft driver it ignores the
 * info properties passed to connect, so user, password and databaseName come only from the URL.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Microsoft SQL Server JDBC driver (no SQL Server runs here): takes the URL
 * jdbc:sqlserver://host[:port];user=...;password=...;databaseName=... and hands on to the MariaDB at
 * host[:port] with sql_mode=MSSQL, where {call [dbo].[proc]} calls procedure proc of database dbo.
 */
public class SQLServerDriver implements Driver {

	private static final String PREFIX = "jdbc:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] parts = url.substring(PREFIX.length()).split(";");
		Properties settings = new Properties();
		for (int i = 1; i < parts.length; i++) {
			String[] pair = parts[i].split("=", 2);
			settings.setProperty(pair[0], pair.length > 1 ? pair[1] : "");
		}
		Properties mariadb = new Properties();
		mariadb.setProperty("user", settings.getProperty("user", ""));
		mariadb.setProperty("password", settings.getProperty("password", ""));
		mariadb.setProperty("sessionVariables", "sql_mode=MSSQL");
		return new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://" + parts[0] + "/"
				+ settings.getProperty("databaseName", ""), mariadb);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
