/*
 * A settings preference whose row shows a single button that calls CloudSaver.createReport when
 * tapped. It holds no value of its own: onSetInitialValue does nothing and the default value is
 * fixed at 0.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;

public class ButtonPreference extends Preference 
{
	
	public ButtonPreference(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public ButtonPreference(Context context, AttributeSet set)
    {
        super(context, set);
    }
	
	public ButtonPreference(Context context)
    {
        super(context);
    }
	
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) 
	{
	}
	
	private void updatePreference(int newValue) 
	{
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) 
	{
		// The view built by the superclass is discarded and replaced by this layout.
		super.onCreateView(parent);
		
		LinearLayout.LayoutParams params;
		
		LinearLayout layout = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		params.weight = 1.0f;

		layout.setPadding(15, 5, 10, 5);
		layout.setOrientation(LinearLayout.HORIZONTAL);
	
		android.widget.Button button = new android.widget.Button(this.getContext());
		
		// Falls back to the literal "Report" when Game.r has not been set.
		button.setText(Game.r != null ? Game.r.getString(R.string.create_report) : "Report");
		button.setTextSize(16);
		button.setGravity(Gravity.NO_GRAVITY);
		button.setLayoutParams(params);
		button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				CloudSaver.createReport();
			}
		});
		layout.addView(button);

		// Gives the layout the widget_frame id that Preference uses for its widget area.
		layout.setId(android.R.id.widget_frame);
		return layout;
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) 
	{
		// Any default set in XML is ignored.
		return 0;
	}
}
