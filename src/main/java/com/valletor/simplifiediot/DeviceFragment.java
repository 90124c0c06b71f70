/*
 * Lists local-network and manually added remote devices and lets the user connect to one, rename
 * it, change its icon or password, activate it online or delete it. A refresh marks every device
 * offline and starts a background search; results come back as messages to the handler, which adds
 * devices to the list, asks the application for each one's state and, when the search ends, saves
 * the list and checks the remote devices. The field device holds the target of the current
 * operation: clicks set it, and the handler and decodeData read it. Changing a device works in two
 * steps: a command is queued in modifyData with modifyDevMode set, then sent once the connect
 * result arrives. Lists are kept through the application under the keys "devs" and "remote_devs".
 */
package com.valletor.simplifiediot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ht.laj.R;
import com.valletor.autolink.AutoLinkActivity;
import com.valletor.iotcommunication.IOTComm;
import com.valletor.simplifiediot.adapter.DeviceAdapter;
import com.valletor.simplifiediot.bean.Device;
import com.valletor.simplifiediot.dialog.ActiveDevDialog;
import com.valletor.simplifiediot.dialog.AddDevDialog;
import com.valletor.simplifiediot.dialog.DevConfigDialog;
import com.valletor.simplifiediot.dialog.InputPasdDialog;
import com.valletor.simplifiediot.dialog.MainMenuDialog;
import com.valletor.simplifiediot.dialog.ModifyDevNameIconDialog;
import com.valletor.simplifiediot.dialog.ModifyPasdDialog;
import com.valletor.simplifiediot.dialog.MyProgressDialog;
import com.valletor.simplifiediot.net.UrlUtil;
import com.valletor.simplifiediot.util.JsonUtil;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.StringUtil;
import com.valletor.simplifiediot.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the refresh and add buttons itself; the list rows and each dialog use their own
 * listeners, built in initView.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener {

    /**
     * Message codes read from msg.what in the handler: DEVICE_ADD carries a Device in obj,
     * DEVICE_STATE carries a mac in obj and a state in arg1, and DEVICE_CONNECT carries a state in
     * arg1 and a mac in obj.
     */
    public static final int DEVICE_ADD = 0x00;// 0
    public static final int DEVICE_FINISH = 0x01;// 1
    public static final int DEVICE_STATE = 0x02;// 2
    public static final int DEVICE_CONNECT = 0x03;// 3
    public static final int DEVICE_PASD_ERROR = 0x04;// 4
    // 0x05:激活设备的返回信息，见handler里面的具体处理
    public static final int ACTIVE_RESULT = 0x05;// 5
    private ListView lvDevices;
    private ImageView ivBtnFresh, ivBtnAdd;
    /**
     * listDevs is the list the adapter shows, so it must stay the same instance; remoteDevs holds
     * only manually added devices and is saved separately under "remote_devs".
     */
    private List<Device> listDevs;
    private List<Device> remoteDevs;
    private DeviceAdapter adapter;// 设备列表适配器

    private LinearLayout llSearchPb;
    private WifiControlSimplifiedApplication application;
    private IOTComm iotComm;
    /**
     * searching blocks repeated refreshes for three seconds, and localSearch is true from refresh
     * until DEVICE_FINISH, which decides how setDeviceState treats a state reply.
     */
    private boolean searching = false;
    private boolean localSearch = false;// 本地搜索状态
    /**
     * Set by a tap, a long press or an add, and cleared by decodeData after a reply frame; handler
     * cases other than RECEIVE_DATA use it without a null check.
     */
    private Device device;
    private MyProgressDialog myPbDialog;
    /**
     * When true, the next DEVICE_CONNECT sends modifyData to the device instead of opening the
     * control screen; both are then reset.
     */
    private boolean modifyDevMode = false;// 更改密码，进入该模式，修改名称，也进入该模式
    private byte modifyData[] = null;
    /**
     * Held until the device confirms the change in a 0xF3 frame, and only then stored as the
     * device's password.
     */
    private String modifyPasd;
    // -----------------对话框对象--------------------
    private DevConfigDialog devConfigDialog;
    private AddDevDialog addDevDialog;
    private ModifyDevNameIconDialog modifyNameIconDialog;
    /**
     * Instance constants passed to startActivityForResult and matched again in onActivityResult.
     */
    public final int REQUEST_CODE_GALLERY = 0x00;
    public final int REQUEST_CODE_TAKE_PHOTO = 0x01;
    private ModifyPasdDialog modifyPasdDialog;
    private InputPasdDialog inputPasdDialog;
    private MainMenuDialog mainMenuDialog;
    private ActiveDevDialog activeDevDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the app to run with WifiControlSimplifiedApplication as its Application
        // class.
        application = (WifiControlSimplifiedApplication) getActivity().getApplication();
        application.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        initView(view);
        // Done here and again in onResume, so that messages from the application reach this
        // fragment's handler each time it returns to the foreground.
        application.setHandler(handler);
        // Starts the first search as soon as the views exist.
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        application.setHandler(handler);
    }

    private void initView(View view) {
        ivBtnFresh = (ImageView) view.findViewById(R.id.imRefresh);
        ivBtnAdd = (ImageView) view.findViewById(R.id.imAdd);
        lvDevices = (ListView) view.findViewById(R.id.lv_device);
        llSearchPb = (LinearLayout) view.findViewById(R.id.ll_search_pb);
        ivBtnFresh.setOnClickListener(this);
        ivBtnAdd.setOnClickListener(this);
        // readObject gives back the saved lists, or null on first run, in which case empty lists
        // are used.
        listDevs = (List<Device>) application.readObject("devs");
        remoteDevs = (List<Device>) application.readObject("remote_devs");
        if (listDevs == null)
            listDevs = new ArrayList<Device>();
        if (remoteDevs == null)
            remoteDevs = new ArrayList<Device>();
        adapter = new DeviceAdapter(getActivity(), listDevs);
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // A device in state 2 had its password rejected, so the password dialog opens
                // instead; otherwise the stored password is tried with a 3000 timeout, and the
                // DEVICE_CONNECT reply opens the control screen on success.
                Device dev = listDevs.get(position);
                device = dev;
                if (dev.getState() == 2) {// 密码错误，弹出对话框，输入密码
                    inputPasdDialog.show();
                } else {
                    application.connectDevice(dev, dev.getPasd(), 3000);
                }
            }
        });
        lvDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View convertView, int position, long arg3) {
                device = listDevs.get(position);
                // The config dialog acts on the device field set just above; showAbove chooses
                // whether it opens above or below the row.
                devConfigDialog.showDialog(listDevs.get(position), convertView, showAbove(position));
                return true;
            }
        });

        addDevDialog = new AddDevDialog(getActivity(), R.style.dialog);
        addDevDialog.setOnConfirmListener(new AddDevDialog.OnConfirmListener() {

            @Override
            public void onConfirm(String mac, String ip, String port, String pasd) {
                // A manual entry is a remote device of type -1, named "remote" until the device
                // reports its name; the port must be a decimal string for parseInt.
                Device dev = new Device();
                dev.setMac(mac);
                dev.setIp(ip);
                dev.setName("remote");
                dev.setPasd(pasd);
                dev.setLocal(false);
                dev.setType(-1);
                dev.setPort(Integer.parseInt(port));
                // Matching uses Device.equals; on a match the stored entry is updated in place,
                // keeping its name and type, and dev then refers to that stored entry.
                if (!remoteDevs.contains(dev)) {
                    remoteDevs.add(dev);
                } else {
                    int index = remoteDevs.indexOf(dev);
                    dev = remoteDevs.get(index);
                    dev.setIp(ip);
                    dev.setPasd(pasd);
                    dev.setPort(Integer.parseInt(port));
                }
                adapter.notifyDataSetChanged();
                application.saveObject((ArrayList<Device>) remoteDevs, "remote_devs");

                // When findDevice returns an entry, it replaces the matching row, a read-name
                // command is queued and a connect starts with a 1500 timeout; the queued command
                // goes out when the connect reply arrives, and the 0xF5 reply in decodeData sets
                // the name.
                Device dev2 = findDevice(mac);
                if (dev2 != null) {
                    modifyDevMode = true;
                    if (listDevs.contains(dev)) {
                        int index = listDevs.indexOf(dev);
                        listDevs.remove(index);
                    }
                    listDevs.add(dev2);
                    adapter.notifyDataSetChanged();
                    modifyData = CmdUtil.getReadDevNameCmd();
                    device = dev2;
                    application.connectDevice(dev, pasd, 1500);
                }
            }
        });

        // Its listener, DevConfigListener, acts on the device chosen by the long press.
        devConfigDialog = new DevConfigDialog(getActivity(), new DevConfigListener());// 设备设置对话框

        // 更改名称和图标对话框
        modifyNameIconDialog = new ModifyDevNameIconDialog(getActivity(), R.style.dialog);
        modifyNameIconDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_btn_sel_gallery:// 选择相册图标
                        // Both picker results come back through onActivityResult, which hands the
                        // bitmap to this dialog and marks the icon as changed.
                        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(getImage, REQUEST_CODE_GALLERY);
                        break;
                    case R.id.tv_btn_take_pho:// 拍照
                        Intent takePho = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(takePho, REQUEST_CODE_TAKE_PHOTO);
                        break;
                    case R.id.btn_dialog_modify_name_icon_ok:
                        String name = modifyNameIconDialog.getName();
                        if (StringUtil.isEmpty(name)) {
                            UIUtil.toastShow(getActivity(), R.string.inpue_dev_name);
                        } else {
                            modifyNameIconDialog.dismiss();
                            // The icon is saved under the device's mac, and that mac becomes its
                            // icon path, so each device has one saved icon file.
                            if (modifyNameIconDialog.isIconChange()) {
                                Bitmap bitmap = modifyNameIconDialog.getBitmap();
                                application.saveBitmap(device.getMac(), bitmap);
                                device.setIconNPath(device.getMac());
                            }
                            // The name is set locally at once and sent as a queued command; the
                            // device's 0xF4 reply then sets the name it reports.
                            if (modifyNameIconDialog.isNameChange()) {
                                device.setName(name);
                                modifyDevMode = true;
                                modifyData = CmdUtil.getModifyDevName(name);
                                application.connectDevice(device, device.getPasd(), 3000);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        break;
                    case R.id.btn_dialog_modify_name_icon_cancel:
                        modifyNameIconDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });

        // 更改密码
        modifyPasdDialog = new ModifyPasdDialog(getActivity(), R.style.dialog);
        modifyPasdDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_modify_pasd_ok:// 检测新旧密码是否符合设置要求
                        int code = modifyPasdDialog.check();
                        // The dialog closes and the change is queued only when check returns a
                        // value other than 1.
                        if (code != 1) {
                            modifyPasdDialog.dismiss();
                            modifyData = CmdUtil.getModifyPasdCmd(modifyPasdDialog.getOldPasd(),
                                    modifyPasdDialog.getNewPasd());
                            modifyPasd = modifyPasdDialog.getNewPasd();
                            modifyDevMode = true;
                            // In state 2 the stored password is known to be wrong, so the connect
                            // uses the old password typed in the dialog.
                            if (device.getState() == 2) {// 旧密码错误
                                application.connectDevice(device, modifyPasdDialog.getOldPasd(), 3000);
                            } else {
                                application.connectDevice(device, device.getPasd(), 3000);
                            }
                        }
                        break;
                    case R.id.btn_modify_pasd_cancel:
                        modifyPasdDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // 输入密码对话框
        inputPasdDialog = new InputPasdDialog(getActivity(), R.style.dialog);
        inputPasdDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_input_pasd_dialog_ok: // 确定
                        int resultCode = inputPasdDialog.check();
                        // The typed password is stored on the device before the reconnect, so it
                        // stays stored even if this connect fails.
                        if (resultCode != 0) { // 密码合法
                            inputPasdDialog.dismiss();
                            String pasd = inputPasdDialog.getPasd();
                            device.setPasd(pasd);
                            application.connectDevice(device, device.getPasd(), 3000);// 尝试重连
                        }
                        break;
                    case R.id.btn_input_pasd_dialog_cancel:// 取消
                        inputPasdDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        myPbDialog = new MyProgressDialog(getActivity(), R.style.dialog_no_dim);

        activeDevDialog = new ActiveDevDialog(getActivity(), R.style.dialog);
        activeDevDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any view other than cancel counts as confirm, and activation starts only when
                // check returns 1.
                if (v.getId() == R.id.btn_active_dev_cancel) {
                    activeDevDialog.dismiss();
                } else if (activeDevDialog.check() == 1) {
                    activeDevDialog.dismiss();
                    activeDevice(activeDevDialog.getAccount(), activeDevDialog.getPasd(),
                            activeDevDialog.getSeriNum(), activeDevDialog.getMac());
                }
            }
        });

        // 主菜单对话框
        mainMenuDialog = new MainMenuDialog(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu closes before either choice is acted on.
                mainMenuDialog.dismiss();
                if (v.getId() == R.id.ly_dialog_add_a_dev) {
                    addDevDialog.show();
                }
                if (v.getId() == R.id.ly_dialog_smart_link) {
                    String ssid = getSSid();
                    Intent i = null;
                    // getSSid returns an empty string when no SSID can be read, and that case
                    // opens SmartlinkActivity.
                    if (ssid.toLowerCase().startsWith("usr-")) {
                        i = new Intent(getActivity(), AutoLinkActivity.class);
                    } else {
                        i = new Intent(getActivity(), SmartlinkActivity.class);
                    }
                    getActivity().startActivity(i);
                }

            }
        });
    }

    /**
     * Strips the quotes the platform puts around an SSID; for example "\"usr-abc\"" becomes
     * usr-abc. Any exception while reading gives back an empty string.
     */
    private String getSSid() {
        String s = "";
        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                try {
                    return wi.getSSID().replace("\"", "");
                } catch (Exception e) {

                }
            }
        }
        return s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are used; a cancelled picker or camera leaves
        // the dialog's icon as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:// 从相册中取图标
                    // The picked image's content Uri is turned into a file path through the
                    // MediaStore DATA column, and that file is decoded into a bitmap.
                    Uri uri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picPath = cursor.getString(columnIndex);
                    cursor.close();
                    Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                    if (modifyNameIconDialog != null) {
                        modifyNameIconDialog.setBitmap(bitmap);
                        modifyNameIconDialog.setIconChange(true);
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:// 拍照取图标
                    // The camera result has a small bitmap under the "data" extra; setIconChange
                    // makes the OK button save it.
                    Bitmap bitmapCap = (Bitmap) data.getExtras().get("data");
                    if (modifyNameIconDialog != null) {
                        modifyNameIconDialog.setBitmap(bitmapCap);
                        modifyNameIconDialog.setIconChange(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 在后台线程中搜索局域网设备
    private void searchDevice() {
        if (application != null) {
            // Fetched once and reused; onDestroyView exits it when set.
            if (iotComm == null) {
                iotComm = application.getIotComm();
            }
            new Thread() {
                public void run() {
                    // Blocks this worker thread for up to 2000 ms; the handler's DEVICE_ADD and
                    // DEVICE_FINISH cases handle what it finds.
                    iotComm.searchDevicesWithTimeout(getActivity(), 2000);
                }

                ;
            }.start();
        }
    }

    // 根据返回的状态修改设备列表数据；需要在主线程操作
    private void setDeviceState(String mac, int state) {
        // Looks up the listed entry by mac, then acts according to the phase the reply arrived in.
        Device dev1 = null;
        for (Device tmpDev : listDevs) {
            if (tmpDev.getMac().equals(mac)) {
                dev1 = tmpDev;
                break;
            }
        }
        // During a local search the listed entry's state changes in place, and DEVICE_FINISH later
        // refreshes the adapter.
        if (localSearch) {// 如果是局域网里的设备，只需要修改设备列表里该设备的状态即可
            dev1.setState(state);
        } else {
            // After the search, replies come from checkRemoteDevice; the listed entry is swapped
            // for the remote one, which now carries the listed name, icon and type, and the
            // connection used for the check is dropped. When findDevice returns null nothing
            // changes.
            Device dev2 = findDevice(mac);// 如果是远程设备，需要设置该设备的名字和图标及类型
            if (dev2 != null) {
                listDevs.remove(dev1);
                dev2.setState(state);
                listDevs.add(dev2);
                adapter.notifyDataSetChanged();
                iotComm.removeConnectWithMAC(mac);
            }
        }
    }

    // 在远程设备列表中查找设备，并沿用设备列表中的名字、图标和类型；在线设备返回null
    private Device findDevice(String mac) {
        // For example, if mac X is listed in state 0 with name Lamp and remoteDevs also holds X,
        // the remote entry is renamed Lamp and returned; if the listed X is in state 1 the result
        // is null, and it is also null when X is not in remoteDevs.
        Device dev1 = null, dev2 = null;
        for (Device tmpDev : listDevs) {
            if (tmpDev.getMac().equals(mac)) {
                dev1 = tmpDev;
                break;
            }
        }
        if (dev1 != null && dev1.getState() == 1) {// 在线设备，不需要另找真实信息
            return null;
        }
        for (Device tmpDev : remoteDevs) {
            if (tmpDev.getMac().equals(mac)) {
                dev2 = tmpDev;
                break;
            }
        }
        // 将原本设备的类型名字等设置到远程获取到的设备对象上
        if (dev1 != null && dev2 != null) {
            dev2.setIconNPath(dev1.getIconNPath());
            dev2.setName(dev1.getName());
            dev2.setType(dev1.getType());
        }
        return dev2;
    }

    /**
     * Created as a field, so it binds to the thread that builds the fragment. List and adapter
     * changes from search and state results happen here rather than on the search thread. Codes 0
     * to 5 are the constants above, and RECEIVE_DATA carries received bytes.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Device dev = null;
            switch (msg.what) {
                // localSearch is cleared before checkRemoteDevice, so the state replies it
                // triggers take the remote branch of setDeviceState; save(false) stores the list
                // with its current states.
                case DEVICE_FINISH:// 局域网搜索完成
                    System.out.println("DevFragment------------------>Search Finish");
                    localSearch = false;
                    adapter.notifyDataSetChanged();
                    save(false);
                    checkRemoteDevice();
                    break;

                case DEVICE_ADD:// 局域网搜索结果
                    dev = (Device) msg.obj;
                    System.out.println("search mac----------->" + dev.getMac());
                    // A device already listed is updated in place and marked local, and dev is
                    // rebound to the listed object so the state check below updates that object.
                    if (dev.getType() != 0x00) {// 过滤掉类型为0的设备
                        if (!listDevs.contains(dev)) {
                            listDevs.add(dev);
                        } else {
                            int index = listDevs.indexOf(dev);
                            listDevs.get(index).setLocal(true);
                            listDevs.get(index).setIp(dev.getIp());
                            listDevs.get(index).setName(dev.getName());
                            listDevs.get(index).setPort(dev.getPort());
                            dev = listDevs.get(index);
                        }
                        application.checkDeviceState(dev);// 查看设备是否在线
                    }
                    break;

                case DEVICE_STATE:// 设备在线状态的返回
                    String mac = (String) msg.obj;
                    setDeviceState(mac, msg.arg1);
                    break;

                case DEVICE_CONNECT:// 连接设备的结果
                    // The reply is applied to the device field, not to the mac in msg.obj, so
                    // device must still hold the connect target.
                    device.setState(msg.arg1);
                    adapter.notifyDataSetChanged();
                    // The queued command goes to device's mac, and the mode is cleared so that a
                    // later tap opens the control screen again.
                    if (modifyDevMode && device != null) {// 修改设备模式，则在连接上之后，发送修改指令
                        application.sendData(device.getMac(), modifyData);
                        modifyData = null;
                        modifyDevMode = false;
                    } else {
                        // A state of 1 means connected and opens CtrlDevAct with the mac and type;
                        // any other state shows a failure toast.
                        if (msg.arg1 == 1) {
                            String mac2 = (String) msg.obj;
                            Intent i = new Intent(getActivity(), CtrlDevAct.class);
                            i.putExtra("mac", mac2);
                            i.putExtra("dev_type", device.getType());
                            getActivity().startActivity(i);
                        } else {
                            UIUtil.toastShow(getActivity(), R.string.connect_false);
                        }
                    }
                    break;

                case DEVICE_PASD_ERROR:// 设备密码错误
                    UIUtil.toastShow(getActivity(), R.string.pasd_error);
                    // The queued command is dropped, and state 2 makes the next tap on this row
                    // open the password dialog.
                    modifyData = null;
                    modifyDevMode = false;
                    device.setState(2);
                    adapter.notifyDataSetChanged();
                    break;

                case WifiControlSimplifiedApplication.RECEIVE_DATA:// 接收数据
                    Bundle data = msg.getData();
                    // Only data from the current device's mac is decoded; frames from other
                    // devices are ignored.
                    if (device != null && device.getMac().equals(data.getString("mac"))) {
                        decodeData(data.getByteArray("data"));
                    }
                    break;
                case ACTIVE_RESULT:// 激活设备的返回信息
                    // obj is null when the request failed; otherwise element 0 holds 1 for
                    // success, and element 1 holds a "code,extra" string that activeError turns
                    // into a message.
                    Object[] activeInfo = (Object[]) msg.obj;
                    if (activeInfo == null) {
                        UIUtil.toastShow(getActivity(), R.string.failed);
                    } else {
                        if ((int) activeInfo[0] == 1) {
                            UIUtil.toastShow(getActivity(), R.string.jihuochenggong);
                        } else {
                            String info = (String) activeInfo[1];
                            System.out.println("info------------>" + info);
                            activeError(info);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        if (v == ivBtnFresh) {// 重新搜索设备，目的是为了更新状态
            refresh();
        }
        if (v == ivBtnAdd) {// 添加设备
            mainMenuDialog.showDialog(v);
        }
    }

    /**
     * resetState marks every device offline first, so only devices that answer this search or the
     * remote check come back online.
     */
    private void refresh() {
        if (!searching) {
            resetState();
            searchDevice();// 搜索设备更新状态
            searching = true;
            localSearch = true;
            llSearchPb.setVisibility(View.VISIBLE);
            // The three-second timer alone clears searching and hides the progress bar, whether or
            // not DEVICE_FINISH has arrived.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    searching = false;
                    llSearchPb.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the device communication, saves the list with every device offline, then calls the
        // application's exit.
        if (iotComm != null) {
            iotComm.exit();
        }
        save(true);// 在退出之前，把数据都保存一次
        application.exit();
    }

    // 将设备列表数据保存下来
    private void save(boolean exit) {
        // With exit true every state is set to 0 before writing, so a restored list starts with
        // all devices offline.
        if (application != null && listDevs != null) {
            if (exit) {
                for (Device tmpDev : listDevs) {
                    tmpDev.setState(0);// 所有设备置为离线状态
                }
            }
            application.saveObject((ArrayList<Device>) listDevs, "devs");
        }
    }

    // 把设备状态重置，然后搜索更新
    private void resetState() {
        if (listDevs != null) {
            for (Device tmpdev : listDevs) {
                tmpdev.setState(0);// 所有设备设置为不在线状态
            }
        }
    }

    // 检测远程设备
    private void checkRemoteDevice() {
        System.out.println("-----------check remote device----------");
        // The saved remote list replaces the one in memory with clear and addAll, which keeps the
        // same list instance used by the add and delete paths.
        List<Device> list = (List<Device>) application.readObject("remote_devs");
        if (list != null) {
            remoteDevs.clear();
            remoteDevs.addAll(list);
        }
        // Each remote device's state check is answered as DEVICE_STATE, handled by the remote
        // branch of setDeviceState.
        for (Device dev : remoteDevs) {
            application.checkDeviceState(dev);
        }
    }

    // 单击后对话框的显示位置，以解决可能超出屏幕的问题
    private boolean showAbove(int position) {
        // For example, with rows 0 to 8 visible, position 6 gives 6 above and 2 below, so the
        // dialog opens above; position 3 gives 3 above and 5 below, so it opens below.
        boolean above = false;
        if (position > 2) {// 列表前三项的对话框始终显示在下方
            int first = lvDevices.getFirstVisiblePosition();
            int last = lvDevices.getLastVisiblePosition();
            int aboveInterval = position - first;
            int belowInterval = last - position;
            if (aboveInterval > belowInterval) {
                above = true;
            }
        }
        return above;
    }

    /**
     * Every action uses the device set by the long press, and the config dialog is closed after
     * any choice.
     */
    private class DevConfigListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly1_dev:// 修改设备名称和图标
                    // The dialog is filled with the current name, the online flag (state 1) and an
                    // icon: the saved bitmap when an icon path is set, otherwise the default for
                    // the device's type.
                    modifyNameIconDialog.setName(device.getName());
                    modifyNameIconDialog.setIconChange(false);
                    if (device.getState() == 1) {
                        modifyNameIconDialog.setOnline(true);
                    } else {
                        modifyNameIconDialog.setOnline(false);
                    }
                    if (device.getIconNPath() == null) {
                        modifyNameIconDialog.setBitmap(BitmapFactory.decodeResource(getResources(),
                                WifiControlSimplifiedApplication.devTypeIcon(device.getType())));
                    } else {
                        modifyNameIconDialog.setBitmap(WifiControlSimplifiedApplication.getBitmap(device.getIconNPath(),
                                getActivity()));
                    }
                    modifyNameIconDialog.show();
                    break;
                case R.id.ly2_dev:// 修改访问密码
                    // Only state 0 is refused here, so a device in state 2 can still reach the
                    // dialog and change its password using the old one typed there.
                    if (device.getState() == 0) {
                        UIUtil.toastShow(getActivity(), R.string.device_offline_option);
                    } else {
                        modifyPasdDialog.show();
                    }
                    break;
                case R.id.ly3_dev:// 进入web server
                    UIUtil.openUrl(getActivity(), device);
                    break;
                case R.id.ly4_dev:// 激活设备
                    activeDevDialog.setMac(device.getMac());
                    activeDevDialog.show();
                    break;
                case R.id.ly6_dev:// 删除此设备,同时删除远程数据
                    // The list without this device is written to disk only by the next save; the
                    // remote list is saved at once.
                    listDevs.remove(device);
                    if (remoteDevs.contains(device)) {
                        remoteDevs.remove(device);
                        application.saveObject((ArrayList<Device>) remoteDevs, "remote_devs");
                    }
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            devConfigDialog.close();
        }

    }

    // 接收到的数据解析
    private void decodeData(byte[] b) {
        // A reply frame needs at least six bytes, 0xAA then 0x55 at its start, and a command byte
        // at index 5. The & 0xff turns signed bytes into 0 to 255, for example (byte)0xAA, which
        // is -86, becomes 170.
        if (b.length >= 6) {
            int num1 = b[0] & 0xff;
            int num2 = b[1] & 0xff;
            if (num1 == 0xAA && num2 == 0x55) {
                int cmdValue = b[5] & 0xff;
                switch (cmdValue) {
                    case 0xF3:// 更改密码的反馈
                        int result = CmdUtil.decode_f3_data(b);
                        // The device keeps its new password only when the device reports success.
                        if (result == 1) {
                            UIUtil.toastShow(getActivity(), R.string.changepwdsucc);
                            device.setState(1);
                            device.setPasd(modifyPasd);
                            adapter.notifyDataSetChanged();
                        } else {
                            UIUtil.toastShow(getActivity(), R.string.passwderror1);
                        }
                        break;
                    case 0xF4:// 更改设备名的反馈
                        String name = CmdUtil.decode_f4_data(b);
                        device.setName(name);
                        adapter.notifyDataSetChanged();
                        break;
                    case 0xF5:// 读设备名数据
                        String name2 = CmdUtil.decode_f5_data(b);
                        device.setName(name2);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                // Any frame with a valid header ends the exchange. The connection is dropped and
                // device is cleared, so later frames for this mac no longer pass the check in the
                // handler's RECEIVE_DATA case.
                if (device != null) {
                    application.removeConnectWithMac(device.getMac());
                    device = null;
                }
            }
        }

    }

    // 向云端激活设备，解码后的结果以ACTIVE_RESULT交给handler
    private void activeDevice(final String account, final String pasd, final String seriNum, final String mac) {
        // Sends the four values as POST form fields; Volley calls the listeners back, and both
        // post an ACTIVE_RESULT message so the result is shown from the handler.
        StringRequest request = new StringRequest(Request.Method.POST, UrlUtil.URL_HOME + UrlUtil.ACTION_ACTIVE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handler.obtainMessage(ACTIVE_RESULT, JsonUtil.decodeJson(response)).sendToTarget();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.obtainMessage(ACTIVE_RESULT, null).sendToTarget();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("account", account);
                params.put("password", pasd);
                params.put("serial", seriNum);
                params.put("mac", mac);
                return params;
            }
        };
        application.getVolleyManager().addToRequestQueue(request);
    }

    private void activeError(String info) {
        // A message is shown only when the info holds exactly two comma-separated parts; for
        // example "2,abc" shows the already-activated text filled with abc, and a code outside 0
        // to 5 shows the general failure text.
        String infoArr[] = info.split(",");
        if (infoArr.length == 2) {
            int code = Integer.parseInt(infoArr[0]);
            switch (code) {
                case 0:
                    UIUtil.toastShow(getActivity(), R.string.nodeviceInDB);
                    break;
                case 1:
                    UIUtil.toastShow(getActivity(), R.string.deviceDisable);
                    break;
                case 2:
                    UIUtil.toastShow(getActivity(),
                            String.format(getResources().getString(R.string.hasBeenActived), infoArr[1]));
                    break;
                case 3:
                    UIUtil.toastShow(getActivity(), R.string.addDBFailed);
                    break;
                case 4:
                    UIUtil.toastShow(getActivity(), R.string.activedButNoUser);
                    break;
                case 5:
                    UIUtil.toastShow(getActivity(), R.string.snWrong);
                    break;
                default:
                    UIUtil.toastShow(getActivity(), R.string.failed);
                    break;
            }
        }
    }
}
