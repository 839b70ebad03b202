/*
 * Saves one directory item in the table chosen by the mode parameter: a new row when id is new,
 * otherwise an update of an existing row. Modes 0 and 1 are tree tables with up, flag and type
 * columns, and they also support moving items between nodes. Mode 4 goes through the contract
 * parameter group name DAO. Other modes store only a title, and mode 8 also stores gid. Both id
 * and title are required, and the mode must resolve to a table even for mode 4.
 */
package seltevo.billing.server.admin.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractParameterGroupNameDao;
import ru.seltevo.common.Utils;

public class ActionUpdateDirectoryItem extends ActionDirectoryBase
{
	@Override
	public void doAction() throws Exception
	{
		String id = getParameter("id");
		String title = getParameter("title");
		int edit = getIntParameter("edit", 0);

		if(   id != null
		   && title != null )
		{
			int mode = getIntParameter("mode", -1);
			String table = getTable(mode);
			if (table == null)
			{
				throw new BGMessageException("Table not found, mode=" + mode);
			}

			if (mode == 0 || mode == 1)
			{
				String update = getParameter("update");
				if("move".equals(update))
				{
					String ids = getParameter("ids");
					// Here id is the target node, and ids lists the items to move under it.
					move(ids, Utils.parseInt( id, -1 ), table );
				}
				else
				{
					int type = getIntParameter("type", 0);
					if( "new".equals( id ) )
					{
						// A new tree item needs a parent id in uid; without one, nothing is saved
						// and no error is raised.
						int up = getIntParameter( "uid", -1 );
						if( up < 0 )
						{
							return;
						}
						insertItem(table, title, edit, type, up);
					}
					else
					{
						int ID = Utils.parseInt( id, -1 );
						if( ID < 0 )
						{
							return;
						}
						updateItem(table, title, edit, type, ID);
					}
				}
			}
			else if (mode == 4) // contract parameter group name
			{
				ContractParameterGroupName contractParameterGroupName = new ContractParameterGroupName()
					.setId( Utils.parseInt( id ) )
					.setTitle( title );

				new ContractParameterGroupNameDao( con ).update( contractParameterGroupName );
			}
			else if ("new".equals(id))
			{
				insertItemSimple(table, title);
			}
			else
			{
				int ID = Utils.parseInt( id, -1 );
				if( ID < 0 )
				{
					return;
				}
				if (mode == 8)
				{
					int gid = getIntParameter("gid", 0);
					updateItemWithGid(table, title, gid, ID);
				}
				else
				{
					updateItemTitle(table, title, ID);
				}
			}
		}
		else
		{
			throw new BGIllegalArgumentException();
		}
	}

	private void insertItem(String table, String title, int edit, int type, int up) throws Exception
	{
		BGSqlInsertData insertData = new BGSqlInsertData();
		insertData.setTableName(table);
		insertData.addField("title", title);
		insertData.addField("flag", edit);
		insertData.addField("type", type);
		insertData.addField("up", up);

		BGSqlHelper.sqlInsert(con, insertData);
	}

	private void updateItem(String table, String title, int edit, int type, int ID) throws Exception 
	{
		String query = "UPDATE " + table + " SET title=?, flag=?, type=? WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement( query )) {
			ps.setString(1, title);
			ps.setInt(2, edit);
			ps.setInt(3, type);
			ps.setInt(4, ID);
			ps.executeUpdate();
		}
	}

	private void insertItemSimple(String table, String title) throws Exception 
	{
		BGSqlInsertData insertData = new BGSqlInsertData();
		insertData.setTableName(table);
		insertData.addField("title", title);
		BGSqlHelper.sqlInsert(con, insertData);
	}

	private void updateItemWithGid(String table, String title, int gid, int ID) throws Exception 
	{
		String query = "UPDATE " + table + " SET title=?, gid=? WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement( query )) {
			// Parameters are bound by index, so the order of these calls does not matter.
			ps.setInt(3, ID);
			ps.setString(1, title);
			ps.setInt(2, gid);
			ps.executeUpdate();
		}
	}

	private void updateItemTitle(String table, String title, int ID) throws Exception 
	{
		String query = "UPDATE " + table + " SET title=? WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement( query )) {
			ps.setInt(2, ID);
			ps.setString(1, title);
			ps.executeUpdate();
		}
	}

	public void move(String ids, int id, String table) throws SQLException
	{
		List<Integer> idList = Utils.toIntegerList(ids);
		// a target other than the root 0 must be an existing node
		boolean badTarget = id != 0;

		// This stays 0 when the target is the root 0 and has no row, so the ancestor walk starts
		// and ends at 0.
		int parentId = 0;
		HashSet<Integer> parentIds = new HashSet<Integer>();

		String query = "SELECT up, type FROM " + table + " WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, id);
			try(ResultSet rs = ps.executeQuery()) {
				if(rs.next())
				{
					parentId = rs.getInt(1);
					// A missing target other than 0 leaves badTarget true, so the move is dropped
					// without error.
					badTarget = !(rs.getInt(2) == 1);
				}
			}
			// items can only be moved into a node of type 1
			if(badTarget) {
				return;
			}
			// collect all ancestors of the target to avoid moving a node into its own subtree
			do
			{
				// Follows the up links until an id has no row, which is the only way the walk
				// ends. With target 7 under 3, 3 under 0, and no row for 0, parentIds becomes {3,
				// 0}.
				parentIds.add(parentId);
				ps.setInt(1, parentId);
				try(ResultSet rs = ps.executeQuery()) {
					if(rs.next())
					{
						parentId = rs.getInt(1);
					} else {
						break;
					}
				}
			}
			while(true);
		}
		// The id!=? guard keeps the target from becoming its own parent, because the target itself
		// is not in parentIds.
		query = "UPDATE " + table + " SET up=? WHERE id!=? AND id=?";
		try(PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, id);
			ps.setInt(2, id);
			for(Integer i : idList)
			{
				// In the example above, ids 3,5,7 move only 5 under 7: 3 is an ancestor and 7 is
				// the target.
				if(!parentIds.contains(i))
				{
					ps.setInt(3, i);
					ps.executeUpdate();
				}
			}
		}
	}
}
