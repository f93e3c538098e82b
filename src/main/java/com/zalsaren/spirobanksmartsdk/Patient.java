/*
 * Holds a subject's demographics, derives reference spirometry values for them and turns test
 * results into coaching feedback. The constructor computes the fractional age and asks Predicted
 * for six reference values. From these it precomputes the target areas and the volume at peak
 * flow. During a blow, both percentage methods are fed one sample at a time and add into running
 * totals that they share; a call with isStart set clears those totals, and both methods read the
 * current test type from DeviceManager. The getQualityMessage overloads map a finished result to
 * one message code, and the PEF/FEV1 overload keeps the best values across calls.
 */
package com.zalsaren.spirobanksmartsdk;

import com.zalsaren.spirobanksmart.mirPredictedValues.Predicted;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Patient {

    private Date _birthdate;
    private int _ethnicity;
    private int _gender;
    private double _height;
    private double _weight;
    private double _age;


    private String _lastName;
    private String _firstName;
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int ETHNICITY_CAUCASIAN = 18;
    public static final int ETHNICITY_ARICAN_AMERICAN = 19;
    public static final int ETHNICITY_NORTH_EAST_ASIAN = 20;
    public static final int ETHNICITY_SOUTH_EAST_ASIAN = 21;
    public static final int ETHNICITY_OTHER = 22;
    public static final int ETHNICITY_NOT_DEFINED = 23;

    private double fvcPredicted;
    private double fev1predicted;
    private double fev6predicted;
    private double fev1_fvcpredicted;
    private double fef2575Predicted;
    private double pefpredicted;


    /**
     * Volume at which the predicted target flow peaks, found by halving 12% of predicted PEF: a
     * PEF of 8.0 gives 0.48, used as 48 once scaled by 100.
     */
    private float xPEF;

    /**
     * Last accepted PEF/FEV1 pair, kept across calls to the PEF/FEV1 getQualityMessage and
     * starting at 0.
     */
    private int bestQualityFev1;
    private int bestQualityPef;

    /**
     * The target areas are built from predicted values multiplied by 100 and truncated to int. The
     * four running totals after them are shared by both percentage methods and are cleared
     * together by reset.
     */
    private float predictedAreaPefFev1;
    private float predictedAreaFvc;
    private float _totalArea;
    private float _totalAreaTarget;
    private float _totalVolumeTarget;
    private float _lastFlow;
    /**
     * Each sample's step width is samplingRate divided by this value, so a rate of 10 gives a step
     * of 1.
     */
    private float STEPVALUE_NORMALIZER = 10f;

    // Quality code bit masks
    private int mm_PEFrip = 0x00000001;
    private int mm_FVCrip = 0x00000002;
    private int mm_FEV1rip = 0x00000004;
    private int mm_FLOW = 0x00000008;
    private int mm_FET6 = 0x00000010;
    private int mm_DROP50 = 0x00000020;
    private int mm_PEFT = 0x00000040;
    private int mm_VEXT = 0x00000080;
    private int mm_PEFT_EARLY = 0x00000100;
    private int mm_VEXT_BABY = 0x00000200;
    private int mm_PLATEAU40 = 0x00000400;
    private int mm_PLATEAU100 = 0x00000800;
    private int mm_FET1 = 0x00002000;
    private int mm_FET2 = 0x00004000;
    private int mm_FET3 = 0x00008000;

    /**
     * Target effort in percent. Each use clamps it, so 0 or less acts as 100 and anything above
     * 200 acts as 200.
     */
    public int difficultyLevel;
    public static final int QualityMessageDontEsitate = 0;
    public static final int QualityMessageBlowOutFaster = 1;
    public static final int QualityMessageBlowOutLonger = 2;
    public static final int QualityMessageAbruptEnd = 3;
    public static final int QualityMessageGoodBlow = 4;
    public static final int QualityMessageDontStartTooEarly = 5;
    public static final int QualityMessageAvoidCoughing = 6;


    public Patient(Date BirthDate, float height, float weight, int Gender, int EthnicCode) {
        // Age is fixed at construction from the current clock.
        _age = GetSubjectAge_Double(BirthDate, Calendar.getInstance().getTime());
        _height = height;
        _weight = weight;
        _gender = Gender;
        _birthdate = BirthDate;
        // An undefined ethnicity is stored, and looked up, as Caucasian.
        if (EthnicCode == ETHNICITY_NOT_DEFINED) _ethnicity = ETHNICITY_CAUCASIAN;
        else _ethnicity = EthnicCode;

        // One SpiroParameter is reused for each lookup. A lookup that throws gives 0, not the
        // value p still holds from the previous one.
        SpiroParameter p = new SpiroParameter();
        p.setCODE(1);
        try {
            Predicted.getValue(_ethnicity, this, p);
        } catch (Exception e) {
        }
        fvcPredicted = p.getPredictedValue();
        p.setCODE(2);
        try {
            Predicted.getValue(_ethnicity, this, p);
        } catch (Exception e) {
            p.setPredictedValue(0);
        }
        fev1predicted = p.getPredictedValue();

        p.setCODE(11);
        try {
            Predicted.getValue(_ethnicity, this, p);
        } catch (Exception e) {
            p.setPredictedValue(0);
        }
        fev6predicted = p.getPredictedValue();
        p.setCODE(10);
        try {
            Predicted.getValue(_ethnicity, this, p);
        } catch (Exception e) {
            p.setPredictedValue(0);
        }
        fev1_fvcpredicted = p.getPredictedValue();
        p.setCODE(5);
        try {
            Predicted.getValue(_ethnicity, this, p);
        } catch (Exception e) {
            p.setPredictedValue(0);
        }
        fef2575Predicted = p.getPredictedValue();
        p.setCODE(3);
        try {
            Predicted.getValue(_ethnicity, this, p);
        } catch (Exception e) {
            p.setPredictedValue(0);
        }
        pefpredicted = p.getPredictedValue();

        // The areas use predicted values scaled by 100 and truncated: PEF 8.0, FEV1 3.8 and FVC
        // 4.5 become 800, 380 and 450.
        predictedAreaPefFev1 = getPredictedAreaPefFev1((int) (pefpredicted * 100), (int) (fev1predicted * 100), (int) (fvcPredicted * 100));
        predictedAreaFvc = getPredictedAreaFvc((int) (pefpredicted * 100), (int) (fvcPredicted * 100));
        xPEF = (float) (pefpredicted * 0.12 / 2);
    }

    public double getFvcPredicted_L() {
        return fvcPredicted;
    }

    public double getFev1Predicted_L() {
        return fev1predicted;
    }

    public double getFev6Predicted_L() {
        return fev6predicted;
    }


    public double getFev1_FvcPredicted_perc() {
        return fev1_fvcpredicted;
    }


    public double getFef2575Predicted_Ls() {
        return fef2575Predicted;
    }


    public double getPefPredicted_Lm() {
        // Converts a per-second value to per-minute and rounds it, so 8.2 gives 492.
        return ((int) (Math.round(pefpredicted * 60)));
    }


    public double getPefPredicted_Ls() {
        return pefpredicted;
    }


    private String getFirstName() {
        return _firstName;
    }

    private void setFirstName(String _firstName) {
        this._firstName = _firstName;
    }

    public Date getBirthdate() {
        return _birthdate;
    }


    private String getLastName() {
        return _lastName;
    }

    private void setLastName(String _lastName) {
        this._lastName = _lastName;
    }

    public int getEthnicCode() {
        return _ethnicity;
    }

    public int getGender() {
        return _gender;
    }

    public double getHeigth() {
        return _height;
    }

    public double getWeigth() {
        return _weight;
    }

    public double getAge() {
        return _age;
    }

    private void setAge(double age) {
        this._age = age;
    }

    public float actualPercentageOfTargetWithFlow(float flow, int samplingRate, boolean isStart) {
        float result = 0f;

        // Without a current test type nothing accumulates and 0 is returned, even when isStart is
        // set.
        Device.TestType currentTest = DeviceManager.getCurrentTestType();
        if (currentTest == null) return 0f;


        // reset also clears the totals used by predictedPercentageOfTargetWithFlow, so a start
        // call here restarts the target curve too, and the reverse holds.
        if (isStart) reset();

        // Applies the trapezoid rule, multiplying the mean of the previous and current flow by the
        // step width: flows of 100 then 300 at rate 10 add 200.
        float auc = (_lastFlow + flow) / 2;
        _lastFlow = flow;

        float actualArea = auc * (samplingRate / STEPVALUE_NORMALIZER);
        _totalArea += actualArea;
        // The clamped value is written back to the public field, so an out-of-range setting is
        // corrected once and stays corrected.
        difficultyLevel = validateDifficultyValue(difficultyLevel);

        switch (DeviceManager.getCurrentTestType()) {
            case PefFev1:
                // The predicted area is scaled by the difficulty percent, so at 200 the same blow
                // scores half. Any other test type returns 0, and the result is not capped.
                result = _totalArea * 100f / (predictedAreaPefFev1 * difficultyLevel / 100f);
                break;
            case Fvc:
                result = _totalArea * 100f / (predictedAreaFvc * difficultyLevel / 100f);
                break;
        }
        return result;
    }

    private void reset() {
        if (_totalArea != 0f || _totalVolumeTarget != 0f || _totalAreaTarget != 0f) {
            _totalAreaTarget = 0;
            _totalVolumeTarget = 0;
            _totalArea = 0;
            _lastFlow = 0;
        }
    }


    public float predictedPercentageOfTargetWithFlow(float flow, int samplingRate, boolean isStart) {

        if (isStart) reset();
        // The target curve advances by a fixed volume step on each call: at rate 10 the volume
        // runs 1, 2, 3 and so on.
        _totalVolumeTarget += samplingRate / STEPVALUE_NORMALIZER;

        double predicted = 0;
        // Rising branch: a straight line from 0 up to predicted PEF times 100 at the peak volume.
        // With PEF 8.0, which peaks at 48, a volume of 24 gives 400.
        if (_totalVolumeTarget > 0 && _totalVolumeTarget <= (int) (xPEF * 100)) {
            predicted = _totalVolumeTarget * (pefpredicted * 100 / (int) (xPEF * 100));
        } else if (_totalVolumeTarget > (int) (xPEF * 100) && (int) (xPEF * 100) <= fev1predicted * 100) {
            predicted = pefpredicted * 100 * ((fvcPredicted * 100 - _totalVolumeTarget) / (fvcPredicted * 100 - (int) (xPEF * 100)));
        }
        predicted = predicted < 0 ? 0 : predicted;
        float newPercentage = areaPercentageForTargetFlow(predicted, samplingRate);
        // Capped at 100, unlike the actual percentage.
        return newPercentage > 100f ? 100f : newPercentage;
    }

    private float areaPercentageForTargetFlow(double relativeTargetFlow, int samplingRate) {
        // Divides by the area of the running test, as actualPercentageOfTargetWithFlow does: the
        // target curve runs to FVC in an Fvc test.
        _totalAreaTarget += relativeTargetFlow * samplingRate / STEPVALUE_NORMALIZER;
        return _totalAreaTarget * 100f / (DeviceManager.getCurrentTestType() == Device.TestType.Fvc ? predictedAreaFvc : predictedAreaPefFev1);
    }

    /**
     * Adds whole years taken from the calendar fields, less one if the birthday has not yet come
     * in the test year, to the days since the last birthday as a fraction of the year. For
     * example, 73 days in a 365-day year add 0.2. The result is returned as a float, so the stored
     * double has only float precision.
     */
    private float GetSubjectAge_Double(Date BirthDate, Date TestDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(BirthDate);
        int BirthYear = cal.get(Calendar.YEAR);
        int BirthMonth = cal.get(Calendar.MONTH);
        int BirthDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(TestDate);
        int TestYear = cal.get(Calendar.YEAR);
        int TestMonth = cal.get(Calendar.MONTH);
        int TestDay = cal.get(Calendar.DAY_OF_MONTH);

        double Age = TestYear - BirthYear;
        // Year of the last birthday relative to the test year
        int yearOffset = 0;
        if (BirthMonth > TestMonth) {
            Age -= 1;
            yearOffset = -1;
        }
        if (BirthMonth == TestMonth && BirthDay > TestDay) {
            Age -= 1;
            yearOffset = -1;
        }

        // Rebuilds the last birthday as month-day-year text; Calendar months are zero-based, hence
        // the +1.
        String my_date_str = (BirthMonth + 1) + "-" + BirthDay + "-" + (double) (TestYear + yearOffset);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        Date lastBirthday = TestDate;

        // If parsing fails, lastBirthday stays at the test date and the fractional part is 0.
        try {
            lastBirthday = sdf.parse(my_date_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = TestDate.getTime() - lastBirthday.getTime();
        // Counts whole days, truncated toward zero.
        long Days = diff / (24 * 60 * 60 * 1000);

        double DaysYear = 365;
        //Schaltjahr suchen
        boolean isLeapYear = false;
        if (TestYear % 4 == 0)
            if (TestYear % 100 != 0 || TestYear % 400 == 0)
                isLeapYear = true;
        // 366 is used only for a leap test year when the test month index is above 1, that is,
        // after February.
        if (isLeapYear) if (TestMonth > 1) DaysYear = 366;
        Age = Age + Days / DaysYear;
        return (float) Age;
    }

    /**
     * mean_fvc * mean_pef is int arithmetic, so the halving truncates before the float conversion:
     * 451 and 801 give 180625.
     */
    float getPredictedAreaFvc(int mean_pef, int mean_fvc) {
        return mean_fvc * mean_pef / 2;
    }


    /**
     * The checks run in a fixed order and the first unset bit decides the message, since a set bit
     * counts as passed. Ages over 6 check the VEXT bit; younger subjects check the VEXT_BABY bit.
     */
    public int getQualityMessage(ResultsFvc fvcResults) {
        int qc = fvcResults.getQualityCode();
        if (_age > 6) {
            if ((mm_VEXT & qc) == 0) return Patient.QualityMessageDontEsitate;
        } else {
            if ((mm_VEXT_BABY & qc) == 0) return Patient.QualityMessageDontEsitate;
        }

        if ((mm_PEFT & qc) == 0) return Patient.QualityMessageBlowOutFaster;

        if ((mm_FET2 & qc) == 0) return Patient.QualityMessageBlowOutLonger;
        // Under age 10 a blow is long enough when FET3 or PLATEAU100 is set; from 10 up, FET6 or
        // PLATEAU100 is needed.
        if (_age < 10) {
            if ((mm_FET3 & qc) == 0 && (mm_PLATEAU100 & qc) == 0)
                return Patient.QualityMessageBlowOutLonger;
        } else {
            if ((mm_FET6 & qc) == 0 && (mm_PLATEAU100 & qc) == 0)
                return Patient.QualityMessageBlowOutLonger;
        }

        if ((mm_FET2 & qc) == 0) return Patient.QualityMessageAbruptEnd;
        // The same age split applies to AbruptEnd, with PLATEAU40 in place of PLATEAU100.
        if (_age < 10) {
            if ((mm_FET3 & qc) == 0 && (mm_PLATEAU40 & qc) == 0)
                return Patient.QualityMessageAbruptEnd;
        } else {
            if ((mm_FET6 & qc) == 0 && (mm_PLATEAU40 & qc) == 0)
                return Patient.QualityMessageAbruptEnd;
        }

        // The early-start and DROP50 bits are tested only once every earlier check has passed.
        if ((mm_PEFT_EARLY & qc) == 0) return Patient.QualityMessageDontStartTooEarly;
        if ((qc & mm_DROP50) == 0) return Patient.QualityMessageAvoidCoughing;

        return Patient.QualityMessageGoodBlow;
    }

    public int getQualityMessage(ResultsPefFev1 pefFev1Results) {
        int qualityCode = pefFev1Results.getQualityCode();
        int pef = pefFev1Results.getPef_cLs();
        int fev1 = pefFev1Results.getFev1_cL();
        int vexp = pefFev1Results.geteVol_mL();
        int pefTime = pefFev1Results.getPefTime_msec();
        // Min_FET is how far FEV1 must move from the stored best to replace it: 150 above age 6,
        // otherwise 100.
        int Min_FET = _age > 6 ? 150 : 100;
        int diffLastFev1 = bestQualityFev1 - fev1;
        int diffLastPEF = bestQualityPef - pef;

        if (diffLastFev1 < 0) diffLastFev1 *= -1;
        if (diffLastPEF < 0) diffLastPEF *= -1;

        // A vexp of at least 150 (above 80 for age 6 or under) gives DontEsitate when it also
        // reaches 6% (15% for the younger group) of FEV1 times 10. For example, FEV1 300 gives a
        // limit of 180, so a vexp of 200 fails.
        if ((_age > 6.0 && vexp >= 150) || (_age <= 6.0 && vexp > 80)) {
            if (_age > 6.0 && vexp >= fev1 * 10 * 0.06) return Patient.QualityMessageDontEsitate;
            if (_age <= 6.0 && vexp > fev1 * 10 * 0.15) return Patient.QualityMessageDontEsitate;
        }

        // A pefTime above 160 asks for a faster blow, and one below 10, checked after FET1, asks
        // for a later start.
        if (pefTime > 160) return Patient.QualityMessageBlowOutFaster;

        if ((mm_FET1 & qualityCode) == 0) return Patient.QualityMessageBlowOutLonger;

        if (pefTime < 10) return Patient.QualityMessageDontStartTooEarly;

        if ((qualityCode & mm_DROP50) == 0) {
            return Patient.QualityMessageAvoidCoughing;
        } else {
            // On a good blow, the stored best is replaced when FEV1 differs from it by at least
            // Min_FET or PEF by at least 60. Smaller differences keep the old pair, and GoodBlow
            // is returned either way.
            if (bestQualityPef == -1 || (diffLastFev1 >= Min_FET || diffLastPEF >= 60)) {
                bestQualityPef = pef;
                bestQualityFev1 = fev1;
            }
        }
        return Patient.QualityMessageGoodBlow;
    }

    private static String reverseIt(String source) {
        int length = source.length();
        StringBuilder sb = new StringBuilder(length);

        for (int i = length - 1; i >= 0; i--) {
            char ch = source.charAt(i);
            sb.append(ch);
        }

        return sb.toString();
    }

    float getPredictedAreaPefFev1(int mean_pef, int mean_fev1, int mean_fvc) {
        // mean_fev1 * mean_pef is int arithmetic, then scaled by 1 minus half the FEV1/FVC ratio:
        // 380, 800 and 450 give about 175644.
        return mean_fev1 * mean_pef * (1 - (float) mean_fev1 / mean_fvc / 2f);
    }

    /**
     * Zero or negative becomes the default of 100, values above 200 become 200, and 1–200 pass
     * unchanged.
     */
    int validateDifficultyValue(int value) {
        if (value <= 0) {
            value = 100;
        } else if (value > 200) {
            value = 200;
        }
        return value;
    }
}
