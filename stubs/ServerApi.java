import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the ad SDK's server side: the ad server's settings, the start of a loading run,
 * and the parsing and keeping of what the stand-in ad server (AdServer) answers. The answers are
 * plain text: a slot list is "slotId count [adUnitId ...]" followed by one "type name ii ai"
 * record a slot, the records separated by ';'.
 */
public final class ServerApi {
	public static String baseUrl;
	public static String serverUrl;
	public static String[] slotIds;
	public static String[] sdkNames = {"AdSdk"};
	public static boolean busy = false;
	/** Slot-list answers by key. */
	public final Hashtable saved = new Hashtable();
	/** Item lists by group, each a Vector of the lists saveResults was given. */
	public final Hashtable groups = new Hashtable();
	/** The ad unit items, as saveAll was given them. */
	public Vector units;

	/**
	 * Starts a loading run on a thread of its own.
	 */
	public static void refresh() {
		busy = true;
		new Thread(new AdLoader()).start();
	}

	/** The stand-in server sends plain text. */
	public static byte[] decode(byte[] data, String key) {
		return data;
	}

	/** The stand-in server sends plain text. */
	public byte[] decrypt(byte[] data, String key) {
		return data;
	}

	/**
	 * Parses a slot-list answer into AdLoader's slotInfo, slotVectors and, for the primary
	 * request, adUnitIds. The callers always pass true as the last flag. Returns false for an
	 * empty or malformed answer.
	 */
	public boolean validate(String answer, boolean primary, boolean flag) {
		try {
			String[] records = split(answer, ';');
			String[] head = split(records[0], ' ');
			int count = Integer.parseInt(head[1]);
			Vector[] slots = new Vector[count];
			for (int i = 0; i < count; i++) {
				String[] fields = split(records[i + 1], ' ');
				if (fields.length != 4) {
					return false;
				}
				Vector slot = new Vector();
				for (int f = 0; f < fields.length; f++) {
					slot.addElement(fields[f]);
				}
				slots[i] = new Vector();
				slots[i].addElement(slot);
			}
			AdLoader.slotInfo[0] = head[0];
			AdLoader.slotInfo[6] = head[1];
			AdLoader.slotVectors = slots;
			if (primary) {
				AdLoader.adUnitIds = new String[head.length - 2];
				System.arraycopy(head, 2, AdLoader.adUnitIds, 0, head.length - 2);
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void save(boolean flag, String answer, int key) {
		saved.put(new Integer(key), answer);
	}

	public void saveAll(Vector items, boolean flag) {
		units = items;
	}

	/**
	 * Adds one slot's items to the group; first starts the group afresh.
	 */
	public void saveResults(boolean flag, int group, boolean first, Vector items) {
		Integer key = new Integer(group);
		if (first || !groups.containsKey(key)) {
			groups.put(key, new Vector());
		}
		((Vector) groups.get(key)).addElement(items);
	}

	static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
