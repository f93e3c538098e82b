package com.zalsaren.spirobanksmartsdk;

/**
 * Devive Manager Callback
 * <p>
 * This interface is implemented by the application to define the desired behavior in case of the
 * respective device manager event.
 */
public interface DeviceManagerCallback
{
    /**
     * Request callback of bluetooth event.
     * <p>
     * This function is called when the implemented Device Manager determines that Bluetooth is inactive.
     * This callback informs the application interface about the status change.
     */
    void bluetoothIsPoweredOFF();

    /**
     * Request callback of BluetoothLE events.
     * <p>
     * This function is called when the mobile device does not support Bluetooth LE.
     * The callback informs the application interface about the status change.
     */
    void bluetoothLowEnergieIsNotSupported();


    /**
     * Request callback of BluetoothLE events: Accesscoarselocation permission required.
     * <p>
     * This function is called when the access coarse location permission is required.
     */
    void accessCoarseLocationPermissionRequired();

    /**
     * Invokes the discovery event as soon as the device is discovered.
     *
     * @param deviceInfo The device signatures of the discovered devive
     */
    void deviceDiscovered(DeviceInfo deviceInfo);



    /**
     * Connection error event, invoked if a certain device cannot be connected.
     */
    void deviceConnectionFailed(DeviceInfo deviceInfo);


    /**
     * Connection established event, invoked if a device is connected.
     */
    void deviceConnected(Device device);

    /**
     * Disconnected event, invoked as soon as a device is disconnected.
     */
    void deviceDisconnected(Device device);
}
