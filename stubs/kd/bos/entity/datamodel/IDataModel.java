/* Stand-in for the host platform's API: a form's data model over its data entity. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class IDataModel {
    private final DynamicObject dataEntity;

    public IDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /**
     * Stores the value only, whereas the platform's model also fires propertyChanged at plug-ins.
     */
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    public DynamicObjectCollection getEntryEntity(String key) {
        return dataEntity.getDynamicObjectCollection(key);
    }
}
