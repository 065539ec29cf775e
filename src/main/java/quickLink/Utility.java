/*
 * A single shared instance holds two resource bundles, the main shell and message-box helpers. It
 * also offers a routine that repeatedly runs finalization and garbage collection until used memory
 * stops falling.
 */
package quickLink;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * 所有资源的外部化也在这里管理
 * 这些资源文件一半是语言相关，一半是游戏运行相关
 */
public class Utility
{
	/**
	 * Both bundles load when the singleton is created at class initialization, so a missing bundle
	 * makes the first use of Utility fail.
	 */
	private ResourceBundle resources = ResourceBundle.getBundle("quickLink");
	private ResourceBundle gameResources = ResourceBundle.getBundle("gameInfo");
	
	private Utility()
	{		
	}
	
	private static Utility singleton = new Utility();
	
	public static Utility getInstance()
	{
		return singleton;
	}
	
	public static String getString(String resourceId)
	{
		return singleton.resources.getString(resourceId);
	}
	
	public static String getGameInfo(String gameName, String resourceId)
	{
		// Keys join the id and the game name; for example, id SCORE for game Easy reads
		// SCORE_Easy.
		return singleton.gameResources.getString(resourceId + "_" + gameName);
	}
	
	private Shell mainShell;
	
	Shell getMainShell()
	{
		return mainShell;
	}
	
	void setMainShell(Shell mainShell)
	{
		this.mainShell = mainShell;
	}
	
	public void showMessageBox(String title, String content)
	{
		// The box is parented to the shell given to setMainShell, which stays null until that
		// call.
		MessageBox msgbox = new MessageBox(mainShell);
		msgbox.setText(title);
		msgbox.setMessage(content);
		msgbox.open();
	}

	public int showConfirmMessageBox(String title, String content)
	{
		MessageBox msgbox = new MessageBox(mainShell, SWT.OK | SWT.CANCEL);
		msgbox.setText(title);
		msgbox.setMessage(content);
		// Returns SWT.OK or SWT.CANCEL, depending on the button pressed.
		return msgbox.open();
	}
	
	/************************************************************************
	*
	* Runs the garbage collector until all memory is reclaimed.
	*
	************************************************************************/
	public static void runGC() throws Exception
	{
	   // It helps to call Runtime.gc()
	   // using several method calls:
	   for (int r = 0; r < 4; ++r ) {
	       _runGC();
	   }
	}
	
    private static void _runGC() throws Exception
    {
           long usedMem1 = usedMemory(),
           usedMem2 = Long.MAX_VALUE;
           // Each round collects and measures again; the loop ends once used memory stops
           // shrinking or after 500 rounds.
           for ( int i = 0; (usedMem1 < usedMem2) && (i < 500); ++i ) {
               s_runtime.runFinalization();
               s_runtime.gc();
               Thread.yield();
               
               usedMem2 = usedMem1;
               usedMem1 = usedMemory();
           }
    }
   
    private static final Runtime s_runtime = Runtime.getRuntime();

    private static long usedMemory()
    {
           return s_runtime.totalMemory() - s_runtime.freeMemory();
    }

}
