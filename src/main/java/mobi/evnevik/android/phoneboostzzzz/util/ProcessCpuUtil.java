/*
 * Estimates overall CPU load by running top once, finding the first output line mentioning both
 * User and System, and splitting it on spaces. getCpu calls readTop itself, so columns always
 * reflects a fresh run, and the duration of that run is kept for getTopTime.
 */
package mobi.evnevik.android.phoneboostzzzz.util;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class ProcessCpuUtil {
	private long topTime;
	private String[] columns; 
	public String getCpu() {
		readTop();
		int cpuRate =0 ;
		try {
			if(columns.length>3){
				// For a line such as "User 5%, System 3%, IOW 0%", columns 1 and 3 are "5%," and
				// "3%,", giving 8 and "8%".
				String user = columns[1].replace("%,", "");
				String system = columns[3].replace("%,", "");
				
				// A parse failure is swallowed, keeping whatever was summed so far, so an
				// unreadable line yields 0%.
				cpuRate = Integer.parseInt(user);
				cpuRate += Integer.parseInt(system);
			}
		} catch (Exception e) {
		}
		if(cpuRate>100)cpuRate =100;
		return cpuRate+"%";
	}
	
	private String fetchProcessRunningInfo(){
		String messages = null;
		CMDExecute cmdexe = new CMDExecute();
		try
		{
			String[] args = {"/system/bin/top", "-n", "1"};
			long time = SystemClock.elapsedRealtime();
			messages = cmdexe.run(args, "/system/bin/");
			// Elapsed time of the top call alone.
			topTime = SystemClock.elapsedRealtime() - time;
		}catch (IOException e)
		{
		}
		return messages;
	}
	
	private void parseProcessRunningInfo(String infoString){
		String tempString ="";
		// Cleared first so a null result from top leaves getCpu at 0%.
		columns = null;
		if (infoString == null) {
			return;
		}
		//extracting cpu rate  
		String[] rows = infoString.split("[\n]+");   
		for (int i = 0; i < rows.length; i++){
			if(rows[i].contains("User") && rows[i].contains("System")){
				Log.e("----", rows[i]);
				tempString = rows[i];
				break;
			}
		}  
		if(tempString!=null){
		// If no line matched, tempString is still empty and splits to a single empty column, so
		// getCpu returns 0%.
		columns = tempString.trim().split("[ ]+");
		}
	}
	
	public void readTop() {
		String resultString = fetchProcessRunningInfo();
		parseProcessRunningInfo(resultString);
	}

	public long getTopTime() {
		return topTime;
	}
}
