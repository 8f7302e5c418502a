/*
 * Serves one server-sent-events chat request for 8D analysis. It parses the JSON parameters,
 * settles the chat session and trace IDs and the capability, and checks the license before the
 * session is looked up or created. It then returns a BlockingIterator right away, while a task on
 * the shared pool saves the user message, sets up MaasContext, runs the capability handler, and
 * then ends the stream. Handlers reach the stream through MessagePusherFactory, keyed by
 * chatSessionId and chatTraceId. So the iterator is registered before the task is submitted and
 * removed just before it is finished. On a license failure an iterator already holding three
 * messages and already finished is returned, and no session is created.
 */
package kd.qmc.pqt.kwc.v1.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.httpsse.core.BlockingIterator;
import kd.ai.httpsse.core.KIterator;
import kd.ai.httpsse.service.SSEService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.qmc.pqt.new8d.attachment.MessageContentBuilder;
import kd.qmc.pqt.new8d.capability.CapabilityContext;
import kd.qmc.pqt.new8d.capability.CapabilityFactory;
import kd.qmc.pqt.new8d.capability.CapabilityHandler;
import kd.qmc.pqt.new8d.capability.CapabilityInitializer;
import kd.qmc.pqt.new8d.config.MaasContext;
import kd.qmc.pqt.new8d.model.MessageRecord;
import kd.qmc.pqt.new8d.model.SessionRecord;
import kd.qmc.pqt.new8d.persistence.MessagePersistence;
import kd.qmc.pqt.new8d.persistence.MessagePersistenceFactory;
import kd.qmc.pqt.new8d.repository.SessionRepository;
import kd.qmc.pqt.new8d.service.EightDAgentConfigService;
import kd.qmc.pqt.new8d.utils.IdGenerator;
import kd.qmc.pqt.new8d.utils.LicenseGroupType;
import kd.qmc.pqt.new8d.utils.LicenseUtils;
import kd.qmc.pqt.new8d.utils.MessagePusher;
import kd.qmc.pqt.new8d.utils.MessagePusherFactory;
import kd.qmc.pqt.new8d.utils.SseMessagePusher;
import kd.qmc.pqt.new8d.utils.StreamingMessageHelper;

/**
 * 8D分析SSE服务 - 多能力分发入口
 *
 * <p>职责简化为：
 * <ol>
 *   <li>接收请求参数</li>
 *   <li>提取capabilityId、capabilityType</li>
 *   <li>5参数获取/创建会话 chatSessionId
 * </ol>
 */
public class EightDSseService implements SSEService {

    private static final Log logger = LogFactory.getLog(EightDSseService.class);
    /**
     * One pool shared by every request; each call submits at most one task here, and call returns
     * without waiting for it.
     */
    private static final ThreadPool asyncThreadPool = ThreadPools.newCachedThreadPool("8d-sse-thread-pool", 10, 100);

    /**
     * SessionRepository 单例
     */
    private static final SessionRepository sessionRepository = new SessionRepository();

    /**
     * 静态初始化块：注册所有能力处理器
     *
     * <p>在类加载时执行，确保所有能力都已注册</p>
     */
    static {
        // 初始化能力处理器注册表
        CapabilityInitializer.initialize();
        logger.info("EightDSseService initialized, capability handlers registered");
    }

    /**
     * Never blocks on the analysis itself; everything after the license and session steps runs on
     * the pool, and the caller drains the returned iterator.
     */
    @Override
    public KIterator<String> call(String params) {
        logger.info("EightDSseService-start:{}", params);
        // The parsed object is captured by the async task and handed to the handler whole as
        // rawParams, so it must not be changed after submission.
        JSONObject kobject = JSON.parseObject(params);

        // 1. 获取 chatSessionId (5参数：sessionId)
        String chatSessionId = kobject.getString("sessionId");
        // A null, empty or blank sessionId gets a fresh generated ID, so the lookup below finds
        // nothing and a new session is created.
        if (chatSessionId == null || chatSessionId.trim().isEmpty()) {
            chatSessionId = IdGenerator.genStringId();
            logger.warn("EightDSseService: sessionId is empty, generated new chatSessionId={}", chatSessionId);
        }

        // 2. 获取 chatTraceId (5参数：chatTraceId)
        String chatTraceId = kobject.getString("chatTraceId");
        if (chatTraceId == null || chatTraceId.trim().isEmpty()) {
            chatTraceId = IdGenerator.genStringId();
            logger.warn("EightDSseService: chatTraceId is empty, generated new chatTraceId={}", chatTraceId);
        }

        // 3. 获取 capabilityId (能力ID，即 skillId)
        // 从 message.skillId 获取，如 "8d-analysis"
        String skillId = null;
        JSONObject msgObj = kobject.getJSONObject("message");
        if (msgObj != null) {
            skillId = msgObj.getString("skillId");
        }
        // 获取 enableKnowledge 参数（默认关闭）
        boolean enableKnowledge = false;
        // A missing key leaves knowledge off; with the key present, fastjson's getBooleanValue
        // yields false for a null value.
        if (msgObj != null && msgObj.containsKey("enableKnowledge")) {
            enableKnowledge = msgObj.getBooleanValue("enableKnowledge");
        }
        final boolean finalEnableKnowledge = enableKnowledge;

        // 根据 skillId 确定 capabilityId 和 capabilityType
        String capabilityId;
        String capabilityType;

        // Only the exact string "light-analysis" selects the light capability; null, a missing
        // message or any other skillId falls back to 8d-analysis/eightd.
        if ("light-analysis".equals(skillId)) {
            // 轻量分析
            capabilityId = "light-analysis";
            capabilityType = "light";
        } else {
            // 默认：标准8D分析
            capabilityId = "8d-analysis";
            capabilityType = "eightd";
        }
        String finalCapabilityId = capabilityId;
        String finalCapabilityType = capabilityType;

        // ===== 许可点前置：在 session 创建/获取之前检查许可 =====
        boolean isExistingSession = sessionRepository.findByChatSessionId(chatSessionId).isPresent();
        String licenseTypeCode = null;
        boolean skipLicenseCheck = EightDAgentConfigService.getInstance().isLicenseCheckSkipped();
        String defaultLicenseType = EightDAgentConfigService.getInstance().getDefaultLicenseType();

        // The skip flag applies to new and existing sessions alike, but for an existing session
        // the value chosen here is replaced by the one saved in the session further down.
        if (skipLicenseCheck) {
            // skipLicenseCheck=true: 不调用许可接口，使用外部配置指定的默认许可类型
            licenseTypeCode = (defaultLicenseType != null) ? defaultLicenseType : LicenseGroupType.AI_8D.getLicenseCode();
            logger.info("[许可前置] 许可检查已跳过, 使用许可类型: {}", licenseTypeCode);
        } else if (!isExistingSession) {
            // 新会话：获取当前可用许可类型
            LicenseGroupType licenseType = LicenseUtils.getCurrentLicenseType();
            // With no license the request ends here: the error is written straight into a new
            // iterator, the iterator is finished and returned, and no session or async task is
            // created.
            if (licenseType == LicenseGroupType.NONE) {
                logger.warn("[许可前置] 无可用许可, chatSessionId={}", chatSessionId);
                final java.lang.String traceId = chatTraceId;
                final java.lang.String sessionId = chatSessionId;
                final java.lang.String capId = finalCapabilityId;
                BlockingIterator<String> earlyIterator = new BlockingIterator<>(180000);
                // Registered and removed around the push only for symmetry with the normal path;
                // pushLicenseErrorAndClose writes directly into the iterator it is given.
                MessagePusherFactory.register(sessionId, traceId, earlyIterator);
                pushLicenseErrorAndClose(earlyIterator, sessionId, traceId, capId);
                MessagePusherFactory.remove(sessionId, traceId);
                earlyIterator.finish();
                return earlyIterator;
            }
            licenseTypeCode = licenseType.getLicenseCode();
            // 扣减许可
            boolean deductSuccess = LicenseUtils.deductLicense(licenseType);
            // A failed deduction ends the request the same way as having no license at all.
            if (!deductSuccess) {
                logger.warn("[许可前置] 许可扣减失败, licenseCode={}, chatSessionId={}", licenseTypeCode, chatSessionId);
                final java.lang.String traceId = chatTraceId;
                final java.lang.String sessionId = chatSessionId;
                final java.lang.String capId = finalCapabilityId;
                BlockingIterator<String> earlyIterator = new BlockingIterator<>(180000);
                MessagePusherFactory.register(sessionId, traceId, earlyIterator);
                pushLicenseErrorAndClose(earlyIterator, sessionId, traceId, capId);
                MessagePusherFactory.remove(sessionId, traceId);
                earlyIterator.finish();
                return earlyIterator;
            }
            logger.info("[许可前置] 新会话许可扣减成功: {}, chatSessionId={}", licenseTypeCode, chatSessionId);
        }

        // ===== 用户选择关闭知识库时，PRO 许可自动降级为 L =====
        if (!isExistingSession && !finalEnableKnowledge && "8D_L_PRO".equals(licenseTypeCode)) {
            logger.info("[许可前置] 用户选择关闭知识库，将许可类型从 8D_L_PRO 降级为 8D_L");
            licenseTypeCode = LicenseGroupType.AI_8D.getLicenseCode();
        }

        // 4. 5参数：获取或创建会话
        SessionRecord session = sessionRepository.getOrCreate(chatSessionId, finalCapabilityId, finalCapabilityType);

        // The session ID is stored as text and must be numeric; it is the key for every later
        // repository and persistence call.
        Long sessionId = Long.parseLong(session.getId());
        logger.info("EightDSseService: session created/found: sessionId={}, chatSessionId={}, capabilityId={}, capabilityType={}, isExistingSession={}",
                sessionId, chatSessionId, finalCapabilityId, finalCapabilityType, isExistingSession);

        // ===== 将许可类型存入 Session（仅新会话） =====
        if (!isExistingSession && licenseTypeCode != null) {
            sessionRepository.updateLicenseType(sessionId, licenseTypeCode);
        }

        // ===== 复用会话时从Session恢复licenseType =====
        if (isExistingSession) {
            String savedLicenseType = session.getLicenseType();
            if (savedLicenseType != null && !savedLicenseType.isEmpty()) {
                licenseTypeCode = savedLicenseType;
                logger.info("[许可前置] 复用会话，从Session恢复许可类型: {}, chatSessionId={}", licenseTypeCode, chatSessionId);
            } else {
                // 兼容旧会话：licenseType为空时默认 8D_L
                licenseTypeCode = LicenseGroupType.AI_8D.getLicenseCode();
                logger.warn("[许可前置] 复用会话许可类型为空(旧会话兼容)，默认 8D_L, chatSessionId={}", chatSessionId);
            }
        }

        // Effectively final copies so the async lambda can capture them.
        final Long finalSessionId = sessionId;
        final String finalChatSessionId = chatSessionId;
        final String finalChatTraceId = chatTraceId;
        final String finalLicenseTypeCode = licenseTypeCode;

        // 创建 BlockingIterator (3分钟超时)
        BlockingIterator<String> blockingIterator = new BlockingIterator<>(180000);

        // 注册到 MessagePusherFactory，以便能力处理器可以推送消息
        MessagePusherFactory.register(finalChatSessionId, finalChatTraceId, blockingIterator);

        // 复制请求上下文，供外部服务调用使用
        RequestContext requestContext = RequestContext.copy(RequestContext.get());
        if (requestContext != null) {
            requestContext.setApi3rdAppId("qcqi");
        }

        // 5. 异步执行能力处理器
        asyncThreadPool.execute(() -> {
            logger.info("EightDSseService-execute:{}", params);
            try {
                // 获取用户查询和附件
                JSONObject messageObj = kobject.getJSONObject("message");
                // Empty string when the message object is missing; it stays null when the message
                // has no query field.
                String query = messageObj != null ? messageObj.getString("query") : "";

                // 提取附件ID列表
                List<Long> attachmentIds = extractAttachmentIds(messageObj);

                logger.info("EightDSseService sessionId={}, chatSessionId={}, chatTraceId={}, " +
                                "capabilityId={}, capabilityType={}, query={}, attachmentCount={}",
                        finalSessionId, finalChatSessionId, finalChatTraceId,
                        finalCapabilityId, finalCapabilityType, query,
                        attachmentIds != null ? attachmentIds.size() : 0);

                // 持久化用户消息（包含附件信息）
                Long userMessageId = persistUserMessage(finalSessionId, finalChatTraceId, query, attachmentIds);

                // 绑定附件到消息
                if (attachmentIds != null && !attachmentIds.isEmpty()) {
                    // A failed binding is only logged; the analysis goes on with the message
                    // unbound.
                    try {
                        MessageContentBuilder.bindAttachmentMessage(attachmentIds, String.valueOf(finalSessionId), userMessageId);
                    } catch (Exception e) {
                        logger.warn("Failed to bind attachment message, continuing", e);
                    }
                }

                // 更新 Session 最后消息时间
                sessionRepository.updateLastMessageTime(finalSessionId);

                // 创建消息推送器（使用工厂提供的 API）
                MessagePusher messagePusher = MessagePusherFactory.createPusher(
                        finalChatSessionId, finalChatTraceId, finalCapabilityId);

                // 设置 sessionId 供持久化使用（如果 messagePusher 是 SseMessagePusher）
                if (messagePusher instanceof SseMessagePusher) {
                    ((SseMessagePusher) messagePusher).sessionIdForPersistence(finalSessionId);
                }

                // 创建流式消息辅助类
                StreamingMessageHelper messageHelper = new StreamingMessageHelper(messagePusher);

                // 构建能力上下文
                CapabilityContext context = CapabilityContext.builder()
                        .sessionId(finalSessionId)
                        .chatSessionId(finalChatSessionId)
                        .chatTraceId(finalChatTraceId)
                        .capabilityId(finalCapabilityId)
                        .capabilityType(finalCapabilityType)
                        .query(query)
                        .attachmentIds(attachmentIds)
                        .rawParams(kobject)
                        .messagePusher(messagePusher)
                        .messageHelper(messageHelper)
                        .userMessageId(userMessageId)
                        .licenseType(finalLicenseTypeCode)
                        .build();

                // 设置 MAAS 场景ID上下文（供第三方调用使用）
                // 使用许可类型 (8D_L/8D_L_PRO) 作为场景ID
                String maasSceneId = finalLicenseTypeCode;
                // MaasContext is filled even when MAAS mode is off, using the license code as
                // scene ID and an empty scene session ID.
                String maasSceneSessionId = "";

                // 初始化 MAAS 上下文 - 如果 MAAS 模式开启，使用 API Key 认证
                MaasContext.set(maasSceneId, maasSceneSessionId);
                // 设置许可类型
                MaasContext.setLicenseType(finalLicenseTypeCode);

                // In MAAS mode a session reuses its cached key and scene session ID only when both
                // are non-empty. Otherwise a new scene session ID is generated, and both values
                // are stored in the session only when a key is obtained.
                if (EightDAgentConfigService.getInstance().isMaasMode()) {
                    // 优先从 session 获取缓存的 MAAS 信息
                    String cachedMaasApiKey = session.getMaasApiKey();
                    String cachedMaasSessionId = session.getMaasSceneSessionId();

                    if (cachedMaasApiKey != null && !cachedMaasApiKey.isEmpty()
                            && cachedMaasSessionId != null && !cachedMaasSessionId.isEmpty()) {
                        // 使用 session 缓存的 MAAS 信息
                        MaasContext.cacheApiKey(cachedMaasApiKey);
                        maasSceneSessionId = cachedMaasSessionId;
                        MaasContext.set(maasSceneId, maasSceneSessionId);
                        MaasContext.setLicenseType(finalLicenseTypeCode);
                        logger.info("EightDSseService: Using cached MAAS info from session, sessionId={}", finalSessionId);
                    } else {
                        // 生成新的 MAAS 场景ID并获取 API Key
                        maasSceneSessionId = MaasContext.generateSceneSessionId();
                        MaasContext.set(maasSceneId, maasSceneSessionId);
                        MaasContext.setLicenseType(finalLicenseTypeCode);

                        // 获取 MAAS API Key
                        try {
                            String maasApiKey = EightDAgentConfigService.getInstance().getMaasApiKey();
                            if (maasApiKey != null && !maasApiKey.isEmpty()) {
                                MaasContext.cacheApiKey(maasApiKey);
                                // 缓存到 session
                                sessionRepository.updateMaasInfo(finalSessionId, maasApiKey, maasSceneSessionId);
                                logger.info("EightDSseService: Fetched and stored MAAS info for session, sessionId={}", finalSessionId);
                            }
                        } catch (Exception e) {
                            // A key lookup failure does not stop the request; the handler still
                            // runs, and since nothing was stored the next request on this session
                            // generates a new scene session ID.
                            logger.error("EightDSseService: Failed to fetch MAAS API Key, will retry in ChatConfig, sessionId={}", finalSessionId, e);
                        }
                    }
                }

                // The inner finally clears MaasContext whether the handler returns or throws,
                // before the outer catch pushes any error.
                try {
                    // 获取合适的能力处理器并执行
                    // 传入 capabilityType 用于定位具体处理器
                    CapabilityHandler handler = CapabilityFactory.getHandler(finalCapabilityId, finalCapabilityType);
                    logger.info("EightDSseService using handler: {}", handler.getHandlerName());

                    handler.execute(context);
                } finally {
                    // 清空 MAAS 上下文，避免影响后续请求
                    MaasContext.clear();
                }

            } catch (Throwable t) {
                // Any Throwable, including one from handler lookup, is reported to the client
                // through a fresh pusher while the registration still exists; removal and finish
                // follow in the finally block.
                logger.error("EightDSseService-call-error:", t);
                // 使用能力级别的推送器推送异常信息
                MessagePusherFactory.createPusher(finalChatSessionId, finalChatTraceId, finalCapabilityId)
                        .pushError(t.getMessage());
            } finally {
                // 清理推送器注册
                MessagePusherFactory.remove(finalChatSessionId, finalChatTraceId);
                // 完成流
                blockingIterator.finish();
            }
        }, requestContext);

        // Returned before the task has produced anything; content arrives as the handler pushes
        // it, until finish is called.
        return blockingIterator;
    }

    /**
     * 持久化用户消息（支持附件）
     *
     * <p>将用户输入和附件以标签格式存入 content，并记录附件数量和类型。</p>
     *
     * @param sessionId     会话ID
     * @param chatTraceId   聊天追踪ID
     * @param query         用户查询文本
     * @param attachmentIds 附件ID列表
     * @return 消息记录ID，如果持久化失败则返回null
     */
    private Long persistUserMessage(Long sessionId, String chatTraceId,
                                    String query, List<Long> attachmentIds) {
        // Returns the new record's ID, or null without saving when there is nothing to store. For
        // example, query "  " with no attachments gives null, while query "" with attachment [42]
        // is saved.
        logger.info("persistUserMessage called: sessionId={}, chatTraceId={}, query={}, attachmentCount={}",
                sessionId, chatTraceId, query,
                attachmentIds != null ? attachmentIds.size() : 0);

        // 构建带附件标签的内容
        String contentTag = MessageContentBuilder.buildContentTag(query, attachmentIds);

        // 如果内容为空，不持久化
        if ((query == null || query.trim().isEmpty()) &&
                (attachmentIds == null || attachmentIds.isEmpty())) {
            logger.warn("persistUserMessage: both query and attachments are empty, skip persistence");
            return null;
        }

        try {
            // Every failure from here on is caught below and turned into a null ID, so a storage
            // error never aborts the analysis.
            MessagePersistence persistence = MessagePersistenceFactory.getInstance();
            logger.info("persistUserMessage: got persistence instance: {}", persistence.getClass().getName());

            // 创建消息记录
            MessageRecord record = new MessageRecord();
            record.setSessionId(sessionId);
            record.setChatTraceId(chatTraceId);
            // Type 0 marks a user message, shown on the right; the error message built further
            // down uses targetArea "left".
            record.setType(0L);  // 0 = 用户消息
            record.setContentTag(contentTag);  // 存储带附件标记的内容
            record.setMsgStatus("sent");
            record.setEnable("1");
            record.setTargetArea("right");  // 用户消息在右侧显示

            // 设置附件信息
            record.setAttachmentCount(attachmentIds != null ? attachmentIds.size() : 0);
            // Attachment types are derived from the built content tag, not from the raw ID list.
            record.setAttachmentTypes(MessageContentBuilder.getAttachmentTypes(contentTag));

            record.setCreateTime(new Date());
            record.setModifyTime(new Date());

            persistence.save(record);

            // The ID logged and returned is read from the record after save.
            logger.info("User message persisted successfully: sessionId={}, chatTraceId={}, recordId={}, attachmentCount={}",
                    sessionId, chatTraceId, record.getId(),
                    attachmentIds != null ? attachmentIds.size() : 0);

            // 返回消息记录ID
            return record.getId();
        } catch (Exception e) {
            // The caller treats null as "no message ID" and keeps going.
            logger.error("Failed to persist user message: sessionId={}, chatTraceId={}",
                    sessionId, chatTraceId, e);
            // 不影响主流程，记录日志后返回null
            return null;
        }
    }

    /**
     * 从消息对象中提取附件ID列表
     */
    private List<Long> extractAttachmentIds(JSONObject messageObj) {
        // Returns null for a missing message, a missing or empty attachments array, or when no
        // entry yields a valid ID, so callers never see an empty list.
        if (messageObj == null) {
            return null;
        }

        JSONArray attachmentsArray = messageObj.getJSONArray("attachments");
        if (attachmentsArray == null || attachmentsArray.isEmpty()) {
            return null;
        }

        List<Long> attachmentIds = new ArrayList<>(attachmentsArray.size());
        // Entries that are null, lack fileId, or have a non-numeric fileId are skipped. For
        // example, [{"fileId":"12"},{"fileId":"x"},{}] gives [12], with "x" logged.
        for (int i = 0; i < attachmentsArray.size(); i++) {
            JSONObject attachment = attachmentsArray.getJSONObject(i);
            if (attachment != null) {
                String fileIdStr = attachment.getString("fileId");
                if (fileIdStr != null && !fileIdStr.isEmpty()) {
                    try {
                        attachmentIds.add(Long.parseLong(fileIdStr));
                    } catch (NumberFormatException e) {
                        logger.warn("Invalid fileId format: {}", fileIdStr);
                    }
                }
            }
        }

        return attachmentIds.isEmpty() ? null : attachmentIds;
    }

    /**
     * 推送许可错误消息并关闭流
     * <p>统一的 chatSessionId/chatTraceId/flowId/id/index/output SSE 协议格式</p>
     * <p>按照 chat -> streamDone -> endOutput 顺序推送</p>
     */
    private void pushLicenseErrorAndClose(BlockingIterator<String> blockingIterator, String chatSessionId,
                                          String chatTraceId, String capabilityId) {
        // Writes three JSON messages in the order chat, streamDone, endOutput. Each holds a
        // one-item actionList plus time, chatSessionId and chatTraceId. The iterator is not
        // finished here; the caller does that after this returns.
        try {
            // The text is localized through ResManager by key and resource group, with the Chinese
            // text as the default.
            String errorMsg = ResManager.loadKDString(
                    "暂无可用的 8D AI 许可，请联系管理员。",
                    "EightDSseService_license_0",
                    "qmc-pqt-8dreport");

            // 消息1: chat（错误消息内容）
            Map<String, Object> chatData = new HashMap<String, Object>(16);
            chatData.put("chatTraceId", chatTraceId);
            chatData.put("concatLast", false);
            chatData.put("flowId", capabilityId);
            chatData.put("id", chatTraceId);
            // A single non-streamed chunk at index 0 with no replace or concat, so the client
            // shows the whole error as one message.
            chatData.put("index", 0);
            chatData.put("message", errorMsg);
            chatData.put("replaceLast", false);
            chatData.put("stream", false);
            // taskId and id carry the chat session ID and trace ID, matching the fields used in
            // the other two messages.
            chatData.put("taskId", chatSessionId);
            chatData.put("targetArea", "left");

            Map<String, Object> chatAction = new HashMap<String, Object>(4);
            chatAction.put("data", chatData);
            chatAction.put("type", "chat");

            List<Map<String, Object>> actionList1 = new ArrayList<Map<String, Object>>(1);
            actionList1.add(chatAction);

            Map<String, Object> chatMsg = new HashMap<String, Object>(4);
            chatMsg.put("actionList", actionList1);
            chatMsg.put("time", String.valueOf(System.currentTimeMillis()));
            chatMsg.put("chatSessionId", chatSessionId);
            chatMsg.put("chatTraceId", chatTraceId);

            blockingIterator.put(JSON.toJSONString(chatMsg));

            // 消息2: streamDone（标记聊天流完成）
            Map<String, Object> streamDoneData = new HashMap<String, Object>(8);
            // messageId is set to the chat session ID, and runId is the fixed string "0".
            streamDoneData.put("messageId", chatSessionId);
            streamDoneData.put("id", chatTraceId);
            streamDoneData.put("runId", "0");
            streamDoneData.put("flowId", capabilityId);
            streamDoneData.put("taskId", chatSessionId);
            streamDoneData.put("chatTraceId", chatTraceId);

            Map<String, Object> streamDoneAction = new HashMap<String, Object>(4);
            streamDoneAction.put("data", streamDoneData);
            streamDoneAction.put("type", "streamDone");

            List<Map<String, Object>> actionList2 = new ArrayList<Map<String, Object>>(1);
            actionList2.add(streamDoneAction);

            Map<String, Object> streamDoneMsg = new HashMap<String, Object>(4);
            streamDoneMsg.put("actionList", actionList2);
            streamDoneMsg.put("time", String.valueOf(System.currentTimeMillis()));
            streamDoneMsg.put("chatSessionId", chatSessionId);
            streamDoneMsg.put("chatTraceId", chatTraceId);

            blockingIterator.put(JSON.toJSONString(streamDoneMsg));

            // 消息3: endOutput（标记全流程结束）
            Map<String, Object> endOutputData = new HashMap<String, Object>(4);
            // endOutput carries an empty output map, so the client receives no result payload.
            endOutputData.put("output", new HashMap<String, Object>());
            endOutputData.put("id", chatTraceId);
            endOutputData.put("flowId", capabilityId);
            endOutputData.put("chatTraceId", chatTraceId);

            Map<String, Object> endOutputAction = new HashMap<String, Object>(4);
            endOutputAction.put("data", endOutputData);
            endOutputAction.put("type", "endOutput");

            List<Map<String, Object>> actionList3 = new ArrayList<Map<String, Object>>(1);
            actionList3.add(endOutputAction);

            Map<String, Object> endOutputMsg = new HashMap<String, Object>(4);
            endOutputMsg.put("actionList", actionList3);
            endOutputMsg.put("time", String.valueOf(System.currentTimeMillis()));
            endOutputMsg.put("chatSessionId", chatSessionId);
            endOutputMsg.put("chatTraceId", chatTraceId);

            // If building or putting any message throws, the error is logged and any messages
            // already put stay in the stream, which the caller still finishes.
            blockingIterator.put(JSON.toJSONString(endOutputMsg));
        } catch (Exception e) {
            logger.error("许可错误消息推送失败: chatSessionId={}", chatSessionId, e);
        }
    }
}
