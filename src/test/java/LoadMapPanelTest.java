/*
 * Drives the side panel against a local HTTP server that serves the files under stubs/sdf, reached
 * through the http.proxyHost and http.proxyPort properties. The tests check the search hit list,
 * loading and drawing when there is a single hit, reuse of the cached archive, and that an archive
 * entry leading out of its prefecture folder is not written. Each test gets a new maps table and
 * panel. One test points the proxy at a server of its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;

import jp.gr.java_conf.dangan.util.lha.LhaHeader;
import jp.gr.java_conf.dangan.util.lha.LhaOutputStream;

import map.Const;
import map.MapData;
import map.MapPanel;
import sidepanel.SidePanel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class LoadMapPanelTest
{
	@Rule
	public final TemporaryFolder temporary = new TemporaryFolder();
	private static int sitePort;
	private int port = sitePort;
	private final Map<String, MapData> maps = new HashMap<String, MapData>();
	private final MapPanel panel = new MapPanel(maps);
	
	@BeforeClass
	public static void startSite() throws Exception
	{
		sitePort = SdfServer.start(0, new File("stubs/sdf")).getAddress()
				.getPort();
		// Only the port changes between searches, so it is set on each search.
		System.setProperty("http.proxyHost", "localhost");
	}
	
	// searches the keyword through the side panel's own components, as a user does
	private JList search(final String keyword) throws Exception
	{
		System.setProperty("http.proxyPort", String.valueOf(port));
		final SidePanel sidePanel = new SidePanel(maps, panel);
		find(sidePanel, JTextField.class).get(0).setText(keyword);
		// doClick(0) fires the listeners at once with no visible press, so the search has run when
		// this returns.
		for (AbstractButton button : find(sidePanel, AbstractButton.class))
			if (button.getText().equals("検索"))
				button.doClick(0);
		return find(sidePanel, JList.class).get(0);
	}
	
	/**
	 * Walks the tree depth first in component order, so the first match is the first in that
	 * order.
	 */
	private static <T> List<T> find(final Container container,
			final Class<T> type)
	{
		final List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(find((Container) component, type));
		}
		return found;
	}
	
	private static void delete(final File file)
	{
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// go first because a directory must be empty to delete.
		final File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		file.delete();
	}
	
	@Test
	public void searchListsMatchesInFileOrder() throws Exception
	{
		// Two hits in two prefectures, listed in file order. Neither two hits nor zero hits loads
		// any map.
		final JList both = search("府中");
		assertEquals(2, both.getModel().getSize());
		assertEquals("東京都府中市", both.getModel().getElementAt(0));
		assertEquals("広島県府中市", both.getModel().getElementAt(1));
		assertEquals(0, search("大阪").getModel().getSize());
		assertTrue(maps.isEmpty());
	}
	
	@Test
	public void singleMatchLoadsDrawsAndKeepsCache() throws Exception
	{
		// Emptying prefecture folder 13 forces the first search to download.
		delete(new File(Const.CACHE_DIR, "13"));
		final File archive = new File(Const.CACHE_DIR, "13/13208.lzh");
		panel.setSize(200, 200);
		search("調布");
		// Keys stay lowercase while the extracted folders are uppercase, the case MapData looks
		// up.
		assertTrue(maps.keySet().containsAll(Arrays.asList("09ld072", "09ld073")));
		assertTrue(archive.isFile());
		assertTrue(new File(Const.CACHE_DIR, "13/09LD073/road").isDirectory());
		final BufferedImage image = new BufferedImage(200, 200,
				BufferedImage.TYPE_INT_RGB);
		panel.paint(image.getGraphics());
		boolean line = false;
		// Looks in the middle 40 by 40 square for the opaque black that arcs are drawn in, relying
		// on the search having centred the drawing in the 200 by 200 panel.
		for (int x = 80; x < 120; x++)
			for (int y = 80; y < 120; y++)
				line |= image.getRGB(x, y) == 0xff000000;
		assertTrue(line);
		
		// A second search for the same city must not rewrite the cached archive, so this fixed
		// timestamp must survive.
		archive.setLastModified(1000000000000L);
		search("調布");
		assertEquals(1000000000000L, archive.lastModified());
	}
	
	@Test
	public void entryOutsidePrefectureIsNotWritten() throws Exception
	{
		// Extracting "../escape.txt" into CACHE_DIR/34 would land here. It is deleted first so
		// that a file left by an earlier run cannot fail the check.
		final File escape = new File(Const.CACHE_DIR, "escape.txt");
		escape.delete();
		final File archive = new File(temporary.newFolder("34"), "34208.lzh");
		final LhaOutputStream out = new LhaOutputStream(new FileOutputStream(
				archive));
		out.putNextEntry(new LhaHeader("../escape.txt"));
		out.write("escape".getBytes());
		out.close();
		final HttpServer site = SdfServer.start(0, temporary.getRoot());
		port = site.getAddress().getPort();
		search("広島");
		site.stop(0);
		assertFalse(escape.exists());
	}
}
