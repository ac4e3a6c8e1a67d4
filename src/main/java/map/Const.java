package map;

import java.io.File;
import java.net.URL;

public class Const
{
	// two parts: LoadMapPanel extracts only CACHE_DIR/<prefecture>/<file>
	public static final String CACHE_DIR = ".map" + File.separator + "cache";
	/**
	 * Resolved next to this class on the classpath; null when files.csv is not there.
	 */
	public static final URL FILE_LIST = Const.class.getResource("files.csv");
}
