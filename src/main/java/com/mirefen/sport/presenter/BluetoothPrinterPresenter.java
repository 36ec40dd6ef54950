/*
 * Drives a Bluetooth printer panel. On construction it finds its widgets and turns on the adapter.
 * It then either shows the open printer or reconnects to the address stored in Machine, and
 * registers a receiver for discovery broadcasts. Discovery results fill deviceList, which backs
 * the list through mSimpleAdapter, and tapping a row saves that device's name and address in
 * Machine. While a connect runs, buttons and row taps are off until the connect callback restores
 * them and writes the outcome to the status line. The receiver is registered on the view's
 * context, and unregisterReceiver is the public way to release it.
 */
package com.mirefen.sport.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.BluetoothPrinterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothPrinterPresenter implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = BluetoothPrinterPresenter.class.getSimpleName();
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address picked by a row tap; the connect button falls back to the one saved in Machine when
	 * this is empty.
	 */
	private String address;
	//蓝牙打印机控制
	private EditText etInput;
	private Button btnPrintString;
	private Button btnPrintQrcode;
	private Button btnSearchPrinter;
	private Button btnConnectPrinter;
	private ListView listView;
	private ProgressBar pbSearchStatus;
	private TextView tvConnectStatus;
	private Button[] buttons;//连接蓝牙打印机需要禁掉所有按钮
	private SimpleAdapter mSimpleAdapter;
	/**
	 * Map keys shared by foundDevice, onItemClick and the adapter, which binds the name to text1
	 * and the address to text2 of each row.
	 */
	private final String KEY_DEVICE_NAME = "DeviceName";
	private final String KEY_BT_ADDRESS = "BTAddress";
	/**
	 * Backs mSimpleAdapter directly, so every change must be followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> deviceList = new ArrayList<>();
	private BroadcastReceiver broadcastReceiver;//查找蓝牙打印机
	private View rootView;
	private Context mContext;

	public BluetoothPrinterPresenter(View rootView) {
		// Widgets are looked up under the bluetoothPrinterView child, while the context comes from
		// the outer view; initView must run before initData, which writes to tvConnectStatus and
		// listView.
		this.rootView = rootView.findViewById(R.id.bluetoothPrinterView);
		mContext = rootView.getContext();
		initView();
		initData();
	}

	private void initView() {
		//蓝牙打印机控制
		etInput = (EditText) rootView.findViewById(R.id.et_input);
		btnPrintString = (Button) rootView.findViewById(R.id.btn_print_string);
		btnPrintQrcode = (Button) rootView.findViewById(R.id.btn_print_qrcode);
		btnSearchPrinter = (Button) rootView.findViewById(R.id.btn_search_printer);
		btnConnectPrinter = (Button) rootView.findViewById(R.id.btn_connect_printer);
		listView = (ListView) rootView.findViewById(R.id.lv);
		pbSearchStatus = (ProgressBar) rootView.findViewById(R.id.pb_search_status);
		tvConnectStatus = (TextView) rootView.findViewById(R.id.tv_connect_status);
		buttons = new Button[]{btnPrintString, btnPrintQrcode, btnSearchPrinter, btnConnectPrinter};
		for (Button b : buttons) {
			b.setOnClickListener(this);
		}
	}

	public void initData() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the method stops here, so mSimpleAdapter and broadcastReceiver stay
		// null; the search button and unregisterReceiver check for that.
		if (mBluetoothAdapter == null) {
			showToast(MyApplication.getContext().getString(R.string.not_found_bth_adapter));
			Log.i(TAG, "not found bluetooth adapter");
			return;
		}
		// Setup stops only when the radio is off and enable() refuses; a true from enable() lets
		// setup go on while the radio is still turning on.
		if (!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.enable()) {
			showToast(MyApplication.getContext().getString(R.string.open_bth_failed));
			Log.i(TAG, "enable bluetooth failed");
			return;
		}
		// An open link only refreshes the status text; otherwise a reconnect to the saved address
		// is tried, which does nothing if none is saved.
		if (BluetoothPrinterUtils.printerIsOpen()) {
			String fm = MyApplication.getContext().getString(R.string.fm_bth_connect);
			String s = String.format(fm, Machine.getInstance().getBluetoothPrinterName(), Machine.getInstance().getBluetoothPrinterAddress());
			tvConnectStatus.setText(s);
		} else {
			connectToPrinter(Machine.getInstance().getBluetoothPrinterAddress());
		}
		mSimpleAdapter = new SimpleAdapter(mContext, deviceList, android.R.layout.simple_list_item_2, new String[]{KEY_DEVICE_NAME, KEY_BT_ADDRESS},
				new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(mSimpleAdapter);
		listView.setOnItemClickListener(this);
		initBroadcast();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saving to Machine at once makes this choice the default for later reconnects in initData
		// and the connect button, even if no connection is made now.
		address = deviceList.get(position).get(KEY_BT_ADDRESS);
		// The tapped row's view is kept in the ListView's tag so the next tap can clear its gray
		// highlight before marking the new row.
		if (((ListView) parent).getTag() != null) {
			((View) ((ListView) parent).getTag()).setBackgroundDrawable(null);
		}
		((ListView) parent).setTag(view);
		view.setBackgroundColor(Color.GRAY);
		Machine.getInstance().setBluetoothPrinterAddress(address);
		Machine.getInstance().setBluetoothPrinterName(deviceList.get(position).get(KEY_DEVICE_NAME));
		showToast(MyApplication.getContext().getString(R.string.print_address_is_save));
	}

	/**
	 * 连接过程中，列表点击不做任何处理
	 */
	private AdapterView.OnItemClickListener mNothingToDoOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//nothing to do
		}
	};

	private void enableAllButtons() {
		for (Button button : buttons) {
			button.setEnabled(true);
		}
	}

	/**
	 * 连接过程中，需要将所有按钮不可用
	 */
	private void disableAllButtons() {
		for (Button button : buttons) {
			button.setEnabled(false);
		}
	}

	private void initBroadcast() {
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Only ACTION_FOUND needs the device extra; the discovery start and finish
					// broadcasts are told apart by action alone.
					if (device == null) return;
					foundDevice(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					foundStart();
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					foundFinish();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 开始查找设备
	 */
	public void foundStart() {
		// The progress bar spins only between the discovery start and finish broadcasts.
		pbSearchStatus.setIndeterminate(true);
	}

	/**
	 * 搜索过程中发现的设备
	 *
	 * @param device
	 */
	public void foundDevice(BluetoothDevice device) {
		// containsValue looks at both the name and the address of each row, so repeated
		// ACTION_FOUND broadcasts for one device add it once.
		for (Map<String, String> n : deviceList) {
			if (n.containsValue(device.getAddress())) {
				return;
			}
		}
		String name = device.getName();
		// A device reporting a null name, or a name equal to its address, is listed as "BT" above
		// its address.
		if (name == null || name.equals(device.getAddress())) {
			name = "BT";
		}
		Map<String, String> deviceMap = new HashMap<>();
		deviceMap.put(KEY_DEVICE_NAME, name);
		deviceMap.put(KEY_BT_ADDRESS, device.getAddress());
		deviceList.add(deviceMap);
		mSimpleAdapter.notifyDataSetChanged();
	}

	/**
	 * 搜索结束
	 */
	public void foundFinish() {
		pbSearchStatus.setIndeterminate(false);
	}

	/**
	 * 取消注册
	 */
	public void unregisterReceiver() {
		// Null when initData returned early for a missing or disabled adapter, so nothing was
		// registered.
		if (broadcastReceiver != null) {
			mContext.unregisterReceiver(broadcastReceiver);
		}
	}

	public final void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_print_string:
				// The text is sent whenever it is non-empty; the not-connected toast is checked
				// afterwards and does not stop the print call.
				if (!TextUtils.isEmpty(etInput.getText().toString())) {
					BluetoothPrinterUtils.printString(etInput.getText().toString());
				}
				if (!BluetoothPrinterUtils.printerIsOpen()) {
					showToast(MyApplication.getContext().getString(R.string.print_not_connect));
				}
				break;

			case R.id.btn_print_qrcode:
				if (!TextUtils.isEmpty(etInput.getText().toString())) {
					BluetoothPrinterUtils.printQRCode(etInput.getText().toString());
				}
				if (!BluetoothPrinterUtils.printerIsOpen()) {
					showToast(MyApplication.getContext().getString(R.string.print_not_connect));
				}
				break;

			case R.id.btn_search_printer:
				// A null adapter means initData stopped early, so mBluetoothAdapter may be null
				// too and discovery is not started.
				if (mSimpleAdapter == null) {
					break;
				}
				deviceList.clear();
				mSimpleAdapter.notifyDataSetChanged();
				// Cancelling first restarts a scan already running; the list was cleared just
				// before, so only the new scan's results show.
				mBluetoothAdapter.cancelDiscovery();
				mBluetoothAdapter.startDiscovery();
				break;

			case R.id.btn_connect_printer:
				tvConnectStatus.setText("");
				// With neither a tapped nor a saved address it returns before disabling anything,
				// so the panel stays usable.
				if (TextUtils.isEmpty(address)) {
					address = Machine.getInstance().getBluetoothPrinterAddress();
					if (TextUtils.isEmpty(address))
						return;
				}
				//禁掉所有内容
				listView.setOnItemClickListener(mNothingToDoOnItemClickListener);
				disableAllButtons();
				connectToPrinter(address);
				break;

		}
	}

	public void connectToPrinter(String address) {
		// An empty address makes this a no-op with no callback to re-enable the controls; onClick
		// checks for that before disabling them.
		if (!TextUtils.isEmpty(address)) {
			Log.i(TAG, "connect printer address:" + address);
			BluetoothPrinterUtils.open(address, new BluetoothPrinterUtils.PrinterCallBack() {
				@Override
				public void onCallBack(boolean flag) {
					String result = flag ? MyApplication.getContext()
							.getString(R.string.connect_success) : MyApplication.getContext()
							.getString(R.string.connect_failed);
					Log.i(TAG, "printer is connect result:" + result);
					//刷新显示的结果
					showToast(result);
					// Listener and buttons come back whether the connect worked or not; the status
					// uses the name and address in Machine, which onItemClick updated, not the
					// address argument.
					listView.setOnItemClickListener(BluetoothPrinterPresenter.this);
					enableAllButtons();
					String s = String.format("%s, %s: %s", result, Machine.getInstance().getBluetoothPrinterName(), Machine.getInstance()
							.getBluetoothPrinterAddress());
					tvConnectStatus.setText(s);
				}
			});
		}
	}
}
