/*
 * Immutable holder for one segment of a knowledge-base document, built by KnowledgeBaseService
 * from either retrieval records or segment listings.
 */
package kd.qmc.pqt.new8d.knowledge.model;

/**
 * A piece of a knowledge-base document; score is null when the segment was listed, not retrieved.
 */
public class KnowledgeSegment {

    private final String id;
    private final String documentId;
    /**
     * Set only when the server's segment object embeds its document, so listed segments leave it
     * null.
     */
    private final String documentName;
    private final String content;
    /**
     * Retrieval relevance score, which RagQueryService copies into RagReference.
     */
    private final Double score;

    public KnowledgeSegment(String id, String documentId, String documentName, String content, Double score) {
        this.id = id;
        this.documentId = documentId;
        this.documentName = documentName;
        this.content = content;
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getContent() {
        return content;
    }

    public Double getScore() {
        return score;
    }
}
