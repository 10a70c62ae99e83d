/*
 * Collects device figures from ActivityManager, /proc/meminfo, /proc/stat and the default
 * SharedPreferences, returning most of them as strings for display. It also holds values set by
 * callers, such as process count, kill delay, CPU usage and a clean timer, that are read back
 * later.
 */
package mobi.evnevik.android.phoneboostzzzz.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Util {

	ActivityManager am;
	Context thiscontext;
	SharedPreferences preferences;
	private int processCount;
	private int killDelay;
	private int processShowTime;
	private long elapsedMillis;
	private String cpuUsage;
	private String defaultCode="3901";

	public Util(Context context) {
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		thiscontext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(thiscontext);
	}

	/**
	 * 返回可用物理内存
	 */
	public int getMemory() {
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		// Dividing bytes by 1024 twice gives whole megabytes.
		return (int) (outInfo.availMem / 1024 / 1024);
	}
	
	public int getMemoryPercent() {
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		// Both sides are in MB; free over total, subtracted from 100, gives the used percent, e.g.
		// 1000 of 4000 MB free gives 75.
		float availRate = 100 - (outInfo.availMem / 1024 / 1024) / getMemoryTotal() * 100;
		return (int)availRate;
	}

	/**
	 * 返回物理内存总共数
	 */
	public float getMemoryTotal() {

		// The total is cached under "totalMem", so /proc/meminfo is read only while no nonzero
		// value is stored.
		float totalMem = preferences.getFloat("totalMem", 0f);
		
		try {
			if (totalMem == 0f) {
				String path = "/proc/meminfo";// 系统内存信息文件
				String line;
				FileReader fileReader = new FileReader(path);
				BufferedReader reader = new BufferedReader(fileReader, 8192);
				try {
					line = reader.readLine();// 读取meminfo第一行，系统总内存大小
				} catch (IOException e) {
					line = null;
					e.printStackTrace();
				}

				// The first line's second field is in kB, so "MemTotal: 2048000 kB" gives 2000 MB.
				totalMem = Integer.valueOf(line.split("\\s+")[1]) / 1024;
				preferences.edit().putFloat("totalMem", totalMem).commit();
				reader.close();
			}
		} catch (IOException e) {

		}
		if (totalMem == 0f) {
			// Fallback when nothing was read, so getMemoryPercent never divides by zero.
			totalMem = 1025;
		}
		return totalMem;
	}

	/**
	 * 获取当前运行程序数量
	 */
	public String getProcess() {
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		return processes.size() + "";
	}

	/**
	 * 间隔360毫秒两次读取/proc/stat，计算CPU比率（结果乘以10）
	 */
	public float getProcessCpuRate() {

		// Two samples 360 ms apart; the rate comes from the differences between them.
		float totalCpuTime1 = getTotalCpuTime();
		float processCpuTime1 = getAppCpuTime();
		try {
			Thread.sleep(360);
		} catch (Exception e) {
			e.printStackTrace();
		}
		float totalCpuTime2 = getTotalCpuTime();
		float processCpuTime2 = getAppCpuTime();
		// A percentage, capped at 100 before the int cast and the multiplication by 10.
		float cpuRate = 100 * (processCpuTime2 - processCpuTime1) / (totalCpuTime2 - totalCpuTime1);
		if(cpuRate>100)cpuRate=100;
		Log.e("----getProcessCpuRate",""+SystemClock.elapsedRealtime());
		return (int)cpuRate*10;
	}

	/**
	 * 读取/proc/stat第一行中下标为5的字段
	 */
	public static long getAppCpuTime() {
		String[] cpuInfos = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			Log.e("--------getTotalCpuTime",load);
			reader.close();
			cpuInfos = load.split(" ");

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// The first line starts with "cpu" and two spaces, so splitting on single spaces leaves an
		// empty element at index 1 and index 5 holds the idle-time field of the kernel's layout.
		long totalCpu = Long.parseLong(cpuInfos[5]);
		return totalCpu;
	}

	/**
	 * 获取系统总CPU使用时间
	 * 
	 * @return 系统CPU总的使用时间
	 */
	public static long getTotalCpuTime() {
		String[] cpuInfos = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			Log.e("--------getTotalCpuTime",load);
			reader.close();
			cpuInfos = load.split(" ");

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Indices 2 to 8 are the seven fields from user through softirq.
		long totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
				+ Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
				+ Long.parseLong(cpuInfos[8]);
		return totalCpu;
	}
	
	public void countClean()
	{
		// "V1" holds the running count of cleans, read back by getCleanCount.
		int launchCount = preferences.getInt("V1",0) + 1;
		preferences.edit().putInt("V1", launchCount).commit();
	}

	public String getCleanCount()
	{
		return preferences.getInt("V1", 0)+"";
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}

	public String getProcessCount() {
		return processCount+"";
	}

	public void startCleanTimer(int processShowTime) {
		// Sets the show time and start time that getCleanTime subtracts.
		this.processShowTime = processShowTime;
		elapsedMillis = SystemClock.elapsedRealtime();
	}

	public String getCleanTime(long topTime) {
		// Time since startCleanTimer, minus the show time and the given top time; startCleanTimer
		// must be called first, and this overwrites the start time.
		this.elapsedMillis = SystemClock.elapsedRealtime()-elapsedMillis-processShowTime - topTime;
		return elapsedMillis+"";
	}

	public void setKillDelay(int killDelay) {
		this.killDelay = killDelay;
	}

	public String getKillDelay() {
		return killDelay+"";
	}
	
	public String getMemoryTotalMb() {
		return (int)getMemoryTotal()+"";
	}
	
	public void setCpuUsage(String cpu) {
		cpuUsage =cpu;
		
	}

	public String getCpuUsage() {
		return cpuUsage;
	}

	public String getProcessCpuPercent() {
		// Undoes the factor of 10 as a float, e.g. a rate of 37.6 is returned as 370 and shown as
		// "37.0%".
		return getProcessCpuRate()/10+"%";
	}

	public String getDefaultCode() {
		return defaultCode;
	}
}
