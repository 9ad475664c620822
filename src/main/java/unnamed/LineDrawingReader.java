/*
 * Loads a binary resource named after a level and tile position, expands its bytes into a string
 * of '0' and '1' characters, and decodes that string into CoordPath lines. loadLines resets the
 * shared cursor and line list, then parses four sections in the order of layers 0, 2, 3, 1, and
 * tags each line with its layer. A section is either a lone nine-one separator, meaning it is
 * empty, or a 3-bit width header followed by lines and a closing separator. A line starts with
 * absolute 9-bit x and y values, then alternates x and y deltas until a terminator of all ones, as
 * wide as the section's values, follows a y.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class LineDrawingReader {
	private String data;
	private String separator = "111111111";
	private String terminator;
	private int cursor;
	private Vector lines;
	/**
	 * Only parseLine changes this and loadLines never resets it, so it keeps adding up across
	 * calls on the same reader.
	 */
	public int lineCount = 0;
	
	public final CoordPath[] loadLines(int level, int tileY, int tileX) {
		// For level 2, tileY 5 and tileX 7, this gives /drawing/2_5x7_c.dat.
		String path = "/drawing/"+level+"_"+tileY+"x"+tileX+"_c.dat";
		System.out.println("reading line file: "+path+" ...");
		byte[] rawbytes = readResource(path);
		if (rawbytes == null) {
			lines = null;
		} else {
			data = toBitString(rawbytes);
			lines = new Vector();
			cursor = 0;
			// The cursor runs through the sections in file order, so these calls must match the
			// file layout; their order also sets the order of lines in the result.
			parseSection(0);
			parseSection(2);
			parseSection(3);
			parseSection(1);
		}
		// A missing resource and a file whose sections are all empty both give null, never an
		// empty array.
		if (lines == null || lines.size() == 0) {
			return null;
		} else {
			CoordPath[] result = new CoordPath[lines.size()];
			lines.copyInto(result);
			return result;
		}
	}
	
	/**
	 * Reads the whole resource only to learn whether it can be opened; an IOException also counts
	 * as absent.
	 */
	public final boolean hasDrawing(int level, int tileY, int tileX) {
		String path = "/drawing/"+level+"_"+tileY+"x"+tileX+"_c.dat";
		byte[] rawbytes = readResource(path);
		if (rawbytes == null) {
			System.out.println(path + " not exists");
			return false;
		} else {
			return true;
		}
	}
		
	private void parseSection(int layer) {
		// Tested before any header: a section whose first nine bits are all ones holds no lines
		// and consumes only the separator.
		String marker = data.substring(cursor, cursor+separator.length());
		if (marker.equals(separator)) {
			cursor += separator.length();
			return;
		}
		
		// 3-bit header selects the width of the delta values in this section
		String type = data.substring(cursor, cursor+3);
		// Headers 110 and 111 match no branch and keep this default of 9 bits.
		int bitsize = 9;
		terminator = "";
		cursor += 3;
		
		if (type.equals("000")) {
			bitsize = 9;
		} else if (type.equals("001")) {
			bitsize = 8;
		} else if (type.equals("010")) {
			bitsize = 7;
		} else if (type.equals("011")) {
			bitsize = 6;
		} else if (type.equals("100")) {
			bitsize = 5;
		} else if (type.equals("101")) {
			bitsize = 4;
		}
		
		// a line ends with bitsize one-bits
		for (int i=0; i<bitsize; i++) {
			terminator = terminator + "1";
		}
		
		while (true) {
			parseLine(layer, bitsize);
			
			// This runs only after each line, so a non-empty section holds at least one line; the
			// separator stays nine bits whatever bitsize is.
			String next = data.substring(cursor, cursor+9);
			if (next.equals(separator)) {
				cursor += 9;
				break;
			}
		}
	}
	
	private void parseLine(int layer, int bitsize) {
		CoordPath crd = new CoordPath();
		crd.layer = layer;
		int turn = 0;
		
		while (true) {
			String bits = "";
			
			// first point is absolute 9-bit values, later points are sign-and-magnitude deltas
			if (bitsize == 9 || crd.xs.size() == 0 || crd.ys.size() == 0) {
				// In a 9-bit section every value, not just the first pair, is read as an absolute
				// coordinate.
				bits = data.substring(cursor, cursor+9);
				cursor += 9;
				if (turn == 0) {
					crd.addX(parseBits(bits));
					turn = 1;
				} else if (turn == 1) {
					crd.addY(parseBits(bits));
					turn = 0;
				}
			} else {
				bits = data.substring(cursor, cursor+bitsize);
				cursor += bitsize;
				boolean minus = false;
				// With bitsize 5, the bits 10011 have sign bit 1 and magnitude 0011 = 3, giving a
				// delta of -3.
				if (bits.charAt(0) == '1') {
					minus = true;
				}
				int dist = parseBits(bits.substring(1, bits.length()));
				if (minus) {
					dist = 0-dist;
				}
				if (turn == 0) {
					crd.shiftX(dist);
					turn = 1;
				} else if (turn == 1) {
					crd.shiftY(dist);
					turn = 0;
				}
			}
			
			// The terminator is tested only after a y value, so every line holds whole x,y pairs;
			// an x value whose bits equal the terminator ends the line instead.
			if (turn == 0) {
				String marker = data.substring(cursor, cursor+bitsize);
				if (marker.equals(terminator)) {
					cursor += bitsize;
					break;
				}
			}
		}
		lines.addElement(crd);
		lineCount += 1;
	}
	
	private byte[] readResource(String name) {
		InputStream in = null;
		byte[] rawbytes = null;
		try {
			in = getClass().getResourceAsStream(name);
			if (in == null) {
				System.out.println("return null: "+ name);
				return null;
			}
			// Reads up to the end of the stream, whatever available() reports.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			in.close();
			rawbytes = out.toByteArray();
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
			ioe.printStackTrace();
			return null;
		}
		return rawbytes;
	}
	
	/**
	 * Turns each byte into exactly eight characters, most significant bit first: -1 becomes 256-1
	 * = 255, giving 11111111, and 5 becomes 00000101.
	 */
	private static String toBitString(byte[] rawbytes) {
		StringBuffer bytesb = new StringBuffer();
		
		for (int i=0; i<rawbytes.length; i++) {
			Byte myByte = new Byte(rawbytes[i]);
			String mySBin = "";
			if (Integer.parseInt(myByte.toString()) < 0) {
				mySBin = Integer.toBinaryString(256 + Integer.parseInt(myByte.toString()));
			} else {
				mySBin = Integer.toBinaryString(Integer.parseInt(myByte.toString()));
			}
			
			if (mySBin.length() < 8) {
				for (int j=mySBin.length(); j<8; j++) {
					mySBin = "0" + mySBin;
				}
			}
			
			bytesb.append(mySBin);
		}
		
		return bytesb.toString();
	}
	
	/**
	 * Reads the string as an unsigned binary number with the leftmost character most significant,
	 * so 0101 gives 4+1 = 5; any character other than '1' counts as zero.
	 */
	private int parseBits(String bits) {
		int sum = 0;
		int i = bits.length()-1;
		int len = bits.length();
		
		while (i >= 0) {
			if (bits.charAt(i) == '1') {
				sum += power(2, len-1-i);
			}
			i--;
		}
		
		return sum;
	}
	
	/**
	 * Integer power by repeated multiplication; a negative exponent skips the loop and returns 1.
	 */
	private static int power(int a, int b) {
		if (b == 0) return 1;
		int result = 1;
		for (int i=1; i<=b; i++) {
			result *= a;
		}
		return result;
	}
}
