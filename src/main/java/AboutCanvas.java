import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class AboutCanvas extends GameCanvas implements Runnable, CommandListener {
 
    private boolean running = false;
    // Off-screen graphics of this canvas
    private Graphics g;
    private static Font font;
    private int rowHeight;
    private int y;
    private static int w;
    private static int h;
    private static int x;
    private static int anchor;
    private int keys;
 
    private IQBurpingPhone app;
 
    public AboutCanvas(IQBurpingPhone midlet) {
        // true suppresses key events, so keys are seen only by polling getKeyStates in run.
        super(true);
        keys = getKeyStates();
        app = midlet;
        Command exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
        g = getGraphics();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

	public final void start() {
        running = true;
		setFullScreenMode(false);
        rowHeight = font.getHeight();
        w = getWidth();
        h = getHeight();
        x = w / 2;
        anchor = Graphics.BASELINE | Graphics.HCENTER;
        // run reads running, w, h, x and anchor, so the thread starts once they are all set.
        Thread t = new Thread(this);
 
        t.start();
    }
 
     public final void pointerPressed(int x, int y) {
        app.showCanvas();
        running = false;
        releaseResources();
         
     }
 
    
 
    private void releaseResources() {
        app = null;
        g = null;
        // font is static, so this clears it for every AboutCanvas until the next constructor
        // sets it again.
        font = null;
    }
    public final void run() {
 
        while (running) {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            // 0x00ffff in RGB, which is cyan.
            g.setColor(0xffff);
            g.setFont(font);
            // Centres a block of six rows and draws five lines, one row below its top. With h 200
            // and rowHeight 20: y = (200 - 120) / 2 + 20 = 60, and the baselines fall at 60, 80,
            // 100, 120, 140.
            y = (h - 6 * rowHeight) / 2 + rowHeight;
            g.drawString("IQ Burping Phone", x, y, anchor);
            y+= rowHeight;
            g.drawString("1.0", x, y, anchor);
            y += rowHeight;
            g.drawString("English", x, y, anchor);
            y += rowHeight;
            g.drawString("IQ-mobile", x, y, anchor);
            y += rowHeight;
            g.drawString("www.iq-mobile.com", x, y, anchor);
 
            flushGraphics();
            keys = getKeyStates();
            // Any key held during a frame leaves the screen, and the loop ends after this pass.
            if (keys != 0) {
                app.showCanvas();
                running = false;
                releaseResources();
            }
            try {
                // Polls about ten times a second.
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
 
    }
 
    /**
     * Any command returns to a new game canvas and ends the drawing loop.
     */
    public final void commandAction(Command c, Displayable d) {
        app.showCanvas();
        running = false;
    }

}
