/*
 * Builds one model prompt for a capability and passes the model's reply to the context's message
 * helper. It reads the newest prompt pair for the capability id from t_pqt_prompt, then joins the
 * system tag, the user tag and a content tag built from the query and attachments. It may append
 * knowledge-base references, then makes a synchronous AiccService call whose scene and session
 * come from this thread's MaasContext, so MaasContext must be set on the calling thread first.
 */
package kd.qmc.pqt.new8d.capability;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.qmc.pqt.new8d.attachment.MessageContentBuilder;
import kd.qmc.pqt.new8d.config.MaasContext;
import kd.qmc.pqt.new8d.knowledge.RagQueryService;
import kd.qmc.pqt.new8d.knowledge.model.RagReference;
import kd.qmc.pqt.new8d.service.EightDAgentConfigService;
import kd.qmc.pqt.new8d.utils.LicenseGroupType;

/**
 * 以提示词（t_pqt_prompt 中编码为能力ID的最新版本）加用户查询与附件（及知识库参考）调用模型，并流式返回回答
 */
public class PromptCapabilityHandler implements CapabilityHandler {
    private final String capabilityId;
    private final boolean withKnowledge;

    public PromptCapabilityHandler(String capabilityId, boolean withKnowledge) {
        this.capabilityId = capabilityId;
        this.withKnowledge = withKnowledge;
    }

    @Override
    public String getHandlerName() {
        return "PromptCapabilityHandler(" + capabilityId + ")";
    }

    @Override
    public void execute(CapabilityContext context) {
        // Ordering by fversion descending and reading only the first row picks the highest
        // version; for example, versions 1, 2 and 3 yield version 3's tags.
        SqlBuilder sql = new SqlBuilder().append("select fsystem_prompt_tag, fuser_prompt_tag from t_pqt_prompt "
                + "where fnumber = ? order by fversion desc", capabilityId);
        String[] prompts = DB.query(DBRoute.of("qmc"), sql, resultSet -> resultSet.next()
                ? new String[]{resultSet.getString(1), resultSet.getString(2)} : null);
        // With no row for the capability id, every request fails here, before any model call.
        if (prompts == null) {
            throw new IllegalStateException("No prompt configured for capability " + capabilityId);
        }
        // Null tags become empty strings, so the parts are still separated by blank lines; for
        // example, a null system tag gives a prompt that starts with two newlines.
        StringBuilder prompt = new StringBuilder(Objects.toString(prompts[0], "")).append("\n\n")
                .append(Objects.toString(prompts[1], "")).append("\n\n")
                .append(MessageContentBuilder.buildContentTag(context.getQuery(), context.getAttachmentIds()));
        // PRO 许可（用户开启知识库）时，8D 分析附上知识库检索的参考资料
        if (withKnowledge && LicenseGroupType.AI_8D_PRO.getLicenseCode().equals(context.getLicenseType())) {
            // Each retrieved passage becomes a reference tag titled by its document name, in the
            // order returned. Retrieval errors, such as unset knowledge-base properties or a
            // non-2xx answer, propagate and abort the request.
            for (RagReference reference : RagQueryService.getInstance().queryAsRagReferences(context.getQuery())) {
                prompt.append("\n<reference title=\"").append(reference.getTitle()).append("\">")
                        .append(reference.getContent()).append("</reference>");
            }
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("scene", MaasContext.getSceneId());
        paramMap.put("sceneSessionId", MaasContext.getSceneSessionId());
        // apiKey is sent only when one was cached on this thread; otherwise the map holds just
        // scene and sceneSessionId.
        if (MaasContext.getApiKey() != null) {
            paramMap.put("apiKey", MaasContext.getApiKey());
        }
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) DispatchServiceHelper.invokeBizService(
                "ai", "aicc", "AiccService", "syncService",
                paramMap, EightDAgentConfigService.getInstance().getModelNumber(), prompt.toString());
        // The whole answer is pushed in one call after the synchronous service returns, so nothing
        // reaches the stream while the model is still generating.
        context.getMessageHelper().streamAnswer(result.get("content"));
    }
}
