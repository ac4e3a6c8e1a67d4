/*
 * Writes one .arc file under root/09AB001/road and loads it by its lowercase name. The checks show
 * that MapData finds the uppercase folder, takes the origin from the 16-field header, and maps
 * each point to east and minus north.
 */
package map;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapDataTest
{
	@Rule
	public final TemporaryFolder temporary = new TemporaryFolder();
	
	@Test
	public void arcsFromOriginNorthUp() throws Exception
	{
		final FileWriter out = new FileWriter(new File(temporary.newFolder(
				"09AB001", "road"), "RD.arc"));
		// Trace: (0,0) and (10,0) are north 100 to 110 at east 200, so y runs from -100 to -110.
		// The single point (5,5) lands at (205, -105).
		out.write("09AB001,RD,09,2500,1,0,0,0,100.0,200.0,50,50,2,0,0,0\n"
				+ "2101,1,1,2\n0,0\n10,0\n2101,1,2,1\n5,5\n");
		out.close();
		final MapData map = new MapData(temporary.getRoot().getPath(), "09ab001");
		assertEquals(2, map.getArcs().size());
		// X north from X0=100, Y east from Y0=200; screen y grows southwards
		assertEquals(new Rectangle2D.Double(200, -110, 0, 10), map.getArcs()
				.get(0).getBounds2D());
		assertEquals(new Rectangle2D.Double(205, -105, 0, 0), map.getArcs()
				.get(1).getBounds2D());
	}
}
