/*
 * Static helpers for JDBC metadata lookups and for DOM elements before serializing.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ServerUtils
{
	/**
	 * Whether a table of exactly this name is in the connection's own database.
	 */
	public static boolean tableExists(Connection con, String table) throws SQLException
	{
		// The name is passed as a metadata pattern in which "_" and "%" are wildcards, so the
		// exact comparison below keeps other names from matching.
		try(ResultSet rs = con.getMetaData().getTables(con.getCatalog(), null, table, new String[] { "TABLE" })) {
			while (rs.next())
			{
				if (table.equals(rs.getString("TABLE_NAME")))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static void prepareElementToSerialize(Element element)
	{
		element.normalize();
	}
}
