/*
 * Resizes a folder of pictures through the class, through the thumbnail creator and through the
 * servlet. A shared helper builds the source folder, and another checks every output for size and
 * JPEG data.
 */
package solroria.common.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solroria.common.WebApp;

public class ImageResizerTest {

	@TempDir
	File dir;

	private String pictures() throws Exception {
		File src = new File(dir, "src");
		src.mkdir();
		// Sources in two formats and two shapes, 64x48 and 50x80, so the output size must come
		// from the requested size and not from the source.
		ImageIO.write(picture(64, 48), "png", new File(src, "one.png"));
		ImageIO.write(picture(50, 80), "jpeg", new File(src, "two.jpg"));
		/* a picture with no extension, and a folder that is no picture */
		ImageIO.write(picture(30, 30), "png", new File(src, "three"));
		new File(src, "sub.d").mkdir();
		// The trailing slash is kept because the resizer is handed a folder path that names are
		// appended to.
		return src + "/";
	}

	private static BufferedImage picture(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		// Only the left half is filled, so the image is not a single flat colour.
		g.fillRect(0, 0, width / 2, height);
		return image;
	}

	/* Each picture at width x height, JPEG data under the format's extension */
	private static void assertResized(File dest, String ext, int width, int height) throws Exception {
		// The folder sub.d must be skipped, so no sub output may exist.
		assertFalse(new File(dest, "sub" + ext).exists());
		for (String name : new String[] { "one", "two", "three" }) {
			File file = new File(dest, name + ext);
			byte[] data = Files.readAllBytes(file.toPath());
			// JPEG data starts with the bytes FF D8; the check holds for the .gif outputs too.
			assertTrue((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8, file + " is not JPEG data");
			BufferedImage image = ImageIO.read(file);
			assertEquals(width, image.getWidth());
			assertEquals(height, image.getHeight());
		}
	}

	/* Two resizers at the same time, as the servlet's requests run: each keeps its own settings */
	@Test
	public void resizesAFolderInEachFormat() throws Exception {
		String src = pictures();
		File jpeg = new File(dir, "jpeg");
		File gif = new File(dir, "gif");
		jpeg.mkdir();
		gif.mkdir();
		ExecutorService other = Executors.newSingleThreadExecutor();
		// The first resize runs on another thread while the second runs here; get waits for it and
		// rethrows any exception it raised.
		Future<ImageResizer> resizing = other.submit(() -> new ImageResizer(src, jpeg + "/", 40, 30, 1));
		new ImageResizer(src, gif + "/", 20, 25, 2);
		resizing.get();
		other.shutdown();
		assertResized(jpeg, ".jpg", 40, 30);
		assertResized(gif, ".gif", 20, 25);
	}

	@Test
	public void refusesAnUnknownFormatOrASourceThatIsNoFolder() throws Exception {
		String src = pictures();
		// Format codes 1 and 2 are accepted, so 3 is refused; a file in place of a folder is
		// refused too.
		assertEquals("Invalid Image Format", assertThrows(Exception.class, () -> new ImageResizer(src, dir + "/", 40, 30, 3)).getMessage());
		assertEquals("Invalid Source File Path !", assertThrows(Exception.class, () -> new ImageResizer(src + "one.png", dir + "/", 40, 30, 1)).getMessage());
	}

	@Test
	public void thumbNailOfTheSourcesOwnSize() throws Exception {
		File dest = new File(dir, "own.jpg");
		// The flag true keeps the source's own 64x48 size.
		ThumbNailCreator.getInstance().createThumbNail(pictures() + "one.png", dest.getPath(), true);
		BufferedImage image = ImageIO.read(dest);
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());
	}

	@Test
	public void servletResizesAFolder() throws Exception {
		File dest = new File(dir, "web");
		dest.mkdir();
		String query = "/servlets/solroria.common.images.IMAGES?srcPath=" + URLEncoder.encode(pictures(), "UTF-8")
				+ "&destPath=" + URLEncoder.encode(dest + "/", "UTF-8") + "&height=10&format=1&width=";
		String page = WebApp.get(query + "12");
		assertTrue(page.contains("Images resized successfully"), page);
		assertResized(dest, ".jpg", 12, 10);
		// "wide" cannot be parsed as a number, and the servlet returns the exception in its page
		// instead of resizing.
		assertTrue(WebApp.get(query + "wide").startsWith("Error at resizing Images :java.lang.NumberFormatException"));
		/* the paths lie inside the servlet's imageFolder, /tmp */
		assertEquals("Error at resizing Images :java.lang.Exception: Path outside of /tmp", WebApp.get(
				"/servlets/solroria.common.images.IMAGES?srcPath=/&destPath=" + URLEncoder.encode(dest + "/", "UTF-8") + "&height=10&format=1&width=12").trim());
	}
}
