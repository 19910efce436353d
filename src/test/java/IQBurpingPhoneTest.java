/*
 * Drives the burp menu, About and Instructions screens of the MIDlet through MicroEmulator's
 * display access. Each test starts from a fresh Phone in ad mode 1 with the menu already shown.
 * Results are observed as pixels painted into an offscreen image, as lines the MIDlet logs, and as
 * ad SDK statics read by reflection. Timing checks rely on fixed sleeps and on Phone.waitFor,
 * which polls for about ten seconds.
 */
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The MIDlet's screens, run in MicroEmulator and driven through its display. */
public class IQBurpingPhoneTest {
	private Phone phone;
	private Displayable menu;

	@Before
	public void start() throws Exception {
		phone = new Phone("1", "100,200");
		menu = phone.waitForScreen("BurpCanvas");
	}

	@Test
	public void theStartShowsTheBurpMenu() {
		// Paints the display into an offscreen image and reads it back as one ARGB int per pixel,
		// row by row.
		int width = menu.getWidth();
		int height = menu.getHeight();
		Image screen = Image.createImage(width, height);
		phone.display.paint(screen.getGraphics());
		int[] rgb = new int[width * height];
		screen.getRGB(rgb, 0, width, 0, 0, width, height);
		// A cyan label in each third of the screen.
		for (int third = 0; third < 3; third++) {
			boolean label = false;
			// The thirds use integer division, so for a height of 176 they cover rows 0–57, 58–116
			// and 117–175, and each index range is row times width.
			for (int i = third * height / 3 * width; i < (third + 1) * height / 3 * width; i++) {
				// The mask drops alpha so that only the colour is compared.
				label |= (rgb[i] & 0xFFFFFF) == 0x00FFFF;
			}
			assertTrue("a label in third " + third, label);
		}
	}

	@Test
	public void keysAndTapsChooseTheBurps() throws Exception {
		int third = menu.getHeight() / 3;
		int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3};
		for (int burp = 1; burp <= 3; burp++) {
			// Clearing the log first lets the wait see only this key's burp, and the check then
			// pins which of the three it was.
			phone.log.clear();
			phone.display.keyPressed(keys[burp - 1]);
			Phone.waitFor("key " + burp, () -> phone.log.toString().contains("BURP"));
			assertTrue(phone.log.toString(), phone.log.toString().contains("BURP" + burp));
		}
		// The first and last row of each third of the screen.
		int[] ys = {0, third - 1, third, 2 * menu.getHeight() / 3 - 1, 2 * menu.getHeight() / 3, menu.getHeight() - 1};
		int[] burps = {1, 1, 2, 2, 3, 3};
		for (int i = 0; i < ys.length; i++) {
			phone.log.clear();
			phone.display.pointerPressed(10, ys[i]);
			Phone.waitFor("tap at " + ys[i], () -> phone.log.toString().contains("BURP"));
			assertTrue(ys[i] + ": " + phone.log, phone.log.toString().contains("BURP" + burps[i]));
		}
	}

	@Test
	public void everyFifthPressReportsStatus() throws Exception {
		int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_NUM0};
		for (int key : keys) {
			phone.display.keyPressed(key);
		}
		// Any five presses count, and the report follows about two seconds later, so after one
		// second status is still null.
		Thread.sleep(1000);
		assertNull("reported before about 2 s", phone.get("AdSdk", "status"));
		Phone.waitFor("status reported", () -> status() != null);
		assertEquals("100,100,1", status());

		// Clearing the kept status lets the later waits tell a new report apart from the first.
		phone.set("AdSdk", "status", null);
		for (int i = 0; i < 4; i++) {
			phone.display.keyPressed(keys[i]);
		}
		// Four presses and 2.5 s, past the delay, with no report show that the count restarted
		// after the fifth press.
		Thread.sleep(2500);
		assertNull("the count starts again after five", status());
		phone.display.keyPressed(Canvas.KEY_NUM5);
		Phone.waitFor("status reported again", () -> status() != null);
	}

	@Test
	public void aboutReturnsToANewMenuOnAKeyATapOrItsCommand() throws Exception {
		// Each round opens About from the current menu and leaves it one way; the menu that
		// returns must be a new instance, and it starts the next round.
		for (String way : new String[] {"key", "tap", "command"}) {
			phone.command("About");
			Canvas about = (Canvas) phone.waitForScreen("AboutCanvas");
			if (way.equals("key")) {
				phone.display.keyPressed(about.getKeyCode(Canvas.FIRE));
			} else if (way.equals("tap")) {
				phone.display.pointerPressed(10, 10);
			} else {
				phone.command("Exit");
			}
			Displayable back = phone.waitForScreen("BurpCanvas");
			phone.display.keyReleased(about.getKeyCode(Canvas.FIRE));
			assertNotSame(way, menu, back);
			menu = back;
		}
		// Leaving About must also end its drawing thread, so no live thread may still have
		// AboutCanvas.run on its stack.
		Phone.waitFor("About's drawing loop ended", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.stream(stack)
						.anyMatch(call -> call.getClassName().equals("AboutCanvas") && call.getMethodName().equals("run"))));
	}

	@Test
	public void instructionsShowReadOnlyTextAndReturnToANewMenu() throws Exception {
		phone.command("Instructions");
		TextBox instructions = (TextBox) phone.waitForScreen("InstructionsForm");
		assertTrue(instructions.getString().startsWith("The phone will make a burp when you press the numerical keys"));
		// UNEDITABLE is a flag bit within the constraints, so it is masked out before comparing.
		assertEquals(TextField.UNEDITABLE, instructions.getConstraints() & TextField.UNEDITABLE);
		phone.command("Exit");
		assertNotSame(menu, phone.waitForScreen("BurpCanvas"));
	}

	@Test
	public void exitEndsTheMidletAndShutsDownTheAdSdk() throws Exception {
		phone.command("Exit");
		Thread.sleep(200);
		// Exit doesn't end the MIDlet at once: 200 ms later it is still the current MIDlet.
		assertSame("ends about 0.5 s later", phone.midlet, MIDletBridge.getCurrentMIDlet());
		Phone.waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
		// AdSdk.shutdown calls AdLoader.clearCache, seen here as slotInfo becoming null.
		assertNull("ad cache cleared", phone.get("AdLoader", "slotInfo"));
	}

	@Test
	public void theAdSdkRepaintsTheScreenEverySecond() throws Exception {
		// Common keeps its emulator context in a private field, reached by reflection to hook a
		// repaint listener onto the display.
		Field context = Common.class.getDeclaredField("emulatorContext");
		context.setAccessible(true);
		AtomicInteger repaints = new AtomicInteger();
		((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
				.addDisplayRepaintListener(image -> repaints.incrementAndGet());
		// AdSdk schedules its repaint task every second after a one-second delay, so 2.5 s must
		// see at least two repaints.
		Thread.sleep(2500);
		assertTrue(repaints + " repaints", repaints.get() >= 2);
	}

	@Test
	public void aStartAfterPauseKeepsTheScreen() throws Exception {
		// Pausing and restarting directly through MIDletAccess must keep the very same menu
		// instance.
		phone.access.pauseApp();
		phone.access.startApp();
		Thread.sleep(500);
		assertSame(menu, phone.current());
	}

	/**
	 * Wraps reflection failures so it can serve in the BooleanSupplier conditions above.
	 */
	private Object status() {
		try {
			return phone.get("AdSdk", "status");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
