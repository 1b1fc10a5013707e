/*
 * Stand-in for the company framework's PageResult: one page of rows with its paging numbers and
 * the request conditions kept for paging links.
 */
package org.telvimex.kernel.paging;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageResult<T>
{
	private final List<T> list;
	private final int pageNo;
	private final int pageSize;
	private final int total;
	private final Map<String, Object> conditionMap = new LinkedHashMap<>();

	public PageResult(List<T> list, int pageNo, int pageSize, int total)
	{
		this.list = list;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.total = total;
	}

	public List<T> getList()
	{
		return list;
	}

	public int getPageNo()
	{
		return pageNo;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public int getTotal()
	{
		return total;
	}

	/** Number of pages, at least 1. */
	public int totalPages()
	{
		if (pageSize <= 0 || total <= 0)
			return 1;
		return (total + pageSize - 1) / pageSize;
	}

	public int getTotalPages()
	{
		return totalPages();
	}

	/** Keeps the request's conditions (e.g. its parameters) so paging links can repeat them. */
	public void addConditionMap(Map<String, ?> map)
	{
		if (map != null)
			conditionMap.putAll(map);
	}

	public Map<String, Object> getConditionMap()
	{
		return conditionMap;
	}
}
