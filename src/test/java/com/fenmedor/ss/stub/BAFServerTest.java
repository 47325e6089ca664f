/*
 * Tests how CGKMSFacade chooses a server from URLs tagged "LoadBalance" or "FailOver". It uses two
 * live KMSServer instances started by StandIn and one URL on a port where nothing listens. Each
 * test opens a session with OpenHSM and reads back the URL that answered through
 * KMS_GetServerADDR. Both servers start fresh before every test and stop after it, so tests that
 * stop or restart them leave nothing behind for the next test.
 */
package com.fenmedor.ss.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Server lists of CGKMSFacade: load balance, fail-over and ranking, against KMS stand-ins and a dead port. */
public class BAFServerTest {
	private HttpServer first, second;
	private String firstURL, secondURL, deadURL;

	@Before
	public void startStandIns() throws Exception {
		first = StandIn.start(0);
		second = StandIn.start(0);
		firstURL = StandIn.url(first.getAddress().getPort());
		secondURL = StandIn.url(second.getAddress().getPort());
		// The port was free when deadPort closed its probe socket, so connections to this URL are
		// refused.
		deadURL = StandIn.url(StandIn.deadPort());
	}

	@After
	public void stopStandIns() {
		first.stop(0);
		second.stop(0);
	}

	@Test
	public void balancesOverLiveServers() throws Exception {
		CGKMSFacade facade = new CGKMSFacade();
		facade.addURL("LoadBalance", firstURL);
		// An entry with a null type sits between the two live ones, and each of the five opens is
		// still expected to be answered by one of the live URLs.
		facade.addURL(null, deadURL);
		facade.addURL("LoadBalance", secondURL);
		for (int i = 0; i < 5; i++) {
			assertEquals(facade.KMS_GetErrorMsg(), 0, facade.OpenHSM("localhost", 1));
			String answered = facade.KMS_GetServerADDR();
			assertTrue(answered, answered.equals(firstURL) || answered.equals(secondURL));
			// the session key is known to the server that KMS_GetServerADDR names
			assertEquals(0, new CGKMSFacade(answered).KMS_E2EGetPublicKey(facade.KMS_GetKey1(), "rsakey", 0));
		}
	}

	@Test
	public void failsOverInTheOrderAdded() throws Exception {
		CGKMSFacade facade = new CGKMSFacade();
		// The dead URL comes first and secondURL second, though firstURL is live too, so landing
		// on secondURL shows that the fail-over list is tried in the order the URLs were added.
		facade.addURL("FailOver", deadURL);
		facade.addURL("FailOver", secondURL);
		facade.addURL("FailOver", firstURL);
		assertEquals(0, facade.OpenHSM("localhost", 1));
		assertEquals(secondURL, facade.KMS_GetServerADDR());

		// The only LoadBalance server here is dead, so the open is expected to fall back to the
		// FailOver entry.
		BAFServer servers = new BAFServer();
		servers.addURL("LoadBalance", deadURL);
		servers.addURL("FailOver", firstURL);
		CGKMSFacade behindDead = new CGKMSFacade(servers);
		assertEquals(0, behindDead.OpenHSM("localhost", 1));
		assertEquals(firstURL, behindDead.KMS_GetServerADDR());
	}

	@Test
	public void reportsNoReachableServer() throws Exception {
		CGKMSFacade facade = new CGKMSFacade();
		facade.addURL("LoadBalance", deadURL);
		facade.addURL("FailOver", deadURL);
		// When every entry in both lists is dead, the open is expected to return the connect
		// error, with the facade's prefixed message.
		assertEquals(CGKMSFacade.RAF_RTN_CONNECT_RA_ERROR, facade.OpenHSM("localhost", 1));
		assertTrue(facade.KMS_GetErrorMsg(), facade.KMS_GetErrorMsg().startsWith("[CGKMSFacade]" + CGKMSFacade.RAF_MSG_CONNECT_RA_ERROR));
	}

	@Test
	public void triesFailOverListFromItsFirstEntry() throws Exception {
		// The port is reserved now so that a server can start on it later, which turns the list's
		// first entry from dead to live.
		int firstPort = StandIn.deadPort();
		CGKMSFacade facade = new CGKMSFacade();
		facade.addURL("FailOver", StandIn.url(firstPort));
		facade.addURL("FailOver", secondURL);
		assertEquals(0, facade.OpenHSM("localhost", 1));
		assertEquals(secondURL, facade.KMS_GetServerADDR());

		// With both earlier servers stopped and a new one on firstPort, the next open is expected
		// to reach the list's first entry again.
		second.stop(0);
		first.stop(0);
		first = StandIn.start(firstPort);
		assertEquals(facade.KMS_GetErrorMsg(), 0, facade.OpenHSM("localhost", 1));
		assertEquals(StandIn.url(firstPort), facade.KMS_GetServerADDR());
	}

	@Test
	public void skipsServerAfterToleratedFailures() throws Exception {
		int port = StandIn.deadPort();
		// The server made by @Before is stopped so that first can hold the server on port. Nothing
		// listens there yet, so the first open fails, and with tolerance 2 the one success that
		// follows still uses it.
		first.stop(0);
		BAFServer servers = new BAFServer();
		servers.setTolerance(2);
		servers.setEscape(3);
		servers.addURL("LoadBalance", StandIn.url(port));
		CGKMSFacade facade = new CGKMSFacade(servers);

		assertEquals(CGKMSFacade.RAF_RTN_CONNECT_RA_ERROR, facade.OpenHSM("localhost", 1));
		first = StandIn.start(port);
		assertEquals("one failure is tolerated", 0, facade.OpenHSM("localhost", 1));

		first.stop(0);
		// These are two failures in a row. After them the restarted server is expected to be
		// skipped for three opens, matching setEscape(3), and the fourth open reaches it.
		assertEquals(CGKMSFacade.RAF_RTN_CONNECT_RA_ERROR, facade.OpenHSM("localhost", 1));
		assertEquals(CGKMSFacade.RAF_RTN_CONNECT_RA_ERROR, facade.OpenHSM("localhost", 1));
		first = StandIn.start(port);
		for (int visit = 1; visit <= 3; visit++)
			assertEquals("skipped on visit " + visit, CGKMSFacade.RAF_RTN_CONNECT_RA_ERROR, facade.OpenHSM("localhost", 1));
		assertEquals("tried again after the escape", 0, facade.OpenHSM("localhost", 1));
	}
}
