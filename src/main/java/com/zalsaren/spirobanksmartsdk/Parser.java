/*
 * Decodes one 18-byte frame from the spirometer into calls on a Device. parseData first drops
 * frames shorter than 18 bytes or whose byte 17 is not the low byte of the sum of bytes 0–16. It
 * then switches on byte 1. Result frames go to parseFvc or parsePefFev1, which build a results
 * object from big-endian byte pairs. Live-flow, oximetry and start, stop and restart frames are
 * decoded inline and passed on as Device callbacks. No state is kept between calls, so each frame
 * is handled on its own.
 */
package com.zalsaren.spirobanksmartsdk;

public class Parser {

    public static void parseData(Device device, byte[] parameter) {
        if (parameter == null || parameter.length < 18) {
            return;
        }

        // The checksum must match: bytes 0–16 summing to 0x1A3 need 0xA3 in byte 17, and the cast
        // to byte makes the comparison match the signed stored value.
        int sum = 0;
        for (int j = 0; j <= 16; j++) {
            sum += parameter[j] & 0xFF;
        }

        if ((byte) (sum % 256) != parameter[17]) {
            return;
        }

        switch (parameter[1]) {
            case (byte) 0xD1:

                // A 0xD1 result frame uses the PEF/FEV1 layout when the device protocol string is
                // "4" or "6", and the FVC layout otherwise; 0xD2 always uses the PEF/FEV1 layout.
                if (device.getDeviceInfo().getProtocol().equals("4") || device.getDeviceInfo().getProtocol().equals("6")) {
                    parsePefFev1(device, parameter);
                } else {
                    parseFvc(device, parameter);
                }

                break;
            case (byte) 0xD2:

                parsePefFev1(device, parameter);

                break;
            // Code 11 has no body and falls through, so it is decoded exactly like live-data code
            // 9.
            case 11:

            case 9: // Live data
                // Bytes 2 and 3 both 0xFF mark the end of the test in place of samples.
                if (parameter[2] == (byte) 0xFF && parameter[3] == (byte) 0xFF) {
                    device.testStopped();
                    break;
                }

                // Byte 4 counts sample bytes, not samples, because the loop steps by two: a count
                // of 6 yields three flows. The length guard caps a frame at six flows, read from
                // bytes 5–16.
                int samples = parameter[4] & 0xFF;

                for (Integer i = 5; i < samples + 5 && i + 1 < parameter.length; i += 2) {
                    // Each flow is a big-endian 16-bit two's-complement value: 0xFF 0xFE gives
                    // 65534, which the next step turns into -2.
                    Integer flow = (parameter[i] & 0xFF) * 256 + (parameter[i + 1] & 0xFF);
                    if (flow >= 0x8000) {
                        flow = flow - 0x10000;
                    }

                    device.flowUpdated(flow);
                }
                break;

            case 27:
                device.testStopped();
                break;

            case 28:
                device.testRestarted();
                break;

            case 12: // FT Flow sample responce
                // Uses the same sample decoding as live data, but collects the values into a fixed
                // array of six. Slots the count does not fill stay 0, and the array is passed even
                // when the count is 0.
                int[] mflows = new int[6];
                int msamples = parameter[4] & 0xFF;
                int midx = 0;
                for (Integer i = 5; i < msamples + 5 && i + 1 < parameter.length && midx < mflows.length; i += 2) {
                    Integer flow = (parameter[i] & 0xFF) * 256 + (parameter[i + 1] & 0xFF);
                    if (flow >= 0x8000) {
                        flow = flow - 0x10000;
                    }
                    mflows[midx++] = flow;
                }
                device.flowFT_MonitorUpdated(mflows);
                break;

            case 109: //Oximetry Data
                // Byte 5 is passed on raw, bytes 6–7 form one big-endian value and byte 14 is a
                // single byte.
                int warnings = parameter[5] & 0xff;
                int spo2 = (parameter[7] & 0xff) + 256 * (parameter[6] & 0xff);
                int pulsrate = parameter[14] & 0xff;
                Device.OximetryWarnings oximetryWarning = Device.OximetryWarnings.NoWarning;

                // Only one warning is reported, because the chain tests the status bits of bytes 8
                // and 9 in this fixed priority; a byte 8 with both 0x40 and 0x02 set reports
                // DefectiveSensor.
                if ((parameter[8] & 0x40) == 0x40) {
                    oximetryWarning = Device.OximetryWarnings.DefectiveSensor;
                } else if ((parameter[8] & 0x20) == 0x20) {
                    oximetryWarning = Device.OximetryWarnings.BatteryLow;
                } else if ((parameter[8] & 0x02) == 0x02) {
                    oximetryWarning = Device.OximetryWarnings.NoFinger;
                } else if ((parameter[8] & 0x04) == 0x04) {
                    oximetryWarning = Device.OximetryWarnings.PulseSearching;
                } else if ((parameter[8] & 0x01) == 0x01) {
                    oximetryWarning = Device.OximetryWarnings.PulseSearchingTooLong;
                } else if ((parameter[8] & 0x80) == 0x80) {
                    oximetryWarning = Device.OximetryWarnings.LossOfPulse;
                } else if ((parameter[8] & 0x10) == 0x10) {
                    oximetryWarning = Device.OximetryWarnings.LowSignalQuality;
                } else if ((parameter[9] & 0x02) == 0x02) {
                    oximetryWarning = Device.OximetryWarnings.LowPerfusion;
                } else if ((parameter[9] & 0x01) == 0x01) {
                    oximetryWarning = Device.OximetryWarnings.ArtifactDetected;
                }
                // Bit 0x08 of byte 8 is read apart from the warning chain and does not affect it.
                boolean quality = ((parameter[8] & 0x08) == 0x08);
                device.oximetryValuesUpdated(pulsrate, warnings, spo2, oximetryWarning, quality );
                break;

            case 110: //Oximetry Curve data
                // Five big-endian pairs from bytes 5–14 and a sixth from bytes 15–16 use the whole
                // checksummed payload.
                int[] nirs = new int[5];
                nirs[0] = 256 * (parameter[5] & 0xff) + (parameter[6] & 0xff);
                nirs[1] = 256 * (parameter[7] & 0xff) + (parameter[8] & 0xff);
                nirs[2] = 256 * (parameter[9] & 0xff) + (parameter[10] & 0xff);
                nirs[3] = 256 * (parameter[11] & 0xff) + (parameter[12] & 0xff);
                nirs[4] = 256 * (parameter[13] & 0xff) + (parameter[14] & 0xff);
                int levelBar = 256 * (parameter[15] & 0xff) + (parameter[16] & 0xff);
                device.oximetryCurveUpdated(nirs,levelBar);
                break;

            case 5: // Summary Start marker
                device.testStarted();
                break;

            // Frames with any other code in byte 1 are ignored, even when their checksum is valid.
            default:
                break;
        }
    }

    private static void parseFvc(Device device, byte[] parameter) {
        // Byte pairs 5–16 are read big-endian and unsigned, so each value ranges from 0 to 65535.
        // The constructor takes quality fourth, after FVC.
        Integer quality = (parameter[5] & 0xFF) * 256 + (parameter[6] & 0xFF);
        Integer pef = (parameter[7] & 0xFF) * 256 + (parameter[8] & 0xFF);
        Integer fev1 = (parameter[9] & 0xFF) * 256 + (parameter[10] & 0xFF);
        Integer fvc = (parameter[11] & 0xFF) * 256 + (parameter[12] & 0xFF);
        Integer fev6 = (parameter[13] & 0xFF) * 256 + (parameter[14] & 0xFF);
        Integer fef2575 = (parameter[15] & 0xFF) * 256 + (parameter[16] & 0xFF);

        device.resultsUpdated(new ResultsFvc(pef, fev1, fvc, quality, fev6, fef2575));
    }

    private static void parsePefFev1(Device device, byte[] parameter) {
        // Uses the same offsets as parseFvc for quality, PEF and FEV1, but reads expired volume
        // and time to PEF from bytes 11–14, and leaves bytes 15–16 unread.
        Integer fev1 = (parameter[9] & 0xFF) * 256 + (parameter[10] & 0xFF);
        Integer pef = (parameter[7] & 0xFF) * 256 + (parameter[8] & 0xFF);
        Integer quality = (parameter[5] & 0xFF) * 256 + (parameter[6] & 0xFF);
        Integer eVol = (parameter[11] & 0xFF) * 256 + (parameter[12] & 0xFF);
        Integer pefT = (parameter[13] & 0xFF) * 256 + (parameter[14] & 0xFF);

        device.resultsUpdated(new ResultsPefFev1(pef, fev1, quality, eVol, pefT));
    }
}
