/*
 * Builds byte commands for a device and decodes its replies. Each builder passes a key, starting
 * with 0x00 and a command byte and then any argument bytes, to StringUtil.generateCmd. The send
 * helpers pass that result to the application's sendData with a device mac. Decoders read reply
 * fields from offset 6, and payload() takes everything from there except the final byte.
 * getSourceIndex combines the counts from decode_FE_F2_Data into one position across the source
 * types.
 */
package com.valletor.simplifiediot.util;

import android.content.Context;

import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.bean.Clock;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdUtil {

	/**
	 * decode_FE_F2_Data fills its map with these keys, and getSourceIndex looks up the same
	 * strings as literals, so a change here must be made in both places.
	 */
	public static final String KEY_S_OUT = "s_out";
	public static final String KEY_S_IN = "s_in";
	public static final String KEY_S_PWM = "s_pwm";
	public static final String KEY_S_REG = "s_reg";
	public static final String KEY_S_READ_ALL_NAME = "s_read_name";
	public static final String KEY_S_END = "s_init_end";
	public static final String KEY_S_INFRARED = "s_infrared";

	public static byte[] getAllSourceOrder() {
		byte[] key = new byte[] { 0x00, 0x7e };

		return StringUtil.generateCmd(key);

	}

	/**
	 * Each count is stored only when the reply is at least one byte longer than its index. A
	 * 9-byte reply therefore yields s_out and s_in but no s_pwm or s_reg key. The infrared entry
	 * is always present and is set to -1 when the reply is 11 bytes or shorter.
	 */
	public static Map<String, Integer> decode_FE_F2_Data(byte[] data) {
		Map<String, Integer> countMap = new HashMap<String, Integer>();
		if (data.length > 7) {
			int out = data[6] & 0xFF;
			countMap.put(KEY_S_OUT, out);
		}

		if (data.length > 8) {
			int in = data[7] & 0xFF;
			countMap.put(KEY_S_IN, in);
		}

		if (data.length > 9) {
			int pwm = data[8] & 0xFF;
			countMap.put(KEY_S_PWM, pwm);
		}

		if (data.length > 10) {
			int reg = data[9] & 0xFF;
			countMap.put(KEY_S_REG, reg);
		}

		// 0XFE 0XF2 这个命令用来获取每个类型Source 的数量
		if (data.length > 11) {
			int sInfrared = data[10] & 0xFF;
			countMap.put(KEY_S_INFRARED, sInfrared);
		} else {
			countMap.put(KEY_S_INFRARED, -1);// 返回数据中没有红外数量
		}

		return countMap;
	}

	public static byte[] getAllSourceName() {
		byte[] key = new byte[] { 0x00, 0x63 };
		return StringUtil.generateCmd(key);
	}

	/**
	 * Copies from index 6 up to but not including the last byte, so a 10-byte reply gives indices
	 * 6 to 8. Replies of 7 bytes or fewer give an empty array instead of failing.
	 */
	private static byte[] payload(byte[] data) {
		int length = Math.max(0, data.length - 7);
		byte[] payload = new byte[length];
		if (length > 0) {
			System.arraycopy(data, 6, payload, 0, length);
		}
		return payload;
	}

	/**
	 * Splits the payload into 14-byte records and ignores a trailing partial record, so a 30-byte
	 * payload gives two entries. Slot 0 holds the first byte as an unsigned decimal string. Slot 1
	 * holds the first character of StringUtil's binary string of the second byte. Slot 2 holds
	 * bytes 2 to 13 decoded as UTF-8 and trimmed, which also strips NUL padding.
	 */
	public static List<String[]> decodeAllSourceName(byte[] data) {
		List<String[]> list = new ArrayList<String[]>();
		byte[] strData = payload(data);

		for (int i = 0; i < strData.length / 14; i++) {
			byte[] value = new byte[14];
			String[] valueStr = new String[3];
			System.arraycopy(strData, i * 14, value, 0, value.length);

			valueStr[0] = String.valueOf(value[0] & 0xFF);

			String bStr = StringUtil.bytesToBinaryString(new byte[] { value[1] });
			valueStr[1] = bStr.substring(0, 1);

			try {
				String name = new String(value, 2, 12, "utf-8");
				name = name.trim();

				valueStr[2] = name;
				list.add(valueStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		return list;
	}

	public static byte[] getAllOutState() {
		byte[] key = new byte[] { 0x00, 0x0a };
		return StringUtil.generateCmd(key);
	}

	/**
	 * Converts the whole payload with StringUtil.bytesToBinaryString; decode_94_Data does the same
	 * for its reply.
	 */
	public static String decode_8A_Data(byte[] data) {
		byte[] status = payload(data);

		return StringUtil.bytesToBinaryString(status);
	}

	public static byte[] getAllInState() {
		byte[] key = new byte[] { 0x00, 0x14 };
		return StringUtil.generateCmd(key);
	}

	public static String decode_94_Data(byte[] data) {
		byte[] status = payload(data);

		return StringUtil.bytesToBinaryString(status);
	}

	public static byte[] getAllPWM() {
		byte[] key = new byte[] { 0x00, 0x24 };
		return StringUtil.generateCmd(key);
	}

	/**
	 * Reads 3-byte records: the unsigned first byte goes into slot 0, and the next two bytes go
	 * through StringUtil.byteArray2int into slot 1. Leftover bytes are dropped, so a 7-byte
	 * payload gives two records and its last byte is ignored.
	 */
	public static ArrayList<int[]> decode_a4_Data(byte[] data) {

		ArrayList<int[]> pwmValueList = new ArrayList<int[]>();

		byte[] payload = payload(data);
		int pwmLength = payload.length / 3;
		byte[] dataValue = new byte[pwmLength * 3];
		System.arraycopy(payload, 0, dataValue, 0, dataValue.length);
		for (int j = 0; j < pwmLength; j++) {
			int[] value = new int[2];

			value[0] = dataValue[j * 3 + 0] & 0xFF;

			byte[] frequency = new byte[] { dataValue[j * 3 + 1], dataValue[j * 3 + 2] };

			value[1] = StringUtil.byteArray2int(frequency);

			pwmValueList.add(value);
		}
		return pwmValueList;
	}

	public static byte[] getAllReg() {
		byte[] key = new byte[] { 0x00, 0x40 };

		return StringUtil.generateCmd(key);
	}

	/**
	 * Reads each pair of bytes as a signed big-endian value, since BigInteger treats the array as
	 * two's complement. The value is divided by 10 and rounded half-up to one decimal: 0x01 0x2C
	 * gives 300 and then 30.0, and 0xFF 0xF6 gives -10 and then -1.0. An odd final byte is
	 * ignored.
	 */
	public static float[] decode_c0_data(byte[] data) {
		byte[] regValues = payload(data);

		float[] value = new float[regValues.length / 2];

		for (int i = 0; i < regValues.length / 2; i++) {
			byte[] bValue = new byte[] { regValues[i * 2], regValues[i * 2 + 1] };

			float value1 = new BigInteger(bValue).floatValue();

			BigDecimal a = new BigDecimal(value1 / 10);
			float v = a.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			value[i] = v;

		}
		return value;
	}

	public static void readAllSource(String mac, WifiControlSimplifiedApplication application) {
		System.out.println("CmdUtil------------read all 228");
		byte[] allSourceBytes = CmdUtil.getAllSourceOrder();
		application.sendData(mac, allSourceBytes);

	}

	public static void readAllSourceName(String mac, WifiControlSimplifiedApplication application) {
		byte[] allSourceNameBytes = CmdUtil.getAllSourceName();
		application.sendData(mac, allSourceNameBytes);
	}

	public static void readAllOutState(String mac, WifiControlSimplifiedApplication application) {
		byte[] allOutState = CmdUtil.getAllOutState();
		application.sendData(mac, allOutState);
	}

	public static void readAllInState(String mac, WifiControlSimplifiedApplication application) {
		byte[] allInState = CmdUtil.getAllInState();
		application.sendData(mac, allInState);
	}

	public static void readAllPWM(String mac, WifiControlSimplifiedApplication application) {
		byte[] allPWM = CmdUtil.getAllPWM();
		application.sendData(mac, allPWM);
	}

	public static void readAllReg(String mac, WifiControlSimplifiedApplication application) {
		byte[] allReg = CmdUtil.getAllReg();
		application.sendData(mac, allReg);
	}

	// ======================== 读取控制器序号和ID 设备返回======================//

	/**
	 * 返回控制器序号和ID 需要转成int 类型来显示(包含控制器id 和 序号)
	 * 
	 * @param data
	 * @return
	 */
	public static int[] decode_81_data(byte[] data) {
		// Returns data[6] and data[7] as unsigned values, so the reply needs at least 8 bytes.
		// decode_82_data and decode_83_data read the same two bytes.
		int[] value = { data[6] & 0xFF, data[7] & 0xFF };
		return value;
	}

	public static int[] decode_82_data(byte[] data) {
		int[] value = { data[6] & 0xFF, data[7] & 0xFF };
		return value;
	}

	public static int[] decode_83_data(byte[] data) {
		int[] value = { data[6] & 0xFF, data[7] & 0xFF };
		return value;
	}

	// =========================修改指定Source 名称 设备返回==============================//

	public static byte[] changeSourceNameCmd(int type, int S_icon, int S_ID, String S_name) {
		// Lays out 18 bytes: 0x00 0x60, then type, S_ID, S_icon, a zero, and a 12-byte name field.
		byte[] key = new byte[18];
		key[0] = 0x00;
		key[1] = 0x60;
		key[2] = (byte) (type & 0xFF);
		key[3] = (byte) (S_ID & 0xFF);
		key[4] = (byte) (S_icon & 0xFF);
		key[5] = 0x00;

		// Encodes the name with the platform default charset. Names longer than 12 bytes are cut
		// at 12, and shorter ones are zero-padded to fill the field.
		byte[] strByte = S_name.getBytes();
		if (strByte.length >= 12) {
			System.arraycopy(strByte, 0, key, 6, 12);
		} else {
			System.arraycopy(strByte, 0, key, 6, strByte.length);
			for (int i = (6 + strByte.length); i < key.length; i++) {
				key[i] = 0x00;
			}
		}

		System.out.println("key---toHexstr------>" + StringUtil.bytesToHexString(key));
		byte[] data = StringUtil.generateCmd(key);
		return data;
	};

	/**
	 * The argument order differs from the layout: icon is passed second but written to byte 4, and
	 * position is passed third but written to byte 3 as S_ID.
	 */
	public static void changeSourceName(String mac, int type, int icon, int position, String name,
			WifiControlSimplifiedApplication application) {
		byte[] data = CmdUtil.changeSourceNameCmd(type, icon, position, name);
		if (data != null) {
			System.out.println("changeSourcename----------->data:" + data);
			application.sendData(mac, data);
		}
	}

	/**
	 * Reads type, index and icon from bytes 6 to 8, skips byte 9, and decodes a 12-byte name from
	 * byte 10 with the default charset. The reply must hold at least 22 bytes. The fifth array
	 * slot is never filled and stays null.
	 */
	public static Object[] decode_e0_data(byte[] data) {
		Object[] value = new Object[5];
		int type = data[6] & 0xFF;
		int index = data[7] & 0xFF;
		int iconType = data[8] & 0xFF;

		String name = new String(data, 10, 12);
		name = name.trim();

		value[0] = type;
		value[1] = index;
		value[2] = iconType;
		value[3] = name;

		return value;
	}

	// ======================== 调光===============================//

	/**
	 * 将0x00 0x22、PWM 的ID 和占空比组成指令
	 * 
	 * @param PWM_ID
	 *            PWM 的id
	 * @param pwmValue
	 *            占空比
	 * @return
	 */
	public static byte[] getPwmZKB(int PWM_ID, int pwmValue) {
		// Both arguments are cut to their low 8 bits, so a value of 256 is sent as 0.
		byte[] key = new byte[] { 0x00, 0x22, (byte) (PWM_ID & 0xFF), (byte) (pwmValue & 0xFF) };

		return StringUtil.generateCmd(key);
	}

	/**
	 * PWM 占空比设置后发回的数据
	 * 
	 * @param data
	 * @return
	 */
	public static int[] decode_0xa2_data(byte[] data) {
		int[] value = { data[6] & 0xFF, data[7] & 0xFF };

		return value;
	}

	/**
	 * pwm修改占空比
	 * 
	 * @param mac
	 * @param application
	 * @param pwmID
	 * @param pwmValue
	 */
	public static void changeZKB(String mac, WifiControlSimplifiedApplication application, int pwmID, int pwmValue) {
		byte[] data = getPwmZKB(pwmID, pwmValue);

		application.sendData(mac, data);
	}

	/**
	 * 设置PWM 的频率
	 * 
	 * @param PWM_ID
	 * @param frequency
	 * @return
	 */
	public static byte[] getPwmFrequency(int PWM_ID, int frequency) {
		byte[] key = new byte[5];
		key[0] = 0x00;
		key[1] = 0x32;

		key[2] = (byte) (PWM_ID & 0xFF);

		// Places element 1 of StringUtil.int2byte's result before element 0, so the two bytes go
		// out in the reverse of that array's order.
		byte[] valueByte = StringUtil.int2byte(frequency);

		key[3] = valueByte[1];
		key[4] = valueByte[0];

		return StringUtil.generateCmd(key);
	}

	/**
	 * 0xb2 修改频率后应答的数据
	 * 
	 * @param data
	 * @return
	 */
	public static int[] decode_b2_data(byte[] data) {
		// Takes the unsigned id from byte 6, then passes bytes 7 and 8 through
		// StringUtil.byteArray2int, the same two-byte conversion decode_a4_Data uses.
		int[] value = new int[2];
		value[0] = data[6] & 0xFF;

		byte[] frequency = new byte[] { data[7], data[8] };
		value[1] = StringUtil.byteArray2int(frequency);

		return value;
	}

	/**
	 * 改变PWM的频率
	 * 
	 * @param mac
	 * @param application
	 * @param pwmID
	 * @param frequency
	 */
	public static void changeFrequency(String mac, WifiControlSimplifiedApplication application, int pwmID,
			int frequency) {
		byte[] data = getPwmFrequency(pwmID, frequency);

		application.sendData(mac, data);
	}

	// ============开关量类器件===================//

	public static byte[] getCtrlOutCloseCmd(int S_ID) {
		byte key[] = new byte[] { 0x00, 0x01, (byte) (S_ID & 0xFF) };
		return StringUtil.generateCmd(key);
	}

	public static byte[] getCtrlOutOpenCmd(int S_ID) {
		byte key[] = new byte[] { 0x00, 0x02, (byte) (S_ID & 0xFF) };
		return StringUtil.generateCmd(key);
	}

	public static byte[] getCtrlOutQuFanCmd(int S_ID) {
		byte key[] = new byte[] { 0x00, 0x03, (byte) (S_ID & 0xFF) };
		return StringUtil.generateCmd(key);
	}

	/**
	 * Option 0 selects the 0x01 command and 1 selects the 0x02 command; any other value, including
	 * a negative one, selects the 0x03 command.
	 */
	public static void changeOutState(String mac, WifiControlSimplifiedApplication application, int S_ID, int option) {
		byte[] data;
		if (option == 0) {
			data = getCtrlOutCloseCmd(S_ID);
		} else if (option == 1) {
			data = getCtrlOutOpenCmd(S_ID);
		} else {
			data = getCtrlOutQuFanCmd(S_ID);
		}
		application.sendData(mac, data);

	}

	public static byte[] getCloseAllOutCmd() {
		byte key[] = new byte[] { 0x00, 0x04 };
		return StringUtil.generateCmd(key);
	}

	public static byte[] getOpenAllOutCmd() {
		byte key[] = new byte[] { 0x00, 0x05 };
		return StringUtil.generateCmd(key);
	}

	/**
	 * Returns the unsigned byte at offset 6, so the reply needs at least 7 bytes.
	 */
	public static int decode_84_85_data(byte[] data) {
		int value = data[6] & 0xFF;
		return value;
	}

	/**
	 * Option 0 sends the 0x04 command, and every other value sends 0x05.
	 */
	public static void closeOpenAllOut(String mac, WifiControlSimplifiedApplication application, int option) {
		byte[] data;
		if (option == 0) {
			data = getCloseAllOutCmd();
		} else {
			data = getOpenAllOutCmd();
		}

		application.sendData(mac, data);
	}

	// =========================源控制========================//

	public static byte[] getSourceCtrlCmd(int isOut, int isIn, int isPWM, int isREG, int infrared) {
		// The five arguments follow the command bytes in parameter order, each truncated to one
		// byte.
		byte key[] = new byte[] { 0x00, 0x72, (byte) (isOut & 0xFF), (byte) (isIn & 0xFF), (byte) (isPWM & 0xFF),
				(byte) (isREG & 0xFF), (byte) (infrared & 0xFF) };
		return StringUtil.generateCmd(key);
	}

	public static void sourceCtrl(String mac, WifiControlSimplifiedApplication application, int isOut, int isIn,
			int isPWM, int isREG, int infrared) {
		byte[] data = getSourceCtrlCmd(isOut, isIn, isPWM, isREG, infrared);
		application.sendData(mac, data);
	}

	/**
	 * 保存当前状态,返回控制指令
	 * 
	 * @return
	 */
	public static byte[] getSourceSave() {
		byte key[] = new byte[] { 0x00, 0x7A };
		return StringUtil.generateCmd(key);
	}

	public static void sourceCtrlSave(String mac, WifiControlSimplifiedApplication application) {
		byte[] data = getSourceSave();
		application.sendData(mac, data);
	}

	// ===================修改名称========================//
	public static byte[] getModifyDevName(String name) {
		// Writes a 16-byte name field after 0x00 0x74, using the default charset. Longer names are
		// cut at 16 bytes, and shorter ones are zero-padded.
		byte[] key = new byte[18];
		key[0] = 0x00;
		key[1] = 0x74;

		byte[] strByte = name.getBytes();
		if (strByte.length >= 16) {
			System.arraycopy(strByte, 0, key, 2, 16);
		} else {
			System.arraycopy(strByte, 0, key, 2, strByte.length);
			for (int i = (2 + strByte.length); i < key.length; i++) {
				key[i] = 0x00;
			}
		}

		byte[] data = StringUtil.generateCmd(key);
		return data;
	}

	public static void changeDevName(String mac, WifiControlSimplifiedApplication application, String name) {
		byte[] data = getModifyDevName(name);
		application.sendData(mac, data);
	}

	/**
	 * Decodes 16 bytes from offset 6 with the default charset and trims them, which matches the
	 * field width getModifyDevName writes. The reply needs at least 22 bytes, and decode_f5_data
	 * does the same.
	 */
	public static String decode_f4_data(byte[] data) {
		String name = new String(data, 6, 16);
		name = name.trim();
		return name;
	}

	/**
	 * 读取设备名称
	 * 
	 * @return
	 */
	public static byte[] getReadDevNameCmd() {
		byte key[] = new byte[] { 0x00, 0x75 };
		return StringUtil.generateCmd(key);
	}

	public static void readDevName(String mac, WifiControlSimplifiedApplication application) {
		byte[] data = getReadDevNameCmd();
		application.sendData(mac, data);
	}

	public static String decode_f5_data(byte[] data) {
		String name = new String(data, 6, 16);
		name = name.trim();
		return name;
	}

	/**
	 * 修改设备密码
	 * 
	 * @param oldPasd
	 * @param newPasd
	 * @return
	 */
	public static byte[] getModifyPasdCmd(String oldPasd, String newPasd) {
		// Writes a 5-byte old value at bytes 2 to 6, a zero at 7, a 5-byte new value at 8 to 12,
		// and a zero at 13. A shorter value is zero-padded: "ab" fills bytes 2 and 3 and leaves
		// bytes 4 to 6 at zero.
		byte[] key = new byte[14];
		key[0] = 0x00;
		key[1] = 0x73;
		byte[] old = oldPasd.getBytes();
		byte[] newP = newPasd.getBytes();

		if (old.length < 5) {
			System.arraycopy(old, 0, key, 2, old.length);
			for (int i = (2 + old.length); i < 7; i++) {
				key[i] = 0x00;
			}
		} else {
			// Only the first 5 bytes fit the field.
			System.arraycopy(old, 0, key, 2, 5);
		}

		key[7] = 0x00;

		if (newP.length < 5) {
			System.arraycopy(newP, 0, key, 8, newP.length);
			for (int i = (8 + newP.length); i < 13; i++) {
				key[i] = 0x00;
			}
		} else {
			System.arraycopy(newP, 0, key, 8, 5);
		}

		key[13] = 0x00;

		byte[] data = StringUtil.generateCmd(key);
		return data;
	}

	public static int decode_f3_data(byte[] data) {
		int value = data[6] & 0xFF;
		return value;
	}

	// ==============定时任务======================//

	/**
	 * 读取定时任务指令
	 * 
	 * @param S_ID
	 * @return
	 */
	public static byte[] getSourceClockCmd(int S_ID) {
		byte key[] = new byte[] { 0x00, 0x50, (byte) (S_ID & 0xFF) };
		return StringUtil.generateCmd(key);
	}

	public static void readSourceClock(String mac, WifiControlSimplifiedApplication application, int S_ID) {
		byte[] data = getSourceClockCmd(S_ID);
		application.sendData(mac, data);
	}

	/**
	 * 定时任务返回解码 ，返回的是Clock列表
	 * 
	 * @param data
	 * @param context
	 * @return
	 */
	public static List<Clock> decode_d0_data(byte[] data, Context context) {
		// Replies of 6 bytes or fewer give an empty list. Byte 6 is the record count, read as a
		// signed byte, so a count byte of 0x80 or above is negative and yields no records.
		List<Clock> list = new ArrayList<Clock>();
		if (data.length <= 6) {
			return list;
		}

		int len = data[6];
		if (len != 0) {
			int step = 7;
			// Records are 11 bytes each, starting at offset 7. The loop stops at the count or when
			// the next record would overrun, so a 30-byte reply that claims 3 records decodes two:
			// bytes 7 to 17 and 18 to 28.
			for (int i = 0; i < len && step + 11 <= data.length; i++) {
				Clock clock = new Clock();
				byte[] tmp = new byte[11];
				System.arraycopy(data, step, tmp, 0, tmp.length);
				step += tmp.length;// 到下个定时器起始位置。

				clock.setIndex(tmp[0] & 0xFF);

				// Only the top bit of the record's second byte sets enable; its other bits are
				// ignored.
				if ((tmp[1] & 0x80) > 0) {
					clock.setEnable(1);
				} else {
					clock.setEnable(0);
				}

				// Places bytes 2 to 5 at positions 4 to 7 of a zeroed 8-byte array for
				// StringUtil.bytes8ToLong. The result is treated as seconds, multiplied by 1000
				// for Date, and formatted in the default time zone.
				byte[] timebytes = new byte[8];
				System.arraycopy(tmp, 2, timebytes, 4, 4);

				long timeDo = StringUtil.bytes8ToLong(timebytes) * 1000;
				String timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeDo));

				clock.setTime(timeFormat);

				// Byte 6 becomes the option and byte 10 goes to StringUtil.decodeWeek; bytes 7 to
				// 9 are not read.
				clock.setOption(tmp[6] & 0xFF);

				clock.setWeek(StringUtil.decodeWeek(
						context, tmp[10]));

				list.add(clock);
			}

		}
		return list;
	}

	public static byte[] getOptionClockCmd(int clockIndex, int option) {
		byte key[] = new byte[] { 0x00, 0x52, (byte) (clockIndex & 0xFF), (byte) (option & 0xFF) };
		return StringUtil.generateCmd(key);
	};

	/**
	 * 改变定时任务后应答的数据
	 * 
	 * @param data
	 * @return
	 */
	public static int[] decode_d2_data(byte[] data) {
		int[] values = new int[] { data[6] & 0xFF, data[7] & 0xFF };
		return values;
	}

	/**
	 * 修改某个定时器的任务
	 * 
	 * @param mac
	 * @param application
	 * @param clockIndex
	 * @param option
	 */
	public static void sendOptionClock(String mac, WifiControlSimplifiedApplication application, int clockIndex,
			int option) {
		byte[] data = getOptionClockCmd(clockIndex, option);
		application.sendData(mac, data);
	}

	/**
	 * 设置系统时间指令，参数为秒数
	 * 
	 * @return
	 */
	public static byte[] getSetSystemTime(long conversionTime) {
		// Copies bytes 4 to 7 of StringUtil.LongToBytes8's result into key[2..5], the same
		// positions decode_d0_data restores before calling bytes8ToLong.
		byte[] key = new byte[6];
		key[0] = 0x00;
		key[1] = 0x54;

		byte[] timeSecondByte = StringUtil.LongToBytes8(conversionTime);

		System.arraycopy(timeSecondByte, 4, key, 2, 4);

		byte[] data = StringUtil.generateCmd(key);
		return data;
	}

	public static void sendSetSysTime(String mac, WifiControlSimplifiedApplication application, long conversionTime) {
		byte[] data = getSetSystemTime(conversionTime);
		application.sendData(mac, data);
	}

	/**
	 * Offsets id by the counts of the types that come before it. With s_out 4, s_in 2, s_pwm 3 and
	 * s_reg 1, type 2 and id 1 give 4 + 2 + 1 = 7. A type outside 0 to 4 returns 0. The map must
	 * hold every count the chosen type adds, or unboxing a missing Integer throws.
	 */
	public static int getSourceIndex(Map<String, Integer> countMap, int type, int id) {
		int position_end = 0;
		switch (type) {
		case 0:
			position_end = id;
			break;
		case 1:
			position_end = countMap.get("s_out") + id;
			break;
		case 2:
			position_end = countMap.get("s_out") + countMap.get("s_in") + id;
			break;
		case 3:
			position_end = countMap.get("s_out") + countMap.get("s_in") + countMap.get("s_pwm") + id;
			break;
		case 4:
			position_end = countMap.get("s_out") + countMap.get("s_in") + countMap.get("s_pwm")
					+ countMap.get("s_reg") + id;

			break;
		default:
			break;
		}
		return position_end;
	}

	/**
	 * 类型 0~4 对应显示中的 0~4，其他类型返回 0
	 * 
	 * @param protocol_type
	 * @return
	 */
	public static int getSourceTypeIndex(int protocol_type) {
		// Returns the argument for 0 to 4 and 0 for anything else, so an unknown type is handled
		// as type 0.
		int logic_type = 0;
		switch (protocol_type) {
		case 0:
			logic_type = 0;
			break;
		case 1:
			logic_type = 1;
			break;
		case 2:
			logic_type = 2;
			break;
		case 3:
			logic_type = 3;
			break;
		case 4:
			logic_type = 4;
			break;
		default:
			break;
		}
		return logic_type;
	}
}
