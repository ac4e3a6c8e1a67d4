package map;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapData
{
	private final List<Path2D> arcs = new ArrayList<Path2D>();
	private Rectangle2D bounds;
	
	public MapData(final String baseDir, final String mapName)
			throws IOException
	{
		// Map names are lower case but their folders upper case, so 09ld073 is read from 09LD073.
		// A missing folder makes listFiles return null, and this loop throws.
		for (File layer : new File(baseDir, mapName.toUpperCase()).listFiles())
			if (layer.isDirectory())
				for (File file : layer.listFiles())
					if (file.getName().endsWith(".arc"))
						readArcs(file);
		// With no arcs, bounds stays null.
		for (Path2D arc : arcs)
			if (bounds == null)
				bounds = arc.getBounds2D();
			else
				bounds.add(arc.getBounds2D());
	}
	
	// header: 16 fields, 9th and 10th the origin X0,Y0; 4 fields start an arc;
	// 2 fields are a point x,y from the origin, X north and Y east
	private void readArcs(final File file) throws IOException
	{
		final BufferedReader in = new BufferedReader(new FileReader(file));
		double x0 = 0, y0 = 0;
		Path2D arc = null;
		String line;
		while ((line = in.readLine()) != null)
		{
			final String[] fields = line.split(",");
			if (fields.length == 16)
			{
				// The origin stays in force for every later arc until the next header line.
				x0 = Double.parseDouble(fields[8].trim());
				y0 = Double.parseDouble(fields[9].trim());
			}
			else if (fields.length == 4)
			{
				arc = new Path2D.Double();
				arcs.add(arc);
			}
			else if (fields.length == 2)
			{
				// east to the right, north up: screen y grows southwards
				final double east = y0 + Double.parseDouble(fields[1].trim());
				// With X0=100 and Y0=200, the point 10,0 becomes east 200, south -110.
				final double south = -(x0 + Double.parseDouble(fields[0].trim()));
				// The first point of each arc moves there, and later points join to the one
				// before.
				if (arc.getCurrentPoint() == null)
					arc.moveTo(east, south);
				else
					arc.lineTo(east, south);
			}
		}
		in.close();
	}
	
	public List<Path2D> getArcs()
	{
		return arcs;
	}
	
	public Rectangle2D getBounds()
	{
		return bounds;
	}
}
