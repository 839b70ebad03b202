/*
 * Saves a scheduled task from request parameters, inserting it when id is new and otherwise
 * updating the row with that id, then publishes a ScheduledTaskReloadEvent. Each schedule field
 * arrives as a list and is packed into one long by Utils.packValues. The class name is looked up
 * to get its scheduled_class id, and both are stored. A request without an id does nothing.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ScheduledTaskReloadEvent;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionUpdateScheduledTask extends ActionBase 
{
	@Override
	public void doAction() throws SQLException, BGException 
	{
		String id = getParameter("id");
		if(id != null)
		{
			long min = Utils.packValues(Utils.toList(getParameter("min")), 0);
			long hh = Utils.packValues(Utils.toList(getParameter("hh")), 0);
			long dm = Utils.packValues(Utils.toList(getParameter("dm")), 1);
			long dw = Utils.packValues(Utils.toList(getParameter("dw")), 1);
			long mm = Utils.packValues(Utils.toList(getParameter("mm")), 1);
			
			Date date1 = TimeUtils.convertDateToSqlDate(getDateParameter("date1"));
			Date date2 = TimeUtils.convertDateToSqlDate(getDateParameter("date2"));
			String clazz = getParameter("class_id", null);
			String comment = getParameter("comment", "");
			int status = getIntParameter("status", 0);
			int prior = getIntParameter("prior", 1);
			String params = getParameter("params", "");
			String moduleId = getParameter("module_id", null);
			int classId = getClassId(clazz);
			
			saveScheduledTask(id, min, hh, dm, dw, mm, date1, date2, status, classId, clazz, moduleId, prior, comment, params);
			
			// The event is published after both inserts and updates, but only once
			// saveScheduledTask has returned without an exception.
			EventProcessor.getInstance().publish(new ScheduledTaskReloadEvent());
		}
	}

	private int getClassId(String clazz) throws SQLException 
	{
		// This stays 0 when no scheduled_class row has this class, including a null class_id
		// parameter, since an SQL comparison with NULL matches no row.
		int classId = 0;
		String query = "SELECT id FROM scheduled_class WHERE class=?";
		try(PreparedStatement ps = con.prepareStatement( query )) {
			ps.setString(1, clazz);
			try(ResultSet rs = ps.executeQuery()) {
				if(rs.next()) {
					classId = rs.getInt("id");
				} 
			}
		}
		return classId;
	}

	private void saveScheduledTask(String id, long min, long hh, long dm, long dw, long mm, Date date1, Date date2, int status, int classId, String clazz, String moduleId, int prior, String comment, String params) throws SQLException 
	{
		// Any other id is taken as the key of an existing task and bound as a string in the WHERE
		// clause.
		if("new".equals(id))
		{
			BGSqlInsertData insertData = new BGSqlInsertData()
				.setTableName("scheduled_tasks")
				.addField("mm", mm)
				.addField("dm", dm)
				.addField("dw", dw)
				.addField("hh", hh)
				.addField("min", min)
				.addField("date1", date1)
				.addField("date2", date2)
				.addField("status", status)
				.addField("class_id", classId)
				.addField("class", clazz)
				.addField("module_id", moduleId)
				.addField("prior", prior)
				.addField("comment", comment)
				.addField("params", params);
			BGSqlHelper.sqlInsert(con, insertData);
		}
		else
		{
			String query = "UPDATE scheduled_tasks set mm=?, dm=?, dw=?, hh=?, min=?, date1=?, date2=?, status=?, class_id=?"
				+ ", class=?, module_id=?, prior=?, comment=?, params=? WHERE id=?";
			// The fifteen placeholders are bound in the order of the column list, with id last, so
			// adding a column means renumbering from its position.
			try(PreparedStatement ps = con.prepareStatement( query )) {
				ps.setLong(1, mm);
				ps.setLong(2, dm);
				ps.setLong(3, dw);
				ps.setLong(4, hh);
				ps.setLong(5, min);
				ps.setDate(6, date1);
				ps.setDate(7, date2);
				ps.setInt(8, status);
				ps.setInt(9, classId);
				ps.setString(10, clazz);
				ps.setString(11, moduleId);
				ps.setInt(12, prior);
				ps.setString(13, comment);
				ps.setString(14, params);
				ps.setString(15, id);
				// An id with no matching row updates nothing and raises no error, because the
				// update count is not checked.
				ps.executeUpdate();
			}
		}
	}
}
