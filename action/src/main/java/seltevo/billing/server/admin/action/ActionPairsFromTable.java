/*
 * Serves id/title pairs from a table named in the request, and adds, deletes or renames its rows.
 * doAction adds the module id to the name, checks the name, then runs one helper chosen by
 * command, and writes the results into rootNode, which is prepared for serialization last. A name
 * that fails the check falls back to tariffDetail, which lists module settings instead.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Возвращает список пар из указанной таблицы,
 * имеющей структуру id int, <title> varchar.
 */
public class ActionPairsFromTable
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		String table = getParameter("table");

		// With mid 3, a table parameter of pairs becomes pairs_3. The suffix is added before the
		// check below, so the suffixed name is the one that must exist.
		if (mid > 0) {
			table = table+"_"+mid;
		}
		
		String title = getParameter("title");
		String command = getParameter("command", "list");

		String titleColumn = getParameter("title_column", "title");

		// the table name goes into the SQL text, so only plain identifiers are accepted
		if (table == null || !table.matches( "\\w+" ) || !ServerUtils.tableExists( con, table ) )
		{
			// The boolean result is ignored, so a name that is neither an existing table nor a
			// tariff_detail_cost_type name leaves rootNode without a list.
			tariffDetail(table, command, title);
		}
		else if (command.equals( "list" )) {
			Element list = createElement( rootNode, "list" );
			loadItems( list, table, titleColumn );
		} else if (command.equals( "add" )) {
			// add and rename always write the title column, whatever title_column says; only list
			// reads that parameter.
			addItem( table, title );
		} else if (command.equals( "delete" )) {
			int id = getIntParameter( "id", -1 );
			// A missing or non-positive id is skipped without error, and so is any unknown
			// command.
			if (id > 0) {
				deleteItem( table, id );
			}
		} else if (command.equals( "rename" )) {
			int id = getIntParameter( "id", -1 );
			if (id > 0 && title != null) {
				renameItem( table, id, title );
			}
		}
		ServerUtils.prepareElementToSerialize( rootNode );
	}
	
	private void loadItems(Element list, String table, String titleColumn) throws Exception 
	{
		// the column name goes into the SQL text, so only plain identifiers are accepted
		if (titleColumn != null && !titleColumn.matches( "\\w+" )) {
			titleColumn = "title";
		}
		// For table pairs_3 and column name, this builds SELECT id, name FROM pairs_3 ORDER BY
		// name.
		String query = "SELECT id, " + titleColumn  + " FROM " + table  + " ORDER BY " + titleColumn;
		try(PreparedStatement ps = con.prepareStatement( query )) {
			try(ResultSet rs = ps.executeQuery()) {
				while (rs.next()) 
				{
					Element item = createElement( list, "item" );
					item.setAttribute( "id", rs.getString( 1 ) );
					item.setAttribute( "value", rs.getString( 2 ) );
				}
			}
		}
	}

	private void addItem(String table, String title) throws Exception 
	{
		BGSqlInsertData insertData = new BGSqlInsertData();
		insertData.setTableName(table);
		insertData.addField("title", title);
		// The generated key of the new row goes back to the caller as the id attribute of
		// rootNode.
		rootNode.setAttribute("id",   String.valueOf(BGSqlHelper.sqlInsertGetId(con, insertData)));
	}

	private void deleteItem(String table, int id) throws Exception 
	{
		sqlDelete( table, "id=?", id);
	}

	private void renameItem(String table, int id, String title) throws Exception 
	{
		String query = "UPDATE " + table + " SET title=? WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement( query )) {
			ps.setString(1, title);
			ps.setInt( 2, id );
			ps.executeUpdate();
		}
	}

	private boolean tariffDetail(String table, String command, String title) 
	{
		// Suffixed names match too, for example tariff_detail_cost_type_5 when mid is 5.
		if( table != null && table.startsWith( "tariff_detail_cost_type" ) )
		{
			Element list = createElement( rootNode, "list" );
			for( Map.Entry<String, String> e :
				moduleSetup.sub( "tariff_detail.cost_type." ).entrySet() )
			{
				// Keys that do not parse to a positive integer are skipped; a key 2 with value
				// Traffic becomes an item with id=2 and value=Traffic.
				int id = Utils.parseInt( e.getKey(), 0 );
				if( id > 0 )
				{
					Element item = createElement( list, "item" );
					item.setAttribute( "id", String.valueOf( id ) );
					item.setAttribute( "value", e.getValue() );
				}
			}
			
			return true;
		}
		
		return false;
	}

}
