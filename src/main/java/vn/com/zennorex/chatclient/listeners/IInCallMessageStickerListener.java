/*
 * Marker for in-call stickers; adds nothing to handle(Message).
 */
package vn.com.zennorex.chatclient.listeners;

public interface IInCallMessageStickerListener extends IGenericMessagesListener {
}
