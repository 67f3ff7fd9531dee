/*
 * Dialog-sized screen that composes one beep to the recipient in the "to" extra and hands it back
 * to the caller as its result. The "action" extra picks the mode: 0 shows the friend's avatar and
 * name with a text box and character counter, 1 opens a chooser of camera apps and the gallery.
 * onActivityResult compresses the picked or captured picture into tempImage, and the beep button
 * either returns the typed text or uploads tempImage through BeeperClient and returns the uploaded
 * file's URL. Every result intent carries "to", "text" and "action"; the dismiss button returns
 * RESULT_CANCELED.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavel.android.backend.Helpers;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.fenlavel.android.beeperclient.network.ImageDownloader;
import com.fenlavel.android.imaging.ImageCompressor;
import com.gc.materialdesign.views.ButtonFlat;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ActionsActivity extends Activity
{


	ImageView imageView;
	SmoothProgressBar uploadBar;
	View mImageBeep;
	View mTextBeep;
	EditText txt;
	String toId;
	/**
	 * Request code for the image chooser, checked again in onActivityResult.
	 */
	private final int CAMERA_REQUEST = 1;
	/**
	 * Compressed copy made in onActivityResult and uploaded by the beep button; null means there
	 * is nothing to send.
	 */
	File tempImage = null;
	/**
	 * Camera output target, created once by addPhoto and reused on later picks; deleted after a
	 * successful upload.
	 */
	File imageFile = null;

	/**
	 * 0 for a text beep, 1 for an image beep; read in onCreate and reused by the beep button and
	 * onResume.
	 */
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actions);
		// Full width but only as tall as its content, so the activity shows as a panel rather than
		// full screen.
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		toId = getIntent().getStringExtra("to");
		final String url = getIntent().getStringExtra("fimage");
		String name = getIntent().getStringExtra("fname");
		int gender = getIntent().getIntExtra("gender", -1);
		final boolean isMulti = getIntent().getBooleanExtra("multi", false);

		uploadBar = (SmoothProgressBar)findViewById(R.id.upload_progress);
		mTextBeep=findViewById(R.id.text_layout);
		mImageBeep=findViewById(R.id.image_layout);
		action = getIntent().getIntExtra("action", 0);
		switch (action)
		{
			case 0:
				ImageView avatar = (ImageView) findViewById(R.id.friend_avatar_txt);




				// Avatar choice: the given URL first, otherwise a single-user placeholder for one
				// friend or the multi-user placeholder when "multi" is set.
				if (url != null && !url.isEmpty())
				{
					// Backend URLs are loaded unchanged; any other URL gets "&&sz=100" appended to
					// its query text.
					String imageUrl = (url.startsWith(BeeperApplication.getBackendUrl()))?url:url + "&&sz=100";
					ImageDownloader.getImageLoader(getApplicationContext()).load(Uri.parse(imageUrl)).into(avatar);
				}
				else if(!isMulti)
				{
					if (gender == 0)
					{
						Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.userimageplaceholder).into(avatar);
					}
					else if (gender == 1)
					{
						Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.userimageplaceholder).into(avatar);
					}
					else
					{
						Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.userimageplaceholder).into(avatar);
					}
				}
				else
				{
					Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.multiusersplaceholder).into(avatar);
				}
				TextView fname = (TextView) findViewById(R.id.friend_name_txt);
				fname.setText(name);
				// Text mode hides the image panel.
				mImageBeep.setVisibility(View.GONE);
				final TextView counter = (TextView) findViewById(R.id.counter);
				txt = (EditText) findViewById(R.id.txtbeep);
				// Keeps the keyboard up and resizes the window so the buttons stay above it.
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				txt.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{

						// Shows the current length after every edit, e.g. typing "hi" shows 2.
						counter.setText(String.valueOf(s.length()));
					}

				});
				break;
			case 1:
				ImageView avatarimg = (ImageView) findViewById(R.id.friend_avatar);




				if (url != null && !url.isEmpty())
				{

					String imageUrl = (url.startsWith(BeeperApplication.getBackendUrl()))?url:url + "&&sz=100";

					ImageDownloader.getImageLoader(getApplicationContext()).load(Uri.parse(imageUrl)).into(avatarimg);
				}
				else if(!isMulti)
				{
					if (gender == 0)
					{
						Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.userimageplaceholder).into(avatarimg);
					}
					else if (gender == 1)
					{
						Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.userimageplaceholder).into(avatarimg);
					}
					else
					{
						Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.userimageplaceholder).into(avatarimg);
					}
				}
				else
				{
					Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.multiusersplaceholder).into(avatarimg);
				}
				TextView fldname = (TextView) findViewById(R.id.friend_name);
				fldname.setText(name);
				// Image mode hides the text panel.
				mTextBeep.setVisibility(View.GONE);
				imageView = (ImageView)findViewById(R.id.imagebeep);
				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						addPhoto();
					}
				});

				// The chooser opens straight away; tapping the image opens it again for another
				// pick.
				addPhoto();
				break;
		}

		final ButtonFlat dismiss_btn = (ButtonFlat) findViewById(R.id.dismiss_btn);
		dismiss_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});


		final ButtonFlat beep_btn = (ButtonFlat) findViewById(R.id.beep_btn);
		beep_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled to stop a second tap while a send is pending; each path that does not
				// finish the activity enables it again.
				v.setEnabled(false);
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("to", toId);
				switch (action)
				{
					case 0:
						// Empty text shows an error on the field and keeps the screen open.
						if (txt.getText().length() > 0)
						{
							returnIntent.putExtra("text", txt.getText().toString());
							returnIntent.putExtra("action", action);
							setResult(RESULT_OK, returnIntent);
							finish();
						}
						else
						{
							txt.setError(getString(R.string.emptytxt_error));
							txt.requestFocus();
							v.setEnabled(true);
						}
						break;
					case 1:
						// With no image chosen there is nothing to send, so the button stays
						// enabled; with one it stays disabled until the upload callback answers.
						v.setEnabled(tempImage == null);
						if (tempImage != null)
						{
							showProgress(true);
							// The compressed file is sent as a multipart/form-data part.
							TypedFile file = new TypedFile("multipart/form-data", tempImage);
							BeeperClient.getInstance().uploadAttach(HelperUtility.getAuthorizationString(true, null, null), file, new Callback<StatusResponse>()
							{
								@Override
								public void success(StatusResponse statusResponse, Response response)
								{
									// The activity finishes only when the response status is true;
									// otherwise it stays open for another try, as on failure.
									if (statusResponse.getStatus())
									{
										showProgress(false);

										if(imageFile!=null)
										{
											imageFile.delete();
										}
										// The "url" entry of the response extras becomes the
										// "text" extra, so in image mode the caller gets the
										// uploaded URL in place of typed text.
										returnIntent.putExtra("text", statusResponse.getExtras().get("url").toString());
										returnIntent.putExtra("action", action);
										setResult(RESULT_OK, returnIntent);
										finish();
									}
									else
									{
										showProgress(false);
										v.setEnabled(true);
									}
								}

								@Override
								public void failure(RetrofitError error)
								{
									// On failure the activity stays open, for another try.
									showProgress(false);
									v.setEnabled(true);
								}
							});
						}
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only chooser results with RESULT_OK are handled; a cancel leaves tempImage as it was.
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK)
		{
			String path = null;
			try
			{
				// A new temp file per result receives the compressed picture.
				tempImage = Helpers.createTempImageFile();
				// A data intent carries the picked URI; with none, the camera has written into
				// imageFile through EXTRA_OUTPUT. A data intent with no URI makes getData() null,
				// which throws here and ends in the catch below, where tempImage is reset.
				if (data != null)
				{
					// API levels above 19 use the KitKat-and-above resolver; 19 and below use the
					// older one.
					if (Build.VERSION.SDK_INT > 19)
					{
						path = Helpers.getRealPathFromUriKitKatAndAbove(Uri.parse(data.getData().toString()));
					}
					else
					{
						path = Helpers.getRealPathFromUri(Uri.parse(data.getData().toString()));
					}
					imageView.setImageBitmap(ImageCompressor.compressImage(path, tempImage));
				}
				else
				{
					// Camera case: the compressor reads the picture from imageFile's path.
					imageView.setImageBitmap(ImageCompressor.compressImage(imageFile.getPath(), tempImage));
				}
			}
			catch (Exception e)
			{
				Log.e("BEEPER", (e.getMessage() == null) ? "Image Error" : e.getMessage());
				// With no picked URI there is nothing to fall back to; the screen stays for another pick,
				// with no image to send.
				if (data == null || data.getData() == null)
				{
					tempImage = null;
					return;
				}
				// Retries the picked URI with the KitKat-and-above resolver and falls back to the
				// older resolver if that throws.
				try
				{
					path = Helpers.getRealPathFromUriKitKatAndAbove(Uri.parse(data.getData().toString()));
				}
				catch (Exception ex)
				{
					Log.e("BEEPER", (ex.getMessage() == null) ? "Image Error" : ex.getMessage());
					path = Helpers.getRealPathFromUri(Uri.parse(data.getData().toString()));
				}
				imageView.setImageBitmap(ImageCompressor.compressImage(path, tempImage));
			}
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// txt is found only in text mode, so image mode skips this.
		if(action==0) {
			// The focus listener is installed before requestFocus so that gaining focus triggers
			// it and brings up the keyboard.
			ShowInputMethod(txt);
			txt.setFocusableInTouchMode(true);
			txt.requestFocus();
		}
	}

	/**
	 * Builds one explicit capture intent per camera app, each writing to imageFile, and offers
	 * them beside a gallery GET_CONTENT pick in one chooser. If imageFile cannot be created, no
	 * camera entries are added and only the gallery is offered.
	 */
	private void addPhoto()
	{
		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam)
		{
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);

			try
			{
				// Created on the first call only, so repeated picks write to the same file.
				if (imageFile == null)
				{
					imageFile =  Helpers.createImageFile();
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (imageFile != null)
			{
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				cameraIntents.add(intent);
			}
		}
		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image To Beep");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

		// The chosen app's result returns to onActivityResult under CAMERA_REQUEST.
		startActivityForResult(chooserIntent, CAMERA_REQUEST);
	}

	private void ShowInputMethod(View v)
	{
		// The keyboard is requested each time the view gains focus, not just once.
		v.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, 0);
				}
			}
		});

	}
	/**
	 * Shows the upload bar while a send is pending and removes it from layout otherwise.
	 */
	public void showProgress(boolean show)
	{
		uploadBar.setVisibility(show?View.VISIBLE:View.GONE);
	}
}
