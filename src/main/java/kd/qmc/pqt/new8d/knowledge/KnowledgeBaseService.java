/*
 * Talks to a knowledge-base server's dataset API over HTTP through one shared client. Every call
 * goes through send, which joins the configured base URL and a relative path, authenticates with a
 * bearer key, parses the body as JSON and throws with status and body on any non-2xx answer.
 * Retrieval and segment listing turn returned records into KnowledgeSegment objects via segment;
 * the other calls hand back the parsed JSON unchanged.
 */
package kd.qmc.pqt.new8d.knowledge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import kd.qmc.pqt.new8d.knowledge.model.KnowledgeQueryRequest;
import kd.qmc.pqt.new8d.knowledge.model.KnowledgeQueryResult;
import kd.qmc.pqt.new8d.knowledge.model.KnowledgeSegment;

/**
 * Client of the knowledge-base server's dataset API; answers other than 2xx throw with status and body.
 */
public class KnowledgeBaseService {

    private static final KnowledgeBaseService INSTANCE = new KnowledgeBaseService();

    /**
     * One client is reused by all calls and allows 10 seconds to connect, while send separately
     * caps each whole request at 60 seconds.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static KnowledgeBaseService getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a semantic-search body without reranking; for example, topK 5 and minScore 0.5 send
     * top_k 5, score_threshold_enabled true and score_threshold 0.5. Each record's segment and
     * score become a KnowledgeSegment, in the order returned.
     */
    public KnowledgeQueryResult query(KnowledgeQueryRequest request) {
        // fastjson leaves null values out, so no score_threshold is sent without minScore.
        JSONObject retrieval = new JSONObject()
                .fluentPut("search_method", "semantic_search")
                .fluentPut("reranking_enable", false)
                .fluentPut("top_k", request.getTopK())
                .fluentPut("score_threshold_enabled", request.getMinScore() != null)
                .fluentPut("score_threshold", request.getMinScore());
        JSONObject body = new JSONObject().fluentPut("query", request.getQuestion()).fluentPut("retrieval_model", retrieval);
        // The cast assumes the answer is a JSON object; an answer without a records array makes
        // the stream call below throw NullPointerException.
        JSONObject answer = (JSONObject) send("POST", "datasets/" + request.getDatasetId() + "/retrieve", body);
        List<KnowledgeSegment> segments = answer.getJSONArray("records").stream()
                .map(r -> (JSONObject) r)
                .map(r -> segment(r.getJSONObject("segment"), r.getDouble("score")))
                .toList();
        // The result echoes the request's question, and the segment list is unmodifiable because
        // it comes from Stream.toList.
        return new KnowledgeQueryResult(request.getQuestion(), segments);
    }

    /**
     * Only the keyword is URL-encoded: page 1, limit 20 and keyword "a b" give
     * "?page=1&limit=20&keyword=a+b", and a null keyword omits the parameter.
     */
    public Object listDocuments(String datasetId, int page, int limit, String keyword) {
        String query = "?page=" + page + "&limit=" + limit
                + (keyword == null ? "" : "&keyword=" + URLEncoder.encode(keyword, StandardCharsets.UTF_8));
        return send("GET", "datasets/" + datasetId + "/documents" + query, null);
    }

    public Object createDocumentByText(String datasetId, String name, String text) {
        JSONObject body = new JSONObject().fluentPut("name", name).fluentPut("text", text)
                .fluentPut("indexing_technique", "high_quality")
                .fluentPut("process_rule", new JSONObject().fluentPut("mode", "automatic"));
        return send("POST", "datasets/" + datasetId + "/document/create-by-text", body);
    }

    /**
     * The parsed answer is discarded, but failures still surface as exceptions from send.
     */
    public void deleteDocument(String datasetId, String documentId) {
        send("DELETE", "datasets/" + datasetId + "/documents/" + documentId, null);
    }

    public Object getDocumentIndexingStatus(String datasetId, String batchId) {
        return send("GET", "datasets/" + datasetId + "/documents/" + batchId + "/indexing-status", null);
    }

    /**
     * Listed segments come from the data array and carry a null score, which is how
     * KnowledgeSegment tells them apart from retrieved ones.
     */
    public List<KnowledgeSegment> getDocumentSegments(String datasetId, String documentId) {
        JSONObject answer = (JSONObject) send("GET", "datasets/" + datasetId + "/documents/" + documentId + "/segments", null);
        return answer.getJSONArray("data").stream().map(s -> segment((JSONObject) s, null)).toList();
    }

    public Object getStats(String datasetId) {
        return send("GET", "datasets/" + datasetId, null);
    }

    private static KnowledgeSegment segment(JSONObject segment, Double score) {
        // Retrieved segments carry their document; listed segments carry only its id.
        JSONObject document = segment.getJSONObject("document");
        // Missing fields come through as null; for example, a segment without a document object
        // leaves documentName null.
        return new KnowledgeSegment(segment.getString("id"), segment.getString("document_id"),
                document == null ? null : document.getString("name"), segment.getString("content"), score);
    }

    /**
     * Config is read on each call, so property changes apply to the next request, and getApiKey
     * throws IllegalStateException before anything is sent if the key property is unset.
     */
    private Object send(String method, String path, JSONObject body) {
        KnowledgeConfigService config = KnowledgeConfigService.getInstance();
        // The path follows a single slash, which is why the configured base URL has its trailing
        // slashes stripped.
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.getBaseUrl() + "/" + path))
                .timeout(Duration.ofSeconds(60))
                .header("Authorization", "Bearer " + config.getApiKey())
                .header("Content-Type", "application/json")
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body.toJSONString()))
                .build();
        try {
            HttpResponse<String> response = http.send(request, BodyHandlers.ofString());
            // Integer division groups statuses by hundred: 200 and 204 give 2 and pass, while 404
            // gives 4 and throws.
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("knowledge base answered " + response.statusCode() + " to "
                        + method + " " + path + ": " + response.body());
            }
            // The parsed value is a JSONObject or a JSONArray depending on the body, which is why
            // callers cast it.
            return JSON.parse(response.body());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption
            // after it is wrapped.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
