/*
 * Shows themed AlertDialogs for an OK message, a yes/no question and an exit confirmation. Button
 * captions come from string resources through the application object, answers go to optional
 * listeners, and each dialog is logged through Debug.log after it is built.
 */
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
	 * Each dialog keeps its own listener, so another dialog opened before it is answered does
	 * not take it over.
	 */
	  public static interface OnQuestionListener {
		  void onYesClick();
		  void onNoClick();
	  }
	  /**
	   * Called once per box, whether it is confirmed or cancelled.
	   */
	  public static interface OnBoxListener {
		  void onOKClick();
	  }


	
	public static void box(String title, String msg, Context c) {
		box(title, msg, c, null);
	}
	/**
	 * Title-only box: a null message makes box skip setMessage.
	 */
	public static void box(String title, Context c, OnBoxListener listner) {
		box(title, null, c, listner);
	}

	
	/**
	 * A null listener is allowed; the dialog then just closes.
	 */
	public static void box(String title, String msg, Context c, final OnBoxListener listner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.DialogBoxesCustomText));
		builder.setPositiveButton(MainApplication.hThis.getString(R.string.dialogBoxesOk), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Dismissing does not cancel, so the listener fires once.
						if (listner != null)
							listner.onOKClick();
						dialog.dismiss();
					}
				});
		// Back press or an outside touch cancels the dialog and also reports OK, so the caller
		// learns the box closed either way.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listner != null)
					listner.onOKClick();
				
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
	
	public static void question(String title, String msg, final OnQuestionListener listener, Context c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.DialogBoxesCustomText));
		builder.setPositiveButton(MainApplication.hThis.getString(R.string.dialogBoxesYes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener != null) 
					listener.onYesClick();
				dialog.dismiss();
			}
		});
		 // No cancel listener is set here, so cancelling a question calls neither listener method.
		 builder.setNegativeButton(MainApplication.hThis.getString(R.string.dialogBoxesNo), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
				if (listener != null) 
					listener.onNoClick();
                  dialog.dismiss();
              }
          });
		builder.setTitle(title);
		if (msg != null) {
			builder.setMessage(msg);
		}
		AlertDialog info = builder.create();
		// The context must be an ActivityEx or the cast throws; showing is skipped while that
		// activity is finishing, though the log line below still runs.
		if (!((ActivityEx)c).isFinishing())
			info.show();
		Debug.log("DialogBoxes.question", title, true);
	}
	public static void question(String title, OnQuestionListener listener, Context c) {
		question(title, null, listener, c);
	}
	
	public static void exit(Context c) {
		// The title is built from Config.appName rather than a string resource.
		String title = "Do you really want to close "+ Config.appName +"?";
		// Uses the DialogBoxesCustom style, unlike the text style used by box and question.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.DialogBoxesCustom));
		builder.setPositiveButton(MainApplication.hThis.getString(R.string.dialogBoxesYes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Closes the activity registered by ActivityEx, not the passed context; if
						// none is registered, for example between a pause and the next resume, the
						// click does nothing and the dialog stays open.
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
