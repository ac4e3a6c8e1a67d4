/*
 * Opens a 1000 by 700 window with the map drawing in the centre and a side panel on the left, both
 * working on one table of loaded maps.
 */
import java.awt.BorderLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import map.MapData;
import map.MapPanel;
import sidepanel.SidePanel;

public class Main
{
	public static void main(final String[] args) throws IOException
	{
		// MapPanel paints every entry of this one table, which the side panel is also given.
		final Map<String, MapData> maps = new HashMap<String, MapData>();
		final MapPanel panel = new MapPanel(maps);
		final JFrame frame = new JFrame("数値地図2500（空間データ基盤）");
		frame.add(panel, BorderLayout.CENTER);
		frame.add(new SidePanel(maps, panel), BorderLayout.WEST);
		frame.setSize(1000, 700);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
