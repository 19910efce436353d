import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK that the MIDlet reports to and that runs its ad loading job. It reads
 * its settings from the JAD, talks to the stand-in ad server (AdServer) in plain text, and keeps
 * what it is given in memory.
 */
public final class AdSdk {
	public static int adMode;
	public static boolean hasNetwork = true;
	public static boolean limited = false;
	public static int useServer = 0;
	public static boolean cacheEnabled = false;
	public static boolean preferPrimary = false;
	public static String slotPath = "slots";
	public static String slotPathAlt = "item";
	public static String clientName;
	public static String contentId;
	public static String screenWidth;
	public static String screenHeight;
	public static boolean loaded = false;
	public static int loadCount = 0;
	public static int state = 0;
	public static String status;
	public static ServerApi serverApi = new ServerApi();
	private static MIDlet midlet;
	private static Timer timer;

	/**
	 * Reads the settings from the JAD, starts the canvas repaint and the ad loading, and
	 * returns 0.
	 */
	public static int init(MIDlet m) {
		midlet = m;
		Canvas screen = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		screenWidth = String.valueOf(screen.getWidth());
		screenHeight = String.valueOf(screen.getHeight());
		ServerApi.baseUrl = m.getAppProperty("Ad-Server-URL");
		ServerApi.serverUrl = ServerApi.baseUrl;
		ServerApi.slotIds = ServerApi.split(m.getAppProperty("Ad-Slot-Ids"), ',');
		clientName = m.getAppProperty("Ad-Client-Name");
		contentId = m.getAppProperty("Ad-Content-Id");
		adMode = Integer.parseInt(m.getAppProperty("Ad-Mode"));
		timer = new Timer();
		timer.schedule(new RepaintTask(), 1000, 1000);
		ServerApi.refresh();
		return 0;
	}

	/**
	 * Keeps and logs the status the MIDlet reports.
	 */
	public static void reportStatus(int first, int second, int third) {
		status = first + "," + second + "," + third;
		System.out.println("Ad SDK status " + status);
	}

	/**
	 * Stops the canvas repaint and drops the loaded ads.
	 */
	public static void shutdown() {
		timer.cancel();
		timer = null;
		AdLoader.clearCache();
	}

	/**
	 * The SDK draws on the display's current screen.
	 */
	public static Object getCanvas() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * The real SDK readies its connection here; the stand-in's plain requests need nothing.
	 */
	public static void prepare() {
	}

	public static void setState(int s) {
		state = s;
	}

	/**
	 * Sends params, alternating keys and values, as the query of a GET request to url (the
	 * stand-in always uses GET) and returns the body, or null when the request fails.
	 */
	public static byte[] request(String url, String[] params, boolean post) {
		StringBuffer query = new StringBuffer(url);
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(params[i + 1]);
		}
		try {
			HttpConnection connection = (HttpConnection) Connector.open(query.toString());
			try {
				if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.openInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
				return body.toByteArray();
			} finally {
				connection.close();
			}
		} catch (IOException e) {
			System.out.println("Ad request failed: " + e);
			return null;
		}
	}
}
