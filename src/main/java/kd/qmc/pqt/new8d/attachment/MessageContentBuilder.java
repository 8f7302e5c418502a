/*
 * Builds a user message's text as the query followed by one attachment tag per stored file, and
 * reads the attachment types back out of that text. It also stamps each file row with the session
 * and message it was sent in.
 */
package kd.qmc.pqt.new8d.attachment;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.pqt.core.helper.EightDFileHelper;

/**
 * 用户消息内容：查询文本加附件标签 &lt;attachment id="..." name="..." type="..."/&gt;
 */
public class MessageContentBuilder {
    /**
     * Captures the type attribute of each attachment tag. [^>]* keeps the match inside a single
     * tag.
     */
    private static final Pattern TYPE = Pattern.compile("<attachment [^>]*type=\"([^\"]*)\"");

    public static String buildContentTag(String query, List<Long> fileIds) {
        // A null query becomes empty text, so the result can consist of tags alone.
        StringBuilder content = new StringBuilder(query == null ? "" : query);
        if (fileIds != null) {
            for (Long fileId : fileIds) {
                // Ids with no pqt_8d_file row are skipped without error.
                DynamicObject file = BusinessDataServiceHelper.loadSingle(fileId, EightDFileHelper.FILE_ENTITY);
                if (file != null) {
                    String name = file.getString("name");
                    // The type is the text after the last dot, lowercased: "Report.PDF" gives pdf.
                    // A name with no dot makes lastIndexOf return -1, so the whole name is used.
                    content.append("\n<attachment id=\"").append(fileId).append("\" name=\"").append(name)
                            .append("\" type=\"").append(name.substring(name.lastIndexOf('.') + 1).toLowerCase())
                            .append("\"/>");
                }
            }
        }
        return content.toString();
    }

    /** 附件类型，逗号分隔且不重复；无附件时为 null */
    public static String getAttachmentTypes(String contentTag) {
        Set<String> types = new LinkedHashSet<>();
        Matcher matcher = TYPE.matcher(contentTag);
        while (matcher.find()) {
            types.add(matcher.group(1));
        }
        // Types are kept in first-seen order without repeats: jpg, pdf, jpg gives "jpg,pdf".
        return types.isEmpty() ? null : String.join(",", types);
    }

    public static void bindAttachmentMessage(List<Long> fileIds, String sessionId, Long messageId) {
        for (Long fileId : fileIds) {
            DynamicObject file = BusinessDataServiceHelper.loadSingle(fileId, EightDFileHelper.FILE_ENTITY);
            if (file != null) {
                // sessionId must be a decimal long string, or parseLong throws. Each file is saved
                // separately.
                file.set("sessionid", Long.parseLong(sessionId));
                file.set("messageid", messageId);
                SaveServiceHelper.save(new DynamicObject[]{file});
            }
        }
    }
}
