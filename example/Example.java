/*
 * The start: plays the host platform for this project's plug-ins and services. It opens each form
 * with its plug-in on the host stand-in (stubs/), fires the events a user would cause and prints
 * what the plug-ins set.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.ai.gai.GaiService;
import kd.ai.httpsse.core.KIterator;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.form.control.Markdown;
import kd.bos.kwc.v1.KwcServer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.qmc.pqt.eightd.report.formplugin.EightDArgPlugin;
import kd.qmc.pqt.eightd.report.formplugin.EightDFormNewPlugin;
import kd.qmc.pqt.eightd.report.formplugin.EightDFormPlugin;
import kd.qmc.pqt.eightd.report.formplugin.InitTeamPlugin;
import kd.qmc.pqt.eightd.report.formplugin.MAASConnectionTestPlugin;
import kd.qmc.pqt.eightd.report.formplugin.PPTConfigPlugin;
import kd.qmc.pqt.eightd.report.formplugin.PromptEditPlugin;
import kd.qmc.pqt.kwc.v1.controller.EightDChatController;
import kd.qmc.pqt.kwc.v1.controller.EightDSseService;

/**
 * Runs each scenario from main in a fixed order against the host platform classes. The scenarios
 * share the request context's user and the records that earlier saves leave behind.
 */
public class Example {

    public static void main(String[] args) {
        // Set this before any scenario runs. saveMessage, the file and session records and
        // ChatService's session filter all read the current user back from RequestContext, and
        // assistantForm grants its permission to this same id.
        RequestContext.get().setCurrUserId(1001L);
        billForms();
        promptForm();
        maasTestForm();
        assistantForm();
        pptForm();
        chatService();
        knowledgeApi();
    }

    private static void billForms() {
        System.out.println("== 8D arg form and init-team form");
        // The form opens with a null data entity, so the pk and status printed afterwards are
        // whatever EightDArgPlugin put on the show parameter while opening.
        BillShowParameter argForm = new BillShowParameter("pqt_8d_arg");
        FormView.open(new EightDArgPlugin(), argForm, null);
        System.out.println("8D arg form opens pk " + argForm.getPkId() + " in " + argForm.getStatus());
        BillShowParameter teamForm = new BillShowParameter("pqt_init_team");
        FormView.open(new InitTeamPlugin(), teamForm, null);
        System.out.println("init-team form opens pk " + teamForm.getPkId() + " in " + teamForm.getStatus());
    }

    private static void promptForm() {
        System.out.println("== prompt form");
        // Both Markdown controls are passed in at open so that the plug-in can find them by key
        // later through getControl.
        FormView view = FormView.open(new PromptEditPlugin(), new FormShowParameter("pqt_prompt"), null,
                new Markdown("markdown_system"), new Markdown("markdown_user"));
        IDataModel model = view.getModel();
        model.setValue("number", "8d-analysis");
        model.setValue("version", 1);
        ((Markdown) view.getControl("markdown_system")).setText("你是质量 8D 分析专家。".repeat(20)
                + "\n请按 D1 到 D8 的顺序给出分析。");
        ((Markdown) view.getControl("markdown_user")).setText("请分析以下质量问题：");
        // The four prompt fields are read only after this save, so what the loop prints is
        // whatever the plug-in wrote during the save.
        view.doOperation("save");
        // Each value is printed as its length plus its last 12 characters. Math.max keeps the
        // substring start at 0 for values shorter than 12, and newlines are replaced so each field
        // stays on one output line.
        for (String field : new String[]{"system_prompt", "system_prompt_tag", "user_prompt", "user_prompt_tag"}) {
            String value = (String) model.getValue(field);
            System.out.println(field + ": " + value.length() + " chars, ending "
                    + value.substring(Math.max(0, value.length() - 12)).replace("\n", " "));
        }
        // Rows with ids 1 and 2 hold versions 1 and 2 of the same number. Both are in t_pqt_prompt
        // before copyData runs, and the version printed after the copy shows what the plug-in
        // chose.
        savePrompt(model, 1L);
        model.setValue("version", 2);
        savePrompt(model, 2L);
        view.copyData();
        System.out.println("copy of version 2 gets version " + model.getValue("version"));

        model.setValue("version", 3);
        // A second view is opened bound to the existing data entity, now at version 3. The
        // Markdown texts printed below therefore come from the plug-in's load path, not from
        // typing.
        FormView bound = FormView.open(new PromptEditPlugin(), new FormShowParameter("pqt_prompt"),
                model.getDataEntity(), new Markdown("markdown_system"), new Markdown("markdown_user"));
        System.out.println("bound record, markdown_system: "
                + ((Markdown) bound.getControl("markdown_system")).getText().length() + " chars, markdown_user: "
                + ((Markdown) bound.getControl("markdown_user")).getText());
    }

    /** What the host's save of the prompt form writes to its table. */
    static void savePrompt(IDataModel model, long id) {
        // The seven placeholders take the array values in column order, and the id is passed in by
        // the caller instead of being generated.
        DB.update(DBRoute.of("qmc"), "insert into t_pqt_prompt (fid, fnumber, fversion, fsystem_prompt, "
                        + "fsystem_prompt_tag, fuser_prompt, fuser_prompt_tag) values (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, model.getValue("number"), model.getValue("version"), model.getValue("system_prompt"),
                        model.getValue("system_prompt_tag"), model.getValue("user_prompt"), model.getValue("user_prompt_tag")});
    }

    private static void maasTestForm() {
        System.out.println("== MAAS connection test form");
        // The four model values are set before the click because the plug-in reads them when btnok
        // is handled. sceneSessionId and result are read only after the click.
        FormView view = FormView.open(new MAASConnectionTestPlugin(), new FormShowParameter("pqt_maas_test"), null,
                new Control("btnok"));
        view.getModel().setValue("sourcecode", "qcqi");
        view.getModel().setValue("scene", "8D_L");
        view.getModel().setValue("prompt_tag", "请回复连接测试。\n连接测试");
        view.getModel().setValue("modelnumber", "qwen-plus");
        view.click("btnok");
        System.out.println("sceneSessionId: " + view.getModel().getValue("sceneSessionId"));
        System.out.println("result: " + view.getModel().getValue("result"));
    }

    private static void assistantForm() {
        System.out.println("== 8D assistant form");
        long assistantId = 1700000000000000001L;
        // The assistant registration and the permission grant come before FormView.open, so both
        // exist when the plug-in's open handlers run.
        GaiService.registerAssistant(assistantId, "1700000000000000101", "1700000000000000102");
        PermissionServiceHelper.grant(1001L, "ai_8d", "47150e89000000ac");
        FormShowParameter fsp = assistantParameter(assistantId, true);
        FormView view = FormView.open(new EightDFormPlugin(), fsp, null, new CustomControl("gpt_gai"));
        System.out.println("caption: " + fsp.getCaption());
        System.out.println("gpt_gai: " + gpt(view));

        // The session id is the one the plug-in cached on open. The two saved messages give
        // getChatItemList rows to return for it.
        String sessionId = view.getPageCache().get("chatSessionId");
        saveMessage(sessionId, "user", "D2：A 线螺栓扭矩不足，批次 2405 返工 120 件。");
        saveMessage(sessionId, "assistant", "D3：先隔离批次 2405 在库品，再复核扭矩枪标定。");
        send(view, "newChat", "{\"timestamp\":\"" + System.currentTimeMillis() + "\"}");
        // newChat's reply carries the new session id at data.id. That session is the one deleted
        // later, so the renamed original session stays.
        String newSessionId = JSON.parseObject(gpt(view)).getJSONObject("data").getString("id");
        send(view, "getChatInfoList", "{}");
        send(view, "renameChat", "{\"id\":\"" + sessionId + "\",\"name\":\"A 线螺栓扭矩不足\"}");
        send(view, "getChatItemList", "{}");
        // 12L * 1024 * 1024 gives a fileSize of 12582912 bytes. The plug-in's response to that
        // size shows up as the last notification printed next.
        send(view, "saveFile", "{\"name\":\"torque.png\",\"fileSize\":" + 12L * 1024 * 1024
                + ",\"url\":\"/files/torque.png\"}");
        // This reads the newest notification and expects the list to be non-empty at this point.
        System.out.println("  " + view.notifications.get(view.notifications.size() - 1));
        send(view, "stopStream", "{}");
        send(view, "deleteChat", "{\"id\":\"" + newSessionId + "\"}");
        send(view, "summarize", "{}");
        System.out.println("  " + view.notifications.get(view.notifications.size() - 1));

        // The same assistant opened without XkAiAssigent. Its cancelMessage shows whether and why
        // the plug-in refused the open.
        FormView denied = FormView.open(new EightDFormPlugin(), assistantParameter(assistantId, false), null,
                new CustomControl("gpt_gai"));
        System.out.println("opened without XkAiAssigent: " + denied.cancelMessage);
    }

    /**
     * Every parameter gets formTitle, assistant and number. XkAiAssigent is set only when
     * fromXiaoK is true, which is the one difference between the two opens above.
     */
    private static FormShowParameter assistantParameter(long assistantId, boolean fromXiaoK) {
        FormShowParameter fsp = new FormShowParameter("pqt_8d_assistant");
        fsp.setCustomParam("formTitle", "质量 8D 智能体");
        if (fromXiaoK) {
            fsp.setCustomParam("XkAiAssigent", true);
        }
        fsp.setCustomParam("assistant", String.valueOf(assistantId));
        fsp.setCustomParam("number", "8D-2024-0518");
        return fsp;
    }

    /** A chat message as the assistant platform stores it. */
    private static void saveMessage(String sessionId, String role, String content) {
        // The row's userid comes from the current request user, so it matches the user that
        // ChatService filters on.
        DynamicObject message = new DynamicObject("gai_chat_message");
        message.set("chatsessionid", sessionId);
        message.set("userid", RequestContext.get().getCurrUserId());
        message.set("role", role);
        message.set("content", content);
        message.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{message});
    }

    private static void send(FormView view, String eventName, String args) {
        ((CustomControl) view.getControl("gpt_gai")).setData(null);
        view.customEvent("gpt_gai", eventName, args);
        System.out.println(eventName + " " + args + " -> " + gpt(view));
    }

    private static String gpt(FormView view) {
        return JSON.toJSONString(((CustomControl) view.getControl("gpt_gai")).getData());
    }

    private static void pptForm() {
        System.out.println("== PPT template form");
        // The id equals EightDReportHelper's PPT_CONFIG_PK, so getDefaultPPTFilePath loads this
        // record.
        DynamicObject config = new DynamicObject("pqt_pptconfig");
        config.set("id", 2356775355166016512L);
        String[] files = {"/ppt/8d-standard.pptx", "/ppt/8d-brief.pptx", "/ppt/8d-customer.pptx"};
        for (int i = 0; i < files.length; i++) {
            DynamicObject row = new DynamicObject("entryentity");
            // Only row 0 is checked. getDefaultPPTFilePath therefore starts with
            // /ppt/8d-standard.pptx as the default.
            row.set("checkmain", i == 0);
            row.set("pptfile", files[i]);
            config.getDynamicObjectCollection("entryentity").add(row);
        }
        SaveServiceHelper.save(new DynamicObject[]{config});

        FormView view = FormView.open(new PPTConfigPlugin(), new BillShowParameter("pqt_pptconfig"), null,
                new Control("advcontoolbarap"));
        // Row 2 is checked while row 0 already is. A false return means the plug-in cancelled the
        // change, and the notifications and redrawn views show how it responded.
        boolean posted = view.postBack("entryentity", "checkmain", 2, true);
        System.out.println("check row 2: cancelled=" + !posted + ", " + view.notifications + ", redrawn "
                + view.updatedViews);
        view.itemClick("advcontoolbarap", "downfile");
        System.out.println("downfile downloads " + view.downloads);
    }

    private static void chatService() {
        System.out.println("== new 8D form and 8D chat service");
        FormView form = FormView.open(new EightDFormNewPlugin(), new FormShowParameter("pqt_8d_new"), null,
                new CustomControl("gpt_8d"));
        // The upload reply's data.fileId links the file to the SSE message below. 204800 bytes is
        // 200 KiB.
        String fileId = sendNew(form, "saveFile", "{\"name\":\"焊点虚焊.jpg\",\"fileSize\":204800,"
                + "\"url\":\"/files/solder.jpg\"}").getJSONObject("data").getString("fileId");

        JSONObject message = new JSONObject();
        message.put("query", "焊点虚焊导致 3 台整机返修，请做 8D 分析。");
        message.put("skillId", "8d-analysis");
        message.put("attachments", List.of(Map.of("fileId", fileId)));
        JSONObject request = new JSONObject();
        request.put("sessionId", "8d-session-0518");
        request.put("chatTraceId", "trace-0001");
        request.put("message", message);
        System.out.println("SSE call " + request);
        // The stream is drained fully before the chat list, item list and export events are sent.
        KIterator<String> stream = new EightDSseService().call(request.toJSONString());
        while (stream.hasNext()) {
            System.out.println("  " + stream.next());
        }

        sendNew(form, "getChatInfoList", "");
        sendNew(form, "getChatItemList", "{\"sessionId\":\"8d-session-0518\"}");
        sendNew(form, "exportReport", "{}");
    }

    /**
     * Works like send for the gpt_8d control, but also returns the reply parsed as a JSONObject so
     * callers can read fields from it.
     */
    private static JSONObject sendNew(FormView view, String eventName, String args) {
        CustomControl control = (CustomControl) view.getControl("gpt_8d");
        control.setData(null);
        view.customEvent("gpt_8d", eventName, args);
        String data = JSON.toJSONString(control.getData());
        System.out.println(eventName + " " + args + " -> " + data);
        return JSON.parseObject(data);
    }

    private static void knowledgeApi() {
        System.out.println("== knowledge-base REST API (the licence stand-in refuses every /kb route)");
        EightDChatController controller = new EightDChatController();
        // One query body is reused for both /kb/query and the params of /kb/forward.
        Map<String, Object> query = Map.of("datasetId", "ds-8d", "question", "焊点虚焊的根本原因是什么？", "topK", 3);
        System.out.println("GET /get: " + KwcServer.call(controller, "GET", "/kd/pqt/eightd/get", null));
        System.out.println("POST /kb/query: " + KwcServer.call(controller, "POST", "/kd/pqt/eightd/kb/query", query));
        System.out.println("POST /kb/listDocuments: " + KwcServer.call(controller, "POST",
                "/kd/pqt/eightd/kb/listDocuments", Map.of("datasetId", "ds-8d", "page", 1, "limit", 10)));
        System.out.println("POST /kb/forward: " + KwcServer.call(controller, "POST", "/kd/pqt/eightd/kb/forward",
                Map.of("method", "query", "params", query)));
    }
}
