/*
 * Reply types for the assistant control; name() becomes the type field of a reply.
 */
package kd.qmc.pqt.core.enums;

/** 回传给 8D 助手控件的结果类型 */
public enum ResultActionType {
    initial, error, newChat, getChatInfoList, getChatItemList, saveFileResult, updateChatSessionTag
}
