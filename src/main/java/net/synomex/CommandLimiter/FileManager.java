/*
 * Keeps the plugin's files under plugins/CommandLimiter: a Java-serialized data file holding a
 * list of maps from string keys to string arrays, and a properties file of messages, feature
 * switches and per-command settings. createFiles makes the folder and fills in defaults for
 * whichever file is absent, reusing writeData with an empty list for the data file. loadData and
 * writeData always read or replace the whole list at once, and writeData is synchronized on the
 * class so two saves cannot write the file at the same time.
 */
package net.synomex.CommandLimiter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManager {
	static String data = "CL.data";
	static String properties = "CommandLimiter.properties";
	/**
	 * Relative path, so it resolves against the server's working directory.
	 */
	public static File clFolder = new File("plugins/CommandLimiter");
	public static File dataFile = new File(clFolder, data);
	public static File propertiesFile = new File(clFolder, properties);
	
	public static void createFiles(){
		if (!clFolder.exists()){
			clFolder.mkdir();
		}
		if (!dataFile.exists()){
			ArrayList<HashMap<String, String[]>> aldata = new ArrayList<HashMap<String, String[]>>();
			// Writing an empty list means loadData later finds a valid serialized object instead
			// of an empty file.
			FileManager.writeData(aldata);
		}
		if (!propertiesFile.exists()){
			try {
				FileWriter fw = new FileWriter(propertiesFile);
				// Autoflush is on, so each println is flushed to the file as it is written.
				PrintWriter out = new PrintWriter(fw, true);
				out.println("#===CommandLimiter Properties File===");
				out.println("");
				out.println("#--GENERAL PROPERTIES--");
				out.println("no-uses-left=%DARKRED% [CMDLimiter] Sorry, you cannot use %COMMAND% again because you have %USES% left.");
				out.println("used-once=%GREEN%[CMDLimiter] You have used %COMMAND% successfully. You have %USES% uses left.");
				out.println("money-taken=%GREEN%[CMDLimiter] %COMMAND% has cost you %COST%. You have %BALANCE% left in your bank account.");
				out.println("not-enough-money=%DARKRED%[CMDLimiter] You do not have enough money to use %COMMAND%.");
				out.println("error=%DARKRED%[CMDLimiter] An error has occurred. Try reloading this plugin after changes to the properties file.");
				out.println("valid-colors=%BLACK%, %DARKBLUE%, %DARKGREEN%, %TEAL%, %DARKRED%, %PURPLE%, %GOLD%, %GRAY%, %DARK GRAY%, %BLUE%, %GREEN%, %AQUA%, %RED%, %PINK%, %YELLOW%, %WHITE%");
				out.println("cooldown-deny=%DARKRED%[CMDLimiter] You have used %COMMAND% recently. Please wait %TIMELEFT% more seconds.");
				out.println("tag=[CMDLimiter]");
				out.println("extended-info=true");
				out.println("pay-once-use-forever=false");
				out.println("#Plugin Functions");
				out.println("use-limit=true");
				out.println("use-cost=false");
				out.println("use-cooldown=false");
				out.println("#--COMMANDS--");
				out.println("#(Be sure to delete the sample commands!)");
				// The file is read as a properties file, where an unescaped space would end the
				// key; the backslash keeps the spaces inside the command name.
				out.println("#Note: If you wish to limit a command with an argument such as /cl reload, put a backslash before the space!");
				out.println("#Note: ALWAYS put in the order [Limit],[Cost],[Cooldown Time in Seconds] separated by a single comma and NO spaces!!");
				out.println("#      If you are not using one or more of the features then simply omit it, following the order specified above when");
				out.println("#      defining them, and make sure you specify in the general properties which features are on or off.");
				// Values are comma-separated in the order limit, cost, cooldown, so /pl=5,1,10
				// below means 5 uses, a cost of 1 and a 10-second cooldown.
				out.println("/samplecommand=limit,cost,cooldown");
				out.println("/sample\\ command\\ with\\ spaces=limit,cost,cooldown");
				out.println("/pl=5,1,10");
				out.close();
				fw.close();
			} catch (IOException e) {
			}
		}
	}
	
	@SuppressWarnings({ "unchecked"})
	public static ArrayList<HashMap<String, String[]>> loadData(){
		// Starts empty so a missing or unreadable file yields an empty list, never null.
		ArrayList<HashMap<String, String[]>> aldata = new ArrayList<HashMap<String, String[]>>();
		if (dataFile.exists()){
			try {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(dataFile));
				// The cast is unchecked, so wrong element types only fail later, with a
				// ClassCastException where an element is used.
				aldata = (ArrayList<HashMap<String, String[]>>) ois.readObject();
				ois.close();
			} catch (Exception e) {
				CommandLimiter.log.info("[CMDLimiter] Error loading data file: " +e.getMessage());
			}
		}
		return aldata;
	}
	
	public static synchronized void writeData(ArrayList<HashMap<String, String[]>> aldata){
		if (dataFile.exists()){
			// Each save replaces the previous contents wholly rather than appending.
			dataFile.delete();
		}
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dataFile));
			oos.writeObject(aldata);
			oos.close();
		} catch (IOException e) {
			CommandLimiter.log.info("[CMDLimiter] Error saving data file: "+e.getMessage());
		}
	}
}
