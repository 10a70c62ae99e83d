package mobi.evnevik.android.fw3.common.error;

import android.content.Context;

import java.util.List;

/**
 * "thread: Exception: message", followed by the causes and the given invocation notes.
 */
public class DefaultErrorFormatter implements ErrorFormatter {
	private final List invocations;

	public DefaultErrorFormatter(Context context, List invocations) {
		this.invocations = invocations;
	}

	@Override
	public String format(String threadName, Throwable error) {
		StringBuilder sb = new StringBuilder(String.valueOf(threadName));
		// One part per cause, e.g. "main: IOException: closed: EOFException: null"; a null message
		// prints as "null".
		for (Throwable t = error; t != null; t = t.getCause()) {
			sb.append(": ").append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
		}
		// invocations must not be null. Each note is added with its toString.
		for (Object invocation : invocations) {
			sb.append("; ").append(invocation);
		}
		return sb.toString();
	}
}
