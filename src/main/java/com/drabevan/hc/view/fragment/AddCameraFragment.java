/*
 * Shows a form for adding a camera to the room currently selected in HomeActivity, or for editing
 * an existing camera. The camera handed to the factory is read back from the arguments in
 * onCreateView; the fields are bound there and filled from it when it is present. The type field
 * opens a two-item chooser instead of taking typed text, and the picked index is kept in mType. On
 * save the form is validated, a new CAMERA is built from the trimmed field text, and the DAO
 * either updates the stored row or inserts a new one before the fragment navigates back.
 */
package com.drabevan.hc.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.db.dao.CameraDAO;
import com.drabevan.hc.entities.CAMERA;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.view.activities.HomeActivity;

import java.util.ArrayList;

public class AddCameraFragment extends BaseContainerFragment implements View.OnClickListener {

    /**
     * Null means a new camera is being added. onCreateView replaces this with the value from the
     * arguments, so whatever the constructor stored is overwritten.
     */
    private CAMERA mCamera = null;
    /**
     * Subtype index saved with the camera: 0 or 1 as picked in the chooser. It stays 0 for a new
     * camera unless the user picks another.
     */
    private int mType = 0;

    private FloatingActionButton btnSave;
    private EditText edtCamera, edtUsername, edtPass, edtIp,edtPortInner,edtDns,edtPortOutner,edtChannel,edtType;

    public AddCameraFragment() {
    }

    @SuppressLint("ValidFragment")
    public AddCameraFragment(CAMERA _camera) {
        mCamera = _camera;
    }

    /**
     * The camera is kept in the arguments too, so a fragment the system recreates still edits it.
     */
    public static AddCameraFragment newInstance(CAMERA _camera) {
        AddCameraFragment fragment = new AddCameraFragment(_camera);
        Bundle args = new Bundle();
        args.putParcelable("camera", _camera);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_add_camera, container, false);
        mCamera = getArguments().getParcelable("camera");

        // initUI must run first, because initData writes into the EditText fields that initUI
        // looks up.
        this.initUI(view);
        this.initData();

        return view;
    }

    private void initUI(View _view) {
        edtCamera = (EditText) _view.findViewById(R.id.edt_cameraname);
        edtUsername = (EditText) _view.findViewById(R.id.edt_username);
        edtPass = (EditText) _view.findViewById(R.id.edt_pass);
        edtIp = (EditText) _view.findViewById(R.id.edt_ip);
        edtPortInner = (EditText) _view.findViewById(R.id.edt_portinner);
        edtDns = (EditText) _view.findViewById(R.id.edt_dns);
        edtPortOutner = (EditText) _view.findViewById(R.id.edt_portoutner);
        edtChannel = (EditText) _view.findViewById(R.id.edt_channel);
        edtType = (EditText) _view.findViewById(R.id.edt_subtype);
        edtType.setOnClickListener(this);

        btnSave = (FloatingActionButton) _view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        edtType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDialogChoice();
                }
                // Returning true keeps the touch from the EditText, so the tap does not also
                // reach the click handler and open a second chooser; the dialog opens on finger
                // lift.
                return true;
            }
        });

    }

    private void initData(){
        if(mCamera != null) {
            // Any exception stops filling at that point, so the remaining fields keep their layout
            // defaults; the exception is only printed.
            try{
                edtCamera.setText(mCamera.getNAME());
                edtUsername.setText(mCamera.getUSER_NAME());
                edtPass.setText(mCamera.getPASSWORD());
                edtIp.setText(mCamera.getIP());
                // Concatenating with "" turns the int into text. Passing the int straight to
                // setText would be read as a string resource id.
                edtPortInner.setText(""+mCamera.getPORT_INPUT());
                edtDns.setText(mCamera.getDNS());
                edtPortOutner.setText(""+mCamera.getPORT_OUTPUT());
                edtChannel.setText(""+mCamera.getCHANNEL());
                mType= mCamera.getSUBTYPE();

                // A stored subtype other than 0 or 1 leaves the field blank, but mType keeps that
                // value and it is saved back unchanged.
                switch (mType){
                    case 0:
                        edtType.setText(getString(R.string.setting_edt_hint_subtype_0));
                        break;
                    case 1:
                        edtType.setText(getString(R.string.setting_edt_hint_subtype_1));
                        break;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another fragment, so the header always
        // shows the back icon and this screen's title.
        mActivity.showBackIcon();
        mActivity.setHeaderTitle();
    }

    @Override
    public void onClick(View view) {
        if(view == btnSave ) {
            if (validateForm()) {
                ROOM room = HomeActivity.getInstance().getRoom();

                // With no selected room nothing is saved and the fragment stays open without a
                // message.
                if (room != null) {

                    String cameraname = edtCamera.getText().toString().trim();
                    String username = edtUsername.getText().toString().trim();
                    String pass = edtPass.getText().toString().trim();
                    String ip = edtIp.getText().toString().trim();
                    String pi = edtPortInner.getText().toString().trim();
                    // A blank port is saved as 0, for example "" becomes "0" and then 0. The outer
                    // port and the channel below follow the same rule.
                    if(pi.length() == 0){
                        pi = "0";
                    }
                    int portInner = Integer.parseInt(pi);
                    String dns = edtDns.getText().toString().trim();
                    String po = edtPortOutner.getText().toString().trim();
                    if(po.length() == 0){
                        po = "0";
                    }
                    int portOutner = Integer.parseInt(po);;
                    String cn = edtChannel.getText().toString().trim();
                    if(cn.length() == 0){
                        cn = "0";
                    }
                    int channel = Integer.parseInt(cn);

                    // The new object carries no ID yet. Its room id comes from the selected room,
                    // and its HC id comes from HCMessage.
                    CAMERA camera = new CAMERA(cameraname, room.getID(), username, pass, ip, portInner, dns, portOutner, channel, HCMessage.getInstance().getIdHC(),mType);
                    CameraDAO cameraDao = new CameraDAO(mActivity);

                    try {
                        // The update path is taken only when editing a camera whose row still
                        // exists; the old ID is copied so the update hits that row. If the row is
                        // gone, the edited camera is inserted as a new one.
                        if (mCamera != null && cameraDao.isCameraExist(mCamera.getID())) {
                            camera.setID(mCamera.getID());

                            cameraDao.updateCameraToDB(camera);
                        } else {
                            cameraDao.insertCameraToDB(camera);
                        }
                    } catch (Exception e) {
                        // A failed save is only printed. The fragment still goes back below, so
                        // the user sees no error.
                        e.printStackTrace();
                    } finally {
                        // The DAO is closed whether the insert or update succeeded or threw.
                        cameraDao.close();
                    }

                    onBackFragment();
                }
            }
        }else if(view == edtType)
            showDialogChoice();
    }

    private void showDialogChoice(){
        String title = getString(R.string.app_name);
        String[] items;

        ArrayList<String> strings = new ArrayList<String>();
        strings.add(getString(R.string.setting_edt_hint_subtype_0));
        strings.add(getString(R.string.setting_edt_hint_subtype_1));

        // The list order defines the index passed back to onClickOk, so it must match the 0 and 1
        // cases used there and in initData.
        items = strings.toArray(new String[strings.size()]);

        DialogUtils dialogUtils = new DialogUtils();
        CustomDialogListener dialogListener = new CustomDialogListener() {
            @Override
            public void onClickOk(int _pos) {
                // The position maps straight to mType, and the field text is set to the same
                // string shown in the list.
                switch (_pos) {
                    case 0:
                        mType = 0;
                        edtType.setText(getString(R.string.setting_edt_hint_subtype_0));
                        break;
                    case 1:
                        mType = 1;
                        edtType.setText(getString(R.string.setting_edt_hint_subtype_1));
                        break;
                }
            }

            @Override
            public void onClickCancel() {

            }
        };
        dialogUtils.showDialogChoice(mActivity, title, items, R.string.button_close, R.string.button_select, false, dialogListener, fragmentManager);
    }

    /**
     * Checks the user name, then the password, then the channel, and shows a toast only for the
     * first empty one. Text is trimmed first, so spaces alone count as empty. The name, IP, DNS
     * and port fields are not required.
     */
    private boolean validateForm() {
        boolean valid = false;

        String username = edtUsername.getText().toString().trim();
        if (username.length() == 0) {
            this.showToastError(getString(R.string.msg_edittext_error_user_name_required));
        } else {
            String pass = edtPass.getText().toString().trim();
            if (pass.length() == 0) {
                this.showToastError(getString(R.string.msg_edittext_error_not_input_password2));
            } else {
                String channel = edtChannel.getText().toString().trim();
                if (channel.length() == 0) {
                    this.showToastError(getString(R.string.msg_edittext_error_not_input_channel));
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

}
