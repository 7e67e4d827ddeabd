/*
 * Lets the logged-in user change their password. onCreate loads the password rules stored in
 * MySharedPreference, shows a hint line for each rule that is on, and wires the reset button. On a
 * tap, the three fields are trimmed and checked in a fixed order; the first failure stops the
 * checks and is shown on the matching TextInputLayout, and typing in a field clears its error.
 * When every check passes, the values are nested into a rest_data map and sent through
 * ChangePasswordAPI behind a progress dialog, and the callback closes the dialog and then either
 * finishes the screen or reports the problem.
 */
package com.valneza.enjaycrm.activity.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.ChangePasswordAPI;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import org.json.JSONObject;

import java.util.HashMap;

public class ChangePasswordActivity extends AppCompatActivity {
    private TextInputLayout textInputLayoutOldPass,textInputLayoutNewPass,textInputLayoutConfirmPass;
    private EditText editTextOldPass,editTextNewPass,editTextConfirmPass;
    private ChangePasswordAPI changePassword;
    /**
     * Request body maps kept for the life of the screen. Each submit overwrites the same keys, so
     * a second tap sends the latest values instead of adding entries. mainHashMap holds rest_data,
     * which holds module_name, id and name_value_list.
     */
    private final HashMap<String, Object> restDataHashMap = new HashMap<>();
    private final HashMap<String, String> nameValueListHashMap = new HashMap<>();
    private final HashMap<String, Object> mainHashMap = new HashMap<>();
    /**
     * The defaults here last only until onCreate reads the stored values. Each contains flag turns
     * its rule on only when it equals 1; any other value leaves that rule off.
     */
    private int minimumChar=1,maximumChar=5,containsUpperCase=0,containsLowerCase=0,containsSpecialChar=0,containsDigit=0;
    /**
     * String.matches must match the whole string, so each pattern is wrapped in .* to test for at
     * least one such character anywhere in it.
     */
    private static final String numberRegex = ".*[0-9].*";
    private static final String upperCaseRegex = ".*[A-Z].*";
    private static final String lowerCaseRegex = ".*[a-z].*";
    /**
     * The hyphen is escaped so it is a literal character and not a range from + to =.
     */
    private static final String specialCharRegex = ".*[~!@#$%^&*()_+\\-={},|].*";
    private MySharedPreference sharedPreference;
    TextView txtMinMaxChar,txtUpperCase,txtLowerCase,txtSpecialChar,txtOneDigit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreference = MySharedPreference.getInstance(this);
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(sharedPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_change_password);
        changePassword = ChangePasswordAPI.getInstance(this);
        textInputLayoutOldPass =  findViewById(R.id.current_password_layout);
        textInputLayoutNewPass =  findViewById(R.id.new_password_layout);
        textInputLayoutConfirmPass =  findViewById(R.id.confirm_password_layout);
        editTextOldPass =  findViewById(R.id.current_password);
        editTextNewPass =  findViewById(R.id.new_password);
        editTextConfirmPass =  findViewById(R.id.confirm_password);
        txtMinMaxChar = findViewById(R.id.txtMinMaxChar);
        txtUpperCase = findViewById(R.id.txtUpperCase);
        txtLowerCase = findViewById(R.id.txtLowerCase);
        txtSpecialChar = findViewById(R.id.txtSpecialChar);
        txtOneDigit = findViewById(R.id.txtOneDigit);

        if (sharedPreference != null) {
            minimumChar = sharedPreference.getDataInt("minimum_length");
            maximumChar = sharedPreference.getDataInt("maxmimum_length");
            containsUpperCase = sharedPreference.getDataInt("contain_one_upper_case");
            containsLowerCase = sharedPreference.getDataInt("contain_one_lower_case");
            containsSpecialChar = sharedPreference.getDataInt("contain_one_special_character");
            containsDigit = sharedPreference.getDataInt("contain_one_number");
        }

        // Without a stored maximum (the server sent no password rules) there is no length rule.
        if (maximumChar > 0) {
            txtMinMaxChar.setText("• Minimum "+minimumChar+" and Maximum "+maximumChar+" character");
        }
        // Each hint line is made visible only when its flag is 1; otherwise it keeps the
        // visibility the layout gives it.
        if (containsUpperCase==1) {
            txtUpperCase.setVisibility(View.VISIBLE);
            txtUpperCase.setText(getResources().getString(R.string.upper_case_text));
        }
        if (containsLowerCase==1) {
            txtLowerCase.setVisibility(View.VISIBLE);
            txtLowerCase.setText(getResources().getString(R.string.lower_case_text));
        }
        if (containsSpecialChar==1) {
            txtSpecialChar.setVisibility(View.VISIBLE);
            txtSpecialChar.setText(getResources().getString(R.string.special_characters));
        }
        if (containsDigit==1) {
            txtOneDigit.setVisibility(View.VISIBLE);
            txtOneDigit.setText(getResources().getString(R.string.number_text));
        }
        Button btnReset = findViewById(R.id.btnReset);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.change_password));
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        // The toolbar's back arrow behaves the same as the system back action.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        hideKeyboard();
        editTextOldPass.setFocusableInTouchMode(true);
        editTextNewPass.setFocusableInTouchMode(true);
        editTextConfirmPass.setFocusableInTouchMode(true);

        editTextOldPass.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Clears the error as soon as the field has any text; deleting the text back to empty
            // leaves an error in place.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorFromTextInputLayout(s.toString(), textInputLayoutOldPass);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        editTextNewPass.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorFromTextInputLayout(s.toString(), textInputLayoutNewPass);
            }

            public void afterTextChanged(Editable s) {

            }
        });

        editTextConfirmPass.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorFromTextInputLayout(s.toString(), textInputLayoutConfirmPass);
            }

            public void afterTextChanged(Editable s) {

            }
        });
        btnReset.setOnClickListener((View v) -> {
            // Leading and trailing spaces are dropped before validation and before sending, so "
            // abc1 " is checked and sent as "abc1".
            String currentPass = editTextOldPass.getText().toString().trim();
            String newPass = editTextNewPass.getText().toString().trim();
            String confirmPass = editTextConfirmPass.getText().toString().trim();
            String LoginUserId =  sharedPreference.getData("LOGIN_USER_ID");

            // Only one error is shown per tap, taken from the first failing check. For example,
            // with upper case required and a length of 6 to 12, "abc" is reported as missing an
            // upper case letter, not as too short.
            if (currentPass.isEmpty()) {
                textInputLayoutOldPass.setError(getResources().getString(R.string.err_required));
                editTextOldPass.requestFocus();
            } else if (newPass.isEmpty()) {
                textInputLayoutNewPass.setError(getResources().getString(R.string.err_required));
                editTextNewPass.requestFocus();
            } else if ((!newPass.matches(upperCaseRegex)) && (containsUpperCase==1)) {
                textInputLayoutNewPass.setError(getResources().getString(R.string.err_upper_case_required));
                editTextNewPass.requestFocus();
            } else if ((!newPass.matches(lowerCaseRegex)) && (containsLowerCase==1)) {
                textInputLayoutNewPass.setError(getResources().getString(R.string.err_lower_case_required));
                editTextNewPass.requestFocus();
            } else if ((!newPass.matches(specialCharRegex)) && (containsSpecialChar==1)) {
                textInputLayoutNewPass.setError(getResources().getString(R.string.err_special_character_required));
                editTextNewPass.requestFocus();
            } else if ((!newPass.matches(numberRegex)) && (containsDigit==1)) {
                textInputLayoutNewPass.setError(getResources().getString(R.string.err_number_required));
                editTextNewPass.requestFocus();
            } else if (maximumChar > 0 && (newPass.length() < minimumChar || newPass.length() > maximumChar)) {
                textInputLayoutNewPass.setError("Minimum "+minimumChar+" and maximum "+maximumChar+" character required");
                editTextNewPass.requestFocus();
            }else if (confirmPass.isEmpty()) {
                textInputLayoutConfirmPass.setError(getResources().getString(R.string.err_required));
                editTextConfirmPass.requestFocus();
            } else if (!newPass.equals(confirmPass)) {
                textInputLayoutConfirmPass.setError(getResources().getString(R.string.password_not_matched));
                editTextConfirmPass.requestFocus();
            } else {
                nameValueListHashMap.put("old_password", currentPass);
                nameValueListHashMap.put("password", newPass);
                nameValueListHashMap.put("confirm_password", confirmPass);
                restDataHashMap.put("module_name", "User");
                restDataHashMap.put("id", LoginUserId);
                restDataHashMap.put("name_value_list", nameValueListHashMap);
                mainHashMap.put("rest_data", restDataHashMap);
                hideKeyboard();
                AlertDialogCustom.showProgressDialog(this, "Loading...",false);
                // Every path through both callbacks dismisses the progress dialog before showing
                // its result.
                changePassword.requestChangePassword(mainHashMap, new ChangePasswordAPI.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        AlertDialogCustom.dismissDialog(ChangePasswordActivity.this);
                        Utils.ErrorHandling(ChangePasswordActivity.this, message);
                    }
                    @Override
                    public void onResponse(String response) {
                        // A null or empty body is reported as an empty response without any
                        // attempt to parse it.
                        if (response!=null && !response.isEmpty()) {
                            try {
                            JSONObject jsonObject = new JSONObject(response);
                                // get returns the parsed JSON value, so this is true only when
                                // status is the number 200. A quoted "200" is a String and falls
                                // through to the generic error branch.
                                if (jsonObject.get("status").equals(200)) {
                                    // A status of 200 can still carry a refusal, for example a
                                    // wrong old password. In that case a warning is shown and the
                                    // screen stays open so the user can retry.
                                    if (jsonObject.has("error_message")){
                                        AlertDialogCustom.dismissDialog(ChangePasswordActivity.this);
                                        Utils.showAlertDialog(ChangePasswordActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                    }else{
                                        AlertDialogCustom.dismissDialog(ChangePasswordActivity.this);
                                        ToastMsgCustom.ShowSuccessMsg(ChangePasswordActivity.this, getResources().getString(R.string.msg_password_success));
                                        finish();
                                    }
                                }else {
                                    AlertDialogCustom.dismissDialog(ChangePasswordActivity.this);
                                    Utils.showAlertDialog(ChangePasswordActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                }
                            }catch (Exception ex){
                                AlertDialogCustom.dismissDialog(ChangePasswordActivity.this);
                                Utils.showAlertDialog(ChangePasswordActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        }else{
                            AlertDialogCustom.dismissDialog(ChangePasswordActivity.this);
                            Utils.showAlertDialog(ChangePasswordActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the error to null while errors are enabled, then turns errors off so the layout also
     * removes the space it keeps for the error text. Empty text is skipped, so an error shown on
     * an empty field stays until the user types.
     */
    private void removeErrorFromTextInputLayout(String s, TextInputLayout textInputLayout) {
        if (s.length() > 0) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending request is cancelled once the screen is destroyed, so its result is not
        // delivered to a destroyed activity.
        changePassword.cancelRequest(this);
    }
    /**
     * Hides the keyboard if it is shown; it never shows it.
     */
    private void hideKeyboard() {
        // The decor view's token is used so the keyboard is hidden whichever field has focus, or
        // when none does.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
