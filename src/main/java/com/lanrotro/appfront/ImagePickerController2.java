/*
 * Android image picker. It advertises capabilities from the package manager's camera features and
 * fulfils pick requests by launching system activities through the host launcher, returning
 * futures of URIs. Gallery picks are resolved by PickResultHandler. Camera captures write into a
 * temporary or DCIM file, which PickedFileHandler resolves via buildResultUri, while
 * PickCompletionDone and TempFileCleanupObserver clean up. saveBuffer writes bytes on a lazily
 * created writer executor, and resetCapabilities shuts that executor down.
 */
package com.lanrotro.appfront;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import appfront.application.ApplicationStateNotification;
import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.ui.imagepicker.ImagePickerControllerCameraDevice;
import appfront.ui.imagepicker.ImagePickerControllerMediaType;
import appfront.ui.imagepicker.ImagePickerControllerSourceType;
import appfront.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

//=============================================================================
public class ImagePickerController2 extends ImagePicker
{
    /**
     * Created lazily on the first saveBuffer and shut down in resetCapabilities.
     */
    @Nullable private Executor writerExecutor;
    
  	/**
  	 * Launcher used to start picker and camera activities and to reach the Android Context for the
  	 * package manager, content resolver and media scanner.
  	 */
  	@Nonnull ActivityLauncher host;

    //=========================================================================
    public ImagePickerController2(@Nonnull ActivityLauncher launcher)
    {
    	host = launcher;
    }

    //=========================================================================
    private Executor getWriterExecutor()
    {
    	// Created on first use. resetCapabilities shuts it down and clears the field, so a later
    	// saveBuffer starts a fresh one.
    	if (writerExecutor == null)
    		writerExecutor = Executor.newThreadExecutor("ImageWriter");
    	
    	return writerExecutor;
    }

    //=========================================================================
    @Override
    public void resetCapabilities()
    {
    	super.resetCapabilities();
    	
    	if (writerExecutor != null)
    	{
    		writerExecutor.shutdown();
    		writerExecutor = null;
    	}
    }

    //=========================================================================
    public @Nonnull ActivityLauncher getHost()
    {
    	return host;
    }

    //=========================================================================
    @Override
    protected PickerCapabilities createCapabilities()
    {
    	PickerCapabilities result = new PickerCapabilities();
    	
    	PackageManager packageManager = host.getContext().getPackageManager();
    	
    	// Each camera device present is offered every media type. The CAMERA source is advertised
    	// only if at least one camera exists.
    	boolean hasFront = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    	boolean hasRear = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    	
    	EnumSet<ImagePickerControllerMediaType> allMediaTypes = EnumSet.allOf(ImagePickerControllerMediaType.class);
    	
    	if (hasFront)
    		result.mediaTypesByCamera.put(ImagePickerControllerCameraDevice.FRONT, allMediaTypes);

    	if (hasRear)
    	{
    		result.mediaTypesByCamera.put(ImagePickerControllerCameraDevice.REAR, allMediaTypes);
    		
    		// REAR is added to camerasWithFlash only when the device reports a flash.
    		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
    			result.camerasWithFlash.add(ImagePickerControllerCameraDevice.REAR);
    	}

    	if (hasFront || hasRear)
    		result.mediaTypesBySource.put(ImagePickerControllerSourceType.CAMERA, allMediaTypes);

    	// The library and saved-album sources are always advertised, even on devices without
    	// cameras.
    	result.mediaTypesBySource.put(ImagePickerControllerSourceType.PHOTO_LIBRARY, allMediaTypes);
    	result.mediaTypesBySource.put(ImagePickerControllerSourceType.SAVED_PHOTOS_ALBUM, allMediaTypes);
    	
    	return result;
    }

    //=========================================================================
    @Override
    public Future<URI> pick(PickerOptions options)
    {
    	Future<URI> result;
    	
    	// Only CAMERA launches a capture; every other source type, including SAVED_PHOTOS_ALBUM,
    	// goes to the gallery picker.
    	switch (options.sourceType)
    	{
    	case CAMERA:
    		result = captureMedia(options);
    		break;

    	default:
    		result = pickFromGallery(options);
    		break;
    	}
    	
    	return result;
    }

    //=========================================================================
    @Nonnull
    private Future<URI> pickFromGallery(PickerOptions options)
    {
    	Intent intent = new Intent();
    	
        intent.setAction(Intent.ACTION_PICK);
    			
    	// VIDEO browses the external video collection; any other media type browses external
    	// images.
    	switch (options.mediaType)
    	{
    	case VIDEO:
            intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    		break;
    		
    	default:
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    		break;
    	}

    	// PickResultHandler turns the returned intent's data URI into a platform: URI, or fails
    	// with CancellationException when no URI came back.
    	return host.startForResult(intent).then(new PickResultHandler(this));
    }

    //=========================================================================
    @Nonnull
    private Future<URI> captureMedia(PickerOptions options)
    {
    	Intent intent = new Intent();

    	String extension;
    	
    	switch (options.mediaType)
    	{
    	case VIDEO:
    		extension = "mp4";
    		
    		intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
    		// LOW quality maps to the video quality extra 0, and every other quality maps to 1.
    		switch (options.quality)
    		{
    		case LOW:
	            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
    			break;
    			
    		default:
	            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    			break;
    		}
    		
    		// maxSize is used as a duration limit in seconds and rounded: 12.6 becomes 13, while
    		// 0.4 rounds to 0 and adds no limit.
    		if (0 < options.maxSize)
    		{
    			int maxDuration = (int) Math.round(options.maxSize);
    			if (maxDuration > 0)
    				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
    		}
    		
    		break;

    	default:
    		extension = "jpg";
    		
    		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    		break;
    	}
    	
    	// FRONT sets the camera-facing extra to 1; every other device sets it to 0.
    	switch (options.cameraDevice)
    	{
    	case FRONT:
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
    		break;
    		
    	default:
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
    		break;
    	}
    	
    	final File file;
    	final boolean temporary;
    	
    	switch (options.destinationType)
    	{
    	case TEMPORARY_STORE:
    		try
    		{
	    		// Temporary captures go to a new file in the default temp directory. Any failure
	    		// in creating the file or widening its permissions ends the pick with a failed
	    		// future, and the camera is not launched.
	    		file = File.createTempFile("appfrontImagePicker", "." + extension);
	    		file.getParentFile().mkdirs();
	    		// the camera app must be able to write the file
	    		if (!file.setWritable(true, false))
	    			throw new IOException();
	    		if (!file.setReadable(true, false))
	    			throw new IOException();
	    		temporary = true;
    		}
    		catch (IOException e)
    		{
    			return Future.errorOf(e);
    		}
    		
    		break;

    	default:
    		// Non-temporary captures go straight into the public DCIM directory, named by the
    		// current time in milliseconds plus the extension.
    		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), System.currentTimeMillis() + "." + extension);
    		temporary = false;
    		break;
    	}
    	
        // Tells the camera app to write its output to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        
        // Registered before launching, so the file is still handled if the app terminates while
        // the camera is open; PickCompletionDone removes the registration.
        final ObserverRegistration cleanupRegistration = NotificationCenter.defaultCenter().addObserver(ApplicationStateNotification.TYPE, new TempFileCleanupObserver(this, temporary, file));
        
        // PickedFileHandler resolves the outcome through buildResultUri, and PickCompletionDone
        // then scans or deletes the file depending on success.
        final Future<URI> result = host.startForResult(intent).then(new PickedFileHandler(this, file, temporary));
        result.done(new PickCompletionDone(this, cleanupRegistration, temporary, file));
        
		return result;
    }

    //=========================================================================
    protected URI buildResultUri(Pair<Integer, Intent> result, File file, boolean temporary) throws IOException
    {
		// Resolution order: a non-empty output file wins. Otherwise the returned intent's data URI
		// is used, and it is copied into the file when it is not a file URI and the capture was
		// temporary.
		URI uri;

		// The capture is finished, so the wide permissions granted for the camera app are cut back
		// to owner-only read and write.
		file.setWritable(false, false);
		file.setWritable(true, true);
		file.setReadable(false, false);
		file.setReadable(true, true);

		Intent data = result.getRight();
		
		if (0 < file.length())
		{
			// When the camera filled the file and also returned a non-file URI for a temporary
			// capture, that extra content entry is deleted through the content resolver.
			if (temporary && data != null && data.getData() != null && !data.getData().getScheme().equalsIgnoreCase("file"))
				getHost().getContext().getContentResolver().delete(data.getData(), null, null);

			uri = file.toURI();
		}
		else
		{
			// An empty file with no returned data means nothing was captured, which is reported as
			// cancellation.
			if (data == null || data.getData() == null)
				throw new CancellationException();
			
			if (data.getData().getScheme().equalsIgnoreCase("file"))
				uri = new File(data.getData().getPath()).toURI();
			else if (temporary)
			{
				// Content is copied into the file in 16 KiB chunks, and both streams are closed
				// even if the copy fails. The source entry is deleted only after a complete copy.
				InputStream in = getHost().getContext().getContentResolver().openInputStream(data.getData());
				try
				{
					OutputStream out = new FileOutputStream(file);
					try
					{
						byte[] buffer = new byte[16384];

						for (;;)
						{
							int read = in.read(buffer);
							if (read < 0)
								break;
							out.write(buffer, 0, read);
						}
					}
					finally
					{
						out.close();
					}
				}
				finally
				{
					in.close();
				}

				getHost().getContext().getContentResolver().delete(data.getData(), null, null);

				uri = file.toURI();
			}
			else
			{
				// A non-temporary capture returned only as a content URI is passed on wrapped in
				// the platform: scheme, the same way gallery picks are.
				uri = URI.create("platform:" + data.getData());
			}
		}

		return uri;
    }

	//=========================================================================
	@Override
	public Future<URI> saveBuffer(ByteBuffer buffer, String extension)
	{
		// The write runs on the writer executor; MediaScanThen receives the resulting File along
		// with the extension.
		Future<File> fileFuture = getWriterExecutor().submit(new ImageWriteTask(this, extension, buffer));
		return fileFuture.then(new MediaScanThen(this, extension));
	}
}
