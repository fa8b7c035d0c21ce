/*
 * Writes a byte buffer to a new DCIM file, named by the current time in milliseconds plus the
 * extension, and returns that File. The buffer's position is left unchanged.
 */
package com.lanrotro.appfront;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

//=============================================================================
class ImageWriteTask implements Callable
{
    final ImagePickerController2 owner;
	private final String extension;
	private final ByteBuffer buffer;

	//=========================================================================
	ImageWriteTask( ImagePickerController2 owner, String extension, ByteBuffer buffer)
	{
	    this.owner = owner;
		this.extension = extension;
		this.buffer = buffer;
	}

	//=========================================================================
	@Override
	public Object call() throws Exception
	{
		return writeToFile();
	}

	//=========================================================================
	public File writeToFile() throws Exception
	{
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), System.currentTimeMillis() + "." + extension);
		OutputStream output = new FileOutputStream(file);
		try
		{
			// An array-backed buffer is written in one call, starting at arrayOffset plus
			// position.
			if (buffer.hasArray())
			{
				output.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
			}
			else
			{
				byte[] bytes = new byte[16384];
				int bytesWritten;
				// Other buffers are copied through a duplicate in 16 KiB chunks, so the original
				// position stays put. Example: 40000 remaining bytes go out as 16384, 16384 and
				// 7232.
				for (ByteBuffer dup = buffer.duplicate(); dup.hasRemaining();)
				{
					bytesWritten = Math.min(bytes.length, dup.remaining());
					dup.get(bytes, 0, bytesWritten);
					output.write(bytes, 0, bytesWritten);
				}
			}
		}
		finally
		{
			output.close();
		}
		
		return file;
	}
}
