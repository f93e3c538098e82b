package com.zalsaren.spirobanksmartsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <h1>Represents a zalsaren device</h1>
 * <p>
 * This class represent a high level abstraction of a connected device.
 */
public class Device
{
    /**
     * The device info object that stores basic singature data of the device such as Serial number and device type
     */
    private DeviceInfo _deviceInfo;

    /**
     * Volume step in ml/bit (milliliter per bit)
     */
    private int _volumeStep;

    /**
     * version attribute
     */
    private String _softwareVersion;

    /**
     * bluetooth version
     */
    private String _bluetoothVersion;

    /**
     * Battery Level in percent
     */
    private int _batteryLevel;

    /**
     * Interface object of the app
     */
    private DeviceCallback _deviceCallback;

    private boolean timerStarted = false;
    private Timer timerPPG;
    private TimerTask timerTaskPPG;
    private boolean timerFT_Started = false;
    private Timer timerFT;
    private TimerTask timerTaskFT;

    private TestType currentTestType;
    // Filled by the packet thread and drained by the output timers' threads.
    private List<Double> valuesToSend;
    private List<Integer> valuesToSendFT;
    private FirFilter firFilter;

    private ArrayList<Double> lastValues;

    private boolean isFirstPackage;
    private boolean isFirstTest;

    private ArrayList<Integer> spO2values;
    private ArrayList<Integer> heartRateValues;

    public enum TestType{
        PefFev1,
        Fvc,
        Oxi, //Oximetrie
        FT_Monitor
    }

    public enum OximetryWarnings{
        NoWarning,
        DefectiveSensor,
        BatteryLow,
        NoFinger,
        PulseSearching,
        PulseSearchingTooLong,
        LossOfPulse,
        LowSignalQuality,
        LowPerfusion,
        ArtifactDetected
    }

    public enum UpdateStatus{
        UpdateOFF,
        UpdateInProgress,
        UpdateError,
        UpdateComplete
    }

    public enum TurbineType{
        reusable,
        disposable;

        public byte getValue(){
            switch (this){
                case reusable: return 0;
                case disposable: return 1;
                default: return 0;
            }
        }
    }


    /**
     * Init device process.
     *
     * @param deviceInfo     basic signature data of the device such as advertisement name, serial number and device type.
     * @param volumeStep     Volume step in ml/bit (milliliter per bit).
     * @param softwareVersion version attribute.
     * @param bluetoothVersion   Version of Bluetooth
     */
    protected Device(DeviceInfo deviceInfo,
                     int volumeStep,
                     String softwareVersion,
                     String bluetoothVersion)
    {
        _deviceInfo = deviceInfo;
        _volumeStep = volumeStep;
        _softwareVersion = softwareVersion;
        _bluetoothVersion = bluetoothVersion;
        this.isFirstPackage = true;
        this.isFirstTest = true;

        this.spO2values = new ArrayList<>();
        this.heartRateValues = new ArrayList<>();


   }


    /**
     * Returns the current type of measurement.
     *
     * @return Returns the current type of measurement.
     */
    protected TestType currentTestType()
    {
        return currentTestType;
    }

    /**
     * Returns the basic data info object.
     * <p>
     * The data info object stores basic signature data of the device such as Serial number or device type.
     *
     * @return the basic data info object.
     */
    public DeviceInfo getDeviceInfo()
    {
        return _deviceInfo;
    }

    /**
     * Get the current battery level (in percent) of the device
     *
     * @param context
     * @return the current battery level (in percent)
     */
    public int getBatteryLevel(Context context)
    {
        // Zero means no reading has arrived yet. A read is requested, then the calling thread
        // polls up to 11 times with 50 ms waits, about 550 ms at most. If the value is still zero,
        // 0 is returned.
        if (_batteryLevel == 0)
        {
            DeviceManager.getInstance(context).readBatteryCharacteristic();
            int cnt=0;
            do {
                cnt++;
                if(_batteryLevel>0)
                    break;
                try
                {
                    synchronized (this) {
                        wait(50);
                    }
                }
                catch (Exception e) {}

            } while (cnt<=10);
        }

        return _batteryLevel;
    }

    /**
     * Start the firmware update procedure.
     *
     * @param context
     * @param Data    contains the devive specific firmware image.
     */
    public void startSoftwareUpdateProcedure(Context context,byte[] Data)
    {
        DeviceManager.getInstance(context).startSoftwareUpdateProcedure(Data);
    }


    /**
     * Set the current battery level (in percent) of the device
     *
     * @param batteryLevel current battery level (in percent) of the device
     */
    protected void setBatteryLevel(int batteryLevel)
    {
        _batteryLevel = batteryLevel;
    }

    /**
     * Define the object of the app interface -> app callback
     *
     * @param deviceCallback object of the app interface
     */
    public void setDeviceCallback(DeviceCallback deviceCallback)
    {
        _deviceCallback = deviceCallback;
    }

    /**
     * Returns the volume step in ml/bit (milliliter per bit).
     *
     * @return the volume step in ml/bit (milliliter per bit).
     */
    public int getVolumeStep()
    {
        return _volumeStep;
    }

    /**
     * Get the device´s software version.
     *
     * @return the device´s software version
     */
    public String getSoftwareVersion()
    {
        return _softwareVersion;
    }

    /**
     * Get the device´s bluetooth version
     *
     * @return the device´s bluetooth version
     */
    public String getBluetoothVersion()
    {
        return _bluetoothVersion;
    }

    /**
     * Initiates the call of the instantaneous flow event to the application interface.
     *
     * @param instantaneouFlow the current flow value
     */
    protected void flowUpdated(float instantaneouFlow)
    {
        // isFirstPackage is true only for the first flow value after a start, stop or restart, and
        // is reset here once it has been passed on.
        _deviceCallback.flowUpdated(this, instantaneouFlow, _volumeStep, isFirstPackage);
        isFirstPackage =false;
    }

    /**
     * Initiates the call of the instantaneous oximetry values event to the application interface.
     *
     * @param PPG_signal       delivers the current signal of the plethysmographic curve.
     * @param oxygenSaturation represents the oxygen saturation value
     * @param pulseRate        represents the pulse rate in BPM (beats per minute)
     * @param warning          contains an optional warning which supports the finger positioning.
     * @param valuesSaseble          whether the values are collected for the oximetry results
     */
    protected void oximetryValuesUpdated(int PPG_signal, int oxygenSaturation, int pulseRate, OximetryWarnings warning, boolean valuesSaseble)
    {

        // Only samples flagged for collection and with positive values are kept, so zero readings
        // never enter the mean, maximum or minimum.
        if(valuesSaseble){

            if(oxygenSaturation > 0)
                spO2values.add(oxygenSaturation);
            if(pulseRate > 0)
                heartRateValues.add(pulseRate);
        }

        _deviceCallback.oximetryValuesUpdated(PPG_signal, oxygenSaturation, pulseRate, warning,valuesSaseble);
    }

    /**
     * These are the initial display bounds, used until the first window of 10 samples replaces
     * them.
     */
    private int outMin=-3000;
    private int outMax=3000;
    private int currPacket=0;
    private boolean stopCount = false;

    /**
     * Initiates the call of the instantaneous oximetry curve event to the application interface.
     *
     * @param pletysmographValues delivers the current signal of the plethysmographic curve.
     * @param maxCnt used to derive the period of the output timer.
     */
    protected void oximetryCurveUpdated(int[] pletysmographValues, int maxCnt)
    {
        // Each packet must hold at least 5 samples. currPacket counts packets up to 50 and is then
        // fixed at 51 through stopCount, so the timer switch below happens once per test.
        if(!stopCount)
            currPacket++;

        for (int i = 0; i < 5 ; i++) {

            double filtered = firFilter.getOutputSample(pletysmographValues[i]);

            // lastValues is the window from which outMin and outMax are derived. With 5 samples
            // per packet, the 30 zeroed packets below amount to 150 samples.
            lastValues.add(filtered);
            // the first packets are sent as zeros while the filter settles
            if(currPacket>30)
                valuesToSend.add(filtered);
            else
                valuesToSend.add(0.0);
        }

        // Bounds are recomputed every 10 samples, that is every second packet. Once the window
        // reaches 150 samples the oldest 10 are dropped, so it stays between 140 and 150.
        if(lastValues.size()%10 == 0) {

            double max = 0.0;
            for (Double value : lastValues) {
                if (value > max) max = value;
            }

            double min = 67000.0;
            for (Double value : lastValues) {
                if (value < min) min = value;
            }

            // The margin is 30% of the peak-to-peak range. For example, max 1000 and min 200 give
            // amp 240, outMax 1240 and outMin -40.
            int amp = (int)((max-min)*(0.3));
            // During the first 10 packets the bounds follow every window. After that they move
            // with hysteresis: they widen as soon as the signal exceeds them, and narrow only when
            // the peak or trough falls more than amp inside them, which keeps the displayed scale
            // steady.
            if(currPacket<10){
                outMax=(int)(max+amp);
                outMin=(int)(min-amp);
            }
            else {
                if (max > outMax) outMax = (int) (max + amp);
                if (max < (outMax - amp)) outMax = (int) (max + amp);
                if (min < (outMin)) outMin = (int) (min - amp);
                if (min > (outMin + amp)) outMin = (int) (min - amp);
            }

            if(lastValues.size()>=150)
                for (int i=0;i<10;i++)
                    lastValues.remove(0);
        }

        // The first packet starts output at a 19 ms period, about 53 values per second. timerPPG
        // and timerTaskPPG must already have been created by startTest with Oxi, because a
        // cancelled Timer cannot be rescheduled.
        if(!timerStarted) {
            timerPPG.scheduleAtFixedRate(timerTaskPPG, 0, 19);//1000/53
            stopCount = false;
            timerStarted = true;
        }
        // At packet 50 the output timer is replaced by one whose period is maxCnt / 50, truncated;
        // for example, maxCnt 1000 gives 20 ms. maxCnt must be at least 50, since Timer rejects a
        // period of 0. timerStarted stays true, so the block above does not restart the timer.
        if(currPacket==50)
        {
            stopCount=true;
            currPacket=51;
            if(timerPPG!=null){
                timerPPG.purge();
                timerPPG.cancel();
                timerPPG =null;
            }
            timerTaskPPG = new TimerTask() {
                @Override
                public void run() {
                    // Each tick sends the oldest queued value and removes it; an empty queue skips
                    // the tick. outMin and outMax are read at send time, so the scale can change
                    // while values are still queued.
                    if (valuesToSend.size() == 0) return;
                    if (valuesToSend.get(0) != null) {
                        _deviceCallback.OximetryPletismographicValuesUpdated(valuesToSend.get(0), outMin, outMax);
                    }
                    valuesToSend.remove(0);
                }
            };
            timerPPG = new Timer();

            timerPPG.scheduleAtFixedRate(timerTaskPPG, 0, (int)(maxCnt / 50.0));
        }
    }

    /**
     * Initiates the call of the instantaneous flow event to the application interface.
     *
     * @param values contains array of values
     */
    protected void flowFT_MonitorUpdated(int[] values){
        // Each packet must hold at least 6 values. The drain timer created by startTest with
        // FT_Monitor is started on the first packet and sends one value every 10 ms.
        if(!timerFT_Started) {
            timerFT.scheduleAtFixedRate(timerTaskFT, 0, 10);
            timerFT_Started = true;
        }
        for (int i = 0; i < 6 ; i++) {
            valuesToSendFT.add(values[i]);
        }
    }
    /**
     * Initiates the call of the test result event to the application interface.
     *
     * @param resultsPefFev1 represents the Results of the easy peak/flow and FEV1 test.
     */
    protected void resultsUpdated(ResultsPefFev1 resultsPefFev1)
    {
        _deviceCallback.resultsUpdated(resultsPefFev1);
    }



    /**
     * Initiates the call of the test result event to the application interface.
     *
     * @param resultsFvc represents the Results of the easy FVC test.
     */
    protected void resultsUpdated(ResultsFvc resultsFvc)
    {
        _deviceCallback.resultsUpdated(resultsFvc);
    }



    /**
     * Initiates the call of the test restarted event to the application interface.
     * <p>
     * Triggered when a measurement is restarted according to the procedure.
     */
    protected void testRestarted()
    {
        // The restart event is raised here only for older firmware: protocol 4 below 3.6, and
        // protocols 1, 2 or 5 below 2.8 during PefFev1. Float.parseFloat throws
        // NumberFormatException if the version is not numeric.
        if (getDeviceInfo().getProtocol().equals("4") && Float.parseFloat(getSoftwareVersion()) < 3.6f)
        {
           raiseTestRestartedAfterDelay();
        }


        if ((getDeviceInfo().getProtocol().equals("5")||getDeviceInfo().getProtocol().equals("1")||getDeviceInfo().getProtocol().equals("2")) && Float.parseFloat(getSoftwareVersion()) < 2.8f)
        {
        	if(currentTestType == TestType.PefFev1 ){
        		raiseTestRestartedAfterDelay();
        	}
        }
    }

    /**
     * Resets the first-package flag, then blocks the caller for about 100 ms before raising the
     * event. An interruption during the wait is ignored.
     */
    private void raiseTestRestartedAfterDelay()
    {
        isFirstPackage=true;
        try
        {
            synchronized (this) {
                this.wait(100);
            }
        }
        catch (Exception e) {}
    	
    	_deviceCallback.testRestarted(this);
    }


    /**
     * Initiates the call of the test started event to the application interface.
     * <p>
     * Triggered when a measurement is started according to the procedure.
     */
    protected void testStarted()
    {
        // For PefFev1, only the first start after startTest is reported as a start; later ones are
        // reported as restarts.
        isFirstPackage=true;
        if(currentTestType==TestType.PefFev1){
            if(isFirstTest){
                isFirstTest = false;
                _deviceCallback.testStarted(this);
            }
            else{
                _deviceCallback.testRestarted(this);
            }
        }
        else{
            _deviceCallback.testStarted(this);
        }

    }

    /**
     * Initiates the call of the test stopped event to the application interface.
     * <p>
     * Triggered when a measurement has been successfully completed according to the procedure.
     */
    protected void testStopped()
    {
        isFirstPackage=true;

        // For oximetry, the curve output is stopped and a summary is reported before testStopped.
        // The lists are cleared so the next test starts empty. If no SpO2 value was collected, no
        // summary is sent.
        if(currentTestType==TestType.Oxi)
        {
            stopTimerPPG();

            if(spO2values.isEmpty() == false){

                float oxySaturationAvg = calculateMean(spO2values);
                int oxySaturationMax = getMax(spO2values);
                int oxySaturationMin = getMin(spO2values);

                // If no heart rate was collected, the mean comes out as 0, the maximum as 0 and
                // the minimum as 500.
                float heartRateAvg = calculateMean(heartRateValues);
                int heartRateMax = getMax(heartRateValues);
                int heartRateMin = getMin(heartRateValues);

                spO2values.clear();
                heartRateValues.clear();

                _deviceCallback.resultsUpdated(new ResultsOxy(oxySaturationAvg,oxySaturationMax,oxySaturationMin,
                                                              heartRateAvg,heartRateMax,heartRateMin));
            }
        }

        _deviceCallback.testStopped(this);
    }

    /**
     * Averages only positive values, rounded to one decimal: 97, 98, 98 gives 97.67, then 977 / 10
     * = 97.7. With no positive value the division gives NaN, which Math.round turns into 0.
     */
    float calculateMean(List<Integer> values){
        float result = 0;
        int counter = 0;

        for (int value : values) {
            if(value > 0) {
                result += value;
                counter ++;
            }
        }
        result = Math.round((result / counter)*10);
        return result/10;
    }

    /**
     * Returns 0 for an empty list.
     */
    int getMax(List<Integer> values){
        int result = 0;

        for (int value : values) {
            if(value > result) {
                result = value;
            }
        }
        return result;
    }

    /**
     * Returns 500 for an empty list.
     */
    int getMin(List<Integer> values){
        int result = 500;

        for (int value : values) {
            if(value < result) {
                result = value;
            }
        }
        return result;
    }

    /**
     * Returns the integer mean, truncated: 10 and 15 give 12. An empty list throws
     * ArithmeticException.
     */
    int calculateAvg(List<Integer> marks) {
        long sum = 0;
        int counter = 0;

        for (int mark : marks) {
            sum += mark;
            counter ++;
        }

        return (int) (sum / (counter));
    }

    List<Integer> list;

    /**
     * The new value is added first and the oldest is dropped once the size reaches windowSize, so
     * the average covers windowSize - 1 values. With a window of 6, inputs 10 to 60 in steps of 10
     * give 40 after the sixth. clear empties the window and returns 0 without adding the value.
     */
    int getMovingAverage(int value,int windowSize,boolean clear){
        if(list == null)
            list = new ArrayList<Integer>();
        if(clear){
            list.clear();
            return 0;
        }

        list.add(value);

        if (list.size() >= windowSize) {
            list.remove(0);
        }

        return calculateAvg(list);
    }
    
    
    /**
     * Initiates the call of the software update progress event to the application interface.
     *
     * @param progress the progress of the Software Update
     * @param status the status of the SW update procedure
     * @param statusMsg the status message.
     */
    protected void sofwareUpdateProgress(float progress, Device.UpdateStatus status,String statusMsg)
    {
    	_deviceCallback.softwareUpdateProgress(progress, status, statusMsg);
    }

    public void startTest(Context context,TestType testType)
    {
        startTest(context,testType,(byte)0);
    }

    public void startTest(Context context,TestType testType,byte filterType)
    {
        startTest(context,testType,filterType,TurbineType.reusable);
    }


    /**
     * Start test
     *
     * @param testType Type of measurement.
     */
    public void startTest(Context context,TestType testType,byte filterType,TurbineType turbineType)
    {
        // Reset so that the first PefFev1 start event after this call is reported as a start.
        isFirstTest=true;
        switch (testType){

            case PefFev1:{
                currentTestType = TestType.PefFev1;
                // Protocols 4 and 6 take the 09 start command; all others take the 0B one.
                if (getDeviceInfo().getProtocol().equals("4") || (getDeviceInfo().getProtocol().equals("6")))
                    DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_PefFev1_09, filterType, turbineType.getValue());
                else
                    DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_PefFev1_0B, filterType,turbineType.getValue());

                sendTestStartedIfNeeds();
                break;
            }
            case Fvc:
                // Protocols 4 and 6 have no FVC test, so testStopped is raised at once and
                // currentTestType is left unchanged.
                if ((getDeviceInfo().getProtocol().equals("4") || (getDeviceInfo().getProtocol().equals("6"))))
                {
                    _deviceCallback.testStopped(this);
                    return;
                }

                currentTestType = TestType.Fvc;
                DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_Fvc, filterType, turbineType.getValue());

                sendTestStartedIfNeeds();
                break;

            case Oxi:{
                // Oximetry is available only on protocols 6 and 7; others get an immediate
                // testStopped. Each test gets a fresh timer, output queue, window, filter and packet
                // count. The timer is scheduled by the first curve packet, not here.
                if ((getDeviceInfo().getProtocol().equals("6")) || (getDeviceInfo().getProtocol().equals("7"))) {

                    stopTimerPPG();
                    timerPPG = new Timer();
                    timerTaskPPG = new TimerTask() {
                        @Override
                        public void run() {
                            if (valuesToSend.size() == 0) return;
                            if (valuesToSend.get(0) != null) {
                                _deviceCallback.OximetryPletismographicValuesUpdated(valuesToSend.get(0), outMin, outMax);
                            }
                            valuesToSend.remove(0);
                        }
                    };

                    this.spO2values = new ArrayList<>();
                    this.heartRateValues = new ArrayList<>();

                    lastValues = new ArrayList<Double>();
                    valuesToSend = Collections.synchronizedList(new ArrayList<Double>());
                    currPacket = 0;
                    stopCount = false;
                    firFilter = new FirFilter(FilterConst.fir_coef_1);

                    spO2values.clear();
                    heartRateValues.clear();

                    currentTestType = TestType.Oxi;
                    DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_Oxi, filterType, turbineType.getValue());
                }
                else
                    _deviceCallback.testStopped(this);
                break;
            }
            case FT_Monitor:
            {
                // Flow-time monitoring is available only on protocol 5. The task reads
                // valuesToSendFT when it runs, so it uses the list assigned below. The timer
                // starts on the first data packet.
                if (getDeviceInfo().getProtocol().equals("5"))
                {
                    stopTimerFT();
                    timerFT = new Timer();
                    timerTaskFT = new TimerTask() {
                        @Override
                        public void run() {
                            if (valuesToSendFT.size() == 0) return;
                            if (valuesToSendFT.get(0) != null) {
                                _deviceCallback.flowFT_MonitorUpdated(getMovingAverage(valuesToSendFT.get(0), 6, false));
                            }
                            valuesToSendFT.remove(0);
                        }
                    };

                    valuesToSendFT = Collections.synchronizedList(new ArrayList<Integer>());
                    // Empties the moving-average window left over from a previous test.
                    getMovingAverage(0, 0, true);
                    DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.Cod_TEST_FLOW_TIME, filterType, turbineType.getValue());
                }
                else
                    _deviceCallback.testStopped(this);
                break;
            }
        }
    }

    // Raises the test started event after a short delay for older firmware versions
    private void sendTestStartedIfNeeds() {
        // Protocol 4 below 3.6 and protocols 1, 2 or 5 below 2.8 get the start event here after
        // blocking about 100 ms; the two conditions cannot both hold. For other devices nothing is
        // raised here.
        if (getDeviceInfo().getProtocol().equals("4") && Float.parseFloat(getSoftwareVersion()) < 3.6f)
        {
            try {
                synchronized (this) {
                    this.wait(100);
                }
            } catch (Exception e) {
            }
            _deviceCallback.testStarted(this);
        }

        if ((getDeviceInfo().getProtocol().equals("5") || getDeviceInfo().getProtocol().equals("1") || getDeviceInfo().getProtocol().equals("2")) && Float.parseFloat(getSoftwareVersion()) < 2.8f)
        {
            try {
                synchronized (this) {
                    this.wait(100);
                }
            } catch (Exception e) {
            }
            _deviceCallback.testStarted(this);
        }
    }

    /**
     * Stop the current test
     */
    public void stopTest(Context context)
    {
        DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.cod_STOP_TEST, (byte)0, (byte)0);

    }

    /**
     * Clears timerStarted so the next first packet schedules output again. startTest must supply a
     * new Timer first, since a cancelled one cannot be reused.
     */
    protected void stopTimerPPG()
    {
        timerStarted = false;

        if (timerPPG != null)
        {
            timerPPG.purge();
            timerPPG.cancel();
            timerPPG = null;
        }
    }

    protected void stopTimerFT()
    {
        timerFT_Started = false;

        if (timerFT != null)
        {
            timerFT.purge();
            timerFT.cancel();
            timerFT = null;
        }

        // Also empties the moving-average window so the next test does not average in old values.
        getMovingAverage(0, 0, true);

    }
}
