/*
 * Shows the stored houses from HcDAO as a cover-flow carousel above a large image, and uses the
 * image to choose which house to log into. onResume rebuilds both lists each time, kept in the
 * same order, so a carousel position indexes hcList and hcManagerList alike. Tapping the image
 * either finishes back to the current house or opens LoginActivity with auto-login, and a long
 * press offers edit or delete. The button opens LoginActivity for a new house, and an
 * "authen_success" broadcast finishes this activity.
 */
package com.drabevan.hc.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.custom.FancyCoverFlow;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.entities.HCManager;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.adapter.HCManagerAdapter;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnLongClickListener {
	private Button btnCreateAccount;
	private FancyCoverFlow fancyCoverFlow;
	private ImageView mImageHC;
	private BroadcastReceiver mAuthSuccess = null;
	private void initAuthSuccessEvent() {
		if (mAuthSuccess == null) {
			mAuthSuccess = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("authen_success");
			Utils.registerReceiver(this, mAuthSuccess, intentFilter);
		}
	}
	/**
	 * hcList and hcManagerList are filled in the same order, so one index refers to the same house
	 * in both.
	 */
	private ArrayList<HC> hcList = new ArrayList<HC>();
	private ArrayList<HCManager> hcManagerList = new ArrayList<HCManager>();
	private HCManagerAdapter mHcManagerAdapter;
	/**
	 * Id of the house under the large image; it is set by the single-house case or by carousel
	 * selection, and stays -1 until then.
	 */
	private int hcId = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initUI();
		initAuthSuccessEvent();
	}
	private void initUI() {
		btnCreateAccount = (Button) findViewById(R.id.btn_home);
		btnCreateAccount.setOnClickListener(this);
		mImageHC = (ImageView) findViewById(R.id.iv_image_hc);
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.slideImage);
		mImageHC.setOnClickListener(this);
		mImageHC.setOnLongClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without "curentHCId" give
			// 0 rather than -1.
			curentHCId = bundle.getInt("curentHCId");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list after returning from LoginActivity or after a delete.
		initData();
	}
	private int curentHCId = -1;
	private void initData() {
		hcList = new ArrayList<HC>();
		hcManagerList = new ArrayList<HCManager>();
		HcDAO hcDao = new HcDAO(MainActivity.this);
		hcList = hcDao.getHCListFromDB();
		hcDao.close();
		mImageHC.setVisibility(View.VISIBLE);
		fancyCoverFlow.setVisibility(View.VISIBLE);
		if (hcList != null && hcList.size() > 0) {
			int size = hcList.size();
			for (int i = 0; i < size; i++) {
				int avatar = hcList.get(i).getIMAGE_HC();
				String hcName = hcList.get(i).getNAME();
				int imageHC = R.drawable.home_1;
				// Stored avatar values 1 to 3 pick a drawable; any other value, such as 7, falls
				// back to home_1.
				switch (avatar) {
					case 1:
						imageHC = R.drawable.home_1;
						break;
					case 2:
						imageHC = R.drawable.home_2;
						break;
					case 3:
						imageHC = R.drawable.home_3;
						break;
					default:
						imageHC = R.drawable.home_1;
						break;
				}
				hcManagerList.add(new HCManager(hcName, imageHC));
			}
			mHcManagerAdapter = new HCManagerAdapter(MainActivity.this, hcManagerList);
			fancyCoverFlow.setAdapter(mHcManagerAdapter);
			// Negative spacing makes neighbouring carousel items overlap by 90 pixels.
			fancyCoverFlow.setSpacing(-90);
			fancyCoverFlow.setOnItemSelectedListener(MainActivity.this);
			// With one house the carousel is hidden and hcId is set here directly.
			if (size == 1) {
				fancyCoverFlow.setVisibility(View.GONE);
				mImageHC.setImageResource(hcManagerList.get(0).getAvatar());
				hcId = hcList.get(0).getID();
			}
			else {
				fancyCoverFlow.setVisibility(View.VISIBLE);
			}
		}
		else {
			// With no houses both views are hidden, leaving only the button.
			mImageHC.setVisibility(View.GONE);
			fancyCoverFlow.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onClick(View v) {
		if (v == btnCreateAccount) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			Bundle bundle = new Bundle();
			// -1 makes LoginActivity take getLastHCId() + 1 as the id for a new house.
			bundle.putInt("hcName", -1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (v == mImageHC) {
			boolean selectHouse = PreferenceUtils.getBoolean(mContext, "select_house_key");
			// Finishing needs three conditions: this activity was given a house id, that id is the
			// one selected, and select_house_key is false, which LoginActivity sets only after a
			// successful login. Otherwise LoginActivity is opened with auto-login.
			if (curentHCId != -1 && curentHCId == hcId && !selectHouse) {
				finish();
			}
			else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("auto-login", true);
				bundle.putInt("hcName", hcId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAuthSuccess != null) {
			unregisterReceiver(mAuthSuccess);
			mAuthSuccess = null;
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a position of -1 before indexing both lists.
		if (position != -1) {
			mImageHC.setImageResource(hcManagerList.get(position).getAvatar());
			hcId = hcList.get(position).getID();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	@Override
	public boolean onLongClick(View v) {
		if (v == mImageHC) {
			showDialogChoice();
		}
		// Returning true consumes the long press, so the same gesture does not also deliver a
		// click.
		return true;
	}
	private void showDialogChoice() {
		String title = getString(R.string.app_name);
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(getString(R.string.txt_item_edit_camera));
		arrayList.add(getString(R.string.txt_item_delete_camera));
		String[] items = arrayList.toArray(new String[arrayList.size()]);
		new DialogUtils().showDialogChoice(mContext, title, items, R.string.button_close, R.string.button_select, false, new CustomDialogListener() {
			@Override
			public void onClickOk(int index) {
				// Index 0 opens LoginActivity for the selected house without auto-login. Index 1
				// deletes that house, reloads the lists, and closes the DAO in finally, even when
				// the delete throws.
				switch (index) {
					case 0:
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("hcName", hcId);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 1:
						HcDAO hcDao = new HcDAO(mContext);
						try {
							hcDao.deleteHCByIdToDB(hcId);
							initData();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							hcDao.close();
						}
						break;
					default:
						break;
				}
			}
			@Override
			public void onClickCancel() {
			}
		}, getSupportFragmentManager());
	}
}
