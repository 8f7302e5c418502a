/*
 * Turns a question into prompt references by querying the default dataset from system properties,
 * using the request's default top_k of 5 and no score threshold. Each segment maps to a
 * RagReference whose title is its document name.
 */
package kd.qmc.pqt.new8d.knowledge;

import java.util.List;

import kd.qmc.pqt.new8d.knowledge.model.KnowledgeQueryRequest;
import kd.qmc.pqt.new8d.knowledge.model.RagReference;

/**
 * Retrieval on the configured default dataset, as references for a model prompt.
 */
public class RagQueryService {

    private static final RagQueryService INSTANCE = new RagQueryService();

    public static RagQueryService getInstance() {
        return INSTANCE;
    }

    public List<RagReference> queryAsRagReferences(String question) {
        KnowledgeQueryRequest request = new KnowledgeQueryRequest();
        // Throws before any HTTP call when the default dataset property is unset or blank.
        request.setDatasetId(KnowledgeConfigService.getInstance().getDefaultDatasetId());
        request.setQuestion(question);
        return KnowledgeBaseService.getInstance().query(request).getSegments().stream()
                .map(s -> new RagReference(s.getDocumentName(), s.getContent(), s.getScore(), s.getDocumentId()))
                .toList();
    }
}
