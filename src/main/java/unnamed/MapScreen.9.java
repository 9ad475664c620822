package unnamed;

import com.rennora.sehirrehberi.main.SehirRehberiMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MapScreen {
	public static Image cursorImage2, iconTwo, cursorImage3, headerImage;
	public static int mode;
	public static int selectedIndex;
	public static Image arrowIcon;
	private Vector listRects;
	public Image cursorImage, cursorIcon;
	public Image arrowImage, arrowLeftImage, arrowRightImage;
	public Image checkImage;
	public int scrollOffset, itemCount;
	private Image bufferImage;
	public int currentScreen;
	public Image frameImage;
	public MapLayer mapData;
	public String currentLabel;
	public boolean flag;
	public GameCanvas canvas;
	public GridPoint[] mapLayers;
	public int[] frameDelays, frameOrder, frameIndexes, frameSteps;
	public String[] labels;
	public Image[] imageFrames;
	public int bottomBarHeight = 0;
	public Image splashImage, tileImage;

	public static final class GameCanvas extends Canvas implements Runnable {
		public MapScreen gameScreen;
		private Region okButton, leftArrowButton, rightArrowButton;
		private String[] helpLines;
		private int resolutionIndex, screenWidth;
		private Vector resolutions, modelNames;
		private String[] modelHelpText;
		public int modelIndex, lastModelIndex, lastPointerX;
		public static int currentState = 0;
		public SehirRehberiMIDlet midlet;
		private Image arrowDownImage, arrowRightImage;

		public final MIDlet getMidlet() {
			return this.midlet;
		}

		public final GameCanvas getSetupCanvas() {
			return this;
		}

		private Image loadingImage;
		public Image loadingImage2;
		public long loadingStart, loadStartTime;

		public static int keysHeld;

		public int backgroundColor;

		public static int currentKey = 0;

		public static int getCurrentKey() {
			return currentKey;
		}

		public Thread loaderThread;
		public static int frameCounter = 0;

		public static boolean altLayout, compactLayout;

		/**
		 * Maps action codes 1 to 9 (laid out like a keypad, with 2/4/6/8 as up/left/right/down, 5
		 * as fire and 1/3/9 as corners) to a press of the current key. With altLayout set, codes
		 * 1, 3 and 5 compare the raw key code with mapGameAction, and with compactLayout set so do
		 * 2, 4, 6 and 8. In both cases this skips the bit-mask test below.
		 */
		public static boolean isActionPressed(int actionCode) {
			if (altLayout) {
				switch (actionCode) {
				case 1:
					return (currentKey == mapGameAction(1));
				case 3:
					return (currentKey == mapGameAction(3));
				case 5:
					return (currentKey == mapGameAction(5));
				default:
					break;
				}
			}
			if (compactLayout) {
				switch (actionCode) {
				case 2:
					return (currentKey == mapGameAction(2));
				case 4:
					return (currentKey == mapGameAction(4));
				case 6:
					return (currentKey == mapGameAction(6));
				case 8:
					return (currentKey == mapGameAction(8));
				default:
					break;
				}
			}
			// swapKeyState supplies the held-key bit set that each action's mask is tested
			// against.
			int keyMask = swapKeyState();
			int allowedMask = 0;

			switch (actionCode) {
			case 1:
				allowedMask = 512;
				break;
			case 2:
				allowedMask = 2;
				break;
			case 3:
				allowedMask = 1024;
				break;
			case 4:
				allowedMask = 4;
				break;
			case 5:
				allowedMask = 256;
				break;
			case 6:
				allowedMask = 32;
				break;
			case 8:
				allowedMask = 64;
				break;
			// Code 9 never fires while the star key (key code 42) is the current key.
			case 9:
				allowedMask = 2048;
				if (currentKey == 42) {
					allowedMask = 0;
				}
				break;
			default:
				break;
			}

			// numeric keys 1-9 do not count as directions in these cases
			if (actionCode == 2 || actionCode == 8 || actionCode == 4 || actionCode == 6 || actionCode == 1
					|| actionCode == 5 || actionCode == 3 || actionCode == 9) {
				// Key codes 49 to 57 are the number keys 1 to 9. Number key 7 never counts as
				// action 1, and 9 never counts as action 3. In state 700 with mode 1, no number
				// key counts as a direction, so only the mask test can still report one outside
				// those cases.
				if (currentKey == 49 || currentKey == 50 || currentKey == 51 || currentKey == 52 || currentKey == 53
						|| currentKey == 54 || currentKey == 55 || currentKey == 56 || currentKey == 57) {
					if (actionCode == 1 && currentKey == 55) {
						return false;
					}
					if (actionCode == 3 && currentKey == 57) {
						return false;
					}
					if (currentState == 700 && MapScreen.mode == 1)
						return false;
				}
			}
			if ((keyMask & allowedMask) != 0)
				return true;

			return false;
		}

		/**
		 * In state 700 touches go to the map screen. In state 200 a touch inside a button is
		 * turned into the matching key press, so it follows the same path as the keypad. The
		 * buttons are only built once the setup screen has been drawn. The x position is stored in
		 * every state.
		 */
		public final void pointerPressed(int pX, int pY) {
			if (currentState == 700) {
				this.gameScreen.handlePress(pX, pY);
			} else {
				if (currentState == 200) {
					if (this.okButton.contains(pX, pY)) {
						keyPressed(keyFire);
					}
					if (this.leftArrowButton.contains(pX, pY)) {
						keyPressed(keyLeft);
					}
					if (this.rightArrowButton.contains(pX, pY)) {
						keyPressed(keyRight);
					}
				}
			}
			lastPointerX = pX;
		}

		public final void pointerReleased(int pX, int pY) {
			if (currentState == 700)
				this.gameScreen.handleRelease(pX, pY);
		}

		public final void pointerDragged(int pX, int pY) {
		}

		public static int keyUp = -1, keyDown = -2, keyLeft = -3;
		public static int keyRight = -4, keyFire = -5;

		private static final Image loadImage(String path) {
			try {
				return Image.createImage(path);
			} catch (Exception e) {
				System.out.println("ERROR:-> loadImage err: " + path + "> " + e.toString());
			}
			return null;
		}

		// reads "key: value" or "key=value" lines; lines starting with # are skipped
		private Hashtable loadProperties(String path) throws Exception {
			String line, propText = "";
			byte[] propsData = this.readResource(path);
			Hashtable props = new Hashtable();
			propText = readModifiedUtf(propsData);
			int lastIdx = -1, nextIdx = propText.indexOf('\n');

			while (nextIdx != -1) {
				line = propText.substring(lastIdx + 1, nextIdx).trim();

				if (line.length() == 0 || line.startsWith("#")) {
					lastIdx = nextIdx;
					nextIdx = propText.indexOf('\n', lastIdx + 1);
					continue;
				}

				int keySeparatorColon = -1;
				int keySeparatorEquals = -1;

				if (line.indexOf(':') != -1) {
					keySeparatorColon = line.indexOf(':');
				}
				if (line.indexOf('=') != -1) {
					keySeparatorEquals = line.indexOf('=');
				}

				int seperator = keySeparatorColon == -1 || keySeparatorEquals == -1 ? keySeparatorEquals == -1
						? line.indexOf(':')
						: line.indexOf('=')
						: keySeparatorEquals < keySeparatorColon ? line.indexOf('=') : line.indexOf(':');

				if (seperator > 0) {
					if (line.length() == (line.substring(0, seperator).length() + 1)) {
						props.put(line.substring(0, seperator), "");
					} else if (line.charAt(seperator + 1) == ' ')
						props.put(line.substring(0, seperator), line.substring(seperator + 2, line.length()));
					else
						props.put(line.substring(0, seperator), line.substring(seperator + 1, line.length()));
				}

				lastIdx = nextIdx;
				nextIdx = propText.indexOf('\n', lastIdx + 1);
			}
			// Text after the last newline is only parsed when a newline was found past index 0. A
			// file with no newline therefore yields an empty table.
			if (lastIdx > 0) {
				line = propText.substring(lastIdx + 1, propText.length()).trim();
				int keySeparatorColon = -1, keySeparatorEquals = -1;
				if (line.indexOf(':') != -1) {
					keySeparatorColon = line.indexOf(':');
				}
				if (line.indexOf('=') != -1) {
					keySeparatorEquals = line.indexOf('=');
				}
				int seperator = keySeparatorColon == -1 || keySeparatorEquals == -1 ? keySeparatorEquals == -1
						? line.indexOf(':')
						: line.indexOf('=')
						: keySeparatorEquals < keySeparatorColon ? line.indexOf('=') : line.indexOf(':');
				if (seperator > 0) {
					if (line.length() == (line.substring(0, seperator).length() + 1)) {
						props.put(line.substring(0, seperator), "");
					} else if (line.charAt(seperator + 1) == ' ')
						props.put(line.substring(0, seperator), line.substring(seperator + 2, line.length()));
					else
						props.put(line.substring(0, seperator), line.substring(seperator + 1, line.length()));
				}
			}

			return props;
		}

		// prefixes the data with its length so it can be decoded with readUTF
		private static String readModifiedUtf(byte[] data) throws Exception {
			byte[] utfPropData = new byte[data.length + 2];
			utfPropData[0] = (byte) (data.length >> 8);
			utfPropData[1] = (byte) (data.length & 0xFF);
			System.arraycopy(data, 0, utfPropData, 2, data.length);
			System.gc();

			DataInputStream utfPropDataStream = new DataInputStream(new ByteArrayInputStream(utfPropData));
			String utfPropText = utfPropDataStream.readUTF();
			utfPropDataStream.close();

			return utfPropText;
		}

		/**
		 * Reads the whole resource one byte at a time into memory. getResourceAsStream returns
		 * null for a missing path, and the first read then throws.
		 */
		private byte[] readResource(String path) throws Exception {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = getClass().getResourceAsStream(path);
			int b = is.read();
			while (b != -1) {
				bos.write(b);
				b = is.read();
			}
			is.close();

			return bos.toByteArray();
		}

		public final void startLoading() {
			beginLoading();
		}

		/**
		 * Shows the received byte count in kilobytes. For example, 2560 bytes gives 2560/1024 = 2
		 * and (2560 % 1024)/100 = 5, shown as "2.5 kb". Counts under 100 show as "0.1 kb".
		 */
		private void drawDownloadProgress(Graphics g) {
			g.setColor(backgroundColor);

			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
			g.drawImage(loadingImage2,
					(Resources.screenWidth - loadingImage2.getWidth()) / 2,
					(Resources.screenHeight - loadingImage2.getHeight()) / 2, 20);
			g.setColor(0x050B60);

			g.setFont(Resources.boldFont);
			String byteStr;
			if (HttpRequestThread.totalBytes == 0) {
				byteStr = "0 kb";
			} else if (HttpRequestThread.totalBytes < 1024) {
				if (HttpRequestThread.totalBytes < 100) {
					byteStr = "0.1 kb";
				} else if (HttpRequestThread.totalBytes >= 1000) {
					byteStr = "1 kb";
				} else {
					byteStr = "0." + (HttpRequestThread.totalBytes / 100) + "1 kb";
				}

			} else {
				int decimalPart = (int) ((HttpRequestThread.totalBytes % 1024) / 100);
				byteStr = HttpRequestThread.totalBytes / 1024 + "." + decimalPart + " kb";
			}

			g.drawString("Toplam Al\u0131nan Veri: " + byteStr,
					Resources.screenWidth / 2,
					Resources.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
			// Three seconds after loadStartTime the MIDlet exits from inside the paint path.
			if ((System.currentTimeMillis() - loadStartTime) / 1000 >= 3) {
				midlet.exit();
			}
		}

		private void drawSplashScreen(Graphics g) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);

			g.drawImage(loadingImage,
					(Resources.screenWidth - this.loadingImage.getWidth()) / 2,
					(Resources.screenHeight - this.loadingImage.getHeight()) / 2, 20);
			// The splash screen moves to state 700 once two whole seconds have passed since
			// loadingStart. It is checked on every repaint.
			if ((System.currentTimeMillis() - loadingStart) / 1000 >= 2) {
				this.setState(700);
			}
		}

		/**
		 * Candidate screen sizes as {width, height}. The index chosen here is what gets saved.
		 */
		private void initResolutionScreen() {
			this.resolutions = new Vector();
			this.resolutions.addElement(new int[] { 176, 208 }); // 0
			this.resolutions.addElement(new int[] { 176, 220 }); // 1
			this.resolutions.addElement(new int[] { 208, 208 }); // 2
			this.resolutions.addElement(new int[] { 208, 320 }); // 3
			this.resolutions.addElement(new int[] { 220, 176 }); // 4
			this.resolutions.addElement(new int[] { 240, 240 }); // 5
			this.resolutions.addElement(new int[] { 240, 260 }); // 6
			this.resolutions.addElement(new int[] { 240, 320 }); // 7
			this.resolutions.addElement(new int[] { 320, 240 }); // 8
			this.resolutions.addElement(new int[] { 320, 320 }); // 9
			this.resolutions.addElement(new int[] { 352, 416 }); // 10
			this.resolutions.addElement(new int[] { 480, 320 }); // 11

			this.screenWidth = getWidth();
			this.helpLines = wrapText(
					"Sol ve \u00fcstteki oklar, ekran\u0131n\u0131z\u0131n en sa\u011f ve en alt noktalar\u0131na de\u011fene kadar,  sa\u011f-sol tu\u015flarla ekran de\u011ferini de\u011fi\u015ftiriniz ve ok u\u00e7lar\u0131 s\u0131n\u0131rlara de\u011fdi\u011finde Tamam'\u0131 se\u00e7iniz",
					this.screenWidth - 15, Resources.boldFont);
			this.resolutionIndex = 0;
			this.arrowDownImage = loadImage("/arrowdown.png");
			this.arrowRightImage = loadImage("/arrowright.png");
		}

		/**
		 * Draws guide lines and arrow images that end at the candidate width and height. The user
		 * steps through sizes until the arrow tips touch the real screen edges. The image and line
		 * positions come from the candidate size, not from getWidth or getHeight. The whole screen
		 * is cleared with a fixed 640x640 fill.
		 */
		private void drawResolutionScreen(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, 640, 640);

			g.setColor(0xFFF000);
			g.drawLine(4, 0, 4,
					((int[]) this.resolutions.elementAt(resolutionIndex))[1] - this.arrowDownImage.getHeight());
			g.drawLine(8, 0, 8,
					((int[]) this.resolutions.elementAt(resolutionIndex))[1] - this.arrowDownImage.getHeight());
			g.drawImage(this.arrowDownImage, 0,
					((int[]) this.resolutions.elementAt(resolutionIndex))[1] - this.arrowDownImage.getHeight(), 20);
			g.drawLine(0, 3,
					((int[]) this.resolutions.elementAt(resolutionIndex))[0] - this.arrowDownImage.getWidth(), 3);
			g.drawLine(0, 8,
					((int[]) this.resolutions.elementAt(resolutionIndex))[0] - this.arrowDownImage.getWidth(), 8);
			g.drawImage(this.arrowRightImage,
					((int[]) this.resolutions.elementAt(resolutionIndex))[0] - this.arrowDownImage.getWidth(), 0, 20);
			g.setFont(Resources.boldFont);

			g.setColor(-1);
			StringUtil.setFontStyle(1);
			int yy = 15, xxx = 0;
			StringUtil.drawText(g, "EKRAN TANIMLAMA", screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(0xFFF000);
			StringUtil.setFontStyle(3);
			StringUtil.drawText(g, "< " + ((int[]) this.resolutions.elementAt(resolutionIndex))[0] + "x"
					+ ((int[]) this.resolutions.elementAt(resolutionIndex))[1] + " >", screenWidth / 2, yy,
					Graphics.TOP | Graphics.HCENTER);
			xxx = StringUtil.textWidth("< " + ((int[]) this.resolutions.elementAt(resolutionIndex))[0] + "x"
					+ ((int[]) this.resolutions.elementAt(resolutionIndex))[1] + " >");
			// Touch regions are built once, from the label width at first draw. After a confirm
			// they are reset to null so the next screen measures its own labels.
			if (this.leftArrowButton == null) {
				this.leftArrowButton = new Region(0, yy, (screenWidth - xxx) / 2 + StringUtil.textWidth("< "),
						StringUtil.textHeight(), 20);
			}
			if (this.rightArrowButton == null) {
				this.rightArrowButton = new Region(screenWidth - (screenWidth - xxx) / 2 - StringUtil.textWidth(" >"), yy,
						(screenWidth - xxx) / 2 + StringUtil.textWidth(" >"), StringUtil.textHeight(), 20);
			}
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(-1);
			StringUtil.setFontStyle(1);
			for (int i = 0; i < this.helpLines.length; i++) {
				StringUtil.drawText(g, helpLines[i], screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
				yy += (Resources.boldFont.getHeight() + 2);
			}
			yy += (Resources.boldFont.getHeight() + 6);
			StringUtil.drawText(g, "Tamam", screenWidth / 2, yy, Graphics.BOTTOM | Graphics.HCENTER);
			if (this.okButton == null) {
				this.okButton = new Region(screenWidth / 2, yy, StringUtil.textWidth("Tamam"), StringUtil.textHeight(),
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			// Left/up and right/down step the index and stop at the ends of the list. clearKeys
			// stops one held key from stepping again on the next frame.
			if (isActionPressed(4) || isActionPressed(2)) {
				if (resolutionIndex > 0) {
					resolutionIndex--;
				}
				clearKeys();
			} else if (isActionPressed(6) || isActionPressed(8)) {
				if (resolutionIndex < resolutions.size() - 1) {
					resolutionIndex++;
				}
				clearKeys();
			} else if (isActionPressed(5) || isActionPressed(1)) {
				// On confirm the chosen size goes into Resources and is stored as an
				// "S;width;height" record, such as "S;240;320". If the store cannot be opened,
				// nothing is applied and the screen stays as it is. A failed addRecord still
				// applies the size for this session and moves on to state 100.
				RecordMapStore store = new RecordMapStore();
				try {
					store.open();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Resources.screenWidth = ((int[]) this.resolutions.elementAt(resolutionIndex))[0];
				Resources.screenHeight = ((int[]) this.resolutions.elementAt(resolutionIndex))[1];

				try {
					store.addRecord("S;" + Resources.screenWidth + ";" + Resources.screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				store.close();
				setState(100);
				clearKeys();
				this.okButton = null;
				this.leftArrowButton = null;
				this.rightArrowButton = null;
			}
		}

		// splits the text at newlines and then into lines no wider than width
		private static String[] wrapText(String text, int width, Font font) {
			if (text == null) {
				return new String[] { " " };
			}
			Vector wrapped = new Vector();
			int startPos = -1, endPos;

			text = text.replace('\t', ' ');
			while ((endPos = text.indexOf('\n', startPos + 1)) >= 0) {
				wrapped.addElement(text.substring(startPos + 1, endPos).replace('\n', ' '));
				startPos = endPos;
			}
			wrapped.addElement(text.substring(startPos + 1, text.length()));

			Vector lines = new Vector();

			for (int line = 0; line < wrapped.size(); line++) {
				String toWrap = (String) wrapped.elementAt(line);

				Vector newLines = new Vector();
				int pos = 0;
				boolean hasMoreText = true;

				while (hasMoreText) {
					// Looks for the next space after pos, so a chunk is one word plus the space
					// before it.
					if ((endPos = toWrap.indexOf(" ", pos + 1)) > 0) {
						String buf = toWrap.substring(pos, endPos);
						pos = endPos;
						boolean switched = true;
						char[] chars = buf.toCharArray();
						if (font.charsWidth(chars, 0, chars.length) > width) {
							newLines.addElement(buf);
							continue;
						}
						while (switched) {
							if ((endPos = toWrap.indexOf(" ", pos + 1)) > 0) {
								String word = toWrap.substring(pos, endPos);
								chars = (buf + word).toCharArray();
								if (font.charsWidth(chars, 0, chars.length) > width) {
									newLines.addElement(buf);
									switched = false;
									continue;
								}
								buf = buf + word;
								pos = endPos;
								continue;
							}
							String rest = toWrap.substring(pos, toWrap.length());
							chars = (buf + rest).toCharArray();
							// The tail stays on the current line only if it fits strictly under
							// width. Otherwise it becomes its own line.
							if (font.charsWidth(chars, 0, chars.length) < width) {
								newLines.addElement(buf + rest);
							} else {
								newLines.addElement(buf);
								newLines.addElement(rest);
							}
							switched = false;
							hasMoreText = false;
						}
						continue;
					}
					newLines.addElement(toWrap.substring(pos, toWrap.length()));
					hasMoreText = false;
				}

				for (int i = 0; i < newLines.size(); i++) {
					lines.addElement(newLines.elementAt(i));
				}
			}

			if (lines.size() == 0) {
				return new String[] { " " };
			} else {
				String theLines[] = new String[lines.size()];

				for (int i = 0; i < theLines.length; i++) {
					theLines[i] = (String) lines.elementAt(i);
				}

				return theLines;
			}
		}

		/**
		 * modelNames and resolutions are parallel lists: the model at index i uses the size at
		 * index i. Additions must go in pairs so the indexes stay aligned. The last entry
		 * ("Diğer") is the fallback, and lastModelIndex points at it.
		 */
		private void initModelScreen() {
			this.resolutions = new Vector();
			this.modelNames = new Vector();
			this.modelNames.addElement("ASUS 525");
			this.resolutions.addElement(new int[] { 240, 260 });
			this.modelNames.addElement("ASUS 525W");

			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("ASUS 526");
			this.resolutions.addElement(new int[] { 240, 300 });

			this.modelNames.addElement("ASUS P550");
			this.resolutions.addElement(new int[] { 240, 300 });

			this.modelNames.addElement("ASUS P565");
			this.resolutions.addElement(new int[] { 480, 512 });
			this.modelNames.addElement("HP 614C");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("HTC DIAMOND");
			this.resolutions.addElement(new int[] { 480, 512 });
			this.modelNames.addElement("HTC TOUCH");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("LG GS20");
			this.resolutions.addElement(new int[] { 240, 270 });
			this.modelNames.addElement("GSMART \u0130300");
			this.resolutions.addElement(new int[] { 240, 230 });
			this.modelNames.addElement("Motorola A1200");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("Motorola E6");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("QTEK(HTC) S200");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("Di\u011fer");
			this.resolutions.addElement(new int[] { 240, 260 });

			lastModelIndex = modelNames.size() - 1;
			this.screenWidth = getWidth();
			this.modelHelpText = wrapText(
					"L\u00fctfen listeden cihaz\u0131n\u0131z\u0131n modelini se\u00e7iniz. Cihaz\u0131n\u0131z\u0131n modelini bilmiyorsan\u0131z ya da listede g\u00f6remiyorsan\u0131z 'Di\u011fer' se\u00e7ene\u011fini se\u00e7iniz.",
					this.screenWidth - 15, Resources.boldFont);
			this.resolutionIndex = 0;
		}

		/**
		 * Works the same way as the resolution screen, but the confirm takes the size paired with
		 * the selected model and saves it in the same "S;width;height" form.
		 */
		private void drawModelScreen(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, 640, 640);

			g.setFont(Resources.boldFont);

			g.setColor(-1);
			StringUtil.setFontStyle(1);
			int yy = 15, xxx = 0;
			StringUtil.drawText(g, "MODEL TANIMLAMA", screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(0xFFF000);
			StringUtil.setFontStyle(3);
			StringUtil.drawText(g, "< " + this.modelNames.elementAt(this.modelIndex) + " >", screenWidth / 2, yy,
					Graphics.TOP | Graphics.HCENTER);
			xxx = StringUtil.textWidth("< " + this.modelNames.elementAt(this.modelIndex) + " >");
			if (this.leftArrowButton == null) {
				this.leftArrowButton = new Region(0, yy, (screenWidth - xxx) / 2 + StringUtil.textWidth("< "),
						StringUtil.textHeight(), 20);
			}
			if (this.rightArrowButton == null) {
				this.rightArrowButton = new Region(screenWidth - (screenWidth - xxx) / 2 - StringUtil.textWidth(" >"), yy,
						(screenWidth - xxx) / 2 + StringUtil.textWidth(" >"), StringUtil.textHeight(), 20);
			}
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(-1);
			StringUtil.setFontStyle(1);
			for (int i = 0; i < this.modelHelpText.length; i++) {
				StringUtil.drawText(g, modelHelpText[i], screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
				yy += (Resources.boldFont.getHeight() + 2);
			}
			yy += (Resources.boldFont.getHeight() + 6);
			StringUtil.drawText(g, "Tamam", screenWidth / 2, yy, Graphics.BOTTOM | Graphics.HCENTER);
			if (this.okButton == null) {
				this.okButton = new Region(screenWidth / 2, yy, StringUtil.textWidth("Tamam"), StringUtil.textHeight(),
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			if (isActionPressed(4) || isActionPressed(2)) {
				if (this.modelIndex > 0) {
					this.modelIndex--;
				}
				clearKeys();
			} else if (isActionPressed(6) || isActionPressed(8)) {
				if (this.modelIndex < this.modelNames.size() - 1) {
					this.modelIndex++;
				}
				clearKeys();
			} else if (isActionPressed(5) || isActionPressed(1)) {
				RecordMapStore store = new RecordMapStore();
				try {
					store.open();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Resources.screenWidth = ((int[]) this.resolutions.elementAt(this.modelIndex))[0];
				Resources.screenHeight = ((int[]) this.resolutions.elementAt(this.modelIndex))[1];

				try {
					store.addRecord("S;" + Resources.screenWidth + ";" + Resources.screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				store.close();
				setState(100);
				clearKeys();
			}
		}
	}
}
