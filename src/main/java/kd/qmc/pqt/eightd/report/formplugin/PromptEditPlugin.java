/*
 * Keeps a prompt record's full system and user prompt text in sync with two Markdown controls. On
 * save, each control's text is written in full to a *_tag field and, shortened to at most 200
 * characters, to the matching plain field. After binding, the *_tag fields are loaded back into
 * the controls, so the full text is what the user edits. When a record is copied, its version is
 * set one above the highest version stored for the same number.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import java.util.EventObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PromptEditPlugin extends AbstractFormPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // 判断是否是保存
        if ("save".equals(formOperate.getOperateKey())) {
            Markdown markdownSystem = this.getControl("markdown_system");
            String systemPrompt = markdownSystem.getText();
            this.getModel().setValue("system_prompt_tag", systemPrompt);
            this.getModel().setValue("system_prompt", subString(systemPrompt));

            Markdown markdownUser = this.getControl("markdown_user");
            String userPrompt = markdownUser.getText();
            this.getModel().setValue("user_prompt_tag", userPrompt);
            this.getModel().setValue("user_prompt", subString(userPrompt));
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        String number = (String)this.getModel().getValue("number");
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Takes the highest version across all stored rows with the copied record's number; e.g.
        // stored versions 1, 2 and 3 give 3, and the copy gets 4.
        sqlBuilder.append("select max(fversion) from t_pqt_prompt where fnumber = ?", new Object[]{number});
        Integer maxVersion = DB.query(DBRoute.of("qmc"), sqlBuilder, (resultSet) -> {
            // If the query returns no row the handler yields -1, which makes the copy's version 0.
            return resultSet.next() ? resultSet.getInt(1) : -1;
        });
        this.getModel().setValue("version", maxVersion + 1);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Markdown markdownSystem = this.getControl("markdown_system");
        markdownSystem.setText((String)this.getModel().getValue("system_prompt_tag"));
        Markdown markdownUser = this.getControl("markdown_user");
        markdownUser.setText((String)this.getModel().getValue("user_prompt_tag"));
    }

    // 超过 200 字符时截断并追加省略号
    private String subString(String str) {
        // Example: a 250-character prompt keeps its first 197 characters plus three dots, 200 in
        // total; a prompt of exactly 200 characters is returned unchanged, and null passes through
        // as null.
        return str != null && str.length() > 200 ? str.substring(0, 197) + "..." : str;
    }
}
