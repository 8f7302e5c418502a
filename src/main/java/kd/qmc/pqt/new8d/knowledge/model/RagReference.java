package kd.qmc.pqt.new8d.knowledge.model;

/**
 * A retrieved passage for a prompt; title is the name of the document it comes from.
 */
public class RagReference {

    private final String title;
    private final String content;
    private final Double score;
    private final String documentId;

    public RagReference(String title, String content, Double score, String documentId) {
        this.title = title;
        this.content = content;
        this.score = score;
        this.documentId = documentId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Double getScore() {
        return score;
    }

    public String getDocumentId() {
        return documentId;
    }
}
