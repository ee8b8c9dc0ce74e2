/*
 * Starts gallery or camera activities from a Fragment and turns their results into bitmaps and
 * JPEG files. decodeResultBitmap loads the returned Uri with Picasso, scaled to fit a maximum
 * size. Below KitKat it falls back to the MediaStore file path or to an inline "data" extra.
 * saveBitmap writes a bitmap as JPEG into the app's external pictures directory under a
 * timestamped name and then recycles it. Picasso's get blocks, so decoding is done off the main
 * thread.
 */
package com.zalnonia.passenger.hitch.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.PassengerApplication2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ImagePicker
{
	private static final String	TAG	= ImagePicker.class.getSimpleName();

	/**
	 * Helper function to start a Activity to chose picture from Gallery
	 */
	public static void startPickImage( Fragment fragment, int requestCode )
	{
		fragment.startActivityForResult( createPickImageIntent(), requestCode );
	}

	/**
	 * Build the Pick Image intent by creating {@link Intent#ACTION_GET_CONTENT} Intent
	 */
	public static Intent createPickImageIntent()
	{
		Intent i = new Intent( Intent.ACTION_GET_CONTENT, null );
		i.setType( "image/*" );

		return i;
	}

	/**
	 * Helper function to start a Activity to capture picture from Camera
	 */
	public static void startCameraCapture( Fragment fragment, int requestCode, Uri imageUri )
	{
		Intent i = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		// EXTRA_OUTPUT asks the camera app to write the full-size image to imageUri, so the caller
		// reads the picture from that Uri, not from the result intent.
		i.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );
		fragment.startActivityForResult( i, requestCode );
	}

	/**
	 * Decode the ActivityResult from startPickImage
	 */
	public static Bitmap decodeResultBitmap( Context context, Intent data, int maxWidth, int maxHeight )
	{
		Bitmap bitmap = null;
		// An absent result intent yields null.
		if( data == null )
		{
			return bitmap;
		}

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			// resize with centerInside keeps the aspect ratio and fits the whole image in the box:
			// 4000x3000 with an 800x800 limit gives 800x600.
			RequestCreator request = Picasso.with( context ).load( data.getData() ).resize( maxWidth, maxHeight ).centerInside();
			try
			{
				bitmap = request.get();
			}
			catch( IOException e )
			{
				Logger.debug( TAG, e.getMessage() );
			}
		}
		else
		{
			Uri originalUri = data.getData();
			if( originalUri != null )
			{
				try
				{
					bitmap = Picasso.with( context ).load( originalUri ).resize( maxWidth, maxHeight ).centerInside().get();
				}
				catch( IOException e )
				{
					Logger.debug( TAG, e.getMessage() );
				}

				// If the Uri could not be loaded directly, its MediaStore DATA path is looked up
				// and loaded as a File. A null path becomes a null File.
				if( null == bitmap )
				{
					try
					{
						String path = queryDataPath( context, originalUri, null, null );
						File file = path == null ? null : new File( path );
						bitmap = Picasso.with( context ).load( file ).resize( maxWidth, maxHeight ).centerInside().get();
					}
					catch( IOException e )
					{
						Logger.debug( TAG, e.getMessage() );
					}
				}
			}
			else
			{
				// With no Uri, the bitmap in the "data" extra is used as it is, without the resize
				// applied to the other branches.
				Bundle bundle = data.getExtras();
				if( bundle != null )
				{
					bitmap = (Bitmap) bundle.get( "data" );
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
	 * The finally closes the cursor on every exit, including the early return.
	 */
	private static String queryDataPath( Context context, Uri uri, String selection, String[] selArgs )
	{
		String filePath = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query( uri, filePathColumn, selection, selArgs, null );
			if( cursor == null )
			{
				return null;
			}
			if( cursor.moveToFirst() )
			{
				int columnIndex = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
				filePath = cursor.getString( columnIndex );
			}
		}
		finally
		{
			if( cursor != null )
			{
				cursor.close();
			}
		}
		return filePath;
	}

	/**
	 * Returns the written path, or null when the bitmap is null, the directory cannot be made, an
	 * old file cannot be deleted, or any exception occurs.
	 */
	public static String saveBitmap( Bitmap bitmap )
	{
		Logger.debug( TAG, "saveFile" );
		if( bitmap == null )
		{
			return null;
		}

		String filePath = null;
		FileOutputStream fos = null;
		try
		{
			filePath = createImageFilePath();

			if( TextUtils.isEmpty( filePath ) )
			{
				return null;
			}

			File file = new File( filePath );
			// Names have one-second resolution, so a second save within the same second finds the
			// earlier file and removes it first.
			if( file.exists() )
			{
				boolean isDeleted = file.delete();
				if( !isDeleted )
				{
					return null;
				}
			}

			fos = new FileOutputStream( file );
			// JPEG at quality 80 on the 0-100 scale.
			bitmap.compress( Bitmap.CompressFormat.JPEG, 80, fos );
		}
		catch( Exception e )
		{
			filePath = null;
			Logger.debug( TAG, e.getMessage() );
		}
		finally
		{
			// This finally also runs after the early returns, so any non-null bitmap passed in is
			// recycled and must not be used by the caller afterwards.
			if( null != bitmap )
			{
				bitmap.recycle();
			}
			if( fos != null )
			{
				try
				{
					fos.close();
				}
				catch( IOException e )
				{
					Logger.debug( TAG, e.getMessage() );
				}
			}
		}

		return filePath;
	}

	private static String createImageFilePath()
	{
		String imageFilePath = null;

		File storageDir = PassengerApplication2.getInstance().getExternalFilesDir( Environment.DIRECTORY_PICTURES );
		if( storageDir.exists() || storageDir.mkdirs() )
		{
			// The timestamp pattern gives names like IMG_yyyyMMdd_HHmmss.jpeg inside the
			// app-specific Pictures directory.
			CharSequence datetime = DateFormat.format( "yyyyMMdd_HHmmss", Calendar.getInstance( Locale.getDefault() ) );
			String fileName = "IMG_" + datetime + ".jpeg";
			imageFilePath = storageDir.getPath() + File.separator + fileName;
		}

		return imageFilePath;
	}

	public static boolean hasExternalPicturesDir()
	{
		// This checks the shared public Pictures directory, which is not the app-specific one that
		// createImageFilePath writes into.
		File picturesDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
		return picturesDir.exists() || picturesDir.mkdirs();
	}

	/**
	 * Returns the text after the last dot, so "photo.jpeg" gives "jpeg". It returns null for null
	 * or empty input, for no dot, or for a trailing dot, as in "photo.".
	 */
	public static String getFileExtension( String path )
	{
		String extension = null;

		if( null != path )
		{
			if( path.length() > 0 )
			{
				int lastDot = path.lastIndexOf( '.' );

				if( lastDot > -1 )
				{
					if( lastDot < (path.length() - 1) )
					{
						extension = path.substring( lastDot + 1 );
					}
				}
			}
		}

		return extension;
	}
}
