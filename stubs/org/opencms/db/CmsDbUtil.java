/*
 * Stand-in for OpenCms 6: database helpers. nextId keeps one counter a table in the pool's
 * database, in a table it creates when missing.
 */
package org.opencms.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CmsDbUtil {

	private static final String COUNTER_TABLE = "cms_id_counters";

	/** The next integer id for the table, 1 the first time. */
	public static int nextId(String dbPoolUrl, String tableName) throws SQLException {
		Connection con = DriverManager.getConnection(dbPoolUrl);
		try {
			Statement st = con.createStatement();
			st.execute("create table if not exists " + COUNTER_TABLE + " (table_key varchar(255) not null primary key, id int not null)");
			// last_insert_id(expr) hands the new counter back on this connection
			PreparedStatement ps = con.prepareStatement("insert into " + COUNTER_TABLE + " (table_key, id) values (?, last_insert_id(1))"
					+ " on duplicate key update id = last_insert_id(id + 1)");
			ps.setString(1, tableName);
			ps.executeUpdate();
			ps.close();
			ResultSet rs = st.executeQuery("select last_insert_id()");
			rs.next();
			int id = rs.getInt(1);
			st.close();
			return id;
		} finally {
			con.close();
		}
	}
}
