/*
 * Registers each subclass instance as the shared current activity in MainApplication when it is
 * created, started or resumed, and clears that reference on pause, stop or destroy.
 */
package ms.biblical.greek.utils;

import android.app.Activity;
import android.os.Bundle;

import ms.biblical.greek.MainApplication;

public class ActivityEx extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.setActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MainApplication.setActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.setActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clear only if still ours: the next activity registers itself before this one stops, so
		// an unchecked clear would unset it.
		if (MainApplication.activity == this) {
			MainApplication.activity = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (MainApplication.activity == this) {
			MainApplication.activity = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MainApplication.activity == this) {
			MainApplication.activity = null;
		}
	}
}
