/*
 * Finds a Bluetooth LE ring whose MAC address is read from a QR code. onCreate asks to turn
 * Bluetooth on when there is no adapter or it is off, then opens QRcodeActivity for a result.
 * onActivityResult normalises the scanned text into address, starts an LE scan with callback, and
 * starts a 4-second timer. The callback finishes the activity with result code 102, the address
 * and the name once a device with that address and a name containing "MRing" is seen. If no such
 * device is seen first, the timer shows a toast and finishes. address and subscribe are shared
 * between these steps, and onDestroy stops the scan and the timer.
 */
package com.welrafen.yrktp.ui.testing;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SerchRingActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView title;
    /**
     * onActivityResult compares against this code to pick out the QR scanner's reply.
     */
    public static final int QR_CODE_REQUEST_CODE = 105;                   //扫描跳转Activity请求码
    private BluetoothAdapter bluetoothAdapter;                             //适配器
    private BluetoothManager bluetoothManager;
    private String address;                                                 //接受返回数据
    private String name;
    private Disposable subscribe;                                           //取消订阅对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch_ring);
        //初始化get Bluetooth adapter,确保设备支持蓝牙
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter also leads to the enable prompt. onActivityResult does not handle its
        // request code 1.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent intentBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intentBluetooth, 1);
        }
        // The QR scanner opens straight away, without waiting for the enable prompt's answer.
        Intent intent = new Intent(getContext(), QRcodeActivity.class);
        startActivityForResult(intent, QR_CODE_REQUEST_CODE);

        setToolbar();
        initView();

    }


    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.serch_ring_title));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回信息
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == QR_CODE_REQUEST_CODE) {

            if (data != null) {
                Bundle bundle = data.getExtras();
                // Without extras there is nothing to read, so the activity stays open with no
                // scan.
                if (bundle == null) {
                    return;
                }
                // result_type 1 carries the decoded string in result_string; result_type 2 is
                // reported as a failed decode; any other value is ignored.
                if (bundle.getInt("result_type") == 1) {
                    // Both branches store the same scanned text in address; the MAC check only
                    // changes what is logged. A null result_string throws inside stringIsMac.
                    if (stringIsMac(bundle.getString("result_string"))) {
                        address = bundle.getString("result_string");
                        Log.d("SerchRingActivity==", "true");
                    } else {
                        Log.d("SerchRingActivity==", "false");
                        address = bundle.getString("result_string");
                    }
                    // getAddress() gives the upper-case colon form.
                    address = address.replace('-', ':').toUpperCase();
                    LogUtil.e("SerchRingActivity", "解析结果:" + address);
                    //开启蓝牙搜索
                    if (bluetoothAdapter != null) {
                        // Without an adapter no scan starts, but the timer below still runs and
                        // closes the activity after 4 seconds.
                        bluetoothAdapter.startLeScan(callback);
                    }
                    //订阅一个定时器，在规定时间后取消蓝牙搜索
                    subscribe = Observable.timer(4, TimeUnit.SECONDS).subscribe(aLong -> runOnUiThread(() -> {
                        // The RxJava timer fires on a background thread; the toast and finish
                        // run on the UI thread.
                        ToastUtil.longToast(SerchRingActivity.this, "没有找到这个戒指");
                        Log.d("SerchRingActivity", "时间已经到了，没有找到这个戒指");
                        if (subscribe != null) {
                            subscribe.dispose();
                        }
                        finish();
                    }));

                } else if (bundle.getInt("result_type") == 2) {
                    // After a failed decode the activity stays open with no scan and no timer
                    // running.
                    ToastUtil.show(getContext(), "解析二维码失败");
                }
            } else {
                // No result Intent comes back when the scanner closes without a result, and then
                // this screen closes too.
                LogUtil.e("SerchRingActivity", ":--- 没有解析结果");
                finish();
            }
        }
    }

    private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {


            // Devices that advertise no name are skipped, so a ring without a name can never
            // match.
            if (device.getName() == null) {
                return;
            }

            // equals is case-sensitive, which is why address was changed to upper case with
            // colons, e.g. "0a-1b-2c-3d-4e-5f" becomes "0A:1B:2C:3D:4E:5F".
            if (device.getAddress().equals(address)) {
                name = device.getName();
                    if ( name.contains("MRing")) {//这里应该要改

                    Intent intent = new Intent();
                    intent.putExtra("result_address", device.getAddress());
                    intent.putExtra("result_name", device.getName());
                    intent.putExtra("result_tag", "1");
                    //以下1代表连接成功
                    setResult(102, intent);
                    if (subscribe != null) {
                        // Disposing the timer here stops it from showing the "not found" toast and
                        // calling finish a second time.
                        subscribe.dispose();
                    }
                    //关闭蓝牙搜索
                    bluetoothAdapter.stopLeScan(callback);
                    finish();
                }
            }
        }//onLeScan close
    };

    /**
     * @param mac 检查是否是Mac地址
     * @return 是返回true， 否 返回false
     */
    private boolean stringIsMac(String mac) {
        // Accepts six hex pairs joined by hyphens or colons, e.g. "0A-1B-2C-3D-4E-5F"; a null
        // argument throws.
        if (mac.matches("([A-Fa-f0-9]{2}[-:]){5}[A-Fa-f0-9]{2}")) {
            return true;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // Stops any LE scan still running and the timer, so neither outlives the activity.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(callback);
        }
        if (subscribe != null) {
            subscribe.dispose();
        }
        super.onDestroy();

    }
}
