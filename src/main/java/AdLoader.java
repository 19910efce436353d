/*
 * Fetches ad slot data from a server on a background thread and stores it through AdSdk.serverApi.
 * run picks one request plan from AdSdk.adMode, hasNetwork, limited and preferPrimary. Each
 * request goes through AdSdk.request after AdSdk.prepare, and is decoded with serverApi.decrypt
 * when useServer is 1 or with ServerApi.decode otherwise. A response that passes validate is saved
 * under its key (6 to 9) and passed to dispatchResults, which walks the static slotInfo and
 * slotVectors tables to fetch each slot's ii and ai items; a response that fails is saved as an
 * empty string. Whether run finishes or throws an Exception, it ends by setting loaded, clearing
 * ServerApi.busy and calling AdSdk.setState(1).
 */
import java.util.Vector;

/*
 * Ad loading job
 */
public final class AdLoader implements Runnable {
	public static int firstCount = 0;
	public static int secondCount = 0;
	
	/**
	 * Holds the latest ii item fetched by dispatchResults for a type 1 slot; iiBytesAlt does the
	 * same for type 2.
	 */
	private byte[] iiBytes = null;
	private byte[] iiBytesAlt = null;
	/**
	 * Decoded text of each slot request. Each one is reset to "" before decoding, so validate
	 * never receives null.
	 */
	private String responseFirst;
	private String responseSecond;
	private String responseThird;
	private String responseFourth;
	private String responseFifth;
	private String responseSixth;
	/**
	 * dispatchResults reads index 0 as the "ca" value and index 6 as the slot count. After
	 * clearCache it is null, and any read throws into run's catch.
	 */
	public static String[] slotInfo = new String[8];
	public static String[] adUnitIds;
	/**
	 * Entry i holds, at element 0, the Vector that describes slot i.
	 */
	public static Vector[] slotVectors;
	public static String[] cachedIds;
	/**
	 * A new Vector is built for each slot that has at least one item, so saveResults never gets
	 * items from an earlier slot.
	 */
	private Vector resultList;
	private byte[] aiBytes = null;
	
	/**
	 * Each branch saves under its own key, with a fixed save flag and group: keys 8 and 7 go with
	 * groups 2 and 1, key 6 with group 0, and key 9 with group 3.
	 */
	public final void run() {
		try {
			// In this branch hasNetwork || !limited is true, so every save flag below works out to
			// true. Example: cacheEnabled true, hasNetwork false, limited false gives !true ||
			// false || true = true.
			if (AdSdk.adMode == 1 && (AdSdk.hasNetwork || !AdSdk.limited)) {
				// Asks for the same slot twice, first with oi "-1" (key 8, group 2) and then with
				// oi "0" (key 7, group 1).
				String[] ps = buildParams(ServerApi.slotIds[0], "-1");
				byte[] rp;
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl + AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl + AdSdk.slotPath, ps, false),"");
				}
				responseFirst = "";
				if (rp != null) {
					responseFirst = new String(rp, "UTF-8");
				}
				if (AdSdk.serverApi.validate(responseFirst, false, true)) {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, responseFirst,8);
					dispatchResults(2,!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited);
				} else {
					// A failed response still overwrites key 8 with "", so stale data for that key
					// is not kept.
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, "",8);
				}
				ps = buildParams(ServerApi.slotIds[0], "0");
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl + AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl + AdSdk.slotPath, ps, false),"");
				}
				responseSecond = "";
				if (rp != null) {
					responseSecond = new String(rp, "UTF-8");
				}
				if (AdSdk.serverApi.validate(responseSecond, false, true)) {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, responseSecond,7);
					dispatchResults(1,!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited);
				} else {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, "",7);
				}
			} else if (AdSdk.adMode == 1 && AdSdk.preferPrimary) {
				String [] ps = buildParams("0","0");
				byte[] rp;
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl + AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl + AdSdk.slotPath, ps, false),"");
				}
				responseFourth = "";
				if (rp != null) {
					responseFourth = new String(rp, "UTF-8");
				}
				// Only this validate call passes true as its second argument; the response goes to
				// key 6 and group 0.
				if (AdSdk.serverApi.validate(responseFourth, true, true)) {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, responseFourth,6);
					dispatchResults(0,!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited);
				} else {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, "",6);
				}
				Vector unitResponses = new Vector();
				// adUnitIds must be non-null here. Each response is inserted at its own index,
				// null included, so unitResponses stays aligned with adUnitIds.
				for (int i = 0; i < adUnitIds.length; i++) {
					// Unit requests use the "in" key and slotPathAlt, and read slotInfo[0] as it
					// stands after the key 6 response is handled.
					ps = new String[]{
							"cn", AdSdk.clientName,
							"ca", slotInfo[0],
							"in", adUnitIds[i],
							"w",AdSdk.screenWidth,
							"h",AdSdk.screenHeight};
					byte[] unitResponse;
					if (AdSdk.useServer == 1) {
						AdSdk.prepare();
						unitResponse = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl+AdSdk.slotPathAlt, ps, false),"");
					} else {
						AdSdk.prepare();
						unitResponse = ServerApi.decode(AdSdk.request(ServerApi.baseUrl+AdSdk.slotPathAlt, ps, false),"");
					}
					unitResponses.insertElementAt(unitResponse,i);
				}
				// Nothing is saved when adUnitIds is empty. The saveAll flag leaves out !limited,
				// but in this branch it still equals !cacheEnabled.
				if (adUnitIds.length != 0) {
					AdSdk.serverApi.saveAll(unitResponses,!AdSdk.cacheEnabled || AdSdk.hasNetwork);
				}
				// slotInfo[0] replaces ServerApi.slotIds[0] as the slot id. The same keys 8 and 7
				// are then filled as in the first branch.
				ps = buildParams(slotInfo[0], "-1");
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl + AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl + AdSdk.slotPath, ps, false),"");
				}
				responseSixth = "";
				if (rp != null) {
					responseSixth = new String(rp, "UTF-8");
				}
				if (AdSdk.serverApi.validate(responseSixth, false, true)) {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, responseSixth,8);
					dispatchResults(2,!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited);
				} else {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, "",8);
				}
				ps = buildParams(slotInfo[0], "0");
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl + AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl + AdSdk.slotPath, ps, false),"");
				}
				responseFifth = "";
				if (rp != null) {
					responseFifth = new String(rp, "UTF-8");
				}
				if (AdSdk.serverApi.validate(responseFifth, false, true)) {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, responseFifth,7);
					dispatchResults(1,!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited);
				} else {
					AdSdk.serverApi.save(!AdSdk.cacheEnabled || AdSdk.hasNetwork || !AdSdk.limited, "",7);
				}
			} else if (AdSdk.adMode == 1 && !AdSdk.preferPrimary) {
				String[] ps = buildParams(ServerApi.slotIds[0], "-1");
				byte[] rp;
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl + AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl + AdSdk.slotPath, ps, false),"");
				}
				responseFirst = "";
				if (rp != null) {
					responseFirst = new String(rp, "UTF-8");
				}
				if (AdSdk.serverApi.validate(responseFirst, false, true)) {
					AdSdk.serverApi.save(AdSdk.cacheEnabled, responseFirst,8);
					dispatchResults(2,AdSdk.cacheEnabled);
				} else {
					AdSdk.serverApi.save(AdSdk.cacheEnabled, "",8);
				}
				ps = buildParams(ServerApi.slotIds[0],"0");
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl+AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl+AdSdk.slotPath, ps, false),"");
				}
				responseSecond = "";
				if (rp != null) {
					responseSecond = new String(rp, "UTF-8");
				}
				if (AdSdk.serverApi.validate(responseSecond, false, true)) {
					AdSdk.serverApi.save(AdSdk.cacheEnabled, responseSecond,7);
					dispatchResults(1,AdSdk.cacheEnabled);
				} else {
					AdSdk.serverApi.save(AdSdk.cacheEnabled, "",7);
				}
			} else if (AdSdk.adMode == 3) {
				// A single request carries both slot ids and goes to key 9 and group 3. Any adMode
				// other than 1 or 3 makes no request.
				String[] ps = buildParams(ServerApi.slotIds[0],ServerApi.slotIds[1]);
				byte[] rp;
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					rp = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl + AdSdk.slotPath, ps, false),"");
				} else {
					AdSdk.prepare();
					rp = ServerApi.decode(AdSdk.request(ServerApi.baseUrl + AdSdk.slotPath, ps, false), "");
				}
				responseThird = "";
				if (rp != null) {
					responseThird = new String(rp, "UTF-8");
				}
				if (AdSdk.serverApi.validate(responseThird, false, true)) {
					AdSdk.serverApi.save(AdSdk.cacheEnabled, responseThird,9);
					dispatchResults(3,AdSdk.cacheEnabled);
				} else {
					AdSdk.serverApi.save(AdSdk.cacheEnabled, "",9);
				}
			}
			AdSdk.loaded = true;
			// loadCount goes 0 to 1 and then 1 to 2, so refresh is called on at most two runs
			// unless loadCount is reset elsewhere.
			if (AdSdk.adMode == 1 && AdSdk.loadCount < 2) {
				AdSdk.loadCount++;
				ServerApi.refresh();
			} 
			ServerApi.busy = false;
			AdSdk.prepare();
			AdSdk.setState(1);		
		} catch (Exception e) {
			AdSdk.loaded = true;
			ServerApi.busy = false;
			AdSdk.prepare();
			AdSdk.setState(1);			
		}
	}
	/**
	 * Nulls the shared slot tables. A run that reads them before they are set again throws and
	 * ends in run's catch.
	 */
	public static void clearCache() {
		adUnitIds = null;
		cachedIds = null;
		slotInfo = null;
		slotVectors = null;		
	}
	/**
	 * group and saveFlag are passed to saveResults. slotInfo[6] must be a decimal
	 * count, or NumberFormatException is thrown. slotVectors needs at least that many entries.
	 * Each entry's element 0 is a Vector: type "1" or "2" at 0, an ii id at 2, an ai id at 3, with
	 * "-1" meaning none.
	 */
	private void dispatchResults(int group, boolean saveFlag) {
		// Integer.parseInt accepts an optional sign, so "-1" gives a count of -1 and the loop runs
		// zero times.
		int count = Integer.parseInt(slotInfo[6]);
		for (int i = 0;i < count; i++) {
			// A slot with no ai id must not keep the previous slot's ai item.
			aiBytes = null;
			Vector slot = (Vector)slotVectors[i].elementAt(0);
			// A type that is not a number throws NumberFormatException. Numeric types other than 1
			// and 2 are skipped.
			switch (Integer.valueOf((String)slot.elementAt(0)).intValue()) {
			case 1:
				// A type 1 slot with ii "-1" is skipped entirely, ai included.
				if (!slot.elementAt(2).equals("-1")) {
					String [] ps = new String[]{
							"cn",AdSdk.clientName,
							"ca",slotInfo[0],
							"ii",(String)slot.elementAt(2),
							"w",AdSdk.screenWidth,
							"h",AdSdk.screenHeight};
					byte[] iiBytes;
					if (AdSdk.useServer == 1) {
						AdSdk.prepare();
						iiBytes = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl+AdSdk.slotPathAlt, ps, false),"");
					} else {
						AdSdk.prepare();
						iiBytes = ServerApi.decode(AdSdk.request(ServerApi.baseUrl+AdSdk.slotPathAlt, ps, false),"");
					}
					this.iiBytes = iiBytes;
					if (!slot.elementAt(3).equals("-1")) {
						ps = new String[]{
								"cn",AdSdk.clientName,
								"ca",slotInfo[0],
								"ai",(String)slot.elementAt(3),
								"w",AdSdk.screenWidth,
								"h",AdSdk.screenHeight};
						byte[] aiBytes;
						if (AdSdk.useServer == 1) {
							AdSdk.prepare();
							aiBytes = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl+AdSdk.slotPathAlt, ps, false),"");
						} else {
							AdSdk.prepare();
							aiBytes = ServerApi.decode(AdSdk.request(ServerApi.baseUrl+ AdSdk.slotPathAlt, ps, false),"");
						}
						this.aiBytes = aiBytes;	
					}
					// Here aiBytes is the field, since the local ends with its block. It is null
					// unless this slot's ai request returned data, because the field is reset at
					// the top of the loop.
					if (iiBytes != null || aiBytes != null) {
						resultList = new Vector();
						if (iiBytes != null) {
							resultList.addElement(iiBytes);
						}
						if (aiBytes != null) {
							resultList.addElement(aiBytes);
						}
						// saveResults is told true only for slot 0. Example with count 3: true,
						// false, false. If slot 0 yields no items, no call passes true.
						if (i == 0) {
							AdSdk.serverApi.saveResults(saveFlag, group, true, resultList);
						} else {
							AdSdk.serverApi.saveResults(saveFlag, group, false, resultList);
						}
					}
				}
				break;
			case 2:
				// Unlike type 1, the ii request here is made without checking for "-1".
				String[] ps = new String[]{
						"cn",AdSdk.clientName,
						"ca",slotInfo[0],
						"ii",(String)slot.elementAt(2),
						"w",AdSdk.screenWidth,
						"h",AdSdk.screenHeight};
				byte[] iiBytesAlt;
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					iiBytesAlt = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl+AdSdk.slotPathAlt, ps, false),"");
				} else {
					AdSdk.prepare();
					iiBytesAlt = ServerApi.decode(AdSdk.request(ServerApi.baseUrl+ AdSdk.slotPathAlt, ps, false),"");
				}
				this.iiBytesAlt = iiBytesAlt;
				if (!slot.elementAt(3).equals("-1")) {
					ps = new String [] {
							"cn",AdSdk.clientName,
							"ca",slotInfo[0],
							"ai",(String)slot.elementAt(3),
							"w",AdSdk.screenWidth,
							"h",AdSdk.screenHeight};
					byte[] aiBytes;
				if (AdSdk.useServer == 1) {
					AdSdk.prepare();
					aiBytes = AdSdk.serverApi.decrypt(AdSdk.request(ServerApi.serverUrl+AdSdk.slotPathAlt, ps, false),"");
				} else {
					AdSdk.prepare();
					aiBytes = ServerApi.decode(AdSdk.request(ServerApi.baseUrl+ AdSdk.slotPathAlt, ps, false),"");
				}
				this.aiBytes = aiBytes;
				}
				// As in type 1, aiBytes is the field that was reset for this slot.
				if (iiBytesAlt != null || aiBytes != null) {
					resultList = new Vector();
					if (iiBytesAlt != null) {
						resultList.addElement(iiBytesAlt);
					}
					if (aiBytes != null) {
						resultList.addElement(aiBytes);
					}
					if (i == 0) {
						AdSdk.serverApi.saveResults(saveFlag, group, true, resultList);
					} else {
						AdSdk.serverApi.saveResults(saveFlag, group, false, resultList);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Returns alternating key/value pairs for AdSdk.request, with slotId sent as "ca" and o as "oi".
	 * The other values are read from AdSdk and ServerApi at call time.
	 */
	private static String[] buildParams(String slotId, String o) {
		// The values are read at call time, so a request sends whatever AdSdk holds when it is
		// built. "v" is the same constant on every request.
		return new String[]{
				"cn", AdSdk.clientName,
				"s", ServerApi.sdkNames[0],
				"ca", slotId,
				"oi", o,
				"v", "18972",
				"w", AdSdk.screenWidth,
				"h", AdSdk.screenHeight,
				"ci", AdSdk.contentId
		};
	}
}
