package unnamed;

/**
 * Works out the per-step movement from a start point, an end point and a speed, using MathUtil
 * fixed point.
 */
public final class Motion {
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int speed;
	private int deltaX;
	private int deltaY;
	private int stepX;
	private int stepY;
	// tangents of 1..89 degrees, times 1000
	private static int[] ANGLE_TABLE;
	public int bias;
	
	public Motion() {
		this.bias = 0;
	}
	
	public final void setStart(final int startX, final int startY) {
		this.startX = startX;
		this.startY = startY;
	}
	
	/**
	 * The sum of squares is computed in plain int before toFixed, so it must fit an int.
	 */
	public static final int distance(final int dx, final int dy) {
		return MathUtil.toInt(MathUtil.sqrt(MathUtil.toFixed(dx * dx + dy * dy)));
	}
	
	public final void setEnd(final int endX, final int endY) {
		this.endX = endX;
		this.endY = endY;
	}
	
	public final void setSpeed(final int speed, final int n) {
		this.speed = speed;
	}
	
	/**
	 * Returns an index into ANGLE_TABLE, the first entry whose tangent is at least |dy/dx|.
	 * Example: dx = dy = 100 gives 1000, and the first entry at least 1000 is 1035 at index 45.
	 * Horizontal moves return 2, vertical moves 90.
	 */
	public final int findAngleIndex() {
		this.deltaX = this.endX - this.startX;
		this.deltaY = this.endY - this.startY;
		int angle = 0;
		if (this.deltaX == 0 || this.deltaY == 0) {
			angle = this.deltaX == 0 && this.deltaY != 0 ? 90 : 2;
		}
		else {
			final int ratio;
			// 1000 * deltaY overflows for |deltaY| above about 2.1 million. A ratio steeper than
			// the last entry returns 89.
			if (Motion.ANGLE_TABLE[88] < (ratio = Math.abs(1000 * this.deltaY / this.deltaX))) {
				return 89;
			}
			// Ratios that truncate to 0, such as dy = 1 and dx = 2000, return 1.
			if (ratio <= 0) {
				return 1;
			}
			// Always returns inside the loop, because ratio is known to be no larger than the last
			// entry.
			for (int i = 0; i < 89; ++i) {
				if (Motion.ANGLE_TABLE[i] >= ratio) {
					return i;
				}
			}
		}
		return angle;
	}
	
	public final void computeStep(final int angle) {
		// Degrees to fixed-point radians, angle * PI / 180. cos and sin of this angle, times speed,
		// give the step sizes.
		final int radians = MathUtil.divide(MathUtil.multiply(MathUtil.toFixed(angle), MathUtil.PI), MathUtil.toFixed(180));
		final int cosStep = MathUtil.multiply(MathUtil.toFixed(this.speed), MathUtil.cos(radians));
		final int sinStep = MathUtil.multiply(MathUtil.toFixed(this.speed), MathUtil.sin(radians));
		if (cosStep == 0 && sinStep == 0) {
			this.stepY = 1;
		}
		// direction class of the movement vector
		final int quadrant = (this.deltaX == 0 && this.deltaY > 0) ? 0
				: (this.deltaX == 0 && this.deltaY < 0) ? 2
				: (this.deltaX < 0 && this.deltaY == 0) ? 0
				: (this.deltaX > 0 && this.deltaY == 0) ? 1
				: (this.deltaX == 0 && this.deltaY == 0) ? 0
				: (this.deltaX < 0 && this.deltaY > 0) ? 0
				: (this.deltaX > 0 && this.deltaY > 0) ? 1
				: (this.deltaX < 0 && this.deltaY < 0) ? 2
				: (this.deltaX > 0 && this.deltaY < 0) ? 3 : -1;
		// Classes 0 and 2 negate the x step, and classes 2 and 3 negate the y step. bias is set
		// only while it is 0, to -5 for classes 0 and 2 and to 5 for 1 and 3. It is then kept
		// across calls.
		switch (quadrant) {
			case 0: {
				this.stepX = -cosStep;
				this.stepY = sinStep;
				if (this.bias == 0) {
					this.bias = -5;
					break;
				}
				break;
			}
			case 1: {
				this.stepX = cosStep;
				this.stepY = sinStep;
				if (this.bias == 0) {
					this.bias = 5;
					break;
				}
				break;
			}
			case 2: {
				this.stepX = -cosStep;
				this.stepY = -sinStep;
				if (this.bias == 0) {
					this.bias = -5;
					break;
				}
				break;
			}
			case 3: {
				this.stepX = cosStep;
				this.stepY = -sinStep;
				if (this.bias == 0) {
					this.bias = 5;
					break;
				}
				break;
			}
		}
	}
	
	public final int getStepX() {
		return MathUtil.toInt(this.stepX);
	}
	
	public final int getStepY() {
		return MathUtil.toInt(this.stepY);
	}
	
	static {
		Motion.ANGLE_TABLE = new int[] { 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289 };
	}
}
