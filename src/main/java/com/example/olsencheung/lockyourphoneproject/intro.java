/*
 * A disclosure screen that asks for Device Administrator rights for the Controller component and
 * moves on to MainActivity once they are granted. It explains the permission, and its button opens
 * the system's add-admin screen. The result comes back through onActivityResult, and only a
 * granted result leaves this screen.
 */
package com.example.olsencheung.lockyourphoneproject;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class intro extends AppCompatActivity{

    Button introEnable;
    TextView explainIntro;
    DevicePolicyManager mDPM;
    ComponentName mAdminName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        explainIntro = (TextView) findViewById(R.id.introExplain);
        explainIntro.setText("Disclosure \n \n This app uses the Device Administrator permission to lock your phone \n Press the enable button to give us permission to lock your phone with the time you set");

        introEnable = (Button) findViewById(R.id.introEnableButton);
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // This must name the same component that MainActivity checks, or its startup gate would
        // send the user straight back here.
        mAdminName = new ComponentName(this, Controller.class);

        introEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        "This app uses the Device Administrator permission to gain access to lock your phone with the time you set");
                // Request code 1 matches the case handled in onActivityResult below.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // MainActivity's startup check now finds the rights active and shows the timer
                    // controls.
                    Intent toMain = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(toMain);
                    finish();
                } else
                    Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
