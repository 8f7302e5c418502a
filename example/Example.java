/*
 * The start: plays the host platform for this project's plug-ins and services. It opens each form
 * with its plug-in on the host stand-in (stubs/), fires the events a user would cause and prints
 * what the plug-ins set.
 */
import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.qmc.pqt.eightd.report.formplugin.EightDArgPlugin;
import kd.qmc.pqt.eightd.report.formplugin.InitTeamPlugin;
import kd.qmc.pqt.eightd.report.formplugin.MAASConnectionTestPlugin;
import kd.qmc.pqt.eightd.report.formplugin.PromptEditPlugin;

public class Example {

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1001L);
        billForms();
        promptForm();
        maasTestForm();
    }

    private static void billForms() {
        System.out.println("== 8D arg form and init-team form");
        BillShowParameter argForm = new BillShowParameter("pqt_8d_arg");
        FormView.open(new EightDArgPlugin(), argForm, null);
        System.out.println("8D arg form opens pk " + argForm.getPkId() + " in " + argForm.getStatus());
        BillShowParameter teamForm = new BillShowParameter("pqt_init_team");
        FormView.open(new InitTeamPlugin(), teamForm, null);
        System.out.println("init-team form opens pk " + teamForm.getPkId() + " in " + teamForm.getStatus());
    }

    private static void promptForm() {
        System.out.println("== prompt form");
        FormView view = FormView.open(new PromptEditPlugin(), new FormShowParameter("pqt_prompt"), null,
                new Markdown("markdown_system"), new Markdown("markdown_user"));
        IDataModel model = view.getModel();
        model.setValue("number", "8d-analysis");
        model.setValue("version", 1);
        ((Markdown) view.getControl("markdown_system")).setText("你是质量 8D 分析专家。".repeat(20)
                + "\n请按 D1 到 D8 的顺序给出分析。");
        ((Markdown) view.getControl("markdown_user")).setText("请分析以下质量问题：");
        view.doOperation("save");
        for (String field : new String[]{"system_prompt", "system_prompt_tag", "user_prompt", "user_prompt_tag"}) {
            String value = (String) model.getValue(field);
            System.out.println(field + ": " + value.length() + " chars, ending "
                    + value.substring(Math.max(0, value.length() - 12)).replace("\n", " "));
        }
        savePrompt(model, 1L);
        model.setValue("version", 2);
        savePrompt(model, 2L);
        view.copyData();
        System.out.println("copy of version 2 gets version " + model.getValue("version"));

        model.setValue("version", 3);
        FormView bound = FormView.open(new PromptEditPlugin(), new FormShowParameter("pqt_prompt"),
                model.getDataEntity(), new Markdown("markdown_system"), new Markdown("markdown_user"));
        System.out.println("bound record, markdown_system: "
                + ((Markdown) bound.getControl("markdown_system")).getText().length() + " chars, markdown_user: "
                + ((Markdown) bound.getControl("markdown_user")).getText());
    }

    /** What the host's save of the prompt form writes to its table. */
    static void savePrompt(IDataModel model, long id) {
        DB.update(DBRoute.of("qmc"), "insert into t_pqt_prompt (fid, fnumber, fversion, fsystem_prompt, "
                        + "fsystem_prompt_tag, fuser_prompt, fuser_prompt_tag) values (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, model.getValue("number"), model.getValue("version"), model.getValue("system_prompt"),
                        model.getValue("system_prompt_tag"), model.getValue("user_prompt"), model.getValue("user_prompt_tag")});
    }

    private static void maasTestForm() {
        System.out.println("== MAAS connection test form");
        FormView view = FormView.open(new MAASConnectionTestPlugin(), new FormShowParameter("pqt_maas_test"), null,
                new Control("btnok"));
        view.getModel().setValue("sourcecode", "qcqi");
        view.getModel().setValue("scene", "8D_L");
        view.getModel().setValue("prompt_tag", "请回复连接测试。\n连接测试");
        view.getModel().setValue("modelnumber", "qwen-plus");
        view.click("btnok");
        System.out.println("sceneSessionId: " + view.getModel().getValue("sceneSessionId"));
        System.out.println("result: " + view.getModel().getValue("result"));
    }
}
