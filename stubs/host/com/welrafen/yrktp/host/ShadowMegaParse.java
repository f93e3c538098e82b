// Stand-in for the ring maker's native parser libmegaparse (io.mega.megablelib.MegaParse declares
// it; no build of it exists here): a Robolectric shadow, registered in robolectric.properties, that
// decodes the record StandInRing sends in a sync:
//   [0..3] start, epoch seconds, big-endian; [4] seconds per sample; [5] record type (1 SpO2/PR,
//   2 sport); [6..7] 0; then one [SpO2 %, pulse bpm] byte pair per sample, 0 = no valid reading.
// SpO2 figures come back x100 (9600 = 96 %), as the app divides them by 100; the shares below each level
// in percent (one decimal); the desaturation count and index (per hour of valid readings) from SpO2 falls of 3 points.
package com.welrafen.yrktp.host;

import io.mega.megablelib.MegaParse;
import io.mega.megableparse.ParsedPrBean;
import io.mega.megableparse.ParsedSpoPrBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MegaParse.class)
public class ShadowMegaParse {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static ParsedSpoPrBean parseSpoHr(byte[] data, int flashWriteTag) {
        ParsedSpoPrBean bean = new ParsedSpoPrBean();
        int n = Math.max(0, (data.length - 8) / 2);
        bean.duration = data.length < 8 ? 0 : data[4];
        bean.spoArr = new short[n];
        bean.prArr = new short[n];
        bean.statusArr = new byte[n];
        int[] below = new int[6], limits = {95, 90, 85, 80, 70, 60};
        int valid = 0, sum = 0, min = 100, worn = 0;
        for (int i = 0; i < n; i++) {
            int spo = data[8 + 2 * i] & 0xFF, pr = data[9 + 2 * i] & 0xFF;
            bean.spoArr[i] = (short) (spo * 100);
            bean.prArr[i] = (short) pr;
            bean.statusArr[i] = (byte) ((spo > 0 || pr > 0 ? 1 : 2) | (spo == 0 ? 4 : 0) | (pr == 0 ? 8 : 0));
            worn += spo > 0 || pr > 0 ? 1 : 0;
            if (spo > 0) {
                valid++;
                sum += spo;
                min = Math.min(min, spo);
                for (int k = 0; k < limits.length; k++) {
                    below[k] += spo < limits[k] ? 1 : 0;
                }
            }
        }
        bean.spo2Avg = valid == 0 ? 0 : sum * 100 / valid;
        bean.spo2Min = valid == 0 ? 0 : min * 100;
        bean.spo2Less95Time = below[0] * bean.duration;
        bean.spo2Less90Time = below[1] * bean.duration;
        bean.spo2Less85Time = below[2] * bean.duration;
        bean.spo2Less80Time = below[3] * bean.duration;
        bean.spo2Less70Time = below[4] * bean.duration;
        bean.spo2Less60Time = below[5] * bean.duration;
        bean.spo2Less95TimePercent = valid == 0 ? 0 : tenths(below[0] * 100f / valid);
        bean.spo2Less90TimePercent = valid == 0 ? 0 : tenths(below[1] * 100f / valid);
        bean.spo2Less85TimePercent = valid == 0 ? 0 : tenths(below[2] * 100f / valid);
        bean.spo2Less80TimePercent = valid == 0 ? 0 : tenths(below[3] * 100f / valid);
        bean.spo2Less70TimePercent = valid == 0 ? 0 : tenths(below[4] * 100f / valid);
        bean.spo2Less60TimePercent = valid == 0 ? 0 : tenths(below[5] * 100f / valid);
        int[] pr = prStats(bean.prArr);
        bean.prAvg = pr[0];
        bean.prMin = pr[1];
        bean.prMax = pr[2];
        bean.diffThdLge3Cnts = desaturations(bean.spoArr, bean.duration);
        bean.diffThdLge3Pr = valid == 0 ? 0 : tenths(bean.diffThdLge3Cnts * 3600f / (valid * Math.max(1, bean.duration)));
        bean.handonTotalTime = worn * bean.duration;
        bean.timeStart = bean.binStartSec = start(data);
        bean.timeTotal = n * bean.duration;
        bean.binStopSec = bean.binStartSec + bean.timeTotal;
        return bean;
    }

    @Implementation
    protected static ParsedPrBean parseHrRange(byte[] data, int flashWriteTag, int startTime, int activeCount) {
        ParsedSpoPrBean all = parseSpoHr(data, flashWriteTag);
        ParsedPrBean bean = new ParsedPrBean();
        bean.prArr = all.prArr;
        bean.duration = all.duration;
        bean.timeStart = all.timeStart;
        bean.handonTotalTime = all.handonTotalTime;
        bean.prAvg = all.prAvg;
        bean.prMax = all.prMax;
        bean.prMin = all.prMin;
        bean.binStartSec = all.binStartSec;
        bean.binStopSec = all.binStopSec;
        return bean;
    }

    /** {average, lowest, highest} of the valid readings */
    private static int[] prStats(short[] pr) {
        int valid = 0, sum = 0, min = 0, max = 0;
        for (short p : pr) {
            if (p > 0) {
                min = valid == 0 ? p : Math.min(min, p);
                max = Math.max(max, p);
                sum += p;
                valid++;
            }
        }
        return new int[]{valid == 0 ? 0 : sum / valid, min, max};
    }

    /** Falls of SpO2 (x100, 0 = no reading) by 3 points or more below the mean of the valid readings of the minute before, one per fall. */
    private static int desaturations(short[] spo, int secondsPerSample) {
        int window = Math.max(1, 60 / Math.max(1, secondsPerSample)), n = 0, sum = 0, events = 0;
        int[] valid = new int[spo.length];
        boolean falling = false;
        for (short s : spo) {
            if (s > 0) {
                int before = Math.min(n, window);
                boolean fall = before > 0 && s * before <= sum - 300 * before;
                events += fall && !falling ? 1 : 0;
                falling = fall;
                valid[n] = s;
                sum += s - (n >= window ? valid[n - window] : 0);
                n++;
            }
        }
        return events;
    }

    private static float tenths(float x) {
        return Math.round(x * 10) / 10f;
    }

    private static int start(byte[] data) {
        return data.length < 8 ? 0 : (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
    }
}
