/*
 * Finds four corners of a white shape by scoring its edge pixels on how much white lies around
 * them and taking the four lowest scores. The input is copied and reduced to an edge map, each
 * edge pixel gets a local white density, a second pass rescales that density, and four selection
 * rounds follow, each clearing a window around its pick. It returns false when cancelled or when
 * fewer than four edge pixels are left; otherwise corners holds the picks in the order they were
 * chosen.
 */
package app.corners.strategy;

import geometry.math.Point3D;
import boofcv.struct.image.GrayU8;

public class ConfidenceCornerStrategy extends CornerStrategy {

	public ConfidenceCornerStrategy() {
		super();
	}

	@Override
	public boolean detect(final GrayU8 binaryImage, final Point3D[] corners) {
		if (corners.length != 4)
			throw new Error("FindCornersByConfidence: corners must be an array of size 4");

		// Window half-size is a third of the smaller side. For example, a 300x240 image gives 80,
		// and the loops cover offsets -80..79.
		final int counter_max = Math.min(binaryImage.getHeight(), binaryImage.getWidth()) / 3;
		int ix, iy;
		int x, y;
		int x2, y2;
		int vx, vy;
		int conf = 0;
		float conf2 = 0;
		int conf_max = -1;
		int corners_counter = 0;
		int x_max = -1, y_max = -1;
		final float max_value = counter_max * 2 + 1;

		final GrayU8 workImage = new GrayU8(binaryImage.getWidth(), binaryImage.getHeight());

		for (y = 0; y < workImage.getHeight(); y++)
			for (x = 0; x < workImage.getWidth(); x++)
				workImage.unsafe_set(x, y, binaryImage.get(x, y));

		// The edge pass skips the outer rows and columns, so those border pixels keep the values
		// copied here.
		final GrayU8 imgConf = workImage.clone();

		// keep only white pixels that have at least one non-white 4-neighbour
		for (y = 1; y < workImage.getHeight() - 1; y++) {
			for (x = 1; x < workImage.getWidth() - 1; x++) {
				if (this.cancelled)
					return false;
				// Only a value of exactly 255 counts as white; any other value counts as
				// background.
				if (workImage.get(x, y) == 255
						&& !(workImage.get(x - 1, y) == 255 && workImage.get(x, y - 1) == 255
								&& workImage.get(x + 1, y) == 255 && workImage.get(x, y + 1) == 255))
					imgConf.unsafe_set(x, y, 255);
				else
					imgConf.unsafe_set(x, y, 0);
			}
		}

		final GrayU8 imgMiddleConf = new GrayU8(binaryImage.getWidth(), binaryImage.getHeight());

		for (y = 0; y < workImage.getHeight(); y++) {
			for (x = 0; x < workImage.getWidth(); x++) {
				if (this.cancelled)
					return false;
				if (imgConf.unsafe_get(x, y) == 255) {
					for (iy = -counter_max; iy < counter_max; iy++) {
						for (ix = -counter_max; ix < counter_max; ix++) {
							x2 = x + ix;
							y2 = y + iy;
							vx = x2;
							vy = y2;

							if (vx >= 0 && vx < imgConf.getWidth()) {
								if (vy >= 0 && vy < imgConf.getHeight())
									if (workImage.unsafe_get(vx, vy) == 255)
										conf++;
							}
						}
					}
					// Scales the count of white pixels in the window to 0..255. With counter_max
					// 80 and 12960 white pixels, 255*12960/25921 gives 127.
					imgMiddleConf.unsafe_set(x, y, (int) (255 * conf / (Math.pow(counter_max * 2 + 1, 2))));
					conf = 0;
				}
			}
		}

		final GrayU8 imgConf2 = new GrayU8(binaryImage.getWidth(), binaryImage.getHeight());

		for (y = 0; y < workImage.getHeight(); y++) {
			for (x = 0; x < workImage.getWidth(); x++) {
				if (this.cancelled)
					return false;
				if (imgConf.unsafe_get(x, y) == 255) {
					for (iy = -counter_max; iy < counter_max; iy++) {
						for (ix = -counter_max; ix < counter_max; ix++) {
							x2 = x + ix;
							y2 = y + iy;
							vx = x2;
							vy = y2;

							if (vx >= 0 && vx < imgConf.getWidth()) {
								if (vy >= 0 && vy < imgConf.getHeight())
									conf2 += imgMiddleConf.unsafe_get(x, y) / 255.0F;
							}
						}
					}
					imgConf2.unsafe_set(x, y, (int) (255 * conf2 / (Math.pow(max_value, 2))));
					conf2 = 0;
				}
			}
		}

		// pick the four edge pixels with the lowest confidence
		for (corners_counter = 0; corners_counter < 4; corners_counter++) {
			// 99999 is above any 0..255 score, so it stays unchanged only when no edge pixel is
			// left.
			conf_max = 99999;
			x_max = 0;
			y_max = 0;
			for (y = 0; y < workImage.getHeight(); y++) {
				for (x = 0; x < workImage.getWidth(); x++) {
					if (this.cancelled)
						return false;
					if (imgConf.unsafe_get(x, y) == 255) {
						conf = (int) imgConf2.unsafe_get(x, y);
						// Because the comparison is strict, a tie keeps the pixel that comes first
						// in raster order.
						if (conf < conf_max) {
							x_max = x;
							y_max = y;
							conf_max = conf;
						}
						conf = 0;
					}
				}
			}
			// No edge pixel is left for this corner: fewer than four were found.
			if (conf_max == 99999)
				return false;

			// delete white points around selected corner.
			for (iy = -counter_max; iy < counter_max; iy++) {
				for (ix = -counter_max; ix < counter_max; ix++) {
					if (this.cancelled)
						return false;
					x2 = x_max + ix;
					y2 = y_max + iy;
					vx = x2;
					vy = y2;

					if (vx >= 0 && vx < imgConf.getWidth()) {
						if (vy >= 0 && vy < imgConf.getHeight())
							imgConf.unsafe_set(vx, vy, 0);
					}
				}
			}

			// An existing Point3D is updated in place, so references that callers already hold see
			// the new position.
			Point3D corner = corners[corners_counter];
			if (corner == null) {
				corner = new Point3D(0, 0, 0);
				corners[corners_counter] = corner;
			}

			corner.setXY(x_max, y_max);
		}

		return true;
	}

}
