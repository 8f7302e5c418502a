/*
 * Implements SSEService so that each call logs its raw params string and returns a
 * BlockingIterator constructed with 180000 as the stream the caller reads; nothing in this class
 * writes to that iterator.
 */
package kd.qmc.pqt.kwc.v1.controller;

import kd.ai.httpsse.core.BlockingIterator;
import kd.ai.httpsse.core.KIterator;
import kd.ai.httpsse.service.SSEService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EightDAgentSseService implements SSEService {
    private static final Log logger = LogFactory.getLog(EightDAgentSseService.class);

    @Override
    public KIterator<String> call(String params) {
        logger.info("EightDAgentSseService-start: {}", params);
        return new BlockingIterator<>(180000);
    }
}
