import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.log.Logger;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet as MicroEmulator runs it, in-process with no display, with the shipped JAD
 * pointed at a stand-in ad server on a free port, and sends what the phone sends.
 */
final class Phone {
	final AdServer adServer;
	final MIDlet midlet;
	final MIDletAccess access;
	final DisplayAccess display;
	/** What the MIDlet printed, line by line. */
	final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	Phone(String adMode, String slotIds) throws Exception {
		adServer = new AdServer("stubs/ads.txt");
		// Port 0 lets the system pick a free port, which replaces 8765 in the JAD.
		HttpServer server = adServer.start(0);
		// Each replace needs this exact text in the JAD. If the text differs, the replace does
		// nothing and the JAD's own value stays.
		String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/IQBurpingPhone.jad")), "UTF-8")
				.replace(":8765/", ":" + server.getAddress().getPort() + "/")
				.replace("Ad-Mode: 1", "Ad-Mode: " + adMode)
				.replace("Ad-Slot-Ids: 100,200", "Ad-Slot-Ids: " + slotIds);
		File file = File.createTempFile("IQBurpingPhone", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad.getBytes("UTF-8"));
		Logger.addAppender(event -> log.add(event.getMessage()));
		// Read straight after this start, the current MIDlet is the one just launched.
		Headless.main(new String[] {"IQBurpingPhone", "--propertiesjad", file.getPath()});
		midlet = MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess(midlet);
		display = access.getDisplayAccess();
	}

	Displayable current() {
		return display.getCurrent();
	}

	/** Waits until the current screen is of the MIDlet's class with this name, and returns it. */
	Displayable waitForScreen(String className) throws InterruptedException {
		waitFor(className + " shown", () -> current() != null && current().getClass().getName().equals(className));
		return current();
	}

	/** Selects the current screen's command with this label. */
	void command(String label) {
		// Commands belong to the current screen's UI, so the screen has to be shown first.
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				display.commandAction(command, current());
				return;
			}
		}
		throw new AssertionError("No command " + label + " on " + current());
	}

	/** A static field of the MIDlet's own classes, as loaded by MicroEmulator. */
	Object get(String className, String field) throws Exception {
		return field(className, field).get(null);
	}

	void set(String className, String field, Object value) throws Exception {
		field(className, field).set(null, value);
	}

	private Field field(String className, String field) throws Exception {
		// getField finds public fields only, so the MIDlet's fields read here must be public.
		return midlet.getClass().getClassLoader().loadClass(className).getField(field);
	}

	/** The text of the bytes in a kept list of items, as "[a, [b, c]]". */
	static String text(Object items) throws Exception {
		// Byte arrays are the leaves, and Vectors nest to any depth.
		if (items instanceof byte[]) {
			return new String((byte[]) items, "UTF-8");
		}
		List<String> texts = new ArrayList<String>();
		for (Object item : (Vector) items) {
			texts.add(text(item));
		}
		return texts.toString();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 100 polls 100 ms apart, about 10 s, then a last check that fails the test with the
		// given text.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, condition.getAsBoolean());
	}
}
