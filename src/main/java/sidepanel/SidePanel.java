/*
 * Fills this panel with a tabbed pane whose single tab is the map-loading panel, passing the
 * shared maps and MapPanel straight to it; construction fails when that panel's file list cannot
 * be read.
 */
package sidepanel;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import map.MapData;
import map.MapPanel;

public class SidePanel extends JPanel
{
	private final Map<String, MapData> maps;
	private final MapPanel panel;
	
	public SidePanel(final Map<String, MapData> maps, final MapPanel panel)
			throws IOException
	{
		this.maps = maps;
		this.panel = panel;
		setLayout(new BorderLayout());
		
		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("読み込み", new LoadMapPanel(maps, panel));
		
		add(tabbedPane);
	}
}
