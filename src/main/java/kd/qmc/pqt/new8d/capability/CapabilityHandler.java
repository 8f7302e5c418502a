/*
 * Contract for one capability: execute runs a single user request and delivers its output through
 * the context rather than a return value.
 */
package kd.qmc.pqt.new8d.capability;

/**
 * 能力处理器：执行一次用户请求，结果经上下文的推送器流式返回
 */
public interface CapabilityHandler {

    String getHandlerName();

    void execute(CapabilityContext context);
}
