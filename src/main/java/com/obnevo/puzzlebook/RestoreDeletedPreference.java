/*
 * A list preference that offers the magazines flagged as deleted in the shared preferences for
 * restoring. init builds the entries from keys ending in "_deleted". Confirming a choice removes
 * that flag, refreshes the shop books and rebuilds the list, so the restored magazine drops out of
 * it.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.obnevo.puzzlebook.model.MagazineInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RestoreDeletedPreference extends ListPreference {
	
	public RestoreDeletedPreference(Context context) {
		super(context);
		init();
	}
	
	public RestoreDeletedPreference(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
            return 0;
    }

    /**
     * Left empty, so no stored value is restored into this preference.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }
	
	private void updatePreference(int index) {
	}
	
	/**
	 * Builds parallel name and value lists from the preference keys. A key such as "42_deleted"
	 * yields value "42" and the magazine's name, or "42" when no info exists. A key whose prefix
	 * before the first underscore is not a number is logged and skipped. The preference is enabled
	 * only when at least one entry was found.
	 */
	private void init() {
		if (Game.Instance == null)
			return;
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		Set<? extends Map.Entry<String, ?>> set = Game.pref.getAll().entrySet();
		Iterator<? extends Map.Entry<String, ?>> it = set.iterator();
		while(it.hasNext()){
			Map.Entry<String, ?> entry = (Map.Entry<String, ?>)it.next();
			String _key = entry.getKey();
			Object _val = entry.getValue();
			
			if(_key.endsWith("_deleted")){
				try {
					int id = Integer.parseInt(_key.split("_")[0]);
					MagazineInfo magInfo = DBUtil.getMagazineInfo(id);
					// The ternary picks magInfo.name or the id text; "" + id applies only to the
					// fallback.
					names.add(magInfo != null?magInfo.name:"" + id);
					values.add("" + id);
				} catch (NumberFormatException e) {
			        Log.e(Game.TAG, e.getLocalizedMessage(), e);
				}
			}
		}
		if(names.size() > 0){
			CharSequence[] charSequenceItems = new CharSequence[names.size()];
			CharSequence[] charSequenceValues = new CharSequence[values.size()];
			for(int i = 0; i < names.size(); i++){
				charSequenceItems[i] = names.get(i);
				charSequenceValues[i] = values.get(i);
			}
			setEntries(charSequenceItems);
			setEntryValues(charSequenceValues);
			setEnabled(true);
		}else{
			setEnabled(false);
		}
	}
	
	@Override
	protected void onDialogClosed (boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// getValue is the chosen magazine id, so for example "42" removes key "42_deleted". commit
		// writes the change synchronously before the shop is refreshed.
		if (positiveResult && getValue() != null) {
            SharedPreferences.Editor edit = Game.pref.edit();
            edit.remove(getValue()+ "_deleted");
            edit.commit();
			if (Game.mMagazineUI != null)
				Game.mMagazineUI.mShopView.updateBooks();
			init();
		}
	}

}
