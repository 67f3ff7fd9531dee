package com.fenlavel.android.beeper_android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends BeeperActivityBase
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The version label comes from this fixed string, not from the package info.
		String versinName = "0.3";

		// version name of the app
		TextView version = (TextView) findViewById(R.id.version_name);
		version.setText("Version " + versinName);

		String fontPath = "fonts/glancho.ttf";

		// text view label
		TextView brand_txt = (TextView) findViewById(R.id.beeper_title);

// Loading Font Face
		Typeface tf = Typeface.createFromAsset(this.getAssets(), fontPath);
		brand_txt.setTypeface(tf);

		// retrieve cutom action bar from resource
		Toolbar appbar = (Toolbar) findViewById(R.id.app_bar);
		// set action bar
		setSupportActionBar(appbar);

		// enable action bar app icon for back button
		getSupportActionBar().setTitle(" About Beeper");
		// getSupportActionBar is only non-null after setSupportActionBar above, so these calls
		// must stay after it.
		getSupportActionBar().setLogo(R.drawable.beep_icon_square_24dp);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView bugreport = (TextView) findViewById(R.id.bug_report);
		// LinkMovementMethod makes the links in the bug report text clickable.
		bugreport.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// handle action items
		switch (item.getItemId())
		{
			//home menu item clicked
			case android.R.id.home:
				// CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity instead of
				// stacking a new one.
				startActivity(new Intent(AboutActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
