import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class IQBurpingPhone extends MIDlet { 

    // The canvas for displaying the animation
    private BurpCanvas burpCanvas;
    private Display display;
    private boolean paused = false;
    IQBurpingPhone instance;


    private AboutCanvas aboutCanvas;
    private InstructionsForm instructionsForm;
    // One timer runs every status report, so no timer thread is left behind for each report.
    private static Timer statusTimer;

    
    public void startApp() {
        // ExitTask reaches the MIDlet through this field.
        instance = this;
        display = Display.getDisplay(this);
        // If the MIDlet is not paused, start the new MIDlet.
        startAppWithAd();
    }
    
    /**
     * Runs only while paused is false. Only pauseApp changes it and nothing in this class resets
     * it, so a start after a pause skips both the ad setup and the new canvas.
     */
    public void startAppWithAd() {
       // Unless the MIDlet was paused by the system, start the MIDlet with the
       // advertisement API.
       if (!paused) {
          try {
             int rc = AdSdk.init(this);
             
             // A nonzero result from init asks the platform to end the MIDlet.
             if (rc != 0) {
            	 notifyDestroyed();
             }
          } catch (Throwable t) {
        	  t.printStackTrace();
        	  System.out.println("Error initialising IASDK");
          }
          showCanvas();
       }
    } 

    public void scheduleExit() {
        // Schedules an ExitTask on a new timer thread after 500 ms. That task shuts down the ad
        // SDK and destroys the MIDlet.
        ExitTask exitTask = new ExitTask(this) ;
        Timer timer = new Timer();
        timer.schedule(exitTask,500);
    }
    
    /**
     * 
     * Update status
     */
    public static void updateStatus() {
    	System.out.println("Update Status Function");
    	// Status is reported from the status timer's thread after 2000 ms.
    	StatusUpdateTask statusTask = new StatusUpdateTask() ;
    	if (statusTimer == null) {
    		statusTimer = new Timer();
    	}
    	statusTimer.schedule(statusTask,2000);
    }
    
    /**
     * Drops the display and canvas references and destroys the MIDlet.
     */
    public void exit() {
        display = null;
        burpCanvas = null;
        notifyDestroyed();
        destroyApp(false);
    }

    /**
     * Only the two canvases are dropped; instructionsForm keeps its last form.
     */
    public void doCleanup() {
        //Clean up game canvas
        burpCanvas = null;
        aboutCanvas = null;
    }

   
    public void showCanvas() {
        doCleanup();
        // Construct the game canvas
        burpCanvas = new BurpCanvas(this, display);
        // Set the canvas as the current screen
        display.setCurrent(burpCanvas);
        // Draw the main screen for the user
        burpCanvas.drawMenu();
        
    }

    public void showAboutScreen() {
    	doCleanup();
    	
        aboutCanvas = new AboutCanvas(this);
        display.setCurrent(aboutCanvas);
        aboutCanvas.start();
    }
    
    public void showInstructions() {
    	doCleanup();
    	
    	instructionsForm = new InstructionsForm(this);
        display.setCurrent(instructionsForm);
    }

    
    public void showExistingCanvas() {
        // Shows the current burpCanvas without rebuilding it. The field is null after doCleanup or
        // exit.
        display.setCurrent(burpCanvas);
    }
    
    public void destroyApp(boolean unconditional) {
    	
    }
   
    public void pauseApp() {
        paused = true;
    }



    
}
