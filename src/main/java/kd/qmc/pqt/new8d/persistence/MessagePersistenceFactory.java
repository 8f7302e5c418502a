/*
 * Holds one shared MessagePersistence, created at class load and returned on every call.
 */
package kd.qmc.pqt.new8d.persistence;

public class MessagePersistenceFactory {
    private static final MessagePersistence INSTANCE = new MessagePersistence();

    public static MessagePersistence getInstance() {
        return INSTANCE;
    }
}
