package web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebUtilities
{
	// lines of "prefecture,city,path", into prefecture -> (city -> path) in file order
	public static Map<String, Map<String, String>> loadFileList(final URL url)
			throws IOException
	{
		final Map<String, Map<String, String>> files = new LinkedHashMap<String, Map<String, String>>();
		// The list is read as UTF-8, whatever the platform charset.
		final BufferedReader in = new BufferedReader(new InputStreamReader(
				url.openStream(), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null)
		{
			// A line with fewer than three fields throws. A city repeated within a prefecture
			// keeps its last path.
			final String[] fields = line.split(",");
			if (!files.containsKey(fields[0]))
				files.put(fields[0], new LinkedHashMap<String, String>());
			files.get(fields[0]).put(fields[1], fields[2]);
		}
		in.close();
		return files;
	}
	
	// closes out but not in, which may be an archive going on to its next entry
	public static void copy(final InputStream in, final OutputStream out)
			throws IOException
	{
		final byte[] buffer = new byte[8192];
		int length;
		// read gives -1 only at the end, so a read of zero bytes keeps the loop going.
		while ((length = in.read(buffer)) != -1)
			out.write(buffer, 0, length);
		out.close();
	}
}
