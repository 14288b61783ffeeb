/*
 * An Exercise screen for vocabulary that names its word columns "from" and "to" and adds an export
 * menu item. export writes every row of the inherited items cursor as an HTML table into
 * Config.appDir, in a file named after the passage. It then offers that file through an
 * ACTION_SEND chooser. The cursor position is saved before the rows are walked and put back
 * afterwards, so the running exercise keeps its place.
 */
package ms.biblical.greek.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ms.biblical.greek.Config;
import ms.biblical.greek.R;
import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.utils.Utils;

public class VocabularyExerciseActivity extends Exercise
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before ini() so the inherited setup runs with these column names; export also builds
		// its "_accented" column names from them.
		wordOriginalColumnName = "from";
		wordTranslationColumnName = "to";
		
		ini();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_vocabulary_exercise, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.idMenuVocabularyExerciseExport: export(); return true;
			default: return super.onOptionsItemSelected(item);
		}		
	}
	
	@SuppressWarnings("static-access")
	public void export()
	{
		String state = Environment.getExternalStorageState();
	    if(Environment.MEDIA_MOUNTED.equals(state))
	    {
	    	 // Export only proceeds when external storage is mounted and the app folder exists and
	    	 // is writable; in every other case the method returns with no message.
	    	 File root = new File(Config.appDir);
	    	if(root.exists())
	    	{
	    		// Restored after the write and in the IOException handler, because the do-while
	    		// below moves the shared cursor to its end.
	    		int tmpPos = this.items.getPosition();
	    		try
		        {	    			
		            if (root.canWrite())
		            {
		            	// The name comes from the passage, e.g. passage "John 1" gives "John
		            	// 1.html"; String.valueOf turns a null passage into "null.html".
		            	String fileName = String.valueOf(this.passage)+".html";		            	
		                File fl = new File(root, fileName) ;
		                // A second export for the same passage replaces the file.
		                FileWriter fw = new FileWriter(fl);
		                BufferedWriter out = new BufferedWriter(fw);
		                
		                //HEADER
		                out.write(getString(R.string.exportHtmlHeader));
		                
		                //LINES
		                out.write("<table style=\"width: 100%\">");
		                this.items.moveToFirst();
		                // The do-while writes the first row without checking the result of
		                // moveToFirst.
		                do
		        		{
		                	String wordFrom = items.getString(items.getColumnIndex(wordOriginalColumnName+"_accented"));
		                	// Semicolon-separated translations are rendered one per line, e.g.
		                	// "word;speech" becomes "word<br />speech".
		                	String wordTo = items.getString(items.getColumnIndex(wordTranslationColumnName+"_accented")).replaceAll(";", "<br />");
		                	
		                	String strCol1 = "<td style=\"width: 35%;\"><strong>"+wordFrom+"</strong></td>";
		        			String strCol2 = "<td style=\"width: 45%\">"+wordTo+"</td>";
		        			String strCol3 = "<td style=\"width: 10%\">"+Utils.getCursorString(items, "strong", "")+"</td>";
		        			// Missing values fall back to ""; occurrences get an "x" suffix, e.g.
		        			// 12 becomes "12x".
		        			String strCol4 = "<td style=\"width: 10%\">"+Utils.getCursorString(items, "occurrences", "")+"x</td>";
		        			out.write("<tr>"+strCol1+strCol2+strCol3+strCol4+"</tr>");
		        			
		        		} while(items.moveToNext());
	
		                out.write("</table>");
		                
		                //FOOTER
		                out.write(getString(R.string.exportHtmlFooter));		                
		                out.close();
		                
		                this.items.moveToPosition(tmpPos);
		                
		                //start email program
		                Intent i = new Intent(Intent.ACTION_SEND);		                
		                i.setType("message/rfc822");
		                i.putExtra(Intent.EXTRA_SUBJECT, Config.appName+" wordlist");
		                if(fl!=null){i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fl.getAbsolutePath()));}
		                i.putExtra(Intent.EXTRA_TEXT, "");
		                
		                try
		                {
		                	// If no app handles the send intent, a toast is shown instead.
		                	startActivity(Intent.createChooser(i, "Send mail..."));
		                }
		                catch (ActivityNotFoundException ex)
		                {
		                	Toast.makeText(VocabularyExerciseActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		                }
		            }
		        }
		        catch(IOException e)
		        {
		            Debug.log("Could not write file " + e.getMessage(), true);
		            this.items.moveToPosition(tmpPos);
		        }
	    	}
	    }
	}
}
