package com.obnevo.puzzlebook;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import androidx.core.content.ContextCompat;

import com.crosswordshop2.R;

import java.io.File;

public class SettingsActivity extends PreferenceActivity {
	public static SettingsActivity Instance = null;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  Instance = this;
	  addPreferencesFromResource(R.xml.preferences);
	  try {
	  CheckBoxPreference externalPref = (CheckBoxPreference)findPreference("EXTERNAL_STORAGE");
	  if (externalPref != null) {
		  // external storage option only makes sense with a second storage volume
		  File[] outputDirs = ContextCompat.getExternalFilesDirs(this, null);
		  externalPref.setEnabled(outputDirs.length >= 2);
	  }
	  } catch (Exception e) {
		  DBUtil.postError(e);
	  }
	  
	  // Reload the static Settings fields from the preferences this screen edits.
	  Settings.initSettingsListener(this);
	 }
	
	 String dialogMessage = null;
	 @Override
	 protected android.app.Dialog onCreateDialog( int id ) {
		getResources();
	    switch ( id ) {
	        // Must match the id passed by showOkDialog.
	        case 101:
	            return new AlertDialog.Builder(this)
	                    .setTitle(Game.r.getString(R.string.info))
	                    .setMessage(dialogMessage)
	                    .setPositiveButton("Ok",
	                            (dialog, whichButton) -> {
	                            	
	                            })
	                    .create();
	        default:
	            return null;
	    }
	 }

	 @Override
	 public void onDestroy() {
	  super.onDestroy();
	 }
	 
	 @Override
	 public void onPause(){
		 super.onPause();
	 }
	 @Override
	 public void onResume(){
		 super.onResume();
	 }
	 /**
	  * This can be called from any thread; the dialog is shown on the UI thread. The message is
	  * stored and the old dialog removed before showDialog, so onCreateDialog builds it with this
	  * message.
	  */
	 public void showOkDialog(String message) {
		 Game.Instance.runOnUiThread(() -> {

			 dialogMessage = message;
			 removeDialog(101);
			 showDialog(101);
		 });
	 }

}
