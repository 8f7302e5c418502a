/*
 * Stores and lists 8D chat messages through the platform ORM, working on MessageRecord's wrapped
 * DynamicObject.
 */
package kd.qmc.pqt.new8d.persistence;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.pqt.new8d.model.MessageRecord;
import kd.qmc.pqt.new8d.utils.IdGenerator;

/**
 * 8D 会话消息持久化（平台 ORM）
 */
public class MessagePersistence {

    public void save(MessageRecord record) {
        // A new record gets an ORM-generated id before its first save, while a record that already
        // holds an id keeps it.
        if (record.getId() == null) {
            record.setId(IdGenerator.genLongId());
        }
        SaveServiceHelper.save(new DynamicObject[]{record.toDynamicObject()});
    }

    /** 会话的消息，按发送顺序 */
    public List<MessageRecord> listBySession(Long sessionId) {
        // Selects on sessionid and sorts by the id field, and each loaded object is wrapped rather
        // than copied.
        DynamicObject[] records = BusinessDataServiceHelper.load(MessageRecord.ENTITY, "id",
                new QFilter("sessionid", "=", sessionId).toArray(), "id");
        return Arrays.stream(records).map(MessageRecord::new).collect(Collectors.toList());
    }
}
