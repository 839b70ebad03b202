/*
 * Bean holding a group's id and title, with chained setters; the DAO inserts it when the id is 0
 * or less and renames it otherwise.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

public class ContractParameterGroupName
{
	private int id;
	private String title;

	public int getId()
	{
		return id;
	}

	public ContractParameterGroupName setId(int id)
	{
		this.id = id;
		return this;
	}

	public String getTitle()
	{
		return title;
	}

	public ContractParameterGroupName setTitle(String title)
	{
		this.title = title;
		return this;
	}
}
