/*
 * Lets the user pick one of eight backend servers from a radio group and applies the choice at
 * once to preferences, ConnexoonServer.SELECTED_SERVER and Connexoon.serverUrl. The SSO checkbox
 * is enabled only for production or pre-production servers, and its state is written for the
 * selected server when the screen is destroyed. The other two checkboxes toggle
 * Connexoon.checkAppCompat and the migration-test preference. The log buttons appear only for the
 * ACCESS app type and forward to empty protected hooks for subclasses.
 */
package com.lorvivik.connexoon.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonServer;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.ActivityUtils;

public class EnvironmentActivity extends ConnexoonActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private ImageButton mBack;
    private RadioGroup mGroup;
    private RadioButton mTahoma, mPreProd, mRecette, mDev, mDev5, mShowroom, mPrelaunch, mComete;
    private Button mOpenLog, mClearLog, mSendLog;
    private CheckBox mCheckSSOActive;
    private CheckBox mCheckFeature;
    private CheckBox mCheckMigration;

    /**************
     * CYCLE DE VIE
     **************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.setDefaultOrientation(this);
        setContentView(R.layout.activity_environment);
        mBack = findViewById(R.id.imgbtn_back);
        mGroup = findViewById(R.id.group);
        mTahoma = findViewById(R.id.chk_tahoma);
        mPreProd = findViewById(R.id.chk_preprod);
        mRecette = findViewById(R.id.chk_recette);
        mDev = findViewById(R.id.chk_dev);
        mShowroom = findViewById(R.id.chk_showroom);
        mPrelaunch = findViewById(R.id.chk_prelaunch);
        mComete = findViewById(R.id.chk_comete);
        mDev5 = findViewById(R.id.chk_dev5);
        mOpenLog = findViewById(R.id.open_log);
        mClearLog = findViewById(R.id.clear_log);
        mSendLog = findViewById(R.id.send_log);
        mCheckSSOActive = findViewById(R.id.chk_accesstoken);
        mCheckFeature = findViewById(R.id.chk_feature);
        mCheckMigration = findViewById(R.id.chk_migration);

        mBack.setOnClickListener(this);
        mSendLog.setOnClickListener(this);
        mClearLog.setOnClickListener(this);
        mOpenLog.setOnClickListener(this);
        mGroup.setOnCheckedChangeListener(this);

        // The three log buttons share one rule: visible only when APP_TYPE is ACCESS.
        mClearLog.setVisibility(Connexoon.APP_TYPE == Connexoon.Type.ACCESS ? View.VISIBLE : View.GONE);
        mOpenLog.setVisibility(Connexoon.APP_TYPE == Connexoon.Type.ACCESS ? View.VISIBLE : View.GONE);
        mSendLog.setVisibility(Connexoon.APP_TYPE == Connexoon.Type.ACCESS ? View.VISIBLE : View.GONE);

        final int currentIndex = ConnexoonServer.SELECTED_SERVER;
        ((RadioButton) mGroup.getChildAt(currentIndex)).setChecked(true);

        String selectedServer = LocalPreferenceManager.getInstance().getSelectedServer();
        // The SSO box is set from the stored preference after the radio check, so it shows the
        // saved value rather than the default the handler applies.
        boolean isProdOrPreProd = ConnexoonServer.isProdServer(selectedServer) || ConnexoonServer.isPreProdServer(selectedServer);
        mCheckSSOActive.setEnabled(isProdOrPreProd);
        mCheckSSOActive.setChecked(isProdOrPreProd && LocalPreferenceManager.getInstance().isSSOActive(selectedServer));
        mCheckFeature.setChecked(Connexoon.checkAppCompat);
        // Listeners are attached after the initial setChecked calls so that restoring state does
        // not write it back.
        mCheckFeature.setOnCheckedChangeListener(this);
        mCheckMigration.setChecked(LocalPreferenceManager.getInstance().useMigrationTest());
        mCheckMigration.setOnCheckedChangeListener(this);
    }

    /**********************
     * CLIC SUR LES BOUTONS
     **********************/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgbtn_back) {
            onBackPressed();
        } else if (id == R.id.open_log) {
            onOpenLogClicked();
        } else if (id == R.id.clear_log) {
            onLogClearClicked();
        } else if (id == R.id.send_log) {
            onSendLogClicked();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs against whichever server is selected at this moment, and stores true only when the
        // box is both enabled and checked.
        LocalPreferenceManager.getInstance().setSSOActive(LocalPreferenceManager.getInstance().getSelectedServer(), mCheckSSOActive.isEnabled() && mCheckSSOActive.isChecked());
    }

    /**********************
     * CLIC SUR LE GROUPE
     **********************/
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Starts from the current server so an unmatched id leaves the selection unchanged.
        int value = ConnexoonServer.SELECTED_SERVER;

        mTahoma = findViewById(R.id.chk_tahoma);
        mPreProd = findViewById(R.id.chk_preprod);
        mRecette = findViewById(R.id.chk_recette);
        mDev = findViewById(R.id.chk_dev);
        mShowroom = findViewById(R.id.chk_showroom);
        mPrelaunch = findViewById(R.id.chk_prelaunch);
        mComete = findViewById(R.id.chk_comete);
        mDev5 = findViewById(R.id.chk_dev5);

        if (checkedId == R.id.chk_tahoma) {
            value = 0;
        } else if (checkedId == R.id.chk_preprod) {
            value = 1;
        } else if (checkedId == R.id.chk_recette) {
            value = 2;
        } else if (checkedId == R.id.chk_dev) {
            value = 3;
        } else if (checkedId == R.id.chk_showroom) {
            value = 4;
        } else if (checkedId == R.id.chk_prelaunch) {
            value = 5;
        } else if (checkedId == R.id.chk_comete) {
            value = 6;
        } else if (checkedId == R.id.chk_dev5) {
            value = 7;
        }
        // For example, chk_recette gives value 2, so the first URL of getServerForPosition(2) is
        // saved and the whole array becomes Connexoon.serverUrl.
        LocalPreferenceManager.getInstance().setSelectedServer(ConnexoonServer.getServerForPosition(value)[0]);
        ConnexoonServer.SELECTED_SERVER = value;
        Connexoon.serverUrl = ConnexoonServer.getServerForPosition(value);

        final String selectedServer = LocalPreferenceManager.getInstance().getSelectedServer();
        final Boolean isProdOrPreProd = ConnexoonServer.isProdServer(selectedServer) || ConnexoonServer.isPreProdServer(selectedServer);
        mCheckSSOActive.setEnabled(isProdOrPreProd);
        // Together with the next check, the box ends up checked exactly when the new server is
        // production or pre-production, overriding any earlier choice.
        if (!mCheckSSOActive.isEnabled()) {
            mCheckSSOActive.setChecked(false);
        }
        if (!mCheckSSOActive.isChecked() && isProdOrPreProd) {
            mCheckSSOActive.setChecked(true);
        }
    }

    /**********************
     * CLIC SUR LES CASES
     **********************/
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The two checkboxes share this listener, so the view id selects which setting to change.
        if (compoundButton.getId() == R.id.chk_feature) {
            Connexoon.checkAppCompat = b;
        } else if (compoundButton.getId() == R.id.chk_migration) {
            LocalPreferenceManager.getInstance().setUseMigrationTest(b);
        }
    }

    /***************
     * METHODES CHILD
     ***************/
    protected void onLogClearClicked() {
    }

    /**
     * Called from onClick for the open-log button; empty here.
     */
    protected void onOpenLogClicked() {
    }

    /**
     * Called from onClick for the send-log button; empty here.
     */
    protected void onSendLogClicked() {
    }
}
