/* Stand-in for the host platform's API: the stream of events an SSE service returns. */
package kd.ai.httpsse.core;

import java.util.Iterator;

public interface KIterator<T> extends Iterator<T> {
}
