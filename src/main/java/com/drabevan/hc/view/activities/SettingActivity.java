/*
 * Edits one house's connection settings, keyed by the int id passed in the "hcName" extra.
 * initData loads that row, if it exists, into the text fields and the cover-flow picture. The
 * cover-flow selection keeps mImage in step with the user's choice. On save, the row is read again
 * and either updated or inserted with the field values, after which the screen closes. Each DAO is
 * closed in a finally block.
 */
package com.drabevan.hc.view.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.drabevan.hc.R;
import com.drabevan.hc.custom.FancyCoverFlow;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.view.adapter.SettingAdapter;

/**
 * Connection settings of one house (LoginActivity's settings button, id in "hcName"): LAN IP, inner
 * port, alias (DNS), outer port and picture (IMAGE_HC 1..3), saved into the HC row of that id; the
 * row is inserted when it does not exist yet.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EditText edtIp, edtPortInner, edtDns, edtPortOuter;
    private FancyCoverFlow fancyCoverFlow;
    private Button btnSave;
    /**
     * This stays -1 when the extra is missing, and that id is then used for both the lookup and a
     * possible insert.
     */
    private int hcId = -1;
    /**
     * The picture number runs from 1 to 3 and equals the cover-flow position plus one.
     */
    private int mImage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initUI();
        initData();
    }

    private void initUI() {
        edtIp = (EditText) findViewById(R.id.edt_setting_ip);
        edtPortInner = (EditText) findViewById(R.id.edt_setting_port_inner);
        edtDns = (EditText) findViewById(R.id.edt_setting_dns);
        edtPortOuter = (EditText) findViewById(R.id.edt_setting_port_outer);
        btnSave = (Button) findViewById(R.id.btn_setting_save);
        btnSave.setOnClickListener(this);
        fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.setting_cover_flow);
        // The drawable order fixes the mapping: position 0 is home_1, stored as picture 1.
        fancyCoverFlow.setAdapter(new SettingAdapter(mContext,
                new int[] { R.drawable.home_1, R.drawable.home_2, R.drawable.home_3 }));
        fancyCoverFlow.setOnItemSelectedListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hcId = bundle.getInt("hcName", -1);
        }
        HcDAO hcDao = new HcDAO(mContext);
        try {
            HC hc = hcDao.getHCByIdFromDB(hcId);
            if (hc != null) {
                edtIp.setText(hc.getIP());
                edtPortInner.setText(portText(hc.getPORT_INNER()));
                edtDns.setText(hc.getDNS());
                edtPortOuter.setText(portText(hc.getPORT_OUTNER()));
                // Values outside 1 to 3 leave the default 1, so the selection below stays within
                // the three covers.
                if (hc.getIMAGE_HC() >= 1 && hc.getIMAGE_HC() <= 3) {
                    mImage = hc.getIMAGE_HC();
                }
            }
        } finally {
            hcDao.close();
        }
        // The stored picture is converted back to a position: picture 3 selects position 2.
        fancyCoverFlow.setSelection(mImage - 1);
    }

    /**
     * A port of 0 or less shows as an empty field. portValue turns an empty field back into 0, so
     * an unset port round-trips as 0.
     */
    private String portText(int port) {
        return port > 0 ? String.valueOf(port) : "";
    }

    private int portValue(EditText edt) {
        String text = edt.getText().toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            HcDAO hcDao = new HcDAO(mContext);
            try {
                // The row is looked up again at save time, and whether it exists decides between
                // insert and update.
                HC hc = hcDao.getHCByIdFromDB(hcId);
                boolean isNew = hc == null;
                if (isNew) {
                    hc = new HC();
                    // A new row takes the id this screen was opened with.
                    hc.setID(hcId);
                    // Nothing synced yet: the first login transfers the hub's data.
                    hc.setVERSION(-1);
                }
                hc.setIP(edtIp.getText().toString().trim());
                hc.setPORT_INNER(portValue(edtPortInner));
                hc.setDNS(edtDns.getText().toString().trim());
                hc.setPORT_OUTNER(portValue(edtPortOuter));
                hc.setIMAGE_HC(mImage);
                if (isNew) {
                    hcDao.insertHCToDB(hc);
                } else {
                    hcDao.updateHCToDB(hc);
                }
            } finally {
                hcDao.close();
            }
            // The screen closes only after the DAO has been closed.
            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For example, position 0 is stored as picture 1.
        mImage = position + 1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
