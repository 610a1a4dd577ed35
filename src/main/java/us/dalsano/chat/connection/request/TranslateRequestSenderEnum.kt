/*
 * Says which side a history message or the request's role belongs to.
 */
package us.dalsano.chat.connection.request

enum class TranslateRequestSenderEnum {
    ME,
    OTHER
}
