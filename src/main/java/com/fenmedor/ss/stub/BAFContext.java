/*
 * Holds one server URL together with a failure rank, where lower is better. increaseRanking lowers
 * the rank but stops at 0, while both decreaseRanking calls add to it without any limit. The
 * constructor parses the string first, so a malformed URL throws before any field is set.
 */
package com.fenmedor.ss.stub;

import java.net.MalformedURLException;
import java.net.URL;

public class BAFContext
{
	private int rank = 0;
	private URL url;
	private String strUrl;
	
	
	public BAFContext(String strUrl) throws MalformedURLException
	{
		this.url = new URL(strUrl);
		this.strUrl = strUrl;
	}
	
	
	public URL getURL()
	{
		return this.url;
	}

	public int getRanking()
	{
		return this.rank;
	}

	
	/**
	 * increase ranking (decrease by 1, not below 0)
	 */
	public void increaseRanking()
	{
		if (rank == 0)
			return;
		
		this.rank--;
	}

	
	/**
	 * decrease ranking (increase by 1)
	 */
	public void decreaseRanking()
	{
		this.rank++;
	}

	
	/**
	 * decrease ranking (increase by value)
	 */
	public void decreaseRanking(int value)
	{
		this.rank += value;
	}

	
	public void setRanking(int value)
	{
		this.rank = value;
	}

	
	public String getStringURL() 
	{ 
		return strUrl; 
	}
}
