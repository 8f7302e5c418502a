/*
 * Registers a REST controller under /kd/pqt/new8d/agent that has a logger but no handler methods,
 * so the prefix maps no endpoints.
 */
package kd.qmc.pqt.kwc.v1.controller;

import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RestController;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

@RestController
@RequestMapping("/kd/pqt/new8d/agent")
public class EightDAgentController {

    private static final Log logger = LogFactory.getLog(EightDAgentController.class);

}
