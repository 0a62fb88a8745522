/*
 * Renders the colour picker page and checks its image map against the pixels of the image it
 * names.
 */
package solroria.common.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class ColorPickerTest {

	@Test
	public void pageMapsEachColourOfItsImage() throws Exception {
		String page = new String(new ColorPicker().getColorWindow("/images/", null));
		assertTrue(page.contains("<IMG SRC=\"/images/net216.gif\" WIDTH=\"292\" HEIGHT=\"196\""), page);
		BufferedImage image = ImageIO.read(new File("src/main/webapp/images/net216.gif"));
		assertEquals(292, image.getWidth());
		assertEquals(196, image.getHeight());
		// Each AREA gives a rectangle and a six-digit hex colour; the \5 back-reference requires
		// the onClick colour to equal the one in HREF.
		Matcher area = Pattern.compile("COORDS=\"(\\d+),(\\d+),(\\d+),(\\d+)\"\\s+HREF=\"javascript:\\{SendColor\\('(\\w{6})'\\)\\}\" onClick=\"SendColor\\('\\5'\\)").matcher(page);
		Set<String> colours = new HashSet<String>();
		while (area.find()) {
			colours.add(area.group(5));
			// The pixel checked is the rectangle's centre: COORDS of 0,0,10,10 give 5,5.
			int x = (Integer.parseInt(area.group(1)) + Integer.parseInt(area.group(3))) / 2;
			int y = (Integer.parseInt(area.group(2)) + Integer.parseInt(area.group(4))) / 2;
			// getRGB returns ARGB, so the mask drops the alpha byte before comparing with the hex
			// colour.
			assertEquals(Integer.parseInt(area.group(5), 16), image.getRGB(x, y) & 0xFFFFFF, "area of " + area.group(5));
		}
		// 216 distinct colours and 216 AREA tags together mean that no colour repeats.
		assertEquals(216, colours.size());
		assertEquals(216, page.split("<AREA ").length - 1);
	}
}
