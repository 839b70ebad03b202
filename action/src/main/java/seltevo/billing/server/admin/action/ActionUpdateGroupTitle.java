/*
 * Creates or renames a user group in user_group. A missing or negative id inserts a row with the
 * title as gr_name, any other id renames the group whose gr_code matches, and a request without a
 * title changes nothing.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData;

public class ActionUpdateGroupTitle extends ActionBase
{
	@Override
	public void doAction() throws Exception
	{
		int id = getIntParameter("id", -1);
		String title = getParameter("title", null);
		if (title == null)
		{
			return;
		}
		if (id < 0)
		{
			insertGroup(title);
		}
		else
		{
			updateGroupTitle(id, title);
		}
	}

	private void insertGroup(String title) throws Exception
	{
		BGSqlInsertData insertData = new BGSqlInsertData();
		insertData.setTableName("user_group");
		insertData.addField("gr_name", title);
		BGSqlHelper.sqlInsert(con, insertData);
	}

	/**
	 * An id with no matching gr_code updates no rows and raises no error.
	 */
	private void updateGroupTitle(int id, String title) throws Exception 
	{
		String query = "UPDATE user_group SET gr_name=? WHERE gr_code=?";
		try(PreparedStatement ps = con.prepareStatement( query )) {
			ps.setString(1, title);	
			ps.setInt( 2, id );
			ps.executeUpdate();
		}
	}
}
