import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The canvas for rendering the burping form.
 */
public final class BurpCanvas extends GameCanvas implements CommandListener {
	private IQBurpingPhone phone;
	private Graphics graphics;
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command aboutCommand = new Command("About", Command.ITEM, 2);
	private Command instructionsCommand = new Command("Instructions", Command.ITEM, 3);
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private int keyPressCount;
	private int canvasHeight;
	private int canvasWidth;

	/**
	 * The constructor of the Burping canvas.
	 * @param phone the midlet instance that owns this canvas
	 * @param display the display object in which we have to create our burping presenter
	 */
	public BurpCanvas(IQBurpingPhone phone, Display display) {
		// Passing false keeps normal keyPressed delivery for the number keys instead of
		// suppressing game-action events.
		super(false);
		this.phone = phone;
		addCommand(this.exitCommand);
		addCommand(this.aboutCommand);
		addCommand(this.instructionsCommand);
		this.setCommandListener(this);
		// The off-screen buffer is fetched once and reused; drawing shows only after
		// flushGraphics.
		this.graphics = this.getGraphics();
		this.keyPressCount = 0;
	}

	/**
	 * Draws the menu screen on this canvas.
	 */
	public final void drawMenu() {
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		
		// fill the screen with black
		this.graphics.setColor(0x000000);
		this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		this.graphics.setColor(0x00FFFF);
		this.graphics.setFont(this.font);
		int height = font.getHeight();
		int width = 0;
		int tmpWidth = font.stringWidth("1 - Short Burp");
		// Keeping the widest of the three labels and giving all rows the same left edge lines up
		// their starts while centring the block; with width 176 and a widest label of 102, x is 88
		// - 51 = 37.
		width  = (tmpWidth > width) ? tmpWidth : width;
		tmpWidth = font.stringWidth("2 - Long Burp");
		width  = (tmpWidth > width) ? tmpWidth : width;
		tmpWidth = font.stringWidth("3 - Fatality Burp");
		width  = (tmpWidth > width) ? tmpWidth : width;
		// Rows sit at one sixth, one half and five sixths of the height, the centre of each touch
		// third.
		this.graphics.drawString("1 - Short Burp", this.canvasWidth / 2 - width / 2, this.canvasHeight / 6, Graphics.BASELINE | Graphics.LEFT);
		this.graphics.drawString("2 - Long Burp", this.canvasWidth / 2 - width / 2, this.canvasHeight / 2, Graphics.BASELINE | Graphics.LEFT);
		this.graphics.drawString("3 - Fatality Burp", this.canvasWidth / 2 - width / 2, 5 * this.canvasHeight / 6, Graphics.BASELINE | Graphics.LEFT);
		// finally flush the off-screen buffer to the display
		this.flushGraphics();
	}

	/**
	 * Fires when a key is pressed in the midlet, plays the burp chosen by the key.
	 * @param keyCode the keycode which was pressed
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode) {
		System.out.println("Key pressed " + keyCode);
		if (keyCode == Canvas.KEY_NUM1) {
			// short burp
			this.playBurp(1);
		} else if (keyCode == Canvas.KEY_NUM2) {
			// long burp
			this.playBurp(2);
		} else if (keyCode == Canvas.KEY_NUM3) {
			// fatality burp
			this.playBurp(3);
		}
		this.keyPressCount++;
		// Every key counts toward the five-press threshold, not only 1 to 3, so any five presses
		// trigger one status update and the counter then restarts at zero.
		if (this.keyPressCount==5) {
			System.out.println("Updating status");
			IQBurpingPhone.updateStatus();
			this.keyPressCount = 0;
		}
	}

	/**
	 * Fires when the user presses the touch screen, maps the pressed third of the screen to the matching burp key.
	 * @param x x coordinate of the spot that was pressed
	 * @param y y coordinate of the spot that was pressed
	 * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
	 */
	public final void pointerPressed(int x, int y) {
		System.out.println("Pressed pointer at " + x + " :" + y);
		// The screen is split into equal horizontal thirds matching the menu rows; for a height of
		// 300, y below 100 is a short burp, below 200 a long one, and anything else a fatality
		// burp.
		if (y<this.canvasHeight / 3) {
			this.keyPressed(Canvas.KEY_NUM1);
		} else if (y < 2 * this.canvasHeight / 3) {
			this.keyPressed(Canvas.KEY_NUM2);
		} else {
			this.keyPressed(Canvas.KEY_NUM3);
		}
	}

	/**
	 * Fires when the user releases the press on the touch screen; does nothing.
	 * @param x x coordinate of the spot that was released
	 * @param y y coordinate of the spot that was released
	 * @see javax.microedition.lcdui.Canvas#pointerReleased(int, int)
	 */
	public final void pointerReleased(int x, int y) {
		
	}
	
	/**
	 * Method for playing the burping sounds.
	 * @param burpType type of burping, 1 is a short burp, 2 is a long burp and 3 is a fatality burp
	 */
	private void playBurp(final int burpType) {
		System.out.println("BURP" + burpType);
		
		Player p = null;
		// Any failure, including a missing resource or absent volume control, is only logged and
		// the key press still counts.
		try {
			// The resource name follows from the burp type, so types 1 to 3 load b1.wav, b2.wav
			// and b3.wav.
			InputStream inputStream = this.getClass().getResourceAsStream("/b" + burpType + ".wav");
			p = Manager.createPlayer(inputStream, "audio/x-wav");
			// The player is closed once the burp has played.
			p.addPlayerListener(new PlayerListener() {
				public void playerUpdate(Player player, String event, Object eventData) {
					if (PlayerListener.END_OF_MEDIA.equals(event)) {
						player.close();
					}
				}
			});
			
			// The player must be realized before its controls can be fetched.
			p.realize();
			// get volume control
			VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
			// setting current volume used by the player
			// to the maximum level
			vc.setLevel(100);
			p.start();
		} catch (Exception e) {
			System.out.println("Cannot play");
			// A player that cannot play is closed at once.
			if (p != null) {
				p.close();
			}
		}
	}

	/**
	 * Capture the basic commands.
	 * @param command The command which was selected.
	 * @param displayable The canvas on which the command was issued.
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// The commands are compared by identity against the instances created here.
		if (command == this.exitCommand) {
			this.phone.scheduleExit();
		} else if (command == this.aboutCommand) {
			this.phone.showAboutScreen();
		} else if(command==this.instructionsCommand) {
			this.phone.showInstructions();
		}
	}
}
