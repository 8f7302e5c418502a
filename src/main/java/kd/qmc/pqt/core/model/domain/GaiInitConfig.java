/*
 * Initial settings for the gpt_gai control, which ResponseResultHelper.buildInitial sends as data.
 * GaiUtils fills only the two ids. The other fields stay null or false unless a caller sets them.
 */
package kd.qmc.pqt.core.model.domain;

import java.util.Map;

/** gpt_gai 控件的初始化配置 */
public class GaiInitConfig {
    private final String assistantId;
    private final String chatSessionId;
    /**
     * Same type as EightDReportHelper.getSystemArgument's result, which is null when there is no
     * report number.
     */
    private Map<String, String> systemArgument;
    private boolean showAgreeIcon;
    private boolean userAgree;
    private String selectedProcessId;

    public GaiInitConfig(String assistantId, String chatSessionId) {
        this.assistantId = assistantId;
        this.chatSessionId = chatSessionId;
    }

    public String getAssistantId() {
        return assistantId;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public Map<String, String> getSystemArgument() {
        return systemArgument;
    }

    public void setSystemArgument(Map<String, String> systemArgument) {
        this.systemArgument = systemArgument;
    }

    public boolean isShowAgreeIcon() {
        return showAgreeIcon;
    }

    public void setShowAgreeIcon(boolean showAgreeIcon) {
        this.showAgreeIcon = showAgreeIcon;
    }

    public boolean isUserAgree() {
        return userAgree;
    }

    public void setUserAgree(boolean userAgree) {
        this.userAgree = userAgree;
    }

    public String getSelectedProcessId() {
        return selectedProcessId;
    }

    public void setSelectedProcessId(String selectedProcessId) {
        this.selectedProcessId = selectedProcessId;
    }
}
