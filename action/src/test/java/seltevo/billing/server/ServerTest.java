/*
 * Integration tests that drive Server.process with query strings against the database named in
 * ../server.properties, after the schema is applied once. Each test clears and seeds its own
 * tables, then checks the XML reply or the table contents. The server and connection are static
 * and shared, so settings added to server.setup stay for later tests.
 */
package seltevo.billing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerTest
{
	static Server server;
	static Connection con;

	@BeforeAll
	static void start() throws Exception
	{
		// The path is resolved against the working directory, one level up.
		server = new Server("../server.properties");
		server.applySchema();
		con = server.connect();
	}

	/** Runs a request given as a query string, as the HTTP handler does. */
	static String call(String query)
	{
		Map<String, String> params = new HashMap<String, String>();
		Server.addParams(query, params);
		return server.process(params);
	}

	/** Runs statements; a SELECT's rows come back as "a|b" strings. */
	static List<String> sql(String... queries) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try(Statement st = con.createStatement()) {
			for (String query : queries)
			{
				// execute returns true only when the statement produced a result set, so DELETE
				// and INSERT add no rows.
				if (st.execute(query))
				{
					try(ResultSet rs = st.getResultSet()) {
						while (rs.next())
						{
							List<String> row = new ArrayList<String>();
							for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
							{
								row.add(rs.getString(i));
							}
							rows.add(String.join("|", row));
						}
					}
				}
			}
		}
		return rows;
	}

	@Test
	void listsPairsFromModuleTableSortedByTitle() throws Exception
	{
		sql("DELETE FROM directory_2", "INSERT INTO directory_2 VALUES (1, 'b'), (2, 'a')");
		// mid=2 with table=directory reads directory_2; items come ordered by title, so id 2 ("a")
		// precedes id 1.
		assertEquals("<data status=\"ok\"><list><item id=\"2\" value=\"a\"/><item id=\"1\" value=\"b\"/></list></data>",
			call("action=PairsFromTable&table=directory&mid=2"));
	}

	@Test
	void addsRenamesAndDeletesPairs() throws Exception
	{
		sql("DELETE FROM directory_3");
		// Relies on the new id being the only digits in the add reply.
		String id = call("action=PairsFromTable&table=directory_3&command=add&title=a").replaceAll("\\D", "");
		call("action=PairsFromTable&table=directory_3&command=rename&id=" + id + "&title=b");
		assertEquals(List.of(id + "|b"), sql("SELECT * FROM directory_3"));
		// A delete without an id removes nothing, as the row count shows.
		call("action=PairsFromTable&table=directory_3&command=delete");
		assertEquals(1, sql("SELECT * FROM directory_3").size());
		call("action=PairsFromTable&table=directory_3&command=delete&id=" + id);
		assertEquals(List.of(), sql("SELECT * FROM directory_3"));
	}

	@Test
	void listsTariffDetailCostTypesFromModuleSetup()
	{
		// The keys go straight into the shared settings; process cuts off the mod.3. prefix, and
		// the non-numeric x entry is expected to be left out of the list.
		server.setup.put("mod.3.tariff_detail.cost_type.1", "Voice");
		server.setup.put("mod.3.tariff_detail.cost_type.x", "Skipped");
		assertEquals("<data status=\"ok\"><list><item id=\"1\" value=\"Voice\"/></list></data>",
			call("action=PairsFromTable&table=tariff_detail_cost_type&mid=3"));
	}

	@Test
	void insertsUpdatesAndMovesTreeItems() throws Exception
	{
		sql("DELETE FROM directory_tree_0", "INSERT INTO directory_tree_0 VALUES (3, 'n3', 0, 1, 0), (7, 'n7', 0, 1, 3), (5, 'n5', 0, 0, 0)");
		// Moving ids 3,5,7 under 7 changes only 5: item 7 itself and item 3, which is 7's own
		// parent, keep their up.
		call("action=UpdateDirectoryItem&mode=0&update=move&id=7&ids=3,5,7&title=x");
		assertEquals(List.of("3|0", "5|7", "7|3"), sql("SELECT id, up FROM directory_tree_0 ORDER BY id"));
		// A non-numeric target id moves nothing, while id 0 puts 7 back at the root.
		call("action=UpdateDirectoryItem&mode=0&update=move&id=x&ids=5&title=x");
		call("action=UpdateDirectoryItem&mode=0&update=move&id=0&ids=7&title=x");
		assertEquals(List.of("3|0", "5|7", "7|0"), sql("SELECT id, up FROM directory_tree_0 ORDER BY id"));
		// id=new inserts under uid=7, while a numeric id renames item 5 and sets its flag and type
		// without changing its parent.
		call("action=UpdateDirectoryItem&mode=0&id=new&uid=7&title=t&edit=1&type=1");
		call("action=UpdateDirectoryItem&mode=0&id=5&title=u&edit=1&type=1");
		assertEquals(List.of("u|1|1|7", "t|1|1|7"), sql("SELECT title, flag, type, up FROM directory_tree_0 WHERE id NOT IN (3, 7) ORDER BY id"));
	}

	@Test
	void addsAndRenamesContractParameterGroupNames() throws Exception
	{
		sql("DELETE FROM contract_parameter_group_name");
		call("action=UpdateDirectoryItem&mode=4&id=new&title=a");
		String id = sql("SELECT id FROM contract_parameter_group_name").get(0);
		call("action=UpdateDirectoryItem&mode=4&id=" + id + "&title=b");
		assertEquals(List.of(id + "|b"), sql("SELECT * FROM contract_parameter_group_name"));
	}

	@Test
	void addsAndRenamesSimpleItemsAndRejectsBadRequests() throws Exception
	{
		sql("DELETE FROM directory_8");
		call("action=UpdateDirectoryItem&mode=8&id=new&title=a");
		String id = sql("SELECT id FROM directory_8").get(0);
		call("action=UpdateDirectoryItem&mode=8&id=" + id + "&title=b&gid=5");
		assertEquals(List.of(id + "|b|5"), sql("SELECT * FROM directory_8"));
		// A missing title fails with an exception that has no message, so the reply text is its
		// class name.
		assertEquals("<data status=\"error\">ru.seltevo.bgbilling.common.BGIllegalArgumentException</data>",
			call("action=UpdateDirectoryItem&mode=8&id=new"));
		// Mode 9 is past the last table index, so getTable returns null.
		assertEquals("<data status=\"error\">Table not found, mode=9</data>", call("action=UpdateDirectoryItem&mode=9&id=new&title=a"));
	}

	@Test
	void createsAndRenamesUserGroups() throws Exception
	{
		sql("DELETE FROM user_group");
		call("action=UpdateGroupTitle&title=a");
		String id = sql("SELECT gr_code FROM user_group").get(0);
		call("action=UpdateGroupTitle&id=" + id + "&title=b");
		// A rename without a title leaves the stored title unchanged.
		call("action=UpdateGroupTitle&id=" + id);
		assertEquals(List.of(id + "|b"), sql("SELECT * FROM user_group"));
	}

	@Test
	void savesScheduledTasks() throws Exception
	{
		sql("DELETE FROM scheduled_tasks", "DELETE FROM scheduled_class", "INSERT INTO scheduled_class VALUES (4, 'x.Task')");
		// Fields shared by both calls; the empty date2 is stored as null.
		String task = "&min=0,30&hh=1&dm=1,2&dw=7&mm=12&date1=01.02.2026&date2=&class_id=x.Task&module_id=3&status=1&prior=2&params=p";
		call("action=UpdateScheduledTask&id=new&comment=a" + task);
		String id = sql("SELECT id FROM scheduled_tasks").get(0);
		call("action=UpdateScheduledTask&id=" + id + "&comment=b" + task);
		assertEquals(List.of(id + "|2048|3|64|2|1073741825|2026-02-01|null|1|4|x.Task|3|2|b|p"), sql("SELECT * FROM scheduled_tasks"));
		// date1=1.1 fails strict dd.MM.yyyy parsing in getDateParameter, and that message becomes
		// the reply text.
		assertEquals("<data status=\"error\">Wrong date in parameter date1: 1.1</data>", call("action=UpdateScheduledTask&id=new&date1=1.1"));
	}
}
