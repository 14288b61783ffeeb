package ms.biblical.greek.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.debug.Debug;

public class DialogBoxes {
	
	/**
	 * Listeners live in static fields, so opening another dialog before the first is answered
	 * replaces the pending listener.
	 */
	static OnQuestionListener tmpOnQuestionListener = null;
	static OnBoxListener tmpOnBoxListener = null;
	  public static interface OnQuestionListener {
		  void onYesClick();
		  void onNoClick();
	  }
	  public static interface OnBoxListener {
		  void onOKClick();
	  }


	
	public static void box(String title, String msg, Context c) {
		box(title, msg, c, null);
	}
	public static void box(String title, Context c, OnBoxListener listner) {
		box(title, null, c, listner);
	}

	
	public static void box(String title, String msg, Context c, OnBoxListener listner) {
		tmpOnBoxListener = listner;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.DialogBoxesCustomText));
		builder.setPositiveButton(MainApplication.hThis.getString(R.string.dialogBoxesOk), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (tmpOnBoxListener != null)
							tmpOnBoxListener.onOKClick();
						// Cleared after the call so a later cancel or second click cannot fire it
						// again.
						tmpOnBoxListener = null;
						dialog.dismiss();
					}
				});
		// Cancelling the box runs the same OK callback, so the listener fires however the box is
		// closed.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (tmpOnBoxListener != null)
					tmpOnBoxListener.onOKClick();
				tmpOnBoxListener = null;
				
			}
		});
		builder.setTitle(title);
		if (msg != null) {
			builder.setMessage(msg);
		}
		AlertDialog info = builder.create();
		info.show();
		Debug.log(title, "DialogBoxes.box", true);
	}
	
	public static void question(String title, String msg, OnQuestionListener listener, Context c) {
		tmpOnQuestionListener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.DialogBoxesCustomText));
		builder.setPositiveButton(MainApplication.hThis.getString(R.string.dialogBoxesYes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The question listener is never cleared and stays set until the next question
				// call.
				if (tmpOnQuestionListener != null) 
					tmpOnQuestionListener.onYesClick();
				dialog.dismiss();
			}
		});
		 builder.setNegativeButton(MainApplication.hThis.getString(R.string.dialogBoxesNo), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
				if (tmpOnQuestionListener != null) 
					tmpOnQuestionListener.onNoClick();
                  dialog.dismiss();
              }
          });
		builder.setTitle(title);
		if (msg != null) {
			builder.setMessage(msg);
		}
		AlertDialog info = builder.create();
		// c must be an ActivityEx, or the cast throws ClassCastException. The dialog is not shown
		// on a finishing activity, which no longer has a usable window.
		if (!((ActivityEx)c).isFinishing())
			info.show();
		Debug.log("DialogBoxes.question", title, true);
	}
	public static void question(String title, OnQuestionListener listener, Context c) {
		question(title, null, listener, c);
	}
	
	public static void exit(Context c) {
		String title = "Do you really want to close "+ Config.appName +"?";
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.DialogBoxesCustom));
		builder.setPositiveButton(MainApplication.hThis.getString(R.string.dialogBoxesYes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// With no registered activity, Yes does nothing and the dialog stays open.
						if (MainApplication.getActivity() != null) {
							dialog.dismiss();
							Utils.toggleAppInTaskBar(false);
							MainApplication.getActivity().finish();
						}
					}
				});
		builder.setNegativeButton(MainApplication.hThis.getString(R.string.dialogBoxesNo), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
		builder.setTitle(title);
		AlertDialog info = builder.create();

		info.show();
		
		Debug.log(title, "DialogBoxes.exit", true);
	}
}
