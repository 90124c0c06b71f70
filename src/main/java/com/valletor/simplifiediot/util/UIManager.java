/*
 * Fills and updates the lists of source items behind list adapters. The init methods replace a
 * list with count blank items for one device mac and then notify the adapter. The refresh methods
 * write values into those items by position. Their inputs are a bit string, a list of int pairs, a
 * float array or name records, the same shapes that CmdUtil's decoders return. Most refresh
 * methods do not notify the adapter themselves.
 */
package com.valletor.simplifiediot.util;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valletor.simplifiediot.bean.SourceBase;
import com.valletor.simplifiediot.bean.SourceIn;
import com.valletor.simplifiediot.bean.SourceOut;
import com.valletor.simplifiediot.bean.SourcePWM;
import com.valletor.simplifiediot.bean.SourceReg;

import java.util.ArrayList;
import java.util.List;

public class UIManager {
	/**
	 * 按数量初始化默认的 SourceOut 列表
	 * 
	 * @param context
	 * @param listSourceOut
	 * @param count
	 * @param mac
	 * @param baseAdapter
	 */
	public static void initSourceOutAdapter(Context context, List<SourceOut> listSourceOut, int count, String mac,
			BaseAdapter baseAdapter) {
		// Replaces the list with count blank items tagged with mac; a count of 0 leaves it empty.
		listSourceOut.clear();
		for (int i = 0; i < count; i++) {
			SourceOut sourceOut = new SourceOut();
			sourceOut.setMac(mac);
			listSourceOut.add(sourceOut);
		}


		baseAdapter.notifyDataSetChanged();
	}

	/**
	 * Follows the same pattern as initSourceOutAdapter for input items; the PWM and register
	 * versions below differ only in item type.
	 */
	public static void initSourceInAdapter(Context context, List<SourceIn> listSourceIn, int count, String mac,
			BaseAdapter baseAdapter) {
		listSourceIn.clear();
		for (int i = 0; i < count; i++) {
			SourceIn sourceIn = new SourceIn();
			sourceIn.setMac(mac);
			listSourceIn.add(sourceIn);
		}

		baseAdapter.notifyDataSetChanged();
	}

	public static void initSourcePWMAdapter(Context context, List<SourcePWM> listSourcePWM, int count, String mac,
			BaseAdapter baseAdapter) {
		listSourcePWM.clear();
		for (int i = 0; i < count; i++) {
			SourcePWM sourcePWM = new SourcePWM();
			sourcePWM.setMac(mac);
			listSourcePWM.add(sourcePWM);
		}

		baseAdapter.notifyDataSetChanged();
	}

	public static void initSourceRegAdapter(Context context, List<SourceReg> listSourceReg, int count, String mac,
			BaseAdapter baseAdapter) {
		listSourceReg.clear();
		for (int i = 0; i < count; i++) {
			SourceReg sourceReg = new SourceReg();
			sourceReg.setMac(mac);
			listSourceReg.add(sourceReg);
		}

		baseAdapter.notifyDataSetChanged();
	}

	// ============= 刷新控制======================//
	public static void refreshOutState(String state, List<SourceOut> listSourceOut) {
		System.out.println("list out size------------------>" + listSourceOut.size());
		// Reads one character per item, so state must be at least as long as the list. For 3 items
		// and "101...", the items get 1, 0 and 1; any character other than '1' counts as 0.
		for (int i = 0; i < listSourceOut.size(); i++) {

			String stateValue = state.substring(i, i + 1);

			if ("1".equals(stateValue)) {
				listSourceOut.get(i).setState(1);
			} else {
				listSourceOut.get(i).setState(0);

			}

		}
	}

	public static void refreshInState(String state, List<SourceIn> listSourceIn) {
		for (int i = 0; i < listSourceIn.size(); i++) {
			String stateValue = state.substring(i, i + 1);
			if ("1".equals(stateValue)) {
				listSourceIn.get(i).setState(1);
			} else {
				listSourceIn.get(i).setState(0);
			}
		}

	}

	public static void refreshPWMState(ArrayList<int[]> value, List<SourcePWM> listSourcePWM) {
		// Slot 0 of each pair becomes the duty value through setZkb, and slot 1 becomes the
		// frequency. value needs at least as many entries as the list.
		for (int i = 0; i < listSourcePWM.size(); i++) {
			int[] valuepwm = value.get(i);

			listSourcePWM.get(i).setFrequency(valuepwm[1]);
			listSourcePWM.get(i).setZkb(valuepwm[0]);

		}

	}

	public static void refreshRegState(float[] value, List<SourceReg> listSourceReg) {
		for (int i = 0; i < listSourceReg.size(); i++) {
			listSourceReg.get(i).setRegValue(value[i]);

		}
	}

	/**
	 * 读取名称后，修改初始化的名称和图标
	 * 
	 * @param object
	 * @param names
	 * @param baseAdapter
	 */
	public static void refreshName(Object object, List<String[]> names, BaseAdapter baseAdapter) {
		// The object is cast to a list of SourceBase without a check, and names must have an entry
		// for each item. Record slot 0 is parsed as the icon number and slot 2 is the name; slot 1
		// is not used here.
		List<SourceBase> listSourceName = (List<SourceBase>) object;

		for (int i = 0; i < listSourceName.size(); i++) {
			String[] sourceName = names.get(i);

			listSourceName.get(i).setName(sourceName[2]);

			listSourceName.get(i).setsIcon(Integer.parseInt(sourceName[0]));
		}

		baseAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Sets the same state on every item, then notifies the adapter.
	 */
	public static void refreshAllOutOpenClose(BaseAdapter adapter,List<SourceOut> listSourceOut,int state){
		for (SourceOut sourceOut : listSourceOut) {
			sourceOut.setState(state);
		}
		adapter.notifyDataSetChanged();

	}
}
