/*
 * Base of the admin actions. Server creates a subclass by reflection, calls init, then calls
 * doAction, so init must run before any helper. The helpers read typed request parameters, append
 * reply elements and delete rows. The connection belongs to the caller, which closes it after
 * doAction.
 */
package seltevo.billing.server.admin.action.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.common.Setup;
import ru.seltevo.common.Utils;

/**
 * An admin action: reads the request's parameters, works through con and answers in rootNode.
 */
public abstract class ActionBase
{
	protected Connection con;
	protected Element rootNode;
	protected int mid;
	protected Setup moduleSetup;
	private Map<String, String> params;

	public abstract void doAction() throws Exception;

	/**
	 * Hands the action its request, connection, reply root and the setup of the request's module.
	 */
	public void init(Map<String, String> params, Connection con, Element rootNode, Setup moduleSetup)
	{
		this.params = params;
		this.con = con;
		this.rootNode = rootNode;
		this.moduleSetup = moduleSetup;
		// Parsed from the same parameters with a default of 0, so it matches the module prefix
		// Server chose.
		this.mid = getIntParameter("mid", 0);
	}

	protected String getParameter(String name)
	{
		return params.get(name);
	}

	protected String getParameter(String name, String defaultValue)
	{
		// The default applies only when the name is absent; a present empty value comes back as an
		// empty string.
		return params.getOrDefault(name, defaultValue);
	}

	protected int getIntParameter(String name, int defaultValue)
	{
		return Utils.parseInt(getParameter(name), defaultValue);
	}

	protected Date getDateParameter(String name) throws BGException
	{
		String value = getParameter(name);
		if (value == null || value.isEmpty())
		{
			return null;
		}
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			// Strict parsing rejects an impossible day or month instead of rolling it into the
			// next month.
			format.setLenient(false);
			return format.parse(value);
		}
		catch (ParseException e)
		{
			throw new BGException("Wrong date in parameter " + name + ": " + value);
		}
	}

	protected Element createElement(Element parent, String name)
	{
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}

	protected void sqlDelete(String table, String where, Object... params) throws Exception
	{
		// table and where go into the SQL text as given; the values bind to the where clause's
		// placeholders in order.
		try(PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE " + where)) {
			BGSqlHelper.setParams(ps, Arrays.asList(params));
			ps.executeUpdate();
		}
	}
}
