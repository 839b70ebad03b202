/*
 * Maps a directory mode number to its table for subclasses; the mode is the index into a fixed
 * list.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractParameterGroupNameDao;

/**
 * Base of the actions on directories, each kept in the table of its mode.
 */
public abstract class ActionDirectoryBase extends ActionBase
{
	private static final String[] TABLES = {
		// 0 and 1: tree tables (id, title, flag, type, up)
		"directory_tree_0", "directory_tree_1",
		// 2, 3, 5, 6, 7: id, title; 4: contract parameter group names; 8: id, title, gid
		"directory_2", "directory_3", ContractParameterGroupNameDao.TABLE,
		"directory_5", "directory_6", "directory_7", "directory_8"
	};

	protected String getTable(int mode)
	{
		// Mode 4 gives contract_parameter_group_name; a mode below 0 or above 8, such as 9, gives
		// null.
		return mode >= 0 && mode < TABLES.length ? TABLES[mode] : null;
	}
}
