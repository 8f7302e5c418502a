/* Stand-in for the host platform's API: saves records into the in-memory ORM, giving a new record its id. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getLong("id") == 0L) {
                dataEntity.set("id", ORM.genLongId());
            }
            ORM.table(dataEntity.getEntityName()).put(dataEntity.getLong("id"), dataEntity);
        }
        return dataEntities;
    }
}
