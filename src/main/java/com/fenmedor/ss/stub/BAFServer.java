/*
 * Keeps two server lists and opens an HTTP connection to the first server that accepts one.
 * Load-balance URLs go into vContext at random positions and are tried by getURLConnection, which
 * starts from an index that changes every five seconds and uses each BAFContext rank to skip
 * servers that failed recently. Fail-over URLs go into vContext_FailOver in the order they were
 * added and are reached only through getURLConnection2, and only when no load-balance server
 * connects. errMsg and currentURL record the last failure and the last URL that connected.
 */
package com.fenmedor.ss.stub;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Random;
import java.util.Vector;

public class BAFServer
{
	// default parameters
   private int RANKING = 3;
   private int RANKING_ESCAPE = 50;
	
	private final String TYPE_LOAD_BALANCE = "LoadBalance";
	private final String TYPE_FAIL_OVER = "FailOver";
	
	
	private HashSet hSet = new HashSet();
	private Vector vContext = new Vector();
	private String errMsg = "";
	private int iCurrent = 0;
	
	private HashSet hSet_FailOver = new HashSet();
	private Vector vContext_FailOver = new Vector();
	private int iCurrent_FailOver = 0;
	

	public void addURL(String url) throws MalformedURLException
	{
		if (hSet.contains(url)) return;
		hSet.add(url);
		
		Random rand = new Random();
		// Gives a random index from 0 to size, so each new URL is inserted at a random position;
		// hSet above has already filtered out duplicates.
		iCurrent = (rand.nextInt() & 0xff) % (vContext.size() + 1);
		
		vContext.add(iCurrent, new BAFContext(url));
	}

	
	public void addURL(String type, String url) throws MalformedURLException
	{
		if (type == null)
			type = TYPE_LOAD_BALANCE;
			
		// This is a substring match, so any type that contains FailOver goes to the fail-over
		// list, while null and every other type go to load balancing.
		if (type.indexOf(TYPE_FAIL_OVER) >= 0)
		{
			if (hSet_FailOver.contains(url)) return;
			hSet_FailOver.add(url);
			vContext_FailOver.add(new BAFContext(url));
		}
		else
		{
			addURL(url);
		}
	}
	
	
	public URLConnection getURLConnection_FailOver(String method)
	{
		errMsg = "";

		// Each call tries the fail-over list from its first entry, in the order it was added.
		for(int i = 0; i < vContext_FailOver.size(); i++)
		{
			iCurrent_FailOver = i;
			BAFContext ctx = (BAFContext)vContext_FailOver.get(iCurrent_FailOver);
			URL url = ctx.getURL();
			
			try
			{
				HttpURLConnection con1 = (HttpURLConnection)url.openConnection();
				con1.setDoOutput(true);
				con1.setRequestMethod(method);
				
				con1.connect();
				
				currentURL = ctx.getStringURL();
				
				return con1;
			}
			catch(Exception e)
			{
				errMsg = "Unable to connect";
				continue;
			}
		}

		return null;

	}
	
	public URLConnection getURLConnection2(String method)
	{
		URLConnection u = getURLConnection(method);
		if (u == null && vContext_FailOver.size() > 0)
		{
			u = getURLConnection_FailOver(method);
		}
		
		return u;
	}
	
	public URLConnection getURLConnection(String method)
	{
		URLConnection con = null;

		// no load-balance servers registered
		if (vContext.size() == 0)
			return null;

		int iCurrent = (int)(System.currentTimeMillis() / 5000) % vContext.size();
		
		for (int i = 0; i < vContext.size(); i++, iCurrent++)
		{
			if (iCurrent >= vContext.size())
				iCurrent = 0;
				
			BAFContext ctx = (BAFContext)vContext.get(iCurrent);
			System.out.println("Current:" + iCurrent + ", rank:" + ctx.getRanking());
			
			// Example with RANKING 3 and RANKING_ESCAPE 50: three failures take the rank to 1, 2
			// and 3, and the escape then raises it to 53. Each later visit lowers it by one, and
			// the visit that brings it down to 3 resets it to 0, so the server is skipped on 50
			// visits. Only visits made before an earlier server connects count.
			if ((ctx.getRanking() <= RANKING))
			{
				URL url = ctx.getURL();
	
				// open connection to servlet	
				try
				{
					HttpURLConnection con1 = (HttpURLConnection)url.openConnection();
					con1.setDoOutput(true);
					con1.setRequestMethod(method);
	
					// warning, it blocks to establish the connection
					// because it blocks, it is catched inside the try
					con1.connect();
					ctx.setRanking(0);
	
					currentURL = ctx.getStringURL();
					con = con1;
					break;
				}
				catch(Exception e)
				{
					errMsg = "Unable to connect";
					
					ctx.decreaseRanking();
					if (ctx.getRanking() >= RANKING)
					{
						ctx.decreaseRanking(RANKING_ESCAPE);
					}
					
					continue;
				}
			}
			else
			{
				ctx.increaseRanking();
				if (ctx.getRanking() <= RANKING)
					ctx.setRanking(0);
			}
		}
		
		return con;
	}
	
	
	public URLConnection getURLConnection()
	{
		return getURLConnection("POST");
	}
	

	public String getLastError()
	{
		return errMsg;
	}

	
   String currentURL = null;
   public String getLastURL() 
   {
      return currentURL; 
   }
   
   
   public void setTolerance(int ranking)
   {
      this.RANKING = ranking;
   }   


   public void setEscape(int escape)
   {
      this.RANKING_ESCAPE = escape;
   }
}
