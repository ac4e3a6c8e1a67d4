/*
 * Builds a side panel where a keyword filters a prefecture-to-city file list into archive URLs,
 * and a load action downloads, unpacks and registers the chosen maps. The search handler refills
 * the shared urls map and the result list. The load handler turns the list selection back into
 * URLs through that map. It caches each archive under a folder named after the URL's
 * second-to-last path segment and extracts its LHA entries there. It then refills the caller's
 * maps from the first archive's folder and refreshes the MapPanel.
 */
package sidepanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jp.gr.java_conf.dangan.util.lha.LhaHeader;
import jp.gr.java_conf.dangan.util.lha.LhaInputStream;

import map.Const;
import map.MapData;
import map.MapPanel;

import web.WebUtilities;

public class LoadMapPanel extends JPanel
{
	/**
	 * Shared with the caller; each load clears it and refills it with lower-case map directory
	 * names as keys.
	 */
	private final Map<String, MapData> maps;
	private final MapPanel panel;
	/**
	 * Search results keyed by prefecture name followed by city name; LinkedHashMap keeps the
	 * file-list order for display, and a repeated key keeps only the last URL.
	 */
	final Map<String, URL> urls;
	
	public LoadMapPanel(final Map<String, MapData> maps, final MapPanel panel)
			throws IOException
	{
		this.maps = maps;
		this.panel = panel;
		urls = new LinkedHashMap<String, URL>();
		setBackground(Color.WHITE);
		
		JPanel keywordPanel = new JPanel();
		keywordPanel.setLayout(new BorderLayout(4, 4));
		keywordPanel.setBackground(Color.WHITE);
		final JTextField keywordField = new JTextField();
		final JButton searchButton = new JButton("検索");
		keywordPanel.add(keywordField, BorderLayout.CENTER);
		keywordPanel.add(searchButton, BorderLayout.EAST);
		
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BorderLayout(4, 4));
		final JList resultList = new JList();
		resultPanel.add(new JScrollPane(resultList));
		final JButton loadButton = new JButton("読み込み");
		
		setLayout(new GridBagLayout());
		
		add(
				keywordPanel,
				new GridBagConstraints(
						0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(4, 4, 0, 4), 0, 0));
		
		add(
				resultPanel,
				new GridBagConstraints(
						0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
		
		add(
				loadButton,
				new GridBagConstraints(
						0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 4, 4, 4), 0, 0));
		
		// Read once at construction; the outer key is used as the prefecture, the inner key as the
		// city and the inner value as the file name appended to the base URL.
		final Map<String, Map<String, String>> files = WebUtilities
				.loadFileList(Const.FILE_LIST);
		
		keywordField.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				// Pressing Enter in the field runs the search; doClick(200) shows the button
				// pressed for 200 ms.
				searchButton.doClick(200);
			}
		});
		searchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				String keyword, prefecture, city, filename, baseURL;
				try
				{
					keyword = keywordField.getText();
					baseURL = "http://sdf.gsi.go.jp/";
					urls.clear();
					for (Map.Entry<String, Map<String, String>> entry : files
							.entrySet())
					{
						prefecture = entry.getKey();
						for (Map.Entry<String, String> entry2 : entry.getValue()
								.entrySet())
						{
							city = entry2.getKey();
							filename = entry2.getValue();
							// Substring match on either name; an empty keyword matches every
							// entry, since contains("") is always true.
							if (!prefecture.contains(keyword)
									&& !city.contains(keyword))
								continue;
							urls.put(prefecture + city, new URL(baseURL
									+ filename));
							
						}
					}
					resultList.setListData(urls.keySet().toArray());
					// A single hit is selected and loaded at once, without a second click.
					if (urls.size() == 1)
					{
						resultList.setSelectedIndex(0);
						loadButton.doClick(200);
					}
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}
			}
		});
		
		resultList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				// A double-click on a result loads the current selection.
				if (e.getClickCount() == 2)
					loadButton.doClick();
			}
		});
		resultList.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(final KeyEvent e)
			{
				if (e.getKeyChar() == '\n')
					loadButton.doClick(200);
			}
		});
		loadButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				try
				{
					String cacheDir = Const.CACHE_DIR;
					Collection<URL> selectedURLs = new ArrayList<URL>();
					// List values are the urls keys, so each one maps back to its download URL.
					for (Object o : resultList.getSelectedValues())
						selectedURLs.add(urls.get(o));
					Collection<File> cachedFiles = new HashSet<File>();
					String[] separatedPath;
					Collection<String> loadedMaps = new ArrayList<String>();
					String baseDir = null, basePrefecture = null, prefecture, filename, path, entryPath;
					File outFile;
					// Cleared before downloading, so a failure part way leaves it empty or partly
					// filled.
					maps.clear();
					for (URL url : selectedURLs)
					{
						// For a path "/p/f" the split gives ["", "p", "f"], so prefecture is "p"
						// and filename is "f".
						separatedPath = url.getPath().split("/");
						if (separatedPath.length > 1)
						{
							prefecture = separatedPath[separatedPath.length - 2];
							filename = separatedPath[separatedPath.length - 1];
							
							new File(cacheDir + File.separator + prefecture)
									.mkdirs();
							outFile = new File(cacheDir + File.separator
									+ prefecture + File.separator + filename);
							// skip the download when the cached archive has the same size
							if (outFile.exists()
									&& url.openConnection().getContentLength() == outFile
											.length())
								System.out.println("INFO: skipped " + url
										+ " -> " + outFile);
							else
							{
								System.out.println("INFO: downloading " + url
										+ " -> " + outFile);
								WebUtilities.copy(url.openStream(),
										new FileOutputStream(outFile));
							}
							// Only the first valid URL sets the base folder, so only that
							// prefecture's maps are registered below.
							if (baseDir == null)
							{
								baseDir = cacheDir + File.separator
										+ prefecture;
								basePrefecture = prefecture;
							}
							// A set, so an archive selected twice is extracted once.
							cachedFiles.add(outFile);
						}
						else
							System.out.println("WARNING: wrong URL " + url);
					}
					for (File file : cachedFiles)
					{
						System.out.println("INFO: extracting " + file);
						// The separator is backslash-escaped because split takes a regex and "\"
						// alone would be invalid; a length of 4 holds only when the cache
						// directory path itself splits into two parts, otherwise the archive is
						// not extracted.
						separatedPath = file.getPath().split(
								"\\" + File.separator);
						if (separatedPath.length == 4)
						{
							prefecture = separatedPath[separatedPath.length - 2];
							LhaInputStream in = new LhaInputStream(
									new FileInputStream(file));
							LhaHeader entry;
							while ((entry = in.getNextEntry()) != null)
							{
								entryPath = entry.getPath();
								path = cacheDir + File.separator + prefecture
										+ File.separator + entryPath;
								outFile = new File(path);
								// Entries whose resolved path falls outside the prefecture folder
								// are skipped rather than written.
								if (!isInside(new File(cacheDir + File.separator
										+ prefecture), outFile))
								{
									System.out.println("WARNING: skipped entry "
											+ entryPath);
									continue;
								}
								// An entry ending in the separator is a directory.
								if (path.endsWith(File.separator))
								{
									outFile.mkdir();
									// A top-level directory has its only separator at the end; for
									// the base prefecture its name, lower-cased and without that
									// separator, feeds the panel bounds.
									if (prefecture.equals(basePrefecture)
											&& entryPath.indexOf(File.separator) == entryPath
													.length() - 1)
										loadedMaps
												.add(entryPath
														.substring(
																0,
																entryPath
																		.length() - 1)
														.toLowerCase());
								}
								else if (!outFile.exists()
										|| entry.getOriginalSize() != outFile
												.length())
									WebUtilities.copy(
											in,
											new FileOutputStream(outFile));
							}
						}
					}
					if (baseDir != null)
					{
						List<String> list = new ArrayList<String>();
						// Lists the whole base folder, including archives, so the pattern below
						// keeps only map directories.
						String[] files = new File(baseDir).list();
						String name;
						// map directory names: two digits, two letters, three digits
						Pattern pattern = Pattern
								.compile("[0-9][0-9][a-zA-Z][a-zA-Z][0-9][0-9][0-9]");
						for (int i = 0; i < files.length; i++)
						{
							name = files[i];
							if (pattern.matcher(name).matches())
								list.add(name.toLowerCase());
						}
						for (String mapName : list)
							maps.put(mapName, new MapData(baseDir, mapName));
						// The order matters: bounds come from the extracted directories, then zoom
						// and centring use them before the repaint.
						panel.setMinMaxXY(loadedMaps);
						panel.zoomAutomaticaly();
						panel.moveToCenter();
						panel.setNeedsRepaint(true);
						panel.repaint();
					}
				}
				catch (final Exception exception)
				{
					exception.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing; adding the separator stops "/c/ab"
	 * from counting as inside "/c/a", and the base folder itself counts as inside.
	 */
	private static boolean isInside(final File base, final File file)
			throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
}
