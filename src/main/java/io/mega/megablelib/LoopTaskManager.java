/*
 * Constructing one starts two repeating jobs on a two-thread scheduler: HeartBeatTask first after
 * 7 s and then every 15 s, and RssiTask after 3 s and then every 9 s. Both tasks receive this
 * manager, whose loopTask is the handler the caller supplied.
 */
package io.mega.megablelib;

import app.ble.client.HeartBeatTask;
import app.ble.client.RssiTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoopTaskManager {
    public ILoopTask loopTask;
    public ScheduledExecutorService executor;

    public LoopTaskManager(ILoopTask loopTask) {
        this.loopTask = loopTask;
        executor = Executors.newScheduledThreadPool(2);
        HeartBeatTask heartBeatTask = new HeartBeatTask(this);
        RssiTask rssiTask = new RssiTask(this);
        executor.scheduleAtFixedRate(heartBeatTask, 7, 15, TimeUnit.SECONDS);
        executor.scheduleAtFixedRate(rssiTask, 3, 9, TimeUnit.SECONDS);
    }

    public interface ILoopTask{
        void sendHeartBeat();
        void readRssi();
    }
}
