/*
 * Lets the user turn the receiver on or off from a two-item single-choice list, and blocks the
 * screen with a dialog while no usable network exists. Network state comes from the process-wide
 * NetworkObserver; the activity's listener is registered in onCreate and removed in onDestroy.
 * Picking a list item stores the choice in ReceiverApp and closes the activity. Coming back from
 * the Wi-Fi settings screen checks the network again.
 */
package com.meltelin.wifidisplayreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends Activity {
	final static private String TAG = "MainActivity";
	private ListView mListSwitch;
	private ArrayAdapter<String> mAdapter;
	private NetworkObserver mNetObs;
	private AlertDialog mNetAlert;
	/**
	 * Acts only when the network state and the dialog's visibility disagree, so repeated reports
	 * of the same state neither show nor dismiss the dialog twice.
	 */
	private NetworkObserver.AvailableListener mAvailableListener = new NetworkObserver.AvailableListener() {
		
		@Override
		public void updateAvailable(boolean available) {
			if (available && mNetAlert.isShowing()) {
				mNetAlert.dismiss();
			} else if (!available && !mNetAlert.isShowing()) {
				mNetAlert.show();
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        mNetObs = NetworkObserver.getInstance(this);
        // The back key can't dismiss this dialog, so it stays until the user picks a button.
        // Confirm opens Wi-Fi settings with request code 0, which onActivityResult handles, and
        // cancel closes the activity.
        mNetAlert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
        								.setMessage(R.string.no_network)
        								.setCancelable(false)
        								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
																			}
																		})
										.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				finish();
																			}
																		})
										.create();
        
        // Registering first and then checking covers both the state that held before registration
        // and any later change.
        mNetObs.addAvailableListener(mAvailableListener);
        if (!mNetObs.isAvailable()) {
        	mNetAlert.show();
        }
        
        mListSwitch = (ListView)findViewById(R.id.list_switch);
        mListSwitch.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Position 0 means on and 1 means off; the click handler and the preselection below both
        // depend on this order.
        String[] switchArray = new String[] {
        		getString(R.string.switch_on),
        		getString(R.string.switch_off)
        };
        mAdapter = new ArrayAdapter<String>(this, R.layout.list_item_single_choice, switchArray);
        mListSwitch.setAdapter(mAdapter);
        
        mListSwitch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReceiverApp app = (ReceiverApp) getApplication();
				// For example, tapping position 0 calls setSwitch(true), which starts the service
				// only if the switch was off.
				app.setSwitch(position == 0);
				finish();
			}
		});
        
        ReceiverApp app = (ReceiverApp) getApplication();
		// Preselects the stored state: true maps to row 0 and false to row 1.
		mListSwitch.setItemChecked(app.getSwitch()?0:1, true);
    }
    
    @Override
    protected void onDestroy() {
    	// The observer outlives this activity, so the listener must be removed or it would keep
    	// touching this activity's dialog.
    	mNetObs.removeAvailableListener(mAvailableListener);
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Settings may return without a network having come up, so the dialog is shown again if it
    	// isn't already showing.
    	boolean available = mNetObs.isAvailable();
    	if (!available && !mNetAlert.isShowing()) {
    		mNetAlert.show();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
