package com.ralvovel.stubs;

import com.ralvovel.lib.Capture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native library libCapture, which can't be had: a Robolectric shadow of Capture.
 * The renderer draws nothing; it keeps the last preview frame. save does the file work: it turns
 * the JPEG clockwise by the rotation, mirrors it when asked, writes it to the full path and a
 * preview whose smaller side is previewSide to the preview path, then calls back the object given
 * to onCreate: callback(0, result, code, full path, preview path), result 0 when saved and -1 when
 * not, code 0 for the one lens effect here.
 */
@Implements(Capture.class)
public class ShadowCapture {

	public static Object callbackTarget;
	public static String appPath;
	public static byte[] frame;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void onCreate(Object context, Object assets, String path) {
		callbackTarget = context;
		appPath = path;
	}

	@Implementation
	protected static void surface(int portrait, int width, int height) {
	}

	@Implementation
	protected static void draw() {
	}

	@Implementation
	protected static void frame(byte[] bytes, int portrait, int width, int height, boolean frontCamera) {
		frame = bytes;
	}

	@Implementation
	protected static void save(byte[] bytes, String filename, int rotation, boolean mirror, String previewPath, int previewSide) {
		int result = 0;
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			int width = image.getWidth(), height = image.getHeight();
			boolean sideways = rotation % 180 != 0;
			BufferedImage turned = new BufferedImage(sideways ? height : width, sideways ? width : height, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int toX = rotation == 90 ? height - 1 - y : rotation == 180 ? width - 1 - x : rotation == 270 ? y : x;
					int toY = rotation == 90 ? x : rotation == 180 ? height - 1 - y : rotation == 270 ? width - 1 - x : y;
					turned.setRGB(mirror ? turned.getWidth() - 1 - toX : toX, toY, image.getRGB(x, y));
				}
			}
			ImageIO.write(turned, "jpg", new File(filename));
			double scale = (double) previewSide / Math.min(turned.getWidth(), turned.getHeight());
			BufferedImage preview = new BufferedImage((int) Math.round(turned.getWidth() * scale), (int) Math.round(turned.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
			preview.createGraphics().drawImage(turned, 0, 0, preview.getWidth(), preview.getHeight(), null);
			ImageIO.write(preview, "jpg", new File(previewPath));
		} catch (IOException | RuntimeException e) {
			result = -1;
		}
		try {
			callbackTarget.getClass().getMethod("callback", int.class, int.class, int.class, String.class, String.class)
					.invoke(callbackTarget, 0, result, 0, filename, previewPath);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
