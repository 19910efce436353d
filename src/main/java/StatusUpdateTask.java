/*
 * Timer task that calls AdSdk.reportStatus(100, 100, 1) and prints whether it succeeded.
 */
import java.util.TimerTask;

final class StatusUpdateTask extends TimerTask
{

	public final void run()
	{
		try {
			AdSdk.reportStatus(100, 100, 1);
	    	System.out.println("Updated Status");	    	
		}
		catch (Exception e){
			System.out.println("Can't IASDK update status");
		}
	}
}
