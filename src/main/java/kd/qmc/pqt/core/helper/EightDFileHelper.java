/*
 * Stores each file uploaded through the 8D assistant as a pqt_8d_file row stamped with the current
 * user and time. MessageContentBuilder later loads these rows by the returned id.
 */
package kd.qmc.pqt.core.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 8D 助手上传文件的记录 */
public final class EightDFileHelper {

    public static final String FILE_ENTITY = "pqt_8d_file";

    private EightDFileHelper() {
    }

    /** 保存 {name, fileSize, url}，返回新记录的 id */
    public static long saveFile(JSONObject requestData) {
        DynamicObject file = BusinessDataServiceHelper.newDynamicObject(FILE_ENTITY);
        file.set("name", requestData.getString("name"));
        // getLongValue gives 0 when fileSize is missing.
        file.set("size", requestData.getLongValue("fileSize"));
        file.set("url", requestData.getString("url"));
        file.set("userid", RequestContext.get().getCurrUserId());
        file.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{file});
        // The id is read only after the save, so the caller gets whatever id the save left on the
        // object.
        return file.getLong("id");
    }
}
