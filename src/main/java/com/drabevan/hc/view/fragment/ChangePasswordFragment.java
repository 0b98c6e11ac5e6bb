/*
 * Lets the user change the HC password through a form with the user name, the current password and
 * the new password typed twice. On creation it keeps the hosting ConfigActivity, binds the fields,
 * loads a light font for error messages and prefills the user name from the database. Pressing the
 * change button runs validateForm, which also stores the entered old and new passwords in fields.
 * Only if validation passes are both sent through TaskManager.changePassword, and the integer
 * result decides between a success toast that clears the back stack and a failure toast.
 */
package com.drabevan.hc.view.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.ModelManagerListener;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.model.TaskManager;
import com.drabevan.hc.util.TypeFaceProvider;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.activities.ConfigActivity;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView; the rest of the fragment uses it as its context and to clear the back
     * stack.
     */
    private ConfigActivity activity = null;
    private EditText edtUserName,edtPassword,edtNewPassword,edtRenewPassword;
    private Button btnChange;
    /**
     * Font applied to every error message set on the password fields.
     */
    private Typeface tf;
    /**
     * Written by validateForm and read by onClick straight after, so they hold the values from the
     * last validation.
     */
    private String password,newPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        activity = (ConfigActivity) getActivity();
        initUI(view);
        initData();
        return view;
    }

    private void initUI(View view){
        edtUserName = (EditText) view.findViewById(R.id.edt_user_name);
        edtPassword = (EditText) view.findViewById(R.id.edt_password);
        edtNewPassword = (EditText) view.findViewById(R.id.edt_new_password);
        edtRenewPassword = (EditText) view.findViewById(R.id.edt_renew_password);
        btnChange = (Button)view.findViewById(R.id.btn_change_pass);
        btnChange.setOnClickListener(this);
        tf = TypeFaceProvider.get(activity, "fonts/helveticaneuelight.ttf");
    }

    /**
     * Prefills the user name from the HC record for the current id; the old password is left for
     * the user to type. Any error is only logged, and the DAO is closed in every case.
     */
    private void initData(){
        HcDAO hcDao = new HcDAO(activity);
        try{
            HC hc = hcDao.getHCByIdFromDB(HCMessage.getInstance().getIdHC());
            if(hc!=null){
                String userName = hc.getUSER_NAME();
                edtUserName.setText(userName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            hcDao.close();
        }
    }

    @Override
    public void onClick(View view) {
        if(view==btnChange){
            if(validateForm()){
                doChangePassword(password, newPassword);
            }
        }
    }

    /**
     * Checks the three password fields in screen order and stops at the first failure, which gets
     * an error message and focus. Each field that passes has its error cleared and loses focus,
     * and true is returned only when every check passes. For each field, empty text gives the "not
     * input" message and text shorter than Constant.MIN_LENGTH_PASSWORD gives the length message.
     * For example, a valid old password with an empty new password puts the error on the new
     * password field, leaves the retype field unchecked and returns false.
     */
    private boolean validateForm(){
        // check password
        boolean check = false;
        password = edtPassword.getText().toString();
        if (password.length() == 0) {
            SpannableString s = Utils.setErrorFont(tf,getString(
                    R.string.msg_edittext_error_not_input_password2));
            edtPassword.setError(s);
            edtPassword.requestFocus();
        } else {
            edtPassword.setError(null);
            edtPassword.clearFocus();
            if (password.length() < Constant.MIN_LENGTH_PASSWORD ) {
                SpannableString s = Utils.setErrorFont(tf,getString(
                        R.string.msg_edittext_error_password2));
                edtPassword.setError(s);
                edtPassword.requestFocus();
            } else {
                edtPassword.setError(null);
                edtPassword.clearFocus();
                // check new password
                newPassword = edtNewPassword.getText().toString();
                if (newPassword.length() == 0) {
                    SpannableString s = Utils.setErrorFont(tf,getString(
                            R.string.msg_edittext_error_not_input_password2));
                    edtNewPassword.setError(s);
                    edtNewPassword.requestFocus();
                } else {
                    edtNewPassword.setError(null);
                    edtNewPassword.clearFocus();
                    if (newPassword.length() < Constant.MIN_LENGTH_PASSWORD ) {
                        SpannableString s = Utils.setErrorFont(tf,getString(
                                R.string.msg_edittext_error_password2));
                        edtNewPassword.setError(s);
                        edtNewPassword.requestFocus();
                    } else {
                        edtNewPassword.setError(null);
                        edtNewPassword.clearFocus();
                        // check re new password
                        String renewpasword = edtRenewPassword.getText().toString();
                        if (renewpasword.length() == 0) {
                            SpannableString s = Utils.setErrorFont(tf,getString(
                                    R.string.msg_edittext_error_not_input_password2));
                            edtRenewPassword.setError(s);
                            edtRenewPassword.requestFocus();
                        } else {
                            edtRenewPassword.setError(null);
                            edtRenewPassword.clearFocus();
                            if (renewpasword.length() < Constant.MIN_LENGTH_PASSWORD ) {
                                SpannableString s = Utils.setErrorFont(tf,getString(
                                        R.string.msg_edittext_error_password2));
                                edtRenewPassword.setError(s);
                                edtRenewPassword.requestFocus();
                            } else {
                                edtRenewPassword.setError(null);
                                edtRenewPassword.clearFocus();
                                // check pass new password vs new repass
                                if (!newPassword.equals(renewpasword)) {
                                    SpannableString s = Utils.setErrorFont(tf,getString(
                                            R.string.msg_edittext_error_retype_password2));
                                    edtRenewPassword.setError(s);
                                    edtRenewPassword.requestFocus();
                                } else {
                                    edtRenewPassword.setError(null);
                                    edtRenewPassword.clearFocus();
                                    check = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return check;
    }

    /**
     * Both passwords are passed as typed to TaskManager, with true as the second argument, and the
     * result comes back through the listener.
     */
    private void doChangePassword(String oldpass,String newpass){
        new TaskManager().changePassword(activity, true, new ModelManagerListener() {
            @Override
            public void onSuccess(Object object) {
                // A null result and any negative code are ignored without feedback. Code 0 means
                // success, and every other non-negative code shows the failure toast.
                if(object!=null){
                    int result = (Integer)object;
                    if(result >= 0){
                        switch (result){
                            case 0:
                                Toast.makeText(activity,getString(R.string.msg_edittext_change_pass_confirm_success),
                                        Toast.LENGTH_SHORT).show();
                                // Runs only for code 0; failure codes leave the back stack as it
                                // is.
                                activity.clearBackStack();
                                break;
                            default:
                                Toast.makeText(activity,getString(R.string.msg_edittext_change_pass_confirm_fail),
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }

            }

            @Override
            public void onError() {

            }
        },oldpass,newpass);
    }
}
