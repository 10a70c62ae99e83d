package mobi.evnevik.android.phoneboostzzzz.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Runs a command in a directory and returns what it prints, errors included.
 */
public class CMDExecute {

	/**
	 * synchronized, so one instance runs one command at a time. The method returns when the output
	 * ends, not when the process exits.
	 */
	public synchronized String run(String[] cmd, String workdir) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(cmd);
		if (workdir != null) {
			builder.directory(new File(workdir));
		}
		// Merged, so one read gets the errors too and the process cannot stall on a full error
		// pipe.
		builder.redirectErrorStream(true);
		InputStream in = builder.start().getInputStream();
		try {
			// "\A" makes next() return the whole stream; a command that prints nothing gives "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			in.close();
		}
	}
}
