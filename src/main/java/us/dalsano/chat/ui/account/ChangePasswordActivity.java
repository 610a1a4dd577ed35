/*
 * Lets the user set an account email and password. save() checks the fields in order and sends one
 * change request through the base activity's loader. On a response code of 0, both values are
 * stored in the user preferences and the screen closes. Any other code shows an error dialog and
 * leaves the form open for another try.
 */
package us.dalsano.chat.ui.account;

import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.ChangePasswordRequest;
import us.dalsano.chat.connection.response.ChangePasswordResponse;
import us.dalsano.chat.ui.BaseFragmentActivity;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The email and password of the user's account, which a forgotten password is mailed to. */
public class ChangePasswordActivity extends BaseFragmentActivity {
    /**
     * This loader id is passed to restartRequestServer. parseResponse ignores the id and always
     * builds a ChangePasswordResponse, since this screen sends only one kind of request.
     */
    private static final int LOADER_CHANGE_PASSWORD = 0;
    private static final int MIN_PASSWORD_LENGTH = 6;

    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private EditText mEdtConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mEdtEmail = findViewById(R.id.edt_change_password_email);
        mEdtPassword = findViewById(R.id.edt_change_password_new);
        mEdtConfirm = findViewById(R.id.edt_change_password_confirm);
        findViewById(R.id.btn_change_password_save).setOnClickListener(v -> save());
    }

    private void save() {
        String email = mEdtEmail.getText().toString().trim();
        // The password is not trimmed, so spaces count toward the six characters and must match
        // the confirmation exactly.
        String password = mEdtPassword.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEdtEmail.setError(getString(R.string.change_password_invalid_email));
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            mEdtPassword.setError(getString(R.string.change_password_too_short, MIN_PASSWORD_LENGTH));
        } else if (!password.equals(mEdtConfirm.getText().toString())) {
            mEdtConfirm.setError(getString(R.string.change_password_not_match));
        } else {
            restartRequestServer(LOADER_CHANGE_PASSWORD,
                    new ChangePasswordRequest(UserPreferences.getInstance().getToken(), email, password));
        }
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new ChangePasswordResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        if (response.getCode() != 0) {
            ErrorApiDialog.showAlert(this, R.string.common_error, response.getCode());
            return;
        }
        // The stored email and password are read again from the fields when the response arrives,
        // not taken from the request that was sent.
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveEmail(mEdtEmail.getText().toString().trim());
        pref.savePassword(mEdtPassword.getText().toString());
        Toast.makeText(this, R.string.change_password_saved, Toast.LENGTH_LONG).show();
        finish();
    }
}
