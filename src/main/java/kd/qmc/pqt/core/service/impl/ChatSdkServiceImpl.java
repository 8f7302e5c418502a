/*
 * A singleton that forwards to the ai/gai GaiService through DispatchServiceHelper.
 * getChatSessionInfo calls createChatSession and converts the untyped result into a
 * ChatSessionInfo. stopSessionRequest passes the session id on unchanged.
 */
package kd.qmc.pqt.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.qmc.pqt.core.model.domain.AssistantSkill;
import kd.qmc.pqt.core.model.eightd.ChatSessionInfo;
import kd.qmc.pqt.core.service.api.IChatSdkService;

/** 经 DispatchServiceHelper 调用助手平台的 GaiService */
public final class ChatSdkServiceImpl implements IChatSdkService {

    private static final ChatSdkServiceImpl INSTANCE = new ChatSdkServiceImpl();

    private ChatSdkServiceImpl() {
    }

    public static IChatSdkService getInstance() {
        return INSTANCE;
    }

    @Override
    public ChatSessionInfo getChatSessionInfo(long assistantId) {
        // JSON.toJSON turns whatever the service returns into a JSONObject so its fields can be
        // read by name.
        JSONObject info = (JSONObject) JSON.toJSON(invoke("createChatSession", assistantId));
        List<AssistantSkill> skills = new ArrayList<>();
        // A missing skillList gives an empty skill list. From each entry only id is kept.
        JSONArray skillList = info.getJSONArray("skillList");
        if (skillList != null) {
            for (int i = 0; i < skillList.size(); i++) {
                skills.add(new AssistantSkill(skillList.getJSONObject(i).getString("id")));
            }
        }
        return new ChatSessionInfo(info.getString("chatSessionId"), skills);
    }

    @Override
    public void stopSessionRequest(String chatSessionId) {
        invoke("stopSessionRequest", chatSessionId);
    }

    /**
     * The varargs are handed on as the service method's arguments.
     */
    private static Object invoke(String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", method, args);
    }
}
