/*
 * Reads and writes pqt_8d_session rows through the platform ORM, keyed by the chat session id from
 * the client. getOrCreate finds or inserts the row for a chat session, owned by the current user.
 * The update methods load a row by its numeric id, set fields and save it again, and rows come
 * back as SessionRecord snapshots.
 */
package kd.qmc.pqt.new8d.repository;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.pqt.new8d.model.SessionRecord;
import kd.qmc.pqt.new8d.utils.IdGenerator;

/**
 * 8D 会话仓储（平台 ORM）
 */
public class SessionRepository {
    private static final String ENTITY = "pqt_8d_session";

    public Optional<SessionRecord> findByChatSessionId(String chatSessionId) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(ENTITY,
                new QFilter("chatsessionid", "=", chatSessionId).toArray());
        // A null load result becomes an empty Optional.
        return Optional.ofNullable(record).map(SessionRecord::new);
    }

    /**
     * Synchronized on the repository instance, so two calls on the same instance for one new chat
     * session id cannot both insert. Only the first call's capability id and type are stored;
     * later calls return the existing row unchanged, whatever capability they pass.
     */
    public synchronized SessionRecord getOrCreate(String chatSessionId, String capabilityId, String capabilityType) {
        return findByChatSessionId(chatSessionId).orElseGet(() -> {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            record.set("id", IdGenerator.genLongId());
            record.set("chatsessionid", chatSessionId);
            record.set("capabilityid", capabilityId);
            record.set("capabilitytype", capabilityType);
            record.set("userid", RequestContext.get().getCurrUserId());
            record.set("createtime", new Date());
            // Creation counts as the latest message time, so a new session sorts first in
            // listByUser right away.
            record.set("lastmessagetime", new Date());
            SaveServiceHelper.save(new DynamicObject[]{record});
            return new SessionRecord(record);
        });
    }

    /** 当前用户的会话，最近有消息的在前 */
    public List<SessionRecord> listByUser(long userId) {
        // Sorted by lastmessagetime descending, so updateLastMessageTime moves a session to the
        // front.
        DynamicObject[] records = BusinessDataServiceHelper.load(ENTITY, "id",
                new QFilter("userid", "=", userId).toArray(), "lastmessagetime desc");
        return Arrays.stream(records).map(SessionRecord::new).collect(Collectors.toList());
    }

    public void updateLicenseType(Long sessionId, String licenseType) {
        update(sessionId, "licensetype", licenseType);
    }

    public void updateLastMessageTime(Long sessionId) {
        update(sessionId, "lastmessagetime", new Date());
    }

    public void updateMaasInfo(Long sessionId, String maasApiKey, String maasSceneSessionId) {
        update(sessionId, "maasapikey", maasApiKey, "maasscenesessionid", maasSceneSessionId);
    }

    /**
     * Takes alternating field names and values; for example, ("licensetype", "8D_L") sets one
     * field, and an odd count throws ArrayIndexOutOfBoundsException on the last name. Each call
     * reloads the row and saves it whole.
     */
    private void update(Long sessionId, Object... fieldValues) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(sessionId, ENTITY);
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}
