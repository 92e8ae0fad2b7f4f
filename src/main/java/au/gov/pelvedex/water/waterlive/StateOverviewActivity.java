package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import au.gov.pelvedex.water.waterlive.fragments.StateOverviewMapFragment;

/**
 * Map of the state with either dam storage levels or river flood levels, chosen in the spinner.
 */
public class StateOverviewActivity extends AbstractWaterLiveActivity {

    private StateOverviewMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_overview);
        setupActionBarBack();
        mapFragment = (StateOverviewMapFragment) getSupportFragmentManager().findFragmentById(R.id.state_overview_map);
        // Entry 0 shows storage levels, entry 1 flood levels; the first selection loads the map.
        ((Spinner) findViewById(R.id.state_overview_level_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mapFragment.showStorageLevels();
                } else {
                    mapFragment.showRiverFloodLevels();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public static Intent start(Context context) {
        return new Intent(context, StateOverviewActivity.class);
    }
}
