/*
 * Translates a numeric error code into the id of a string resource to show the user; codes are not
 * in numeric order, and any code not listed maps to the generic alert string.
 */
package us.dalsano.chat.util;

import us.dalsano.chat.R;

public class ErrorString {

    public static int getDescriptionOfErrorCode(int code) {
        switch (code) {

            // Codes 1, 2 and 5 cover unknown server error, bad data format and a required app
            // update; 300, 70, 66 and 99 cover billing and points, and 81 a locked account.
            case 1:
                return R.string.msg_common_server_unknown_error;
            case 2:
                return R.string.msg_common_data_format_wrong;
            case 5:
                return R.string.need_update_app;
            case 300:
                return R.string.billing_unavaiable;
            case 70:
                return R.string.not_enough_point_title;
            case 66:
                return R.string.buy_point_error;
            case 81:
                return R.string.account_locked_user;
            case 99:
                return R.string.purchase_already_perform;

            // Codes 100 to 105 map to connection, empty data, JSON parse and chat server
            // authentication messages; for example 104 returns the parse error text.
            case 100:
                return R.string.msg_common_unknown_error;
            case 101:
                return R.string.msg_common_no_connection;
            case 102:
                return R.string.msg_common_no_data;
            case 103:
                return R.string.msg_common_can_not_connect_to_server;
            case 104:
                return R.string.msg_common_parse_json_error;
            case 105:
                return R.string.msg_common_error_authen_chatserver;

            // Codes 10 to 21 and 90 map to email, username, birthday, password and verification
            // code messages.
            case 10:
                return R.string.msg_common_email_not_found;
            case 11:
                return R.string.msg_common_invalid_email;
            case 12:
                return R.string.msg_common_email_has_already;
            case 13:
                return R.string.msg_common_send_email_fail;
            case 14:
                return R.string.msg_common_invalid_username;
            case 15:
                return R.string.invalid_birthday;
            case 20:
                return R.string.msg_common_password_is_incorrect;
            case 21:
                return R.string.msg_common_invalid_password;
            case 90:
                return R.string.msg_common_incorrect_code;

            default:
                return R.string.alert;
        }
    }
}
