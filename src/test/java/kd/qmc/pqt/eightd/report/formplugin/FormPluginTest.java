/*
 * Tests four form plugins. The two bill plugins force a fixed record and edit status on open.
 * PromptEditPlugin moves prompt text between its two Markdown editors and the model on save, bind
 * and copy. MAASConnectionTestPlugin calls the model on each OK click with a new scene session id.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import org.junit.jupiter.api.Test;

class FormPluginTest {

    @Test
    void billFormsOpenTheirFixedRecordInEdit() {
        // The pk id set here is replaced on open by the plugin's own fixed id, and the status
        // becomes EDIT.
        BillShowParameter arg = new BillShowParameter("pqt_8d_arg");
        arg.setPkId(1L);
        FormView.open(new EightDArgPlugin(), arg, null);
        assertEquals(2356755578242515968L, arg.getPkId());
        assertEquals(OperationStatus.EDIT, arg.getStatus());

        BillShowParameter team = new BillShowParameter("pqt_init_team");
        FormView.open(new InitTeamPlugin(), team, null);
        assertEquals(2356165913952774144L, team.getPkId());
        assertEquals(OperationStatus.EDIT, team.getStatus());
    }

    private static FormView promptForm(DynamicObject data) {
        return FormView.open(new PromptEditPlugin(), new FormShowParameter("pqt_prompt"), data,
                new Markdown("markdown_system"), new Markdown("markdown_user"));
    }

    @Test
    void saveKeepsFullTextInTagsAndCutsPlainFieldsAt200() {
        FormView view = promptForm(null);
        // The 250 and 200 characters sit on either side of the 200-character limit of the plain
        // fields.
        String system = "s".repeat(250);
        String user = "u".repeat(200);
        ((Markdown) view.getControl("markdown_system")).setText(system);
        ((Markdown) view.getControl("markdown_user")).setText(user);
        view.doOperation("save");

        assertEquals(system, view.getModel().getValue("system_prompt_tag"));
        // Over the limit the plain field keeps 197 characters plus "...", 200 in all, while the
        // tag field keeps all 250.
        assertEquals("s".repeat(197) + "...", view.getModel().getValue("system_prompt"));
        // Exactly 200 characters is kept whole.
        assertEquals(user, view.getModel().getValue("user_prompt"));
        assertEquals(user, view.getModel().getValue("user_prompt_tag"));
    }

    @Test
    void copyTakesOneAboveHighestStoredVersionOfItsNumber() {
        // The stored versions of copy-test are 1 and 3; the 9 belongs to another number and must
        // not count.
        for (Object[] row : new Object[][]{{901L, "copy-test", 1}, {902L, "copy-test", 3}, {903L, "other", 9}}) {
            DB.update(DBRoute.of("qmc"), "insert into t_pqt_prompt (fid, fnumber, fversion) values (?, ?, ?)", row);
        }
        FormView view = promptForm(null);
        view.getModel().setValue("number", "copy-test");
        view.copyData();
        // The copy gets 3 + 1 = 4, taken from the highest version rather than from the count of
        // rows, which would give 3.
        assertEquals(4, view.getModel().getValue("version"));
    }

    @Test
    void bindLoadsFullTextsIntoTheEditors() {
        DynamicObject record = new DynamicObject("pqt_prompt");
        record.set("system_prompt_tag", "system text");
        record.set("user_prompt_tag", "user text");
        // Binding fills each editor from its tag field.
        FormView view = promptForm(record);
        assertEquals("system text", ((Markdown) view.getControl("markdown_system")).getText());
        assertEquals("user text", ((Markdown) view.getControl("markdown_user")).getText());
    }

    @Test
    void maasTestClickCallsTheModelWithAFreshSceneSession() {
        FormView view = FormView.open(new MAASConnectionTestPlugin(), new FormShowParameter("pqt_maas_test"), null,
                new Control("btnok"));
        // Scene, prompt and model number are the inputs read on the click.
        view.getModel().setValue("scene", "8D_L");
        view.getModel().setValue("prompt_tag", "ping");
        view.getModel().setValue("modelnumber", "m1");
        view.click("btnok");
        String first = (String) view.getModel().getValue("sceneSessionId");
        // The new scene session id starts with 001| and appears inside the JSON result.
        assertTrue(first.startsWith("001|"));
        assertTrue(((String) view.getModel().getValue("result")).contains("\"sceneSessionId\":\"" + first + "\""));

        view.click("btnok");
        // A second click makes a different scene session id rather than reusing the first.
        assertNotEquals(first, view.getModel().getValue("sceneSessionId"));
    }
}
