/*
 * Mutable parameters for one retrieval call, filled through setters and read by
 * KnowledgeBaseService.query.
 */
package kd.qmc.pqt.new8d.knowledge.model;

public class KnowledgeQueryRequest {

    private String datasetId;
    private String question;
    /**
     * Sent as top_k unless changed; RagQueryService keeps this value.
     */
    private int topK = 5;
    /**
     * Null disables the score threshold; any value enables it with that threshold.
     */
    private Double minScore;

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getTopK() {
        return topK;
    }

    public void setTopK(int topK) {
        this.topK = topK;
    }

    public Double getMinScore() {
        return minScore;
    }

    public void setMinScore(Double minScore) {
        this.minScore = minScore;
    }
}
