package EM;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileH {

	/**
	 * Writes the bytes at url into file. The connection is opened first, so a download that fails
	 * leaves no empty file behind.
	 */
	public void DownloadFile(String url, String file)
	{
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file))
		{
			in.transferTo(out);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
