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

/**
 * Size and frequency readers return -1 when a value cannot be read, and the string forms then show
 * "-1".
 */
public class DeviceInfo
{

    private static final int CPU_FREQ_MAX = 1;
    private static final int CPU_FREQ_MIN = -1;
    private static final String FILE_CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String FILE_CPU_MIN_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
    /**
     * Unlike the min and max files, this holds the current scaling value, selected by
     * readCpuFreq(0).
     */
    private static final String FILE_CUR_CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

    public DeviceInfo()
    {
    }

    // unit 1 formats in GiB, otherwise divides by one million
    private static String formatSize(long l, int i)
    {
        String s;
        // The -1 sentinel is passed through as "-1" so callers can tell "unknown" from a real
        // zero.
        if (-1L == l)
        {
            s = String.valueOf(l);
        } else
        {
            float f;
            if (1 == i)
            {
                // 2^30. For example, 2147483648 bytes gives "2.00".
                f = 1.0737418E9F;
            } else
            {
                // cpufreq files report kHz, so 1500000 gives "1.50" (GHz).
                f = 1000000F;
            }
            // Float division keeps only about 7 significant digits, which is enough for two
            // decimals.
            f = (float)l / f;
            DecimalFormat decimalformat = new DecimalFormat("#0.00");
            s = new StringBuilder(decimalformat.format(f)).toString();
        }
        return s;
    }

    public static long getAvailMem(Context context)
    {
        long l;
        // With no context, the result is -1 rather than an exception.
        if (context == null)
        {
            l = -1L;
        } else
        {
            // "activity" is Context.ACTIVITY_SERVICE.
            ActivityManager activitymanager = (ActivityManager)context.getSystemService("activity");
            android.app.ActivityManager.MemoryInfo memoryinfo = new android.app.ActivityManager.MemoryInfo();
            activitymanager.getMemoryInfo(memoryinfo);
            l = memoryinfo.availMem;
        }
        return l;
    }

    public static String getAvailRamSize(Context context)
    {
        return formatSize(getAvailMem(context), 1);
    }

    public static long getAvailRomBytes()
    {
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        long l1 = statfs.getBlockSize();
        // Block size is already a long, so the int block count is widened before multiplying and
        // cannot overflow.
        return statfs.getAvailableBlocks() * l1;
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

    private static long getSdCardSize(boolean flag)
    {
        long l = -1L;
        String s = Environment.getExternalStorageState();
        // When external storage is not mounted, the result stays -1.
        if ("mounted".equals(s))
        {
            File file = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(file.getPath());
            long l2 = statfs.getBlockSize();
            long l3 = statfs.getBlockCount();
            long l4 = statfs.getAvailableBlocks();
            // true gives total bytes; false gives the bytes free to apps.
            if (flag)
            {
                l = l2 * l3;
            } else
            {
                l = l2 * l4;
            }
        }
        return l;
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
        long l = -1L;
        BufferedReader bufferedreader = null;
        try
        {
            bufferedreader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String as[] = bufferedreader.readLine().split("\\s+");
            if (as.length >= 2)
            {
                // The value is in kB. "MemTotal: 1913276 kB" splits to index 1 = 1913276, and
                // times 1024L gives 1959194624.
                l = (long)Integer.valueOf(as[1]).intValue() * 1024L;
            }
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if (bufferedreader != null)
            {
                try
                {
                    bufferedreader.close();
                }
                catch (IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
            }
        }
        return l;
    }

    public static long getTotalRomBytes()
    {
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        long l = statfs.getBlockSize();
        return statfs.getBlockCount() * l;
    }

    public static String getTotalRomSize()
    {
        return formatSize(getTotalRomBytes(), 1);
    }

    public static String getWifiMac(Context context)
    {
        // This always returns "-1", whatever the context.
        return "-1";
    }

    /**
     * This does nothing when context or map is null. All values are strings, already formatted by
     * formatSize.
     */
    public static void fillInfo(Context context, Map map)
    {
        if (context != null && map != null)
        {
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
    private static long readCpuFreq(int i)
    {
        // An unknown selector falls back to the max-frequency file.
        String s = FILE_CPU_MAX_FREQ;
        switch (i)
        {
        case CPU_FREQ_MIN:
            s = FILE_CPU_MIN_FREQ;
            break;
        case 0:
            s = FILE_CUR_CPU_FREQ;
            break;
        case CPU_FREQ_MAX:
            s = FILE_CPU_MAX_FREQ;
            break;
        default:
            break;
        }
        BufferedReader bufferedreader = null;
        try
        {
            bufferedreader = new BufferedReader(new FileReader(s));
            String s1 = bufferedreader.readLine();
            // An empty file reads as -1. Unparsable text throws and is caught below, also giving
            // -1.
            return Long.parseLong(s1 != null ? s1.trim() : "-1");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return -1L;
        }
        finally
        {
            if (bufferedreader != null)
            {
                try
                {
                    bufferedreader.close();
                }
                catch (IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
    }

    public static long readCpuMaxFreq()
    {
        return readCpuFreq(1);
    }

}
