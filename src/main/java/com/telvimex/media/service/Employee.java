/*
 * Holds one optional Employer and forwards execute calls to it; with none set, execute does
 * nothing.
 */
package com.telvimex.media.service;

import org.telvimex.httpd.HttpRequest;

public class Employee
{
	private Employer employer;
	
	
	public void setEmployer(Employer employer)
	{
		this.employer = employer;
	}
	
	
	public void execute(HttpRequest request, long mediaId, String key)
	{
		if (employer == null)
			return;
		employer.execute(request, mediaId, key);
	}
}
