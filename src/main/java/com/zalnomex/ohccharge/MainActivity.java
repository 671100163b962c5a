/*
 * Sample launcher that opens the charging screen either as OhcChargeActivity or as
 * OhcChargeFragment, using an id typed into a text field. onCreate first calls
 * UserPhoneInfo.requestAdId with the application context. It then wires two buttons that pass the
 * same five parameters: the typed mId, the fixed etc2 value, an empty etc3, age 18 and gender M.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class MainActivity extends AppCompatActivity {
    EditText idInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);

        Button chargingActivityButton = (Button)findViewById(R.id.Q);
        Button chargingFragmentButton = (Button)findViewById(R.id.R);

        new UserPhoneInfo(getApplicationContext()).requestAdId(getApplicationContext());
        SharedPreferences prefs = getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        // When no ADID has been stored yet, the default is the text null rather than an empty
        // string.
        String adId = prefs.getString("ADID", "null");

        idInput = (EditText)findViewById(R.id.C);

        chargingActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mId is read at click time, so whatever text is in the field when the button is
                // pressed is sent, and an empty field sends an empty id.
                String mId = idInput.getText().toString();
                // The activity path carries the values as intent extras, while the fragment path
                // below puts the same keys and values in an arguments Bundle.
                Intent i = new Intent(getBaseContext(), OhcChargeActivity.class);
                i.putExtra("mId", mId);
                i.putExtra("etc2", "sampleuser01");
                i.putExtra("etc3", "");
                i.putExtra("age", "18");
                i.putExtra("gender", "M");
                startActivity(i);
            }
        });

        chargingFragmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mId = idInput.getText().toString();
                //charging fragment...
                Bundle bundle = new Bundle();
                bundle.putString("mId", mId);
                bundle.putString("etc2", "sampleuser01");
                bundle.putString("etc3", "");
                bundle.putString("age", "18");
                bundle.putString("gender", "M");

                Fragment fragment = new OhcChargeFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes any fragment already in R.id.A, so repeated presses leave a
                // single fragment holding the newest mId.
                transaction.replace(R.id.A, fragment);
                transaction.commit();
            }
        });
    }
}
