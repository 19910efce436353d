/*
 * Read-only text screen of instructions. Its only command, Exit, replaces it with a new game
 * canvas through showCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InstructionsForm extends TextBox implements CommandListener {

    private Command exitCommand;
	private IQBurpingPhone app;

    public InstructionsForm(IQBurpingPhone midlet) {
        // The instruction text must fit in the 10000 character limit, and UNEDITABLE stops the
        // user from changing it.
        super("Instructions",
				"The phone will make a burp when you press the numerical keys: 1,2 or 3. On some touch screen phones you can tap the screen to hear the sounds. Have fun!",
				10000,TextField.UNEDITABLE);
        app = midlet;
        exitCommand = new Command ("Exit",Command.EXIT,1);
        addCommand(exitCommand);
        setCommandListener(this);
    }
 
    public final void commandAction(Command c, Displayable s) {
        // The command is not checked, so any command on this screen returns to the game.
        app.showCanvas();
    }
	

}
