/*
 * Timer task that runs destroyApp(true), AdSdk.shutdown and notifyDestroyed in that order; a
 * Throwable at any step is printed and the steps after it are skipped.
 */
import java.util.TimerTask;

final class ExitTask extends TimerTask
{

	private final IQBurpingPhone app;
	ExitTask(IQBurpingPhone midlet) {
		this.app = midlet;
	}
	
	public final void run()
	{
		
		System.out.println("Started destroying");
	      try {
	    	  app.instance.destroyApp(true);
	    	  AdSdk.shutdown();
	    	  app.instance.notifyDestroyed();
	      } catch (Throwable t) {
	    	  System.out.println("Error in IASDK.exitAPP " + t);
	      }
	      System.out.println("Ended destroying");
	}
}
