/*
 * Tests PPTConfigPlugin on a saved pqt_pptconfig record with three template rows, one of them
 * marked as the default. open builds and saves the rows, then opens the bill form with its toolbar
 * control; the tests cover downloading the default template and keeping a single default.
 */
package kd.qmc.pqt.eightd.report.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.Test;

class PPTConfigPluginTest {

    /**
     * checked is the index of the default row; rows 0 to 2 point at /ppt/0.pptx to /ppt/2.pptx.
     */
    private static FormView open(int checked) {
        DynamicObject config = new DynamicObject("pqt_pptconfig");
        config.set("id", 2356775355166016512L);
        for (int i = 0; i < 3; i++) {
            DynamicObject row = new DynamicObject("entryentity");
            row.set("checkmain", i == checked);
            row.set("pptfile", "/ppt/" + i + ".pptx");
            config.getDynamicObjectCollection("entryentity").add(row);
        }
        SaveServiceHelper.save(new DynamicObject[]{config});
        return FormView.open(new PPTConfigPlugin(), new BillShowParameter("pqt_pptconfig"), null,
                new Control("advcontoolbarap"));
    }

    @Test
    void downfileDownloadsTheCheckedTemplate() {
        FormView view = open(1);
        view.itemClick("advcontoolbarap", "downfile");
        assertEquals(List.of("/ppt/1.pptx"), view.downloads);
    }

    @Test
    void onlyOneTemplateMayBeTheDefault() {
        FormView view = open(0);
        // Checking row 2 while row 0 is the default is refused: the post-back answers false, a tip
        // is shown, checkmain[2] is refreshed and the value stays false.
        assertFalse(view.postBack("entryentity", "checkmain", 2, true));
        assertEquals(List.of("tip: 只能设置一个默认模板。"), view.notifications);
        assertEquals(List.of("checkmain[2]"), view.updatedViews);
        assertFalse(view.getModel().getEntryEntity("entryentity").get(2).getBoolean("checkmain"));

        // Once row 0 is cleared, checking row 2 is accepted.
        assertTrue(view.postBack("entryentity", "checkmain", 0, false));
        assertTrue(view.postBack("entryentity", "checkmain", 2, true));
    }
}
