/*
 * Shows the cameras of the current room as a grid and lets the user open, add, edit or delete
 * them. When the view is created, initUI wires the add button and the grid, then initData loads
 * the cameras for the current HC id and room from CameraDAO into cameraList and builds the
 * adapter. A tap hands the camera to PlayerActivity2 as a parcelable extra. The add button and the
 * edit choice push AddCameraFragment onto this tab's stack, and the delete choice removes the row
 * from the database and from cameraList before the grid is refreshed.
 */
package com.drabevan.hc.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.custom.MarginDecoration;
import com.drabevan.hc.db.dao.CameraDAO;
import com.drabevan.hc.entities.CAMERA;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.activities.HomeActivity;
import com.drabevan.hc.view.activities.PlayerActivity2;
import com.drabevan.hc.view.adapter.CameraAdapter;

import java.util.ArrayList;

public class CameraFragment extends BaseContainerFragment
        implements View.OnClickListener,CameraAdapter.CameraItemListener {

    public static String TAB_TAG = "tab_camera";
    private RecyclerView mRecyclerView;
    private FloatingActionButton btnCreate;
    private TextView tvTitle;
    private CameraAdapter cameraAdapter;
    /**
     * Starts empty and is replaced by the DAO result in initData; this is the list handed to the
     * adapter in initAdapter and the one trimmed after a delete.
     */
    private ArrayList<CAMERA> cameraList = new ArrayList<>();

    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_list, container, false);
        initUI(view);
        initData();
        return view;
    }

    private void initUI(View view){
        tvTitle = (TextView) view.findViewById(R.id.txtTitle);
        btnCreate = (FloatingActionButton)view.findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Setting span size for RecyclerView column span
        GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        // The layout must already give the RecyclerView a GridLayoutManager, or the cast above
        // fails. Every item gets the same span size, chosen on each call from the screen size: 4
        // on small screens and 3 otherwise. How many items fit in a row then depends on the span
        // count the manager already has.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return Utils.isSmallScreen(mActivity) ? 4 : 3;
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new MarginDecoration(mActivity));
    }

    private void initData(){
        //get Room current
        ROOM room = HomeActivity.getInstance().getRoom();
        // Without a current room nothing is loaded and no adapter is set, so the grid stays empty
        // and notifyCameraList does nothing.
        if(room != null){
            CameraDAO cameraDAO = new CameraDAO(mActivity);
            cameraList = cameraDAO.getCameraListById(HCMessage.getInstance().getIdHC(), room.getID());
            cameraDAO.close();
            initAdapter();
        }
    }

    private void initAdapter(){
        cameraAdapter = new CameraAdapter(mActivity, cameraList, this);
        mRecyclerView.setAdapter(cameraAdapter);
    }

    /**
     * Refreshes the whole grid. The null guard is needed because an adapter exists only once
     * initData has found a room.
     */
    private void notifyCameraList(){
        if(cameraAdapter != null)
            cameraAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showMenuIcon();
        mActivity.setHeaderTitle();
    }

    @Override
    public void onClick(View v) {
        // Passing null opens AddCameraFragment for a new camera; the edit choice in
        // showDialogChoice passes the chosen camera instead.
        if(v==btnCreate) {
            mActivity.pushFragments(TAB_TAG,
                    AddCameraFragment.newInstance(null), true, true);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void onItemClicked(Object object) {
        // An object that is not a CAMERA fails the cast and, like any error while starting the
        // player, is only logged.
        try {
            final CAMERA camera = (CAMERA) object;
            if (camera != null) {
                // Launch player activity
                Intent intent = new Intent(getActivity(), PlayerActivity2.class);
                Bundle bundle = new Bundle();
                // Stored under the key "camera"; this call requires CAMERA to be Parcelable.
                bundle.putParcelable("camera", camera);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClicked(Object object) {
        try {
            final CAMERA camera = (CAMERA) object;
            if (camera != null) {
                showDialogChoice(camera);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Offers edit and delete for one camera. The order in which items are added to itemList gives
     * the indexes that onClickOk switches on, 0 for edit and 1 for delete, so reordering the items
     * means changing the cases too.
     */
    private void showDialogChoice(final CAMERA camera) {
        String title = getString(R.string.app_name);
        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add(getString(R.string.txt_item_edit_camera));
        itemList.add(getString(R.string.txt_item_delete_camera));
        String[] item = itemList.toArray(new String[itemList.size()]);
        DialogUtils dialog = new DialogUtils();
        dialog.showDialogChoice(mActivity,title,item, R.string.button_close,
                R.string.button_select,false,new CustomDialogListener() {
            @Override
            public void onClickOk(int i) {
                switch (i){
                    case 0:
                        //edit camera
                        mActivity.pushFragments(TAB_TAG,
                            AddCameraFragment.newInstance(camera), true, true);
                        break;
                    case 1:
                        //delete camera
                        CameraDAO cameraDAO = new CameraDAO(mActivity);
                        // The database row is deleted first; the in-memory list is then searched
                        // by ID rather than by object identity.
                        cameraDAO.deleteCameraByIdToDB(camera.getID());
                        cameraDAO.close();
                        //remove camera in list
                        for(CAMERA camera1 : cameraList){
                            if(camera1.getID() == camera.getID()){
                                cameraList.remove(camera1);
                                // Breaking right after the removal ends the loop before its
                                // iterator is used on the changed list. Only the first entry with
                                // a matching ID is removed.
                                break;
                            }
                        }
                        notifyCameraList();
                        break;
                }
            }

            @Override
            public void onClickCancel() {

            }
        },fragmentManager);
    }

}
