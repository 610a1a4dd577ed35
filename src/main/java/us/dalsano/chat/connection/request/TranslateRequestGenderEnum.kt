/*
 * Genders sent as my_gender and other_gender; Gson writes constant names such as MALE.
 */
package us.dalsano.chat.connection.request

enum class TranslateRequestGenderEnum {
    MALE,
    FEMALE
}
