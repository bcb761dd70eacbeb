package com.melrebex.wds.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Animated GIF as a Drawable: every GIF frame becomes one frame of the AnimationDrawable, shown
 * for the delay the file gives it. The animation repeats and starts by itself, so any ImageView
 * that gets this drawable plays it once the view is visible.
 *
 * GIFView and wdsGifView decode with android.graphics.Movie, which only draws to a Canvas, has no
 * frame list and is native only (it decodes nothing under a JVM test runtime). The frames are
 * therefore decoded here from the GIF data itself.
 */
public class GifAnimationDrawable extends AnimationDrawable {

	private final static String TAG = "GifAnimationDrawable";

	/** Used for frames without a delay (0 or 1/100 s), as browsers do. */
	private final static int DEFAULT_FRAME_DELAY = 100;

	/** The largest code an LZW table of a GIF can hold is 4095. */
	private final static int MAX_LZW_CODES = 4096;

	/** Size of the logical screen, which is the size of every frame. */
	private int width = 0;
	private int height = 0;

	/** Read position in the GIF data. */
	private byte[] data = null;
	private int pos = 0;

	/**
	 * Loads the animation from a GIF file.
	 * @param filePath full path of the file
	 * @throws IOException when the file can't be read or holds no GIF image
	 */
	public GifAnimationDrawable(String filePath) throws IOException {
		super();
		InputStream is = new FileInputStream(filePath);
		try {
			init(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Loads the animation from a GIF stream. The stream is read to its end but not closed.
	 * @param is the GIF data
	 * @throws IOException when the stream can't be read or holds no GIF image
	 */
	public GifAnimationDrawable(InputStream is) throws IOException {
		super();
		init(is);
	}

	private void init(InputStream is) throws IOException {
		if (is == null)
			throw new IOException("GIF stream is null");
		// Whole file in memory before decoding, as wdsGifView does it.
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) >= 0)
			os.write(buffer, 0, len);
		data = os.toByteArray();
		pos = 0;
		try {
			decode();
		} catch (RuntimeException ex) {
			// Truncated or broken data: the frames decoded so far are kept.
			Log.w(TAG, "GIF data error after " + getNumberOfFrames() + " frames: " + ex.getMessage());
		}
		data = null;
		if (getNumberOfFrames() == 0)
			throw new IOException("No GIF image found");
		setOneShot(false);
		// Marks the animation as running. The frames advance once the drawable has a callback
		// (its view) and is visible; setVisible restarts a started animation.
		start();
	}

	private void decode() {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
			return;
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		pos += 2; // background colour index and pixel aspect ratio
		int[] globalColors = null;
		if ((packed & 0x80) != 0)
			globalColors = readColorTable(2 << (packed & 7));
		if (width <= 0 || height <= 0)
			return;

		int[] canvas = new int[width * height];
		int delay = 0;
		int disposal = 0;
		int transparentIndex = -1;

		while (pos < data.length) {
			int block = readByte();
			if (block == 0x21) { // extension
				int label = readByte();
				if (label == 0xF9) { // graphic control: disposal, delay and transparency
					readByte(); // block size, always 4
					int flags = readByte();
					delay = readShort() * 10;
					int index = readByte();
					disposal = (flags >> 2) & 7;
					transparentIndex = ((flags & 1) != 0) ? index : -1;
					skipSubBlocks();
				} else {
					skipSubBlocks();
				}
			} else if (block == 0x2C) { // image
				int ix = readShort();
				int iy = readShort();
				int iw = readShort();
				int ih = readShort();
				int flags = readByte();
				int[] colors = globalColors;
				if ((flags & 0x80) != 0)
					colors = readColorTable(2 << (flags & 7));
				boolean interlaced = (flags & 0x40) != 0;
				int minCodeSize = readByte();
				byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, iw * ih);

				// disposal 3 puts back what was there before this frame
				int[] previous = (disposal == 3) ? canvas.clone() : null;
				if (colors != null)
					drawImage(canvas, pixels, colors, transparentIndex, ix, iy, iw, ih, interlaced);

				Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
				addFrame(new BitmapDrawable((Resources) null, frame), delay > 10 ? delay : DEFAULT_FRAME_DELAY);

				if (disposal == 2) {
					// back to background, which is drawn transparent
					for (int y = iy; y < iy + ih && y < height; y++)
						for (int x = ix; x < ix + iw && x < width; x++)
							canvas[y * width + x] = 0;
				} else if (previous != null) {
					canvas = previous;
				}
				delay = 0;
				disposal = 0;
				transparentIndex = -1;
			} else {
				// 0x3B trailer, or data that is no block
				break;
			}
		}
	}

	private void drawImage(int[] canvas, byte[] pixels, int[] colors, int transparentIndex,
			int ix, int iy, int iw, int ih, boolean interlaced) {
		int pass = 0;
		int step = 8;
		int line = 0;
		for (int row = 0; row < ih; row++) {
			int y = row;
			if (interlaced) {
				// rows come in 4 passes: every 8th from 0, every 8th from 4, every 4th from 2,
				// every 2nd from 1
				while (line >= ih && pass < 3) {
					pass++;
					switch (pass) {
						case 1: line = 4; break;
						case 2: line = 2; step = 4; break;
						default: line = 1; step = 2; break;
					}
				}
				y = line;
				line += step;
			}
			y += iy;
			if (y < 0 || y >= height)
				continue;
			for (int col = 0; col < iw; col++) {
				int x = ix + col;
				if (x >= width)
					break;
				int index = pixels[row * iw + col] & 0xFF;
				if (index != transparentIndex && index < colors.length)
					canvas[y * width + x] = colors[index];
			}
		}
	}

	/**
	 * Decodes the LZW compressed image data into colour indexes. Missing data leaves the rest of
	 * the pixels at index 0.
	 */
	private static byte[] decodeLzw(byte[] block, int minCodeSize, int pixelCount) {
		byte[] pixels = new byte[pixelCount];
		if (minCodeSize < 1 || minCodeSize > 11)
			return pixels;
		int clear = 1 << minCodeSize;
		int endOfInfo = clear + 1;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int available = clear + 2;
		int oldCode = -1;
		int first = 0;
		short[] prefix = new short[MAX_LZW_CODES];
		byte[] suffix = new byte[MAX_LZW_CODES];
		byte[] stack = new byte[MAX_LZW_CODES + 1];
		for (int code = 0; code < clear; code++)
			suffix[code] = (byte) code;

		int datum = 0;
		int bits = 0;
		int in = 0;
		int top = 0;
		int out = 0;
		while (out < pixelCount) {
			if (top == 0) {
				while (bits < codeSize) {
					if (in >= block.length)
						return pixels;
					datum |= (block[in++] & 0xFF) << bits;
					bits += 8;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (code == endOfInfo || code > available)
					break;
				if (oldCode == -1) {
					if (code >= clear)
						break;
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte) first;
				if (available < MAX_LZW_CODES) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_LZW_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[out++] = stack[top];
		}
		return pixels;
	}

	private int[] readColorTable(int count) {
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			colors[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return colors;
	}

	private byte[] readSubBlocks() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			int n = Math.min(size, data.length - pos);
			os.write(data, pos, n);
			pos += size;
		}
		return os.toByteArray();
	}

	private void skipSubBlocks() {
		int size;
		while ((size = readByte()) > 0)
			pos += size;
	}

	private int readByte() {
		return data[pos++] & 0xFF;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}

}
