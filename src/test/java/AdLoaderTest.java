/*
 * Checks the ad loading runs that start when the MIDlet boots in MicroEmulator. Each test builds a
 * Phone with an Ad-Mode and a slot-id pair, then polls statics of the MIDlet's own classes until a
 * run ends. It reads what ServerApi kept through reflection, because those classes come from the
 * emulator's class loader. Slot-list answers are compared by key in saved, and item bytes in
 * groups are rendered as text by Phone.text.
 */
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The ad SDK's loading job, run by the MIDlet in MicroEmulator against the stand-in ad server. */
public class AdLoaderTest {
	/**
	 * In ServerApi's format this is slot 100 with two records, each giving type, name, ii and ai;
	 * the -1 ids never appear among the items asserted below.
	 */
	private static final String FIRST_LIST = "100 2;1 top 11 12;2 bottom 21 -1";
	private static final String SECOND_LIST = "100 3;2 footer 22 23;1 banner -1 13;1 side 14 -1";
	private Phone phone;

	@Test
	public void theStartLoadsBothSlotListsAndTheirItems() throws Exception {
		phone = new Phone("1", "100,200");
		// This only waits; the exact total of 24 is pinned in
		// theStartRunsTheLoaderThreeTimesAndNoMore.
		waitForRequests(24);
		waitForLoaded();
		assertEquals(FIRST_LIST, saved(8));
		assertEquals(SECOND_LIST, saved(7));
		assertEquals("[[Burp of the day: 11, Burp of the day: 12], [Loud burps shop: 21]]", group(2));
		assertEquals("[[Loud burps shop: 22, Loud burps shop: 23], [Burp of the day: 14]]", group(1));
	}

	@Test
	public void adModeThreeAsksForBothSlotsInOneRequest() throws Exception {
		phone = new Phone("3", "100,200");
		waitForLoaded();
		assertEquals(2, phone.adServer.requests.size());
		// ca and oi carry the JAD's two slot ids, so AdServer answers from its key slots.100.200.
		assertEquals("/slots?cn=iqburpingphone&s=AdSdk&ca=100&oi=200&v=18972&w=176&h=176&ci=1", phone.adServer.requests.get(0));
		assertEquals("100 1;2 both 24 -1", saved(9));
		assertEquals("[[Two slot offer: 24]]", group(3));
	}

	@Test
	public void withNoNetworkItPrefersThePrimarySlotList() throws Exception {
		phone = new Phone("0", "100,200");
		waitForLoaded();
		assertEquals("adMode 0 asks for nothing", 0, phone.adServer.requests.size());
		phone.set("AdSdk", "adMode", 1);
		phone.set("AdSdk", "hasNetwork", false);
		phone.set("AdSdk", "limited", true);
		phone.set("AdSdk", "preferPrimary", true);
		phone.set("AdSdk", "loadCount", 2);
		// Clearing loaded makes the next waitForLoaded wait for this run instead of passing at
		// once on the earlier one.
		phone.set("AdSdk", "loaded", false);
		// refresh must be called on the class the emulator loaded, since a plain ServerApi
		// reference here would reach a separate copy of its statics.
		phone.midlet.getClass().getClassLoader().loadClass("ServerApi").getMethod("refresh").invoke(null);
		waitForLoaded();
		assertEquals("/slots?cn=iqburpingphone&s=AdSdk&ca=0&oi=0&v=18972&w=176&h=176&ci=1", phone.adServer.requests.get(0));
		// A head only: slot 100, zero records and ad unit ids 31 and 32, which validate copies for
		// the primary request and which are then kept as units.
		assertEquals("100 0 31 32", saved(6));
		assertEquals("[Ad unit 31, Ad unit 32]", Phone.text(api().getClass().getField("units").get(api())));
		assertEquals(FIRST_LIST, saved(8));
		assertEquals(SECOND_LIST, saved(7));
		assertEquals("[[Loud burps shop: 22, Loud burps shop: 23], [Burp of the day: 14]]", group(1));
	}

	@Test
	public void anEmptyAnswerIsSavedEmptyAndTheLoaderStillEnds() throws Exception {
		phone = new Phone("3", "999,998");
		waitForLoaded();
		// Slot ids 999,998 have no inventory entry, so the body is empty; the empty answer is
		// still saved, but validate fails on the missing count and no items are grouped.
		assertEquals("", saved(9));
		assertFalse(groups().containsKey(3));
	}

	@Test
	public void theStartRunsTheLoaderThreeTimesAndNoMore() throws Exception {
		phone = new Phone("1", "100,200");
		waitForRequests(24);
		// A further second with no new request shows that the loader stopped, and is not just
		// slow.
		Thread.sleep(1000);
		assertEquals(24, phone.adServer.requests.size());
		assertEquals(2, phone.get("AdSdk", "loadCount"));
	}

	/** Waits for the server to answer count requests, and the loader to handle the last answer. */
	private void waitForRequests(int count) throws InterruptedException {
		Phone.waitFor(count + " requests", () -> phone.adServer.requests.size() >= count);
		// The server records a request before writing its body, so this half second lets the
		// loader read and handle that last answer.
		Thread.sleep(500);
	}

	/** Waits for a run to end as loaded, with busy cleared and state 1. */
	private void waitForLoaded() throws InterruptedException {
		Phone.waitFor("loaded", () -> {
			try {
				return phone.get("AdSdk", "loaded").equals(true) && phone.get("ServerApi", "busy").equals(false)
						&& phone.get("AdSdk", "state").equals(1);
			} catch (Exception e) {
				// BooleanSupplier can't throw checked exceptions, so reflection failures become
				// test failures here.
				throw new AssertionError(e);
			}
		});
	}

	private Object api() throws Exception {
		return phone.get("AdSdk", "serverApi");
	}

	private String saved(int key) throws Exception {
		return (String) ((Hashtable) api().getClass().getField("saved").get(api())).get(key);
	}

	private Hashtable groups() throws Exception {
		return (Hashtable) api().getClass().getField("groups").get(api());
	}

	private String group(int group) throws Exception {
		return Phone.text(groups().get(group));
	}
}
