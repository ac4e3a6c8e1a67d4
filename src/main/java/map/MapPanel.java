/*
 * Paints the arcs of every loaded MapData into an off-screen image and copies that image to the
 * screen. Callers frame a set of maps with setMinMaxXY, then call zoomAutomaticaly and then
 * moveToCenter, which needs that zoom. They call setNeedsRepaint(true) so the next paint redraws;
 * otherwise the cached image is reused.
 */
package map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;

import javax.swing.JPanel;

public class MapPanel extends JPanel
{
	private final Map<String, MapData> maps;
	private Rectangle2D bounds;
	private double zoom, offsetX, offsetY;
	private boolean needsRepaint;
	private BufferedImage image;
	
	public MapPanel(final Map<String, MapData> maps)
	{
		this.maps = maps;
	}
	
	/**
	 * Unions the bounds of the named maps and skips names that are not loaded. zoomAutomaticaly
	 * and moveToCenter need at least one name to be loaded.
	 */
	public void setMinMaxXY(final Collection<String> mapNames)
	{
		bounds = null;
		for (String mapName : mapNames)
		{
			final MapData map = maps.get(mapName);
			if (map == null)
				continue;
			if (bounds == null)
				bounds = (Rectangle2D) map.getBounds().clone();
			else
				bounds.add(map.getBounds());
		}
	}
	
	public void zoomAutomaticaly()
	{
		// The smaller ratio makes the whole rectangle fit: a 200 by 200 panel over bounds 400 wide
		// and 100 tall gives min(0.5, 2) = 0.5.
		zoom = Math.min(getWidth() / bounds.getWidth(), getHeight()
				/ bounds.getHeight());
	}
	
	public void moveToCenter()
	{
		// Screen x is world x times zoom plus offset, so this puts the bounds centre at the panel
		// centre.
		offsetX = getWidth() / 2.0 - bounds.getCenterX() * zoom;
		offsetY = getHeight() / 2.0 - bounds.getCenterY() * zoom;
	}
	
	public void setNeedsRepaint(final boolean needsRepaint)
	{
		this.needsRepaint = needsRepaint;
	}
	
	@Override
	protected void paintComponent(final Graphics g)
	{
		// A resize needs a new image of the new size, and a fresh image is blank, so it must be
		// redrawn.
		if (image == null || image.getWidth() != getWidth()
				|| image.getHeight() != getHeight())
		{
			image = new BufferedImage(getWidth(), getHeight(),
					BufferedImage.TYPE_INT_RGB);
			needsRepaint = true;
		}
		if (needsRepaint)
		{
			final Graphics2D g2 = image.createGraphics();
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(Color.BLACK);
			final AffineTransform transform = new AffineTransform(zoom, 0, 0,
					zoom, offsetX, offsetY);
			for (MapData map : maps.values())
				for (Path2D arc : map.getArcs())
					g2.draw(transform.createTransformedShape(arc));
			g2.dispose();
			needsRepaint = false;
		}
		g.drawImage(image, 0, 0, this);
	}
}
