/*
 * Collects hardware figures for the device: total and available RAM, internal data storage,
 * external storage and cpu0 frequency. Each figure has a raw method returning a long, with -1
 * meaning unknown, and a string method that passes that long through formatSize. Memory and
 * storage figures come from ActivityManager, /proc/meminfo and StatFs, and frequencies come from
 * the cpufreq files under /sys. fillInfo gathers all the strings into a caller's map under fixed
 * keys.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

public class DeviceInfo
{

    private static final int CPU_FREQ_MAX = 1;
    private static final int CPU_FREQ_MIN = -1;
    private static final String FILE_CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String FILE_CPU_MIN_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
    private static final String FILE_CUR_CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

    public DeviceInfo()
    {
    }

    // unit 1 formats in GiB, otherwise divides by one million
    private static String formatSize(long size, int unit)
    {
        String text;
        // -1 is the shared unknown marker, so it is passed through as the text "-1" instead of
        // being scaled.
        if (-1L == size)
        {
            text = String.valueOf(size);
        } else
        {
            float divisor;
            if (1 == unit)
            {
                // This float is exactly 2^30, so 2147483648 bytes gives "2.00".
                divisor = 1.0737418E9F;
            } else
            {
                // The cpufreq files hold kHz, so 1512000 becomes "1.51", a GHz figure.
                divisor = 1000000F;
            }
            // The pattern keeps two decimals and at least one integer digit, so half a GiB prints
            // as "0.50".
            text = new DecimalFormat("#0.00").format((float)size / divisor);
        }
        return text;
    }

    public static long getAvailMem(Context context)
    {
        long availMem;
        // A null context yields -1 rather than throwing, and formatSize prints that as "-1".
        if (context == null)
        {
            availMem = -1L;
        } else
        {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place, and availMem is in bytes.
            activityManager.getMemoryInfo(memoryInfo);
            availMem = memoryInfo.availMem;
        }
        return availMem;
    }

    public static String getAvailRamSize(Context context)
    {
        return formatSize(getAvailMem(context), 1);
    }

    public static long getAvailRomBytes()
    {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Holding the block size as a long makes the product with the int block count 64-bit, so
        // large partitions do not overflow.
        long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }

    public static String getAvailRomSize()
    {
        return formatSize(getAvailRomBytes(), 1);
    }

    public static String getCpuCurFreq()
    {
        return formatSize(readCpuCurFreq(), 2);
    }

    public static String getCpuMaxFreq()
    {
        return formatSize(readCpuMaxFreq(), 2);
    }

    private static long getSdCardSize(boolean total)
    {
        long size = -1L;
        // Without mounted external storage, both the total and the available size report -1.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            if (total)
            {
                size = blockSize * blockCount;
            } else
            {
                size = blockSize * availableBlocks;
            }
        }
        return size;
    }

    public static String getSdAvailSize()
    {
        return formatSize(getSdAvailBytes(), 1);
    }

    public static long getSdAvailBytes()
    {
        return getSdCardSize(false);
    }

    public static String getSdTotalSize()
    {
        return formatSize(getSdTotalBytes(), 1);
    }

    public static long getSdTotalBytes()
    {
        return getSdCardSize(true);
    }

    public static String getTotalRamSize()
    {
        return formatSize(getTotalRamBytes(), 1);
    }

    // reads MemTotal (in kB) from the first line of /proc/meminfo
    public static long getTotalRamBytes()
    {
        long bytes = -1L;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // The first line looks like "MemTotal: 3809728 kB". Splitting on runs of whitespace
            // puts the number in fields[1].
            String fields[] = reader.readLine().split("\\s+");
            if (fields.length >= 2)
            {
                // Multiplying by 1024L makes the product a long: 3809728 gives 3901161472 bytes,
                // which is past the int range and does not wrap.
                bytes = Integer.parseInt(fields[1]) * 1024L;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Stays -1 if the file cannot be read or the line has fewer than two fields.
        return bytes;
    }

    public static long getTotalRomBytes()
    {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        return statFs.getBlockCount() * blockSize;
    }

    public static String getTotalRomSize()
    {
        return formatSize(getTotalRomBytes(), 1);
    }

    public static String getWifiMac(Context context)
    {
        // Always returns the "-1" unknown marker, and the context is not read.
        return "-1";
    }

    public static void fillInfo(Context context, Map map)
    {
        // If either argument is null, the map is left untouched.
        if (context != null && map != null)
        {
            // Every stored value is a String. The storage and CPU entries do not depend on
            // context.
            map.put("t_ram", getTotalRamSize());
            map.put("a_ram", getAvailRamSize(context));
            map.put("t_rom", getTotalRomSize());
            map.put("a_rom", getAvailRomSize());
            map.put("t_sdsize", getSdTotalSize());
            map.put("a_sdsize", getSdAvailSize());
            map.put("t_cpuf", getCpuMaxFreq());
            map.put("a_cpuf", getCpuCurFreq());
            map.put("wifimac", getWifiMac(context));
        }
    }

    public static long readCpuCurFreq()
    {
        return readCpuFreq(0);
    }

    // -1 reads the minimum, 0 the current and 1 the maximum frequency
    private static long readCpuFreq(int which)
    {
        // Starting at the maximum-frequency file means any selector other than -1, 0 or 1 reads
        // the maximum.
        String path = FILE_CPU_MAX_FREQ;
        switch (which)
        {
        case CPU_FREQ_MIN:
            path = FILE_CPU_MIN_FREQ;
            break;
        case 0:
            path = FILE_CUR_CPU_FREQ;
            break;
        case CPU_FREQ_MAX:
            path = FILE_CPU_MAX_FREQ;
            break;
        default:
            break;
        }
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            // An empty file gives a null line, which is parsed as "-1". Otherwise the trimmed line
            // is parsed whole, so "1512000" gives 1512000.
            return Long.parseLong(line != null ? line.trim() : "-1");
        }
        catch (Exception e)
        {
            // Any failure, from a missing file to non-numeric text, is reported as -1.
            e.printStackTrace();
            return -1L;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static long readCpuMaxFreq()
    {
        return readCpuFreq(1);
    }

}
