/*
 * Serves knowledge-base operations over REST under /kd/pqt/eightd, plus one GET route that only
 * returns a fixed message. Each POST handler reads loosely typed values from a JSON map and first
 * calls checkKnowledgeBaseLicense. It then calls the KnowledgeBaseService or RagQueryService
 * singleton and wraps the outcome in a map with success plus data or error, serialized with
 * fastjson. The forward endpoint reaches a subset of the same service calls by name through
 * dispatchKnowledgeBaseMethod. Every handler catches its own exceptions, so callers always get a
 * JSON string rather than a thrown error.
 */
package kd.qmc.pqt.kwc.v1.controller;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.kwc.v1.annotation.GetMapping;
import kd.bos.kwc.v1.annotation.PostMapping;
import kd.bos.kwc.v1.annotation.RequestBody;
import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RequiresPermission;
import kd.bos.kwc.v1.annotation.RestController;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.qmc.pqt.new8d.knowledge.KnowledgeBaseService;
import kd.qmc.pqt.new8d.knowledge.KnowledgeConfigService;
import kd.qmc.pqt.new8d.knowledge.RagQueryService;
import kd.qmc.pqt.new8d.knowledge.model.KnowledgeQueryRequest;
import kd.qmc.pqt.new8d.knowledge.model.KnowledgeQueryResult;
import kd.qmc.pqt.new8d.knowledge.model.KnowledgeSegment;
import kd.qmc.pqt.new8d.knowledge.model.RagReference;
import kd.qmc.pqt.new8d.utils.LicenseGroupType;
import kd.qmc.pqt.new8d.utils.LicenseUtils;

/**
 * Keeps no per-request state, so handlers share only the static logger and the service singletons.
 */
@RestController
@RequestMapping("/kd/pqt/eightd")
public class EightDChatController {

    private static final Log logger = LogFactory.getLog(EightDChatController.class);

    /**
     * 测试用 Controler 方法
     */
    @GetMapping("/get")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String testGet() {
        // Makes no service call and skips the license check, so a successful response only shows
        // that routing and the permission annotation let the request through.
        return ResManager.loadKDString("get请求完成！可以发送请求！","EightDChatController_0",
                "qmc-pqt-8dreport", new Object[0]);
    }

    /**
     * 知识库语义检索
     * <p>
     * 请求参数 (JSON):
     * - datasetId (String, 必填): 知识库 ID
     * - question (String, 必填): 查询问题文本
     * - topK (Integer, 可选): 返回结果数量，默认 5
     * - minScore (Double, 可选): 最低分数阈值，默认不过滤
     */
    @PostMapping("/kb/query")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String queryKnowledgeBase(@RequestBody Map<String, Object> params) {
        // The response envelope always has success, and then either data or error; the same shape
        // is built by every POST handler below.
        Map<String, Object> result = new HashMap<>(4);
        try {
            // The license check runs inside the try and before any parameter is read; a refusal
            // returns early with a localized message, and no service call is made.
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }
            String datasetId = (String)params.get("datasetId");
            String question = (String)params.get("question");
            // The default of 5 applies only when the key is absent; a key present with null, or
            // with a non-number such as the string "5", throws inside the try and comes back as
            // success false.
            Integer topK = params.containsKey("topK") ? ((Number)params.get("topK")).intValue() : 5;
            // Left null when the key is absent, and the null is passed on to the request
            // unchanged.
            Double minScore = params.containsKey("minScore") ? ((Number)params.get("minScore")).doubleValue() : null;
            KnowledgeQueryRequest request = new KnowledgeQueryRequest();
            request.setDatasetId(datasetId);
            request.setQuestion(question);
            request.setTopK(topK);
            request.setMinScore(minScore);
            // The query result object is placed under data as-is, so its fields are what fastjson
            // serializes for the client.
            KnowledgeQueryResult queryResult = KnowledgeBaseService.getInstance().query(request);
            result.put("success", true);
            result.put("data", queryResult);
        } catch (Exception e) {
            logger.error("知识库语义检索失败", e);
            result.put("success", false);
            // The exception message becomes the error text sent to the client, while the full
            // stack trace goes only to the log.
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * RAG 查询
     *
     * 请求参数 (JSON):
     * - question (String, 必填): 查询问题文本
     *
     * @param params 包含查询参数的 JSON
     * @return RAG 查询结果 JSON
     */
    @PostMapping("/kb/rag-query")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String ragQuery(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }

            // The question is passed on without checks; a missing key hands null to the RAG
            // service, and any exception it throws is caught below.
            String question = (String)params.get("question");

            // 仅执行 RAG 查询
            List<RagReference> references = RagQueryService.getInstance().queryAsRagReferences(question);
            result.put("success", true);
            result.put("data", references);
        } catch (Exception e) {
            logger.error("RAG查询失败", e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 分页查询文档列表
     * <p>
     * 请求参数 (JSON):
     * - datasetId (String, 必填): 知识库 ID
     * - page (Integer, 可选): 页码，默认 1
     * - limit (Integer, 可选): 每页数量，默认 20
     * - keyword (String, 可选): 搜索关键字
     */
    @PostMapping("/kb/listDocuments")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String listDocuments(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }
            String datasetId = (String)params.get("datasetId");
            // Defaults apply per key; e.g. a body with datasetId and limit 50 but no page becomes
            // page 1, limit 50. Values are passed on without range checks, so zero or negative
            // numbers reach the service.
            Integer page = params.containsKey("page") ? ((Number)params.get("page")).intValue() : 1;
            Integer limit = params.containsKey("limit") ? ((Number)params.get("limit")).intValue() : 20;
            // keyword may be absent, in which case null is passed to listDocuments.
            String keyword = (String)params.get("keyword");
            Object data = KnowledgeBaseService.getInstance().listDocuments(datasetId, page, limit, keyword);
            result.put("success", true);
            result.put("data", data);
        } catch (Exception e) {
            logger.error("查询文档列表失败", e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 通过文本创建文档
     * <p>
     * 请求参数 (JSON):
     * - datasetId (String, 必填): 知识库 ID
     * - name (String, 必填): 文档名称
     * - text (String, 必填): 文档内容
     */
    @PostMapping("/kb/createByText")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String createDocumentByText(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }
            String datasetId = (String)params.get("datasetId");
            String name = (String)params.get("name");
            String text = (String)params.get("text");
            // Whatever createDocumentByText returns is sent back under data for the caller to use.
            Object data = KnowledgeBaseService.getInstance().createDocumentByText(datasetId, name, text);
            result.put("success", true);
            result.put("data", data);
        } catch (Exception e) {
            logger.error("文本创建文档失败", e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }


    /**
     * 删除指定文档
     * <p>
     * 请求参数 (JSON):
     * - datasetId (String, 必填): 知识库 ID
     * - documentId (String, 必填): 文档 ID
     *
     * @return 返回响应信息
     */
    @PostMapping("/kb/deleteDocument")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String deleteDocument(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }
            String datasetId = (String)params.get("datasetId");
            String documentId = (String)params.get("documentId");
            KnowledgeBaseService.getInstance().deleteDocument(datasetId, documentId);
            // No data key is added here, so a successful delete answers with success true alone.
            result.put("success", true);
        } catch (Exception e) {
            logger.error("删除文档失败", e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询文档入库状态
     * <p>
     * 请求参数 (JSON):
     * - datasetId (String, 必填): 知识库 ID
     * - batchId (String, 必填): 入库批次号
     * <p>
     * 接口鉴权
     *
     * @return 返回响应信息
     */
    @PostMapping("/kb/indexingStatus")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String getIndexingStatus(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }
            String datasetId = (String)params.get("datasetId");
            String batchId = (String)params.get("batchId");
            // batchId selects which ingestion batch's status is looked up within the dataset.
            Object data = KnowledgeBaseService.getInstance().getDocumentIndexingStatus(datasetId, batchId);
            result.put("success", true);
            result.put("data", data);
        } catch (Exception e) {
            logger.error("查询索引状态失败", e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询知识文档段落列表
     *
     * 请求参数 (JSON):
     * - datasetId (String, 必填): 知识库 ID
     * - documentId (String, 必填): 文档 ID
     *
     * 接口鉴权
     */
    @PostMapping("/kb/getDocumentSegments")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String getDocumentSegments(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }

            String datasetId = (String)params.get("datasetId");
            String documentId = (String)params.get("documentId");
            // The segment list for one document goes under data unchanged.
            List<KnowledgeSegment> segments = KnowledgeBaseService.getInstance().getDocumentSegments(datasetId, documentId);
            result.put("success", true);
            result.put("data", segments);
        } catch (Exception e) {
            logger.error("获取文档段落列表失败", e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 获取知识库统计信息
     *
     * 请求参数 (JSON):
     * - datasetId (String, 必填): 知识库 ID
     *
     * 接口鉴权
     */
    @PostMapping("/kb/stats")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String getStats(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }
            String datasetId = (String)params.get("datasetId");
            // Only datasetId is read; any other keys in the body are ignored.
            Object data = KnowledgeBaseService.getInstance().getStats(datasetId);
            result.put("success", true);
            result.put("data", data);
        } catch (Exception e) {
            logger.error("获取知识库统计信息失败", e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 知识库 API 统一转发接口
     * <p>
     * 请求参数 (JSON):
     * - method (String, 必填): 方法名 (如 ragQuery, query, getDocumentSegments 等)
     * - params (Map, 可选): 方法参数，JSON 格式传递
     */
    @PostMapping("/kb/forward")
    @RequiresPermission(entityNumber = "ai_8d", permissionItemId = "47150e89000000ac")
    public String forwardKnowledgeBaseApi(@RequestBody Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (!this.checkKnowledgeBaseLicense()) {
                result.put("success", false);
                result.put("error", ResManager.loadKDString("知识库功能需要 8D_L 许可", "EightDChatController_1", "qmc-pqt-8dreport", (Object[])(new Object[0])));
                return JSON.toJSONString(result);
            }

            // method is required, and a null or empty name is rejected later in
            // dispatchKnowledgeBaseMethod, inside this try.
            String method = (String)params.get("method");
            // A missing params key yields an empty map; a params value that is not a JSON object
            // fails when it is used as a map, and the failure is reported as success false.
            Map<String, Object> methodParams = (Map<String, Object>)params.getOrDefault("params", new HashMap<>());

            // IllegalArgumentException thrown for a bad or unknown method name is caught below
            // like any service failure.
            Object data = this.dispatchKnowledgeBaseMethod(method, methodParams);
            result.put("success", true);
            result.put("data", data);
        } catch (Exception e) {
            // The method name is read again from the outer map so it appears in the log even when
            // the failure happened before dispatch.
            logger.error("知识库 API 转发失败: method={}", params.get("method"), e);
            result.put("success", false);
            result.put("error", e.getMessage());
        }
        return JSON.toJSONString(result);
    }

    /**
     * 分发调用知识库方法
     */
    private Object dispatchKnowledgeBaseMethod(String method, Map<String, Object> params) {
        // Checked before the service singleton is fetched, so an invalid request touches no
        // service.
        if (method == null || method.isEmpty()) {
            logger.error("[知识库转发] method 参数不能为空");
            throw new IllegalArgumentException("method parameter must not be null or empty");
        }
        KnowledgeBaseService kbService = KnowledgeBaseService.getInstance();
        // Matching is exact and case-sensitive, and only five names are handled; stats,
        // createByText and indexing status are reachable only through their own endpoints.
        switch (method) {
            case "query" -> {
                KnowledgeQueryRequest request = new KnowledgeQueryRequest();
                request.setDatasetId((String) params.get("datasetId"));
                request.setQuestion((String) params.get("question"));
                // Unlike the /kb/query handler, topK and minScore are only set when present, so an
                // absent key leaves the request's own initial value rather than 5 or null.
                if (params.containsKey("topK")) request.setTopK(((Number) params.get("topK")).intValue());
                if (params.containsKey("minScore")) request.setMinScore(((Number) params.get("minScore")).doubleValue());
                return kbService.query(request);
            }
            case "ragQuery" -> {
                String question = (String) params.get("question");
                // Same call as the /kb/rag-query endpoint, with the question taken from the nested
                // params map.
                return RagQueryService.getInstance().queryAsRagReferences(question);
            }
            case "getDocumentSegments" -> {
                String datasetId = (String) params.get("datasetId");
                String documentId = (String) params.get("documentId");
                return kbService.getDocumentSegments(datasetId, documentId);
            }
            case "listDocuments" -> {
                String datasetId = (String) params.get("datasetId");
                // Uses the same defaults as /kb/listDocuments, page 1 and limit 20, applied only
                // when the key is absent.
                int page = params.containsKey("page") ? ((Number) params.get("page")).intValue() : 1;
                int limit = params.containsKey("limit") ? ((Number) params.get("limit")).intValue() : 20;
                String keyword = (String) params.get("keyword");
                return kbService.listDocuments(datasetId, page, limit, keyword);
            }
            case "deleteDocument" -> {
                String datasetId = (String) params.get("datasetId");
                String documentId = (String) params.get("documentId");
                kbService.deleteDocument(datasetId, documentId);
                // The constant "deleted" is returned so the forward response carries a data value
                // for a delete.
                return "deleted";
            }
            default -> {
                logger.error("[知识库转发] 不支持的方法: {}", method);
                // The message names the rejected method and is passed back to the caller as the
                // error text.
                throw new IllegalArgumentException("Unsupported method: " + method);
            }
        }
    }

    /**
     * 检查知识库功能许可
     * <p>
     * 仅 Pro 版本授权知识库功能，非 Pro 版本无权使用。
     * <p>
     * 配置跳过许可检查时直接放行。
     */
    private boolean checkKnowledgeBaseLicense() {
        // Any exception from the configuration or license lookup is caught below and turned into
        // false, so a failed check denies access.
        try {
            // 调试模式：配置跳过许可检查时直接放行
            if (KnowledgeConfigService.getInstance().isKnowledgeBaseLicenseCheckSkipped()) {
                // When configuration says to skip the check, the license type is never read.
                return true;
            }
            // 检查当前许可类型是否为 AI_8D_PRO
            LicenseGroupType licenseType = LicenseUtils.getCurrentLicenseType();
            // Compared by identity with the enum constant, so a null or any other license type
            // gives false.
            boolean isPro = (licenseType == LicenseGroupType.AI_8D_PRO);
            if (!isPro) {
                // A denial is logged at info level with the actual license type, to tell which
                // license blocked the request.
                logger.info("[KB许可] EightDChatController - 非Pro许可, licenseType={}", licenseType);
            }
            return isPro;
        } catch (Exception e) {
            logger.warn("[KB许可] EightDChatController - 许可检查异常, 默认拒绝", e);
            // Exceptions deny access here rather than propagate, so callers see the localized
            // license message instead of the exception.
            return false;
        }
    }
}
