/*
 * Stream and file helpers: opening assets and files as streams that come back null on failure,
 * reading a stream fully into a UTF-8 string, closing quietly, and copying an asset into the app's
 * database path. copyDatabaseFromAssets opens its source through openAsset. Streams returned by
 * the open methods belong to the caller, who must close them, for instance with closeQuietly.
 */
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
     * Null is ignored and a close failure is swallowed, so this can sit in a finally block without
     * masking another exception.
     */
    public static void closeQuietly(InputStream in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e) { }
        }
    }

    /**
     * Either name being empty does nothing. Any existing
     * database file is overwritten; a failed copy leaves none. Returns whether the copy was made.
     */
    public static boolean copyDatabaseFromAssets(Context context, String assetName, String databaseName)
    {
        boolean copied = false;
        if (context != null && !TextUtils.isEmpty(assetName) && !TextUtils.isEmpty(databaseName))
        {
            File databaseFile = context.getDatabasePath(databaseName);
            File folder = databaseFile.getParentFile();
            // mkdir creates only the last directory level, so the parent of the databases folder
            // must already exist.
            if (!folder.exists())
            {
                folder.mkdir();
            }
            byte buffer[] = new byte[8192];
            InputStream in = null;
            FileOutputStream out = null;
            try
            {
                in = openAsset(context.getAssets(), assetName);
                // Opening the output creates or truncates the database file before any byte is
                // read.
                out = new FileOutputStream(databaseFile);
                do
                {
                    // A null stream from openAsset fails here with a NullPointerException, which
                    // the catch handles like any other copy error.
                    int length = in.read(buffer);
                    // read returns -1 at the end of the stream. It cannot return 0 with a
                    // non-empty buffer, so stopping on <= 0 ends the copy only at the end.
                    if (length <= 0)
                    {
                        break;
                    }
                    out.write(buffer, 0, length);
                    out.flush();
                } while (true);
                // Set only after the whole asset has been written.
                copied = true;
            }
            catch (Exception e)
            {
                // an empty or partial copy is not left behind
                databaseFile.delete();
            }
            finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException e) { }
            }
        }
        return copied;
    }

    public static InputStream openAsset(AssetManager assets, String name)
    {
        InputStream in = null;
        // A null manager, an empty name or an IOException from open all give null; only the
        // exception's message is printed.
        if (assets != null && !TextUtils.isEmpty(name))
        {
            try
            {
                in = assets.open(name);
            }
            catch (IOException e)
            {
                System.out.println(e.getMessage());
            }
        }
        return in;
    }

    public static InputStream openFile(String path)
    {
        FileInputStream in = null;
        // Returns null while external storage is not mounted, whatever path is given. Also returns
        // null for an empty path or a file that cannot be opened.
        if (ForegroundHelper.isSdCardMounted() && !TextUtils.isEmpty(path))
        {
            File file = new File(path);
            try
            {
                in = new FileInputStream(file);
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
                in = null;
            }
        }
        return in;
    }

    /**
     * The caller keeps ownership of in; it is not closed here. After a read error, the
     * bytes read so far are still decoded.
     */
    public static String readToString(InputStream in)
    {
        String text = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        try
        {
            do
            {
                // Reads up to 1024 bytes per call and appends them until read reports the end of
                // the stream with -1.
                int length = in.read(buffer, 0, buffer.length);
                if (length == -1)
                {
                    break;
                }
                bytes.write(buffer, 0, length);
            } while (true);
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
        }
        finally
        {
            try
            {
                // Decoding all the collected bytes at once, rather than chunk by chunk, keeps a
                // multi-byte UTF-8 character that is split across two reads intact.
                text = bytes.toString("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            try
            {
                bytes.close();
            }
            catch (IOException e)
            {
                System.out.println(e.getMessage());
            }
        }
        return text;
    }
}
