/*
 * Event names the 8D assistant control sends; each constant's name is the event string.
 */
package kd.qmc.pqt.core.enums;

/** 8D 助手控件发来的自定义事件名 */
public enum RequestActionType {
    newChat, error, stopStream, getChatInfoList, deleteChat, renameChat, getChatItemList, saveFile
}
