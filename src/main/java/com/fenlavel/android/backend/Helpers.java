package com.fenlavel.android.backend;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.businessUI.BeeperCallback;
import com.fenlavel.android.beeperclient.models.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Helpers
{
	private Helpers()
	{
	}

	/**
	 * The phone-book name for the number, or "" when there is none.
	 */
	public static String getContactName(String number)
	{
		if (number == null || number.isEmpty())
		{
			return "";
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = getResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor == null)
		{
			return "";
		}
		try
		{
			if (cursor.moveToFirst())
			{
				String name = cursor.getString(0);
				return (name == null) ? "" : name;
			}
			return "";
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Passes the phone's contacts that have a number, as a List of Contact, to callback.onSuccess.
	 * Runs on the caller's thread.
	 */
	public static void loadPhoneContacts(BeeperCallback callback)
	{
		List<Contact> contacts = new ArrayList<Contact>();
		try
		{
			String[] projection = {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER
			};
			Cursor cursor = getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
			if (cursor != null)
			{
				try
				{
					while (cursor.moveToNext())
					{
						String number = cursor.getString(1);
						if (number != null && !number.isEmpty())
						{
							contacts.add(new Contact(cursor.getString(0), number));
						}
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		catch (Exception ex)
		{
			callback.onError(ex.getMessage());
			return;
		}
		callback.onSuccess(contacts);
	}

	/**
	 * A new empty .jpg file in the app's external pictures dir, for the camera's output.
	 */
	public static File createImageFile() throws IOException
	{
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File storageDir = BeeperApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
	}

	/**
	 * A new .jpg file in the app's cache dir, for the compressed copy of a picture.
	 */
	public static File createTempImageFile() throws IOException
	{
		return File.createTempFile("BEEP_", ".jpg", BeeperApplication.getAppContext().getCacheDir());
	}

	public static String getRealPathFromUri(Uri uri)
	{
		if ("file".equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		return queryImagePath(uri, null, null);
	}

	/**
	 * Resolves a DocumentsContract image uri ("image:123") through MediaStore; any other uri as
	 * getRealPathFromUri does.
	 */
	public static String getRealPathFromUriKitKatAndAbove(Uri uri)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(BeeperApplication.getAppContext(), uri))
		{
			String docId = DocumentsContract.getDocumentId(uri);
			String id = docId.substring(docId.indexOf(':') + 1);
			return queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
		}
		return getRealPathFromUri(uri);
	}

	/**
	 * Writes the shown bitmap as PNG to a new file and returns its uri; null when the drawable is not
	 * a bitmap or the file cannot be written.
	 */
	public static Uri getLocalBitmapUri(ImageView imageView)
	{
		Drawable drawable = imageView.getDrawable();
		if (!(drawable instanceof BitmapDrawable))
		{
			return null;
		}
		Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
		File dir = BeeperApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (bmp == null || dir == null)
		{
			return null;
		}
		File file = new File(dir, "share_image_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out))
			{
				return null;
			}
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		return Uri.fromFile(file);
	}

	public static void showToast(String text, int duration)
	{
		Toast.makeText(BeeperApplication.getAppContext(), text, duration).show();
	}

	private static ContentResolver getResolver()
	{
		return BeeperApplication.getAppContext().getContentResolver();
	}

	private static String queryImagePath(Uri uri, String selection, String[] selectionArgs)
	{
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = getResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}
}
