/*
 * Finishes at once in onCreate, so opening it shows no screen of its own.
 */
package ms.biblical.greek.ui;

import android.os.Bundle;

import ms.biblical.greek.utils.ActivityEx;

public class NotificationActivity extends ActivityEx {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
