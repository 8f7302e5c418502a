/*
 * Immutable pair of a question and the segments retrieved for it, as built by
 * KnowledgeBaseService.query; the list is stored as passed.
 */
package kd.qmc.pqt.new8d.knowledge.model;

import java.util.List;

public class KnowledgeQueryResult {

    private final String question;
    private final List<KnowledgeSegment> segments;

    public KnowledgeQueryResult(String question, List<KnowledgeSegment> segments) {
        this.question = question;
        this.segments = segments;
    }

    public String getQuestion() {
        return question;
    }

    public List<KnowledgeSegment> getSegments() {
        return segments;
    }
}
