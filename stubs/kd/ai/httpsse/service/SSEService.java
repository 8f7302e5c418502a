/* Stand-in for the host platform's API: a server-sent-events service; the host streams what call returns. */
package kd.ai.httpsse.service;

import kd.ai.httpsse.core.KIterator;

public interface SSEService {
    KIterator<String> call(String params);
}
