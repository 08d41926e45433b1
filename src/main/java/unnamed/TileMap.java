/*
 * Builds a tile map from a binary resource in loadMap: it reads tile images, tile definitions,
 * then tagged sections holding tile layers, sprite placements and a wall grid, and finally sizes
 * the shared camera to the map. Actors are split by addSprite into four groups: behind, a
 * depth-sorted middle array, overlay and front. draw paints the visible tile range layer by layer,
 * then those groups in that order. The visible range that draw computes is also what hitsWall
 * scans, so collision checks cover only the cells seen at the last draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * TileMap is responsible for loading maps and managing and rendering game sprites.
 * It handles map loading, wall collision detection, and rendering with proper depth sorting.
 */
public final class TileMap {

	/**
	 * Map size in pixels, cols*16 and rows*16, set only after every section has been read.
	 */
	public int pixelWidth;
	public int pixelHeight;

	// map size
	private int cols;
	private int rows;

	// map data
	private Image[] tileImages = null;
	private short[][] tileLayers = null;
	/**
	 * cellCount is cols*rows; each layer stores one short per cell in row-major order, indexed as
	 * row*cols+col.
	 */
	private int layerCount, cellCount;

	// sprites
	private Actor[] sprites = new Actor[10];
	/**
	 * Indexed [row][col]; it stays null when the file has no section of type 2.
	 */
	private boolean[][] walls;
	/**
	 * Every TileMap uses this same camera object, so bounds set by the latest loadMap apply
	 * globally.
	 */
	private final Camera camera = Game.camera;

	// resource pool
	private Vector tileDefs = new Vector(5);

	// sprite layers
	private Vector behindSprites = new Vector();
	private final Vector overlaySprites = new Vector(5, 1);
	private final Vector frontSprites = new Vector();

	// visible tile range
	private int startCol;
	/**
	 * End bounds are exclusive, and all four are rewritten by each draw call.
	 */
	private int startRow;
	private int endRow;
	private int endCol;
	/**
	 * Number of used slots at the front of sprites; the array may be longer.
	 */
	private int spriteCount;

	/**
	 * When true, draw paints the whole 240x320 screen black and skips tiles and actors.
	 */
	public static boolean blank;
	private Hashtable resources = new Hashtable();

	private TileMap() {
	}

	/**
	 * Gets the camera.
	 * 
	 * @return the camera
	 */

	public final Camera getCamera() {
		return camera;
	}

	/**
	 * Check if actor during moving process crosses the wall
	 * 检测玩家移动是否会撞墙
	 * 
	 * @param sprite
	 *            要检测碰撞的sprite
	 * @return 是否穿墙
	 */

	public final boolean hitsWall(Actor sprite) {
		// Only the bounds of frame 0 are tested, whatever frame the sprite shows.
		FrameSprite s = sprite.getSprite();

		int x = s.getFrameLeft(0);
		int y = s.getFrameTop(0);
		int w = s.getFrameWidth(0);
		int h = s.getFrameHeight(0);

		for (int i = startRow; i < endRow; i++) {
			for (int j = startCol; j < endCol; j++) {
				if (walls[i][j] == false) {
					continue;
				}

				// Cell (j, i) covers a 16-pixel square; column 3, row 2 is the rect (48, 32, 16,
				// 16).
				if (GameUtil.rectsIntersect(x, y, w, h, j << 4, i << 4, 16, 16)) {
					return true;
				}
			}
		}

		return false;
	}

	// Drawing

	/**
	 * Renders the sprite manager and all its components to the specified graphics context.
	 * Handles background tiles and actor layering with proper depth sorting.
	 */

	public final void draw(Graphics g) {
		if (blank) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			return;
		}

		int mx = camera.getX();
		int my = camera.getY();
		int viewW = camera.getWidth();
		int viewH = camera.getHeight();
		// Example: camera x 100 gives startCol 6, since 100 / 16 = 6.
		startCol = mx / 16;
		startRow = my / 16;

		if (startRow < 0) {
			startRow = 0;
		}

		if (startCol < 0) {
			startCol = 0;
		}

		// One extra column or row covers the partly visible cell at the edge; a width of 240 gives
		// 16 columns, a width of 250 gives 17.
		int fullCols = viewW / 16 + 1;
		int fullRows = viewH / 16 + 1;
		int viewCols = viewW % 16 == 0 ? fullCols : fullCols + 1;
		int viewRows = viewH % 16 == 0 ? fullRows : fullRows + 1;

		endRow = startRow + viewRows;
		endCol = startCol + viewCols;

		// Clamping keeps layer and wall indexes inside the map near its right and bottom edges.
		if (endRow > rows) {
			endRow = rows;
		}

		if (endCol > cols) {
			endCol = cols;
		}

		// World pixel position of the current cell; subtracting the camera position gives its
		// screen position.
		int tileX = startCol << 4;
		int tileY = startRow << 4;

		for (int i = startRow; i < endRow; i++) {
			for (int j = startCol; j < endCol; j++) {
				int y = tileY - my;
				int x = tileX - mx;

				for (int p = 0; p < layerCount; p++) {
					int frame, image;
					short[] layer = tileLayers[p];
					// low 11 bits: frame index + 1, next 8 bits: tile image index
					frame = layer[i * cols + j] & 0x7ff;
					// Example: the value 2051 gives frame 3, drawn as frame index 2, from tile
					// image 1.
					image = layer[i * cols + j] >>> 11 & 0xff;

					if (frame != 0) {
						GameUtil.drawImageFrame(g, tileImages[image], x, y, 16, 16,
								0, frame - 1, 0);
					}
				}

				tileX += 16;
			}

			tileX = startCol << 4;
			tileY += 16;
		}

		for (int i = 0; i < behindSprites.size(); i++) {
			Actor sprite = (Actor) behindSprites.elementAt(i);
			sprite.setOffset(-mx, -my);
			sprite.render(g);
		}

		// Bounds are refreshed against the camera for every actor before its visibility is
		// checked.
		for (int i = 0; i < spriteCount; i++) {
			sprites[i].updateBounds(camera);

			if (!sprites[i].isShown()) {
				continue;
			}

			// Moves the smaller getY forward among visible sprites, so lower sprites draw
			// first and higher ones cover them.
			for (int j = spriteCount - 1; j > i; j--) {
				if (!sprites[j].isShown()) {
					continue;
				}

				if (sprites[i].getY() > sprites[j].getY()) {
					Actor tmp = sprites[i];
					sprites[i] = sprites[j];
					sprites[j] = tmp;
				}
			}
		}

		// Actors are rendered in the sorted array order, so later entries cover earlier ones.
		for (int i = 0; i < spriteCount; i++) {
			Actor s = sprites[i];
			s.setOffset(-mx, -my);
			s.render(g);
		}

		for (int i = 0; i < overlaySprites.size(); i++) {
			Actor s = (Actor) overlaySprites.elementAt(i);
			s.setOffset(-mx, -my);
			s.render(g);
		}

		// Front actors are drawn last and cover tiles and all other groups.
		int frontCount = frontSprites.size();

		for (int i = 0; i < frontCount; i++) {
			Actor s = (Actor) frontSprites.elementAt(i);
			s.setOffset(-mx, -my);
			s.render(g);
		}

	}

	public static final TileMap loadMap(int index) {
		try {
			MapInfo info = NameUtil.findById(index);
			// The file starts with cols and rows as shorts, then tile images, tile definitions, a
			// section count and a layer count, each section tagged by one byte.
			DataInputStream dis = new DataInputStream(new Object().getClass()
					.getResourceAsStream("/res/map/data/" + info.fileName));

			TileMap map = new TileMap();
			short cols = dis.readShort();
			short rows = dis.readShort();
			map.cellCount = cols * rows;

			map.readTileImages(dis);
			map.readTileDefs(dis);

			final int sectionCount = dis.readByte();
			map.layerCount = dis.readByte();
			map.tileLayers = new short[map.layerCount][map.cellCount];
			// Type 0 sections fill tileLayers in file order.
			int layerIndex = 0;

			for (int i = 0; i < sectionCount; i++) {
				switch (dis.readByte()) {
				case 0:
					for (int j = 0; j < map.cellCount; j++) {
						map.tileLayers[layerIndex][j] = dis.readShort();
					}

					layerIndex++;
					break;

				case 1:
					short spriteTotal = dis.readShort();

					for (int j = 0; j < spriteTotal; j++) {
						// Each placement makes a new layer from the definition with the code just
						// read.
						SpriteLayer sprite = map.findTileDef(dis.readByte())
								.createLayer();
						// This short is read and discarded.
						dis.readShort();
						sprite.setLevel(dis.readByte());
						switch (sprite.getType()) {
						case 2:
							// extra data of this type is skipped
							dis.readShort();
							dis.readShort();
							dis.readByte();
							dis.readShort();
							dis.readShort();
							dis.readByte();
							dis.readBoolean();
							break;

						default:
						}

						// Stored coordinates carry an offset of 500; a stored 620 becomes 120.
						int xOff = dis.readShort() - 500;
						int yOff = dis.readShort() - 500;
						sprite.setPosition(xOff, yOff);
						map.addSprite(sprite);
					}

					break;

				case 2:
					// The wall grid is read row by row, one boolean per cell.
					map.walls = new boolean[rows][cols];

					for (int j = 0; j < rows; j++) {
						for (int k = 0; k < cols; k++) {
							map.walls[j][k] = dis.readBoolean();
						}
					}

					break;
				}

			}

			map.cols = cols;
			map.rows = rows;
			map.pixelWidth = cols << 4;
			map.pixelHeight = rows << 4;
			// The camera is shared, so these bounds replace those of any map loaded earlier.
			map.camera.setBounds(map.pixelWidth, map.pixelHeight);

			map.tileDefs.removeAllElements();
			// Definitions are only needed while placements are read, so they are dropped after
			// loading.
			map.tileDefs = null;

			dis.close();
			System.gc();

			return map;
		} catch (IOException e) {
			// On a read error the stack trace is printed and null is returned.
			e.printStackTrace();
		}

		return null;
	}

	private final void readTileImages(DataInputStream dis) throws IOException {
		byte cnt = dis.readByte();
		tileImages = new Image[cnt];
		String path;

		for (int i = 0; i < cnt; i++) {
			tileImages[i] = GameUtil.loadImage(path = ("/res/map/resource/" + dis
					.readUTF()));
			// Images are kept under their full resource path.
			resources.put(path, tileImages[i]);
		}
	}

	public final void addSprite(Actor sprite) {
		// Type 2 actors always go to the overlay group, whatever their level.
		if (sprite.getType() == 2) {
			overlaySprites.addElement(sprite);
			return;
		}

		// Level 0 is drawn behind, level 2 in front, and every other level joins the depth-sorted
		// array.
		switch (sprite.getLevel()) {
		case 0:
			behindSprites.addElement(sprite);
			break;

		case 2:
			frontSprites.addElement(sprite);
			break;

		default:
			// The array grows by 5 slots when full, for example from 10 to 15.
			if (spriteCount == sprites.length) {
				Actor[] a = new Actor[spriteCount + 5];
				System.arraycopy(sprites, 0, a, 0, spriteCount);
				sprites = a;
			}

			sprites[spriteCount] = sprite;
			spriteCount++;
		}
	}

	/**
	 * Shifts every later entry left one slot and clears the freed last slot; removing B from [A,
	 * B, C] leaves [A, C, null]. Only the middle array is searched, and only the first match is
	 * removed.
	 */
	public final void removeSprite(Actor sprite) {
		Actor[] sprs = sprites;
		boolean flag = false;

		for (int i = 0; i < spriteCount; i++) {
			Actor s = sprs[i];

			if (flag) {
				sprs[i] = sprs[i + 1];
			} else if (s.equals(sprite)) {
				flag = true;
				spriteCount--;

				if (i != spriteCount) {
					sprs[i] = sprs[i + 1];
				}
			}
		}

		if (flag) {
			sprs[spriteCount] = null;
		}

	}

	private void readTileDefs(DataInputStream dis) throws IOException {
		byte cnt = dis.readByte();

		for (int i = 0; i < cnt; i++) {
			TileDef def = new TileDef();
			// Each definition holds a code and a type; type 0 adds a data file name, an image file
			// name and a sequence byte.
			def.setCode(dis.readShort());
			def.setType(dis.readByte());

			if (def.getType() == 0) {
				String s = dis.readUTF();
				String path;
				Image img = GameUtil.loadImage(path = ("/res/map/resource/" + dis
						.readUTF()));
				resources.put(path, img);
				FrameSprite spr = new FrameSprite(GameUtil
						.loadDataCached("/res/map/resource/" + s), img);
				def.setSequence(dis.readByte());
				def.setSprite(spr);
			}

			tileDefs.addElement(def);
		}

		// The global image cache is emptied and replaced by this map's resource table.
		GameUtil.clearImageCache();
		GameUtil.imageCache = resources;
	}

	private final TileDef findTileDef(int code) {
		for (int i = 0; i < tileDefs.size(); i++) {
			TileDef def = (TileDef) tileDefs.elementAt(i);

			if (def.getCode() == code) {
				return def;
			}
		}

		// Null means no definition has this code.
		return null;
	}

	/**
	 * Only middle-array actors are reset; the other groups are just emptied. After this, sprites
	 * is null, so draw and addSprite cannot be used on this map again.
	 */
	public final void dispose() {
		tileImages = null;
		resources = null;

		if (sprites != null) {
			for (int i = 0; i < spriteCount; i++) {
				sprites[i].reset();
				sprites[i] = null;
			}
		}

		sprites = null;

		if (tileDefs != null) {
			tileDefs.removeAllElements();
		}

		walls = null;
		tileLayers = null;
		System.gc();

		if (frontSprites != null) {
			frontSprites.removeAllElements();
		}

		if (overlaySprites != null) {
			overlaySprites.removeAllElements();
		}

		if (behindSprites != null) {
			behindSprites.removeAllElements();
		}
	}

}
