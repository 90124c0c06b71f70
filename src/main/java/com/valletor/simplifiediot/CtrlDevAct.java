/*
 * Shows one device's outputs, inputs, PWM channels and analog registers in four lists and keeps
 * them in step with packets the device sends back. onCreate registers a Handler with the
 * application and starts reading the device. Each reply reaches decodeData, which updates the
 * lists and then calls sendNextCmd. sendNextCmd takes the next key from sourceCountMap, so startup
 * runs as a chain of request and reply: the count reply first, then names, then the state of each
 * non-empty source type, then an end marker that clears isInitView. Long-pressing a row opens a
 * rename dialog whose confirm sends the rename command and, for PWM, a frequency command.
 */
package com.valletor.simplifiediot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.adapter.SourceInAdapter;
import com.valletor.simplifiediot.adapter.SourceOutAdapter;
import com.valletor.simplifiediot.adapter.SourcePWMAdapter;
import com.valletor.simplifiediot.adapter.SourceRegAdapter;
import com.valletor.simplifiediot.bean.SourceIn;
import com.valletor.simplifiediot.bean.SourceInflrared;
import com.valletor.simplifiediot.bean.SourceOut;
import com.valletor.simplifiediot.bean.SourcePWM;
import com.valletor.simplifiediot.bean.SourceReg;
import com.valletor.simplifiediot.dialog.DialogCtrlMenuList;
import com.valletor.simplifiediot.dialog.ModifySourceDialog;
import com.valletor.simplifiediot.dialog.MyProgressDialog;
import com.valletor.simplifiediot.dialog.SourceCtrlDialog;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.StringUtil;
import com.valletor.simplifiediot.util.UIManager;
import com.valletor.simplifiediot.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtrlDevAct extends FragmentActivity implements
		AdapterView.OnItemLongClickListener {
	private ImageView btnBack, btnMenu;
	private TextView tvSourceOut, tvSourceIn, tvSourcePmwRate,
			tvSourceRegister,tvSourceInfrared;
	private ListView lvSourceOut, lvSourceIn, lvSourcePmwRate, lvSourceRegister,lvSourceInfrared;
	private WifiControlSimplifiedApplication application;
	private String mac;
	private ModifySourceDialog mDialog;
	private MyProgressDialog pDialog;
	private List<SourceOut> lsSourceOut = new ArrayList<SourceOut>();
	private List<SourceIn> lsSourceIn = new ArrayList<SourceIn>();
	private List<SourcePWM> lsSourcePWM = new ArrayList<SourcePWM>();
	private List<SourceReg> lsSourceReg = new ArrayList<SourceReg>();
	private List<SourceInflrared> lsSourceInflrared=new ArrayList<SourceInflrared>();
	/**
	 * Used as a work queue during startup: sendNextCmd removes each key as its command goes out,
	 * so the counts in it do not last.
	 */
	private Map<String, Integer> sourceCountMap;
	/**
	 * An untouched copy of the counts, made by decoding the same packet a second time; the 0xe3
	 * handler slices the name list with it after sourceCountMap has been emptied.
	 */
	private Map<String, Integer> sourceCountMapBackUp;
	/**
	 * Maps each queue key to the function number its reply carries; sendCmdByKey copies it into
	 * cmdIndex so decodeData can drop unrelated packets during startup. No packet can match -1,
	 * because cmdValue is read unsigned as 0..255. s_init_end turns the filter off, and s_infrared
	 * is removed from the queue before it could be sent.
	 */
	private static Map<String, Integer> cmdIndexMap = new HashMap<String, Integer>();
	/**
	 * Read once in initView when ctrlMenuDialog is built; it is set to false only later, by a
	 * count reply that reports -1 for infrared.
	 */
	private boolean isSupportInflrared =true; //是否支持红外
	private List<String[]> allSourceName;
	/**
	 * Starts at 0xfe, so the first packet accepted during startup is a source count reply.
	 */
	private int cmdIndex = 0xfe;
	private int devType ;
	private SourceOutAdapter sOutAdapter;
	private SourceInAdapter sInAdapter;
	private SourcePWMAdapter sPWMAdapter;
	private SourceRegAdapter sRegAdapter;
	private View viewOut,viewIn,viewPmw,viewReg,viewInfrared;
	/**
	 * Stays true until sendCmdByKey handles s_init_end; while true, decodeData accepts only
	 * replies whose function number equals cmdIndex.
	 */
	private boolean isInitView = true;
	private SourceCtrlDialog sourceCtrlDialog;
	private DialogCtrlMenuList ctrlMenuDialog;
	static {
		cmdIndexMap.put("s_read_name", 0xe3);
		cmdIndexMap.put("s_out", 0x8a);
		cmdIndexMap.put("s_in", 0x94);
		cmdIndexMap.put("s_pwm", 0xa4);
		cmdIndexMap.put("s_reg", 0xc0);
		cmdIndexMap.put("s_infrared", -1);
		cmdIndexMap.put("s_init_end", -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_device_page);
		pDialog = new MyProgressDialog(CtrlDevAct.this, R.style.ProgressBarStyle);
		application = (WifiControlSimplifiedApplication) getApplication();
		// Device data reaches this activity only through this handler. It is registered again in
		// onResume, so the application points back at it whenever the activity comes to the front.
		application.setHandler(handler);
		mac = getIntent().getStringExtra("mac");
		// Falls back to 1 when the intent carries no dev_type.
		devType = getIntent().getIntExtra("dev_type", 1);
		initView();
		System.out.println("CtrlAct------------oncreate 134");
		if (application == null) {
			System.out.println("---------application--null------------");
		}
		// Stays up until decodeData accepts its first packet, then dismisses it.
		pDialog.show();
		CmdUtil.readAllSource(mac, application);
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.iv_btn_back);
		btnMenu = (ImageView) findViewById(R.id.iv_btn_source_menu);
		tvSourceOut = (TextView) findViewById(R.id.tv_source_out);
		tvSourceIn = (TextView) findViewById(R.id.tv_source_in);
		tvSourcePmwRate = (TextView) findViewById(R.id.tv_source_pmw_rate);
		tvSourceRegister = (TextView) findViewById(R.id.tv_source_register);
		tvSourceInfrared = (TextView)findViewById(R.id.tv_source_infrared);
		lvSourceOut = (ListView) findViewById(R.id.lv_soutce_out);
		lvSourceIn = (ListView) findViewById(R.id.lv_soutce_in);
		lvSourcePmwRate = (ListView) findViewById(R.id.lv_soutce_pmw_rate);
		lvSourceRegister = (ListView) findViewById(R.id.lv_soutce_register);
		lvSourceInfrared = (ListView) findViewById(R.id.lv_soutce_infrared);

		viewOut = findViewById(R.id.view_out);
		viewIn = findViewById(R.id.view_in);
		viewPmw = findViewById(R.id.view_pmw);
		viewReg = findViewById(R.id.view_reg);
		viewInfrared = findViewById(R.id.view_infrared);

		sOutAdapter = new SourceOutAdapter(this, lsSourceOut,mac);
		lvSourceOut.setAdapter(sOutAdapter);
		sInAdapter = new SourceInAdapter(this, lsSourceIn);
		lvSourceIn.setAdapter(sInAdapter);
		sPWMAdapter = new SourcePWMAdapter(this, lsSourcePWM);
		lvSourcePmwRate.setAdapter(sPWMAdapter);
		sRegAdapter = new SourceRegAdapter(this, lsSourceReg);
		lvSourceRegister.setAdapter(sRegAdapter);
		lvSourceOut.setOnItemLongClickListener(this);
		lvSourceIn.setOnItemLongClickListener(this);
		lvSourcePmwRate.setOnItemLongClickListener(this);
		lvSourceRegister.setOnItemLongClickListener(this);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDialog = new ModifySourceDialog(this, R.style.dialog);
		// type picks the list to read the row's current icon from, so a rename sends the existing
		// icon back unchanged. The device numbers channels from 1, hence position + 1.
		mDialog.setConfirmListener(new ModifySourceDialog.ConfirmListener() {

			@Override
			public void onConfirm(int type, int position, String name,
					String frequency) {
				int icon = 0;
				switch (type) {
				case 0: // 输出
					icon = lsSourceOut.get(position).getsIcon();
					break;
				case 1: // 输入
					icon = lsSourceIn.get(position).getsIcon();
					break;
				case 2: // PWM
					icon = lsSourcePWM.get(position).getsIcon();
					break;
				case 3: // 模拟量
					icon = lsSourceReg.get(position).getsIcon();
					break;
				case 4: // 红外
					icon = lsSourceInflrared.get(position).getsIcon();
					break;
				default:
					break;
				}
				mDialog.dismiss();
				// The dialog's UI type (0 output to 4 infrared) is turned into the device's type
				// index by CmdUtil.
				int index = CmdUtil.getSourceTypeIndex(type);
				CmdUtil.changeSourceName(mac, index, icon, position + 1, name,
						application);
				// The frequency is parsed with Integer.parseInt, so it must be a decimal integer
				// string; it is sent only for PWM rows (type 2).
				if (type == 2 && !StringUtil.isEmpty(frequency)) {
					CmdUtil.changeFrequency(mac, application, position + 1,
							Integer.parseInt(frequency));
				}

			}
		});
		ctrlMenuDialog = new DialogCtrlMenuList(this,devType,isSupportInflrared,mac);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ctrlMenuDialog.showDialog(v);
				
			}
		});
		sourceCtrlDialog = new SourceCtrlDialog(this,R.style.dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.setHandler(handler);
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the views. Packets from other devices are ignored by the mac comparison.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WifiControlSimplifiedApplication.RECEIVE_DATA: // 设备返回的数据
				Bundle bundle = msg.getData();
				if (mac.equals(bundle.getString("mac"))) {
					byte[] data = bundle.getByteArray("data");
					decodeData(data); // 解析数据
				}
				break;
			}
		};
	};

	// 解析数据
	private void decodeData(byte[] data) {
		// A packet needs at least 6 bytes and the header 0xaa 0x55; byte 5 is the function number.
		// For example, aa 55 .. .. .. 94 gives cmdValue 0x94, an input state reply.
		if (data.length >= 6) {
			int num1 = data[0] & 0xFF;
			int num2 = data[1] & 0xFF;
			if (num1 != 0xaa || num2 != 0x55) {
				return;
			}
			int cmdValue = data[5] & 0xff;
			// If startup is waiting for 0xa4 and a 0x8a arrives, the return also skips
			// sendNextCmd. The chain then waits for the packet it expects.
			if (isInitView && cmdValue != cmdIndex) { //初始化阶段时，如果返回包的功能号与发出包的功能号不一致，就不处理
				return;
			}
			pDialog.dismiss();
			String stateStr;
			switch (cmdValue) {
			// 控制类命令
			case 0x81: // 单路断开
				// The decoder returns {1-based channel, state}; channel 3 updates list index 2.
				// Only state 0 is applied here, and the redraw is skipped while the adapter is in
				// touch mode.
				int[] singleOutState = CmdUtil.decode_81_data(data);
				if (singleOutState[1] == 0
						&& isValidIndex(lsSourceOut, singleOutState[0] - 1)) {
					lsSourceOut.get(singleOutState[0] - 1).setState(0);
					if(!sOutAdapter.isTouchMode()){
						sOutAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 0x82: // 单路连接
				int[] singleInState = CmdUtil.decode_82_data(data);
				if (singleInState[1] == 1
						&& isValidIndex(lsSourceOut, singleInState[0] - 1)) {
					lsSourceOut.get(singleInState[0] - 1).setState(1);
					if(!sOutAdapter.isTouchMode()){
						sOutAdapter.notifyDataSetChanged();
					}

				}
				break;
			case 0x83: // 动作通断
				// Unlike 0x81 and 0x82, the reported state is applied whatever its value, and the
				// list is always redrawn.
				int[] outQuFanState = CmdUtil.decode_83_data(data);
				if (isValidIndex(lsSourceOut, outQuFanState[0] - 1)) {
					lsSourceOut.get(outQuFanState[0] - 1).setState(
							outQuFanState[1]);
					sOutAdapter.notifyDataSetChanged();
				}
				break;
			case 0x84: // 全路断开
			case 0x85: // 全路连接
				// Both all-off and all-on replies use one decoder; the decoded state is applied to
				// every output row.
				int state = CmdUtil.decode_84_85_data(data);
				UIManager.refreshAllOutOpenClose(sOutAdapter, lsSourceOut,
						state);
				break;
			case 0x8a: // 读取输出状态
				stateStr = CmdUtil.decode_8A_Data(data);
				UIManager.refreshOutState(stateStr, lsSourceOut); // 更新显示界面
				sOutAdapter.notifyDataSetChanged();
				break;
			case 0x94: // 读取输入状态
				stateStr = CmdUtil.decode_94_Data(data);
				UIManager.refreshInState(stateStr, lsSourceIn);
				sInAdapter.notifyDataSetChanged();
				break;
			case 0xa2: // 单路占空比调节
				int[] zkbValue = CmdUtil.decode_0xa2_data(data);
				if (isValidIndex(lsSourcePWM, zkbValue[0] - 1)) {
					lsSourcePWM.get(zkbValue[0] - 1).setZkb(zkbValue[1]);
					sPWMAdapter.notifyDataSetChanged();
				}
				break;
			case 0xa4: // 读取pwm数据
				ArrayList<int[]> value = CmdUtil.decode_a4_Data(data);
				UIManager.refreshPWMState(value, lsSourcePWM);
				sPWMAdapter.notifyDataSetChanged();
				break;
			case 0xb2: // 频率调节返回
				int[] freValue = CmdUtil.decode_b2_data(data);
				if (isValidIndex(lsSourcePWM, freValue[0] - 1)) {
					lsSourcePWM.get(freValue[0] - 1).setFrequency(freValue[1]);
					sPWMAdapter.notifyDataSetChanged();
				}
				break;
			case 0xc0: // 读取模拟量数据
				float[] value2 = CmdUtil.decode_c0_data(data);
				UIManager.refreshRegState(value2, lsSourceReg);
				sRegAdapter.notifyDataSetChanged();
				break;
			case 0xe0: // 修改单个名称
				Object[] valueS = CmdUtil.decode_e0_data(data);
				refreshSingleSource(valueS);
				break;
			case 0xe3: // 获取所有名称
				// The name list holds every type in a fixed order: outputs, inputs, PWM,
				// registers. With counts 4, 2, 1 and 3, the slices are [0,4), [4,6), [6,7) and
				// [7,10).
				allSourceName = CmdUtil.decodeAllSourceName(data);
				// sourceCountMap中的元素会被逐个删除，所以这里从备份中取数量
				int outCount = sourceCountMapBackUp.get("s_out");
				int inCount = sourceCountMapBackUp.get("s_in");
				int pwmCount = sourceCountMapBackUp.get("s_pwm");
				int regCount = sourceCountMapBackUp.get("s_reg");
				// The control dialog receives the counts before the check below, so it gets them
				// even when the names are then rejected.
				if(sourceCtrlDialog != null){
					sourceCtrlDialog.initNum(outCount, inCount, pwmCount, regCount);
				}
				// The sum is taken as a long so that large counts cannot overflow. If the reply
				// holds fewer names than the counts, no list is renamed.
				if (allSourceName == null || outCount < 0 || inCount < 0
						|| pwmCount < 0 || regCount < 0
						|| (long) outCount + inCount + pwmCount + regCount > allSourceName.size()) {
					break;
				}
				// 分别刷新显示不同类型的名称
				List<String[]> outSourceNames = allSourceName.subList(0,
						outCount);
				UIManager.refreshName(lsSourceOut, outSourceNames,
						sOutAdapter);
				List<String[]> inSourceNames = allSourceName.subList(
						outCount, outCount + inCount);
				UIManager.refreshName(lsSourceIn, inSourceNames, sInAdapter);
				List<String[]> pwmSourceNames = allSourceName.subList(
						outCount + inCount, outCount + inCount
								+ pwmCount);
				UIManager
						.refreshName(lsSourcePWM, pwmSourceNames, sPWMAdapter);
				List<String[]> regSourceName = allSourceName.subList(
						outCount + inCount + pwmCount, outCount + inCount
								+ pwmCount + regCount);
				UIManager.refreshName(lsSourceReg, regSourceName, sRegAdapter);

				break;
			case 0xfe: // source count
			case 0xf2:
				// Decoded twice so that the queue and the backup are separate maps. s_read_name is
				// added so names are read first, and s_init_end is added as the final marker.
				sourceCountMap = CmdUtil.decode_FE_F2_Data(data);
				sourceCountMapBackUp = CmdUtil.decode_FE_F2_Data(data);
				sourceCountMap.put("s_read_name", 1);
				sourceCountMap.put("s_init_end", -1);
				int s_out = sourceCountMap.get("s_out");
				// The adapter is given s_out rows before the list is sized. A zero count removes
				// the key, so no state read is queued for a type the device lacks.
				UIManager.initSourceOutAdapter(CtrlDevAct.this, lsSourceOut,
						s_out, mac, sOutAdapter);
				// 当某种源数量为0时，隐藏该源类型的控件
				if (s_out != 0) {
					// Runs after the rows exist, so the height it sets covers them.
					UIUtil.setListViewHeightBasedOnChildren(lvSourceOut);
					tvSourceOut.setVisibility(View.VISIBLE);
					lvSourceOut.setVisibility(ListView.VISIBLE);
					viewOut.setVisibility(View.VISIBLE);
				} else {
					sourceCountMap.remove("s_out");
					tvSourceOut.setVisibility(View.GONE);
					lvSourceOut.setVisibility(ListView.GONE);
					viewOut.setVisibility(View.GONE);
				}

				int s_in = sourceCountMap.get("s_in");
				UIManager.initSourceInAdapter(CtrlDevAct.this, lsSourceIn,
						s_in, mac, sInAdapter);
				if (s_in != 0) {
					UIUtil.setListViewHeightBasedOnChildren(lvSourceIn);
					lvSourceIn.setVisibility(ListView.VISIBLE);
					tvSourceIn.setVisibility(View.VISIBLE);
					viewIn.setVisibility(View.VISIBLE);
				} else {
					sourceCountMap.remove("s_in");
					lvSourceIn.setVisibility(ListView.GONE);
					tvSourceIn.setVisibility(View.GONE);
					viewIn.setVisibility(View.GONE);
				}
				// 一下都一样
				int s_pwm = sourceCountMap.get("s_pwm");
				UIManager.initSourcePWMAdapter(CtrlDevAct.this, lsSourcePWM,
						s_pwm, mac, sPWMAdapter);
				if (s_pwm != 0) {
					UIUtil.setListViewHeightBasedOnChildren(lvSourcePmwRate);
					lvSourcePmwRate.setVisibility(ListView.VISIBLE);
					tvSourcePmwRate.setVisibility(View.VISIBLE);
					viewPmw.setVisibility(View.VISIBLE);
				} else {
					sourceCountMap.remove("s_pwm");
					lvSourcePmwRate.setVisibility(ListView.GONE);
					tvSourcePmwRate.setVisibility(View.GONE);
					viewPmw.setVisibility(View.GONE);
				}
				int s_reg = sourceCountMap.get("s_reg");
				UIManager.initSourceRegAdapter(CtrlDevAct.this, lsSourceReg,
						s_reg, mac, sRegAdapter);
				if (s_reg != 0) {
					UIUtil.setListViewHeightBasedOnChildren(lvSourceRegister);
					tvSourceRegister.setVisibility(View.VISIBLE);
					lvSourceRegister.setVisibility(ListView.VISIBLE);
					viewReg.setVisibility(View.VISIBLE);
				} else {
					sourceCountMap.remove("s_reg");
					tvSourceRegister.setVisibility(View.GONE);
					lvSourceRegister.setVisibility(ListView.GONE);
					viewReg.setVisibility(View.GONE);
				}
				// 红外
				int s_infrared = sourceCountMap.get("s_infrared");
				if (s_infrared > 0) {
					sourceCountMap.remove("s_infrared");
				} else if(s_infrared == -1){
					isSupportInflrared =false;
					sourceCountMap.remove("s_infrared");
				}else{
					sourceCountMap.remove("s_infrared");
				}
				break;
			default:
				break;
			}
			// Runs after every accepted packet, also after startup. By then the queue is empty,
			// the loop finds no key, and remove("") changes nothing, so nothing is sent.
			sendNextCmd();
		}
	}

	// 发送下一条命令
	private void sendNextCmd() {
		// 先读取名称，再依次读取各类源的状态，最后结束初始化
		if (!sourceCountMap.containsKey("s_read_name")) {
			// Takes the first key in the map's iteration order but skips s_init_end while other
			// keys remain, so the end marker always goes last. For example, with {s_out, s_pwm,
			// s_init_end} the next send is s_out or s_pwm; once only s_init_end is left, it is
			// sent and startup ends.
			Set<String> keySet = sourceCountMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			String key = "";
			while (iterator.hasNext()) {
				key = iterator.next();
				if (sourceCountMap.size() > 1 && key.equals("s_init_end")) {
					continue;
				} else {
					sendCmdByKey(key);
					break;
				}
			}
			// Removes the key just sent. When the loop found nothing, key stays "" and the removal
			// has no effect.
			sourceCountMap.remove(key);
		} else {
			// Right after the count reply, s_read_name is still present, so names are always the
			// first read.
			sendCmdByKey("s_read_name");
			sourceCountMap.remove("s_read_name");
		}
	}

	// 根据key发送相应命令，顺便改变index
	private void sendCmdByKey(String key) {
		if ("s_read_name".equals(key)) {
			CmdUtil.readAllSourceName(mac, application);
		}
		if ("s_out".equals(key)) {
			CmdUtil.readAllOutState(mac, application);
		}
		if ("s_in".equals(key)) {
			CmdUtil.readAllInState(mac, application);
		}
		if ("s_pwm".equals(key)) {
			CmdUtil.readAllPWM(mac, application);
		}
		if ("s_reg".equals(key)) {
			CmdUtil.readAllReg(mac, application);
		}
		if ("s_infrared".equals(key)) {
			// 红外不发送命令
		}
		if ("s_init_end".equals(key)) {
			isInitView = false;
		}
		// Updated even for keys that send nothing, so cmdIndex always reflects the last key taken
		// from the queue.
		cmdIndex = cmdIndexMap.get(key);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the application's connection for this device when the activity goes away.
		application.removeConnectWithMac(mac);
	}

	// 长按Item，弹出Dialog
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1,
			int position, long id) {
		// The position is passed to the dialog unchanged and comes back in onConfirm as the list
		// index. Returning true consumes the long press, so no click follows it.
		if (parent == lvSourceOut) {
			mDialog.initData(lsSourceOut.get(position).getType(), position);
		}
		if (parent == lvSourceIn) {
			mDialog.initData(lsSourceIn.get(position).getType(), position);
		}
		if (parent == lvSourcePmwRate) {
			mDialog.initData(lsSourcePWM.get(position).getType(), position);
		}
		if (parent == lvSourceRegister) {
			mDialog.initData(lsSourceReg.get(position).getType(), position);
		}
		if(parent == lvSourceInfrared){
			mDialog.initData(lsSourceInflrared.get(position).getType(), position);
		}
		mDialog.show();
		return true;
	}

	/**
	 * value comes from the 0xe0 decoder as {type, 1-based channel, icon, name}. An unknown type or
	 * an out-of-range channel changes nothing.
	 */
	private void refreshSingleSource(Object[] value) {
		int type = (Integer) value[0];
		// Converts the device's 1-based channel to a list index; channel 1 becomes index 0.
		int position = (Integer) value[1] - 1;
		int icon = (Integer) value[2];
		String name = (String) value[3];
		switch (type) {
		case 0: // 输出
			if (isValidIndex(lsSourceOut, position)) {
				lsSourceOut.get(position).setsIcon(icon);
				lsSourceOut.get(position).setName(name);
				sOutAdapter.notifyDataSetChanged();
			}
			break;
		case 1: // 输入
			if (isValidIndex(lsSourceIn, position)) {
				lsSourceIn.get(position).setsIcon(icon);
				lsSourceIn.get(position).setName(name);
				sInAdapter.notifyDataSetChanged();
			}
			break;
		case 2: // PWM
			if (isValidIndex(lsSourcePWM, position)) {
				lsSourcePWM.get(position).setsIcon(icon);
				lsSourcePWM.get(position).setName(name);
				sPWMAdapter.notifyDataSetChanged();
			}
			break;
		case 3: // 模拟量
			if (isValidIndex(lsSourceReg, position)) {
				lsSourceReg.get(position).setsIcon(icon);
				lsSourceReg.get(position).setName(name);
				sRegAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Guards every device-reported index before a list is read, so a channel the lists do not hold
	 * is ignored rather than thrown on.
	 */
	private static boolean isValidIndex(List<?> list, int index) {
		return index >= 0 && index < list.size();
	}

	public WifiControlSimplifiedApplication getWifiControlSimApplication() {
		return application;
	}

	public String getMac() {
		return mac;
	}

	/**
	 * Sets the adapter's touch-mode flag, which suppresses output redraws for the 0x81 and 0x82
	 * replies.
	 */
	public void openTouchMode(boolean open) {
		sOutAdapter.setTouchMode(open);
	}

	/**
	 * The dialog is created in initView; its counts are filled in when the 0xe3 names reply
	 * arrives.
	 */
	public void showSourceCtrlDialog() {
		if(sourceCtrlDialog != null){
			sourceCtrlDialog.show();
		}
	}
}
