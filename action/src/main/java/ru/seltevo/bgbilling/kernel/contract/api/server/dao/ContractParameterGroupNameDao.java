/*
 * Writes contract parameter group names into contract_parameter_group_name through a connection
 * that the caller owns and keeps open. Its one method chooses between insert and rename from the
 * bean's id.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;

public class ContractParameterGroupNameDao
{
	public static final String TABLE = "contract_parameter_group_name";
	private final Connection con;

	public ContractParameterGroupNameDao(Connection con)
	{
		this.con = con;
	}

	/**
	 * Renames the group with the bean's id, or inserts a new one when the id is 0 or less.
	 */
	public void update(ContractParameterGroupName group) throws SQLException
	{
		// The insert reads no generated key back, so the bean keeps its old id; a caller that
		// needs the new id must query the table.
		if (group.getId() <= 0)
		{
			BGSqlHelper.sqlInsert(con, new BGSqlInsertData().setTableName(TABLE).addField("title", group.getTitle()));
			return;
		}
		try(PreparedStatement ps = con.prepareStatement("UPDATE " + TABLE + " SET title=? WHERE id=?")) {
			ps.setString(1, group.getTitle());
			ps.setInt(2, group.getId());
			ps.executeUpdate();
		}
	}
}
