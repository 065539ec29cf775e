package quickLink;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

import quickLink.strategy.CardStrategy;

/**
 * Finds concrete CardStrategy classes in the strategy package at run time, keeps one shared
 * instance per name, and hands out the campaign's scenarios in a fixed order.
 */
public class StrategyManager
{
	// maintains all the "pre-built" strategys
	// map of string(the name of the strategy) and a Class (the strategy class)
	private Map strategyClassMap = new HashMap();

	// maintains all the "cached" strategys
	// map of string(the name of the strategy) and CardStrategy object (a strategy object)
	private Map strategyMap = new HashMap();
	
	static Utility resources = Utility.getInstance();

	// judge if a class is qulified to be a strategy
	private static class ClassFilter
	{
		// the package prefix
		private String prefix;
		
		// the acceptable class in this package should extend this class
		private Class requiredAncestor;
		
		// the acceptable class in this package should NOT extend this class
		private Class notAncestor = null;
		
		public ClassFilter(String prefix, Class requiredAncestor, Class notAncestor)
		{
			this.prefix = prefix;
			this.requiredAncestor = requiredAncestor;
			this.notAncestor = notAncestor;
		}
		
		// if this class is acceptable then returns true
		public boolean accept(String className)
		{
			// must be in target package
			if (checkClassPrefix(className)) 
			{
				// must be concrete and extend the required ancestor
				Class classy = null;
				// Class.forName loads and initializes the class; a name that cannot be found is
				// rejected, not reported.
				try
				{
					classy = Class.forName(className);
					if (checkNotAbstract(classy) 
							&& checkRequiredAncestor(classy)
							&& checkNotAncestor(classy))
					{
						return true;
					}
				}
				catch (ClassNotFoundException e)
				{
				}
					
			}
			
			return false;
		}
		
		// check if the class is ranked as "abstract"
		private boolean checkNotAbstract(Class classy)
		{
			return !Modifier.isAbstract(classy.getModifiers()); 
		}

		// check if the class is in the target package or not
		private boolean checkClassPrefix(String className)
		{
			return className.startsWith(prefix);
		}

		// check if the class extend the given class or not 
		private boolean checkRequiredAncestor(Class classy)
		{
			return requiredAncestor.isAssignableFrom(classy);
		}

		// check if the class NOT extend the given class or not 
		private boolean checkNotAncestor(Class classy)
		{
			if (notAncestor != null
					&& notAncestor.isAssignableFrom(classy))
			{
				return false;
			}
			
			return true;
		}
	}
	
	// collect all the filtered classes in the package and generate the strategy map
	private void initStrategyMap(ClassFilter filter)
	{
		strategyClassMap.clear();
		
		// Simple.class must exist; it is the anchor used to locate the strategy package on disk or
		// inside a jar.
		URL url = this.getClass().getResource("strategy/Simple.class");
		// the path with its escapes decoded, so a folder name with a space is found
		String path = URI.create(url.toString()).getSchemeSpecificPart();
		// A '!' marks a path inside a jar, as in
		// "file:/games/q.jar!/quickLink/strategy/Simple.class".
		if (path.indexOf('!') != -1)
		{
			genMapFromJar(filter, path);
		}
		else
		{
			genMapFromDir(filter, path);
		}
	}

	// generate the strategy & map from a jar file
	private void genMapFromJar(ClassFilter filter, String fileName)
	{
		// Keeps the text between the first ':' and the '!'; the example above gives
		// "/games/q.jar".
		fileName = fileName.substring(fileName.indexOf(':') + 1, fileName.indexOf('!'));
		try (JarFile jarfile = new JarFile(fileName))
		{
			Enumeration entries = jarfile.entries();
			
			List names = new ArrayList();
			while (entries.hasMoreElements())
			{
				names.add(entries.nextElement());
			}
			
			Iterator nameIter = names.iterator();
			String prefix = "quickLink/strategy/";
			while (nameIter.hasNext())
			{
				String classLongName = nameIter.next().toString();
				// the folder's own entry and any other file in it are not classes
				if (classLongName.indexOf(prefix) == 0 && classLongName.endsWith(".class"))
				{
					// get the short name of the strategy
					String className = classLongName.substring(prefix.length(),
							classLongName.indexOf(".class"));

					// Turns an entry name into a class name: "quickLink/strategy/ShiftUp.class"
					// becomes "quickLink.strategy.ShiftUp", and the key is "ShiftUp".
					classLongName = classLongName.replaceAll("/", ".");
					classLongName = classLongName.substring(0, classLongName
							.indexOf(".class"));

					if (filter.accept(classLongName))
					{
						try
						{
							strategyClassMap.put(className, Class
									.forName(classLongName));
						}
						catch (ClassNotFoundException ex)
						{
							// The filter has already loaded this class, so failing now is
							// escalated rather than skipped.
							throw new RuntimeException(ex.toString());
						}
					}

				}
			}

		}
		catch (IOException e) 
		{
			// An unreadable jar leaves the map empty, and the dialog then offers no choices.
			e.printStackTrace();
		}		
	}

	// generate the strategy & map from a folder
	private void genMapFromDir(ClassFilter filter, String dirName)
	{
		// Strips the file name to leave the strategy directory; only that one directory is
		// scanned, without subdirectories.
		dirName = dirName.substring(0, dirName.indexOf("Simple.class"));
		File path = new File(dirName);
		File[] files = path.listFiles();

		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile()
					&& files[i].getName().endsWith(".class"))
			{
				// get the short name of the strategy
				String className = files[i].getName();
				className = className.substring(0, className.indexOf(".class"));

				// the long name includes the package name,
				// so we can use newInstance() to create
				// the class later dynamically
				String classLongName = "quickLink.strategy." + className;
				
				// get the actual (runtime) class object
				if (filter.accept(classLongName))
				{
					try
					{
						strategyClassMap.put(className, Class
								.forName(classLongName));
					}
					catch (ClassNotFoundException e)
					{
						throw new RuntimeException(e.toString());
					}
				}
			}
		}
	}
	
	// get a strategy given the name
	public CardStrategy getStrategy(String strategyName)
	{
		// get from the cache first		
		CardStrategy strategy = (CardStrategy)strategyMap.get(strategyName);
		
		// The first request for a name creates the instance; later callers share that same object.
		// Unknown names give null.
		if (strategy == null 
				|| strategyName == null)
		{
			strategy = createStrategy(strategyName);
			strategyMap.put(strategyName, strategy);
		}
		
		return strategy;
	}

	// create a strategy dynamically
	private CardStrategy createStrategy(String strategyName)
	{
		// Needs an accessible no-argument constructor; instantiation failures are printed and give
		// null.
		Class strategyClass = (Class)strategyClassMap.get(strategyName);
		if (strategyClass == null)
		{
			return null;
		}
		
		CardStrategy strategy = null;
		
		try
		{
			strategy = (CardStrategy)strategyClass.newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		return strategy;
	}

	/**
	 * pop up the strategy selection dialog and returns the user's selection, null if cancel
	 * @return CardStartegy
	 */
	CardStrategy selectStrategy(Shell mainShell)
	{
		Display display = Display.getDefault();
		// The dialog runs its own event loop below, so this call blocks until the dialog closes.
		Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell.setSize(350, 350);
		
		shell.setText(Utility.getString("TITLE_CHOOSE_SENARIO"));
		
		FormLayout layout = new FormLayout();
		shell.setLayout(layout);
		
		// senario list
		Group senarioGroup = new Group(shell, SWT.NONE);
		senarioGroup.setLayout(new GridLayout());
		senarioGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL));
		senarioGroup.setText(Utility.getString("BORDER_CHOOSE_SENARIO"));

		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -35);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		senarioGroup.setLayoutData(data);
		
		// A one-element array lets the listener objects write the chosen name back into this
		// method.
		final String selectedName[] = new String[1];
		SelectionListener selectionListener = new RadioSelectionListener(this, selectedName);
				
		// add the strategy names (simple ones) to the selection list 
		// starting from the pre-built className map
		Set nameSet = strategyClassMap.keySet();
		// Button order follows HashMap iteration, so it is not fixed.
		Iterator nameIter = nameSet.iterator();
		while (nameIter.hasNext())
		{
			String name = (String)nameIter.next();
			Button radioButton = new Button(senarioGroup, SWT.RADIO);
			radioButton.setText(name);
			radioButton.setData(name);
			radioButton.addSelectionListener(selectionListener);
		}
		
		// cancel button
		
		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(Utility.getString("CANCEL_BUTTON"));
		
		data = new FormData();
		// Both buttons sit below the group, which ends 35 pixels above the bottom edge; OK sits 5
		// pixels left of Cancel.
		data.top = new FormAttachment(senarioGroup, 5, SWT.DEFAULT);
		data.bottom = new FormAttachment(100, -5);
		data.width = 60;
		data.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(data);
		
		// OK button
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(Utility.getString("OK_BUTTON"));
		
		data = new FormData();
		data.top = new FormAttachment(senarioGroup, 5, SWT.DEFAULT);
		data.bottom = new FormAttachment(100, -5);
		data.width = 60;
		data.right = new FormAttachment(cancelButton, -5, SWT.DEFAULT);
		okButton.setLayoutData(data);
		
		CardStrategy result[] = new CardStrategy[1]; 
		okButton.addSelectionListener(new OkListener(this, result, selectedName, shell));
		
		cancelButton.addSelectionListener(new CancelListener(this, shell));
				
		shell.open();

		// keep our new SWT app alive when it pops up
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		
		return result[0];
	}
	
	/**
	 * Must run before selectStrategy or the campaign methods, which read the maps filled here.
	 */
	public void init()
	{
		// The broad "quickLink" prefix is enough because discovery already looks only in the
		// strategy folder.
		ClassFilter filter = new ClassFilter("quickLink", CardStrategy.class, null);
		initStrategyMap(filter);
		
		createCampain("default.l1c");
	}
	
	private String campainName = "Quick Link";
	public String getCampainName() {
		return campainName;
	}

	Map CampainMap = new HashMap();
	
	private int nextStrategyId = 0;
	/**
	 * Ids 0 to 6 map to strategy names in the order they are played.
	 */
	private void createCampain(String campainName)
	{
		this.campainName = "Viva the Queen";
		int id = 0;
		CampainMap.put(new Integer(id++), "Simple");
		CampainMap.put(new Integer(id++), "ShiftUp");
		CampainMap.put(new Integer(id++), "ShiftDown");
		CampainMap.put(new Integer(id++), "ShiftLeft");
		CampainMap.put(new Integer(id++), "ShiftRight");
		CampainMap.put(new Integer(id++), "GoBorderHorizon");
		CampainMap.put(new Integer(id++), "GoCenterHorizon");

	}
	
	/**
	 * An id past the last entry gives null.
	 */
	private CardStrategy getCampainStrategyById(int strategyId)
	{
		CardStrategy curStrategy = null;
		
		String name = (String)CampainMap.get(new Integer(strategyId));
		if (name != null)
		{
			curStrategy = this.getStrategy(name); 
		}
		
		return curStrategy;
	}	
	
	void campainStart()
	{
		nextStrategyId = 0;
	}
	
	/**
	 * Returns the current scenario and advances; after seven calls it gives null until
	 * campainStart resets the counter.
	 */
	CardStrategy campainGetNextSenario()
	{
		return this.getCampainStrategyById(nextStrategyId++);		
	}
	
	/**
	 * Stand-alone run of discovery and the dialog; prints the selection, or null.
	 */
	public static void main(String[] args)
	{
		StrategyManager testObj = new StrategyManager();
		ClassFilter filter = new ClassFilter("quickLink", CardStrategy.class, null);
		testObj.initStrategyMap(filter);
		
		CardStrategy curStrategy = testObj.selectStrategy(null);
		System.out.println(curStrategy);
	}

	private static final class RadioSelectionListener extends SelectionAdapter {
		final StrategyManager manager;

		private final String[] selectedName;

		RadioSelectionListener(StrategyManager manager, String[] selectedName) {
			this.manager = manager;
			this.selectedName = selectedName;
		}

		/**
		 * Selecting a radio button also fires for the one being deselected; only the button that
		 * became selected records its name.
		 */
		public void widgetSelected(SelectionEvent event) {
			if (!((Button) event.widget).getSelection())
				return;
			selectedName[0] = (String) ((Button) event.widget).getData();
		}
	}

	private static final class OkListener extends SelectionAdapter {
		final StrategyManager manager;

		private final CardStrategy[] result;

		private final String[] selectedName;

		private final Shell shell;

		OkListener(StrategyManager manager, CardStrategy[] result, String[] selectedName, Shell shell) {
			this.manager = manager;
			this.result = result;
			this.selectedName = selectedName;
			this.shell = shell;
		}

		/**
		 * Closing the shell ends the dialog loop in selectStrategy. With nothing chosen, the null name
		 * gives a null result, just as cancel does.
		 */
		public void widgetSelected(SelectionEvent e) {
			result[0] = manager.getStrategy(selectedName[0]);
			shell.close();
		}
	}

	private static final class CancelListener extends SelectionAdapter {
		final StrategyManager manager;

		private final Shell shell;

		CancelListener(StrategyManager manager, Shell shell) {
			this.manager = manager;
			this.shell = shell;
		}

		/**
		 * Leaves result unset, so selectStrategy returns null for a cancel.
		 */
		public void widgetSelected(SelectionEvent e) {
			shell.close();
		}
	}
}
