/*
 * Forwards custom-control events to handlers looked up by event name in EventHandlerRegistry, and
 * sends each handler's result map back to the control that raised the event. The event's JSON
 * arguments are parsed into a JSONObject for the handler, and empty arguments become an empty
 * object. An unknown event name only logs a warning and yields an empty map, so the control gets
 * no data. Any exception during parsing, lookup or handling is logged and shown to the user as an
 * error notification.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.qmc.pqt.new8d.handler.EventHandler;
import kd.qmc.pqt.new8d.handler.EventHandlerRegistry;

public class EightDFormNewPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(EightDFormNewPlugin.class);

    @Override
    public void customEvent(CustomEventArgs e) {
        String controlKey = e.getKey();
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();
        logger.info("EightDFormNewPlugin customEvent, eventName:{}, eventArgs:{}", eventName, eventArgs);

        try {
            Map<String, Object> resultMap = dispatchEvent(eventName, eventArgs);
            // Handlers that return null or an empty map leave the control untouched.
            if (resultMap != null && !resultMap.isEmpty()) {
                CustomControl customControl = this.getControl(controlKey);
                customControl.setData(resultMap);
            }
        } catch (Exception ex) {
            logger.error("EightDFormNewPlugin customEvent error, eventName:" + eventName, ex);
            this.getView().showErrorNotification(ex.getMessage());
        }
    }

    private Map<String, Object> dispatchEvent(String eventName, String eventArgs) {
        JSONObject requestData = StringUtils.isNotEmpty(eventArgs) ? JSON.parseObject(eventArgs) : new JSONObject();
        EventHandler handler = EventHandlerRegistry.getHandler(eventName);
        if (handler == null) {
            logger.warn("EightDFormNewPlugin: 未找到 eventName={} 的处理器", eventName);
            return new HashMap<>(0);
        }
        return handler.handle(requestData);
    }
}
