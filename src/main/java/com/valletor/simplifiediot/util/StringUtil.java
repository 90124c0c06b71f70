/*
 * Static helpers for the module protocol and for display. They build command frames, convert
 * between bytes, hex, bits and numbers, and decode week masks. They also check and normalize MACs
 * and pack lists of locked source indexes into comma text.
 */
package com.valletor.simplifiediot.util;

import android.content.Context;

import com.ht.laj.R;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Frame AA 55 LH LL key... CS: LH LL is the big-endian count of key bytes + 1, CS the low byte
	 * of the sum of the bytes from LH through the last key byte.
	 */
	public static byte[] generateCmd(byte[] key) {
		byte[] data = new byte[key.length + 5];
		data[0] = (byte) 0xAA;
		data[1] = (byte) 0x55;
		// Example: key 01 02 gives a length of 3, so LH is 00 and LL is 03.
		data[2] = (byte) ((key.length + 1) >> 8);
		data[3] = (byte) (key.length + 1);
		System.arraycopy(key, 0, data, 4, key.length);
		int sum = 0;
		for (int i = 2; i < data.length - 1; i++) {
			// Signed bytes add up to the same low byte; for that key 0+3+1+2 = 6, giving the frame
			// AA 55 00 03 01 02 06.
			sum += data[i];
		}
		data[data.length - 1] = (byte) sum;
		return data;
	}

	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Eight characters a byte, most significant bit first.
	 */
	public static String bytesToBinaryString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			for (int i = 7; i >= 0; i--) {
				// Example: 0xA5 gives 10100101.
				sb.append((b >> i) & 1);
			}
		}
		return sb.toString();
	}

	/**
	 * Big-endian, unsigned.
	 */
	public static int byteArray2int(byte[] data) {
		int value = 0;
		for (byte b : data) {
			// Example: 01 00 gives 256.
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/**
	 * Little-endian: element 0 is the low byte.
	 */
	public static byte[] int2byte(int value) {
		// Example: 0x12345678 gives 78 56 34 12, the reverse of byteArray2int's order.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static byte[] LongToBytes8(long value) {
		byte[] data = new byte[8];
		// Big-endian: the last element gets the low byte, and bytes8ToLong reads it back.
		for (int i = 7; i >= 0; i--) {
			data[i] = (byte) value;
			value >>= 8;
		}
		return data;
	}

	public static long bytes8ToLong(byte[] data) {
		long value = 0;
		for (byte b : data) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/**
	 * Day names of the week byte, bit 0 Sunday through bit 6 Saturday; no day set is a one-shot
	 * task.
	 */
	public static String decodeWeek(Context context, byte week) {
		int[] days = new int[] { R.string.Sun_, R.string.Mon_, R.string.Tues_, R.string.Wed_, R.string.Thur_,
				R.string.Fri_, R.string.Sat_ };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < days.length; i++) {
			// Example: 0x03 gives the Sunday and Monday names; bit 7 is never read, so 0x80 alone
			// gives a one-shot task.
			if ((week & (1 << i)) != 0) {
				sb.append(sb.length() > 0 ? " " : "").append(context.getString(days[i]));
			}
		}
		return sb.length() > 0 ? sb.toString() : context.getString(R.string.once);
	}

	/**
	 * Two digits: 5 gives "05".
	 */
	public static String formatSingleTime(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * Six hex pairs, optionally separated by ':' or '-'.
	 */
	public static boolean isMAC(String mac) {
		// Both AA:BB:CC:DD:EE:FF and aabbccddeeff pass, and so do mixed separators.
		return mac != null && mac.matches("([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}");
	}

	/**
	 * The stored form: 12 upper-case hex digits.
	 */
	public static String macFormat(String mac) {
		// Example: aa-bb-cc-dd-ee-ff gives AABBCCDDEEFF.
		return mac.replaceAll("[:-]", "").toUpperCase();
	}

	/**
	 * "0,3" gives [0, 3]; an empty string gives an empty list.
	 */
	public static List<Integer> getLockedSource(String str) {
		List<Integer> list = new ArrayList<Integer>();
		if (!isEmpty(str)) {
			for (String s : str.split(",")) {
				// Each part goes to parseInt, which throws NumberFormatException on anything but
				// digits, spaces included.
				list.add(Integer.parseInt(s));
			}
		}
		return list;
	}

	public static String newLockedStr(List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : list) {
			// The inverse of getLockedSource: [0, 3] gives 0,3, and an empty list gives an empty
			// string.
			sb.append(sb.length() > 0 ? "," : "").append(i);
		}
		return sb.toString();
	}
}
