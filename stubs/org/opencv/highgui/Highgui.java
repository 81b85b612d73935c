// Stand-in for OpenCV written for this project: writes 8-bit gray, BGR or BGRA Mats through
// javax.imageio in the format named by the file extension.
package org.opencv.highgui;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.opencv.core.Mat;

public class Highgui {
	public static boolean imwrite(String filename, Mat img) {
		int cn = img.channels(), n = img.rows() * img.cols();
		int dot = filename.lastIndexOf('.');
		if (img.empty() || dot < 0 || (cn != 1 && cn != 3 && cn != 4))
			return false;
		byte[] src = new byte[n * cn];
		img.get(0, 0, src);
		BufferedImage bi = new BufferedImage(img.cols(), img.rows(),
				cn == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
		byte[] dst = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
		for (int i = 0, o = 0; i < src.length; i += cn)
			for (int c = 0; c < Math.min(cn, 3); c++)
				dst[o++] = src[i + c]; // the raster keeps B, G, R bytes too; alpha is dropped
		try {
			return ImageIO.write(bi, filename.substring(dot + 1).toLowerCase(), new File(filename));
		} catch (IOException e) {
			return false;
		}
	}
}
