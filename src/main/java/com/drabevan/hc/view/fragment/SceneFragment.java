/*
 * Lists the current room's scenes from the local database in a two-column grid and acts on them.
 * loadScenes fills sceneList, which the inner SceneAdapter reads directly; the tap, the long-press
 * dialog and the create button all start from there. Hub commands go out through Rule on
 * short-lived background threads. The matching local table changes happen at once on the calling
 * thread, so the screen does not wait for the hub. The static enableRule and deleteRule apply that
 * pattern to any rule.
 */
package com.drabevan.hc.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.db.dao.RuleDeviceOutputDAO;
import com.drabevan.hc.db.dao.RuleTimeInputDAO;
import com.drabevan.hc.db.dao.RuleUserDAO;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.entities.RULE_TIME_INPUT;
import com.drabevan.hc.model.Rule;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.view.activities.HomeActivity;

import java.util.ArrayList;

/**
 * The Scene tab: the current room's scenes. A tap activates one, a long press edits, enables or
 * disables, or deletes it; the create button opens SceneCreaterFragment, which sets isEdited so
 * the list reloads on return.
 */
public class SceneFragment extends BaseContainerFragment implements View.OnClickListener {

    /**
     * Static, so it outlives the fragment instance that set it; onResume clears it before
     * reloading, so one edit causes one reload.
     */
    public static boolean isEdited = false;

    private RecyclerView mRecyclerView;
    private FloatingActionButton btnCreate;
    private ArrayList<RULE_TIME_INPUT> sceneList = new ArrayList<>();
    private SceneAdapter mAdapter;

    public static SceneFragment newInstance() {
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        // The arguments are an empty bundle; nothing is read back from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        // The adapter must exist before loadScenes, which notifies it.
        mAdapter = new SceneAdapter();
        mRecyclerView.setAdapter(mAdapter);
        btnCreate = (FloatingActionButton) view.findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);
        loadScenes();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showMenuIcon();
        mActivity.setHeaderTitle();
        // The first display is already loaded in onCreateView, so onResume reloads only after an
        // edit.
        if (isEdited) {
            isEdited = false;
            loadScenes();
        }
    }

    private void loadScenes() {
        // Cleared first so a reload replaces rather than appends. With no current room, or a null
        // query result, the grid ends up empty.
        sceneList.clear();
        ROOM room = mActivity.getRoom();
        if (room != null) {
            RuleTimeInputDAO timeInputDAO = new RuleTimeInputDAO(mActivity);
            try {
                ArrayList<RULE_TIME_INPUT> list = timeInputDAO.getSceneListByRoomIdFromDB(room.getID());
                if (list != null) {
                    sceneList.addAll(list);
                }
            } finally {
                // The DAO is closed even if the query throws.
                timeInputDAO.close();
            }
        }
        // Notified even when the list is empty, so stale tiles disappear.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == btnCreate) {
            // A null scene means create; the long-press dialog passes a scene to edit instead.
            mActivity.pushFragments(HomeActivity.TAB_SCENE_TAG, SceneCreaterFragment.newInstance(null), true, true);
        }
    }

    private void activeScene(final RULE_TIME_INPUT scene) {
        // The send runs off the main thread, and the toast below is shown without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Rule.sendActiveRule(scene.getRULE_USER_ID());
            }
        }).start();
        showToastError(getString(R.string.msg_scene_activated));
    }

    private void showDialogChoice(final RULE_TIME_INPUT scene) {
        // The switch in onClickOk maps index 0 to edit, 1 to enable or disable and 2 to delete.
        // The middle label follows the current state, so ENABLE 1 offers disable.
        String[] items = {getString(R.string.txt_item_edit_scene),
                getString(scene.getENABLE() == 1 ? R.string.txt_item_disable : R.string.txt_item_enable),
                getString(R.string.txt_item_delete_scene)};
        new DialogUtils().showDialogChoice(mActivity, getString(R.string.app_name), items, R.string.button_close,
                R.string.button_select, false, new CustomDialogListener() {
                    @Override
                    public void onClickOk(int index) {
                        switch (index) {
                            case 0:
                                mActivity.pushFragments(HomeActivity.TAB_SCENE_TAG,
                                        SceneCreaterFragment.newInstance(scene), true, true);
                                break;
                            case 1:
                                enableScene(scene);
                                break;
                            case 2:
                                deleteScene(scene);
                                break;
                        }
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }, fragmentManager);
    }

    private void enableScene(RULE_TIME_INPUT scene) {
        enableRule(mActivity, scene);
        // Redraws the grid so the tile's dimming follows the new ENABLE.
        mAdapter.notifyDataSetChanged();
    }

    private void deleteScene(RULE_TIME_INPUT scene) {
        deleteRule(mActivity, scene.getRULE_USER_ID());
        // Removes the same object the adapter bound, so the tile goes away without a reload from
        // the database.
        sceneList.remove(scene);
        mAdapter.notifyDataSetChanged();
    }

    /** Switches a rule (scene or schedule) on or off at the hub and in the local tables. */
    static void enableRule(Context context, RULE_TIME_INPUT rule) {
        // Values are copied into finals for the thread. ENABLE 1 becomes 0 and any other value
        // becomes 1, e.g. 0 becomes 1.
        final int ruleUserId = rule.getRULE_USER_ID();
        final int enable = rule.getENABLE() == 1 ? 0 : 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Rule.sendEnableRule(ruleUserId, enable);
            }
        }).start();
        RuleUserDAO ruleUserDAO = new RuleUserDAO(context);
        try {
            // The local table and the object are updated without waiting for the hub send.
            ruleUserDAO.updateEnableToDB(ruleUserId, enable);
        } finally {
            ruleUserDAO.close();
        }
        // Changing the passed object lets callers redraw from it without a reload.
        rule.setENABLE(enable);
    }

    /** Deletes a rule (scene or schedule) at the hub and from the local tables. */
    static void deleteRule(Context context, final int ruleUserId) {
        // The hub delete runs on its own thread and is not awaited.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Rule.sendDeleteRuleUser(ruleUserId);
            }
        }).start();
        RuleUserDAO ruleUserDAO = new RuleUserDAO(context);
        RuleTimeInputDAO timeInputDAO = new RuleTimeInputDAO(context);
        RuleDeviceOutputDAO deviceOutputDAO = new RuleDeviceOutputDAO(context);
        try {
            // The three local tables are cleared by rule user id. If one delete throws, the rest
            // are skipped, but every DAO is still closed.
            ruleUserDAO.deleteRuleUserById(ruleUserId);
            timeInputDAO.deleteRuleTimeInputByRuleUserId(ruleUserId);
            deviceOutputDAO.deleteRuleDeviceOutputByRuleUserIdToDB(ruleUserId);
        } finally {
            ruleUserDAO.close();
            timeInputDAO.close();
            deviceOutputDAO.close();
        }
    }

    private static int avatarResource(int avatar) {
        // 1 and 2 have their own backgrounds; every other value, 0 included, uses bg_scene_3.
        switch (avatar) {
            case 1:
                return R.drawable.bg_scene_1;
            case 2:
                return R.drawable.bg_scene_2;
            default:
                return R.drawable.bg_scene_3;
        }
    }

    private static class SceneHolder extends RecyclerView.ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;

        SceneHolder(View view) {
            super(view);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_scene_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_scene_name);
        }
    }

    /**
     * Non-static, so it can read sceneList and call the fragment's activeScene and
     * showDialogChoice.
     */
    private class SceneAdapter extends RecyclerView.Adapter<SceneHolder> {

        @Override
        public SceneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SceneHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene, parent, false));
        }

        @Override
        public void onBindViewHolder(SceneHolder holder, int position) {
            // Everything is set again on each bind, alpha included, because holders are recycled
            // across scenes.
            final RULE_TIME_INPUT scene = sceneList.get(position);
            holder.tvName.setText(scene.getNAME());
            holder.ivAvatar.setImageResource(avatarResource(scene.getAVATAR()));
            // A disabled scene is dimmed.
            holder.itemView.setAlpha(scene.getENABLE() == 1 ? 1f : 0.4f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeScene(scene);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDialogChoice(scene);
                    // true consumes the long press, so the scene is not also activated.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return sceneList.size();
        }
    }
}
