package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IoUtils
{

    /**
     * Close errors are swallowed on purpose; a null stream is a no-op.
     */
    public static void closeQuietly(InputStream inputstream)
    {
        if (inputstream != null)
        {
            try
            {
                inputstream.close();
            }
            catch (IOException ioexception) { }
        }
    }

    /**
     * s is the asset name and s1 the database name; either being empty does nothing. Any existing
     * database file is overwritten; a failed copy leaves none. Returns whether the copy was made.
     */
    public static boolean copyDatabaseFromAssets(Context context, String s, String s1)
    {
        boolean copied = false;
        if (context != null && !TextUtils.isEmpty(s) && !TextUtils.isEmpty(s1))
        {
            File databaseFile = context.getDatabasePath(s1);
            File file = databaseFile.getParentFile();
            if (!file.exists())
            {
                file.mkdir();
            }
            byte abyte0[] = new byte[8192];
            InputStream inputstream = null;
            FileOutputStream fileoutputstream = null;
            try
            {
                // A missing asset returns null here. The read then throws, and the catch below
                // swallows it.
                inputstream = openAsset(context.getAssets(), s);
                // The destination is created (or truncated) before the first byte is read.
                fileoutputstream = new FileOutputStream(databaseFile);
                do
                {
                    int i = inputstream.read(abyte0);
                    // Stops on end of stream (-1) and also on a zero-length read.
                    if (i <= 0)
                    {
                        break;
                    }
                    fileoutputstream.write(abyte0, 0, i);
                    fileoutputstream.flush();
                } while (true);
                copied = true;
            }
            catch (Exception exception)
            {
                // an empty or partial copy is not left behind
                databaseFile.delete();
            }
            finally
            {
                try
                {
                    if (inputstream != null)
                    {
                        inputstream.close();
                    }
                    if (fileoutputstream != null)
                    {
                        fileoutputstream.close();
                    }
                }
                catch (IOException ioexception) { }
            }
        }
        return copied;
    }

    /**
     * This returns null for a null manager, an empty name or an open failure, so callers must
     * check it.
     */
    public static InputStream openAsset(AssetManager assetmanager, String s)
    {
        InputStream inputstream = null;
        if (assetmanager != null && !TextUtils.isEmpty(s))
        {
            try
            {
                inputstream = assetmanager.open(s);
            }
            catch (IOException ioexception)
            {
                System.out.println(ioexception.getMessage());
            }
        }
        return inputstream;
    }

    /**
     * This returns null unless external storage is mounted, whatever the path points to.
     */
    public static InputStream openFile(String s)
    {
        FileInputStream fileinputstream = null;
        if (ForegroundHelper.isSdCardMounted() && !TextUtils.isEmpty(s))
        {
            File file = new File(s);
            try
            {
                fileinputstream = new FileInputStream(file);
            }
            catch (Exception exception)
            {
                System.out.println(exception.getMessage());
                fileinputstream = null;
            }
        }
        return fileinputstream;
    }

    /**
     * The caller keeps ownership of inputstream; it is not closed here. After a read error, the
     * bytes read so far are still decoded.
     */
    public static String readToString(InputStream inputstream)
    {
        String s = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte abyte0[] = new byte[1024];
        try
        {
            do
            {
                int i = inputstream.read(abyte0, 0, abyte0.length);
                if (i == -1)
                {
                    break;
                }
                bytearrayoutputstream.write(abyte0, 0, i);
            } while (true);
        }
        catch (IOException ioexception)
        {
            System.out.println(ioexception.getMessage());
        }
        finally
        {
            try
            {
                s = bytearrayoutputstream.toString("UTF-8");
            }
            catch (UnsupportedEncodingException unsupportedencodingexception)
            {
                unsupportedencodingexception.printStackTrace();
            }
            try
            {
                bytearrayoutputstream.close();
            }
            catch (IOException ioexception1)
            {
                System.out.println(ioexception1.getMessage());
            }
        }
        return s;
    }
}
