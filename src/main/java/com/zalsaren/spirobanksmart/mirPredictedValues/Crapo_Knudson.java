/*
 * Computes predicted lung-function values for one patient and writes them into the SpiroParameter
 * passed in. getLocalValue picks a method from the parameter's numeric code. Each method then
 * picks an equation by gender (0 or 1) and age band. A linear equation in height and age, with
 * weight added for two flow parameters, gives a raw value. That value is stored, replaced by what
 * the ATS ethnic-group correction returns, and for most parameters turned into an LLN and, when a
 * measurement exists, a z-score. Ages outside the band, and some parameters at every age, go to a
 * new Knudson instance; each method then writes the display name last.
 */
package com.zalsaren.spirobanksmart.mirPredictedValues;

import com.zalsaren.spirobanksmart.GlobalAPP;
import com.zalsaren.spirobanksmartsdk.Patient;
import com.zalsaren.spirobanksmartsdk.SpiroParameter;

/**
 * Predicted values from the Crapo regressions, one method per zalsaren parameter. Gender 0 is
 * covered for ages 25 to 69 and gender 1 for ages 20 to 69, both bounds inclusive. Outside those
 * bands, and for parameters with no Crapo equation here, the Knudson method of the same name
 * handles the parameter instead.
 */
public class Crapo_Knudson implements iPredicted {


    /**
     * Created once per instance and used by every Crapo branch. Its ethniGroupCorrection result
     * replaces the raw predicted value. Its ethniGroupCorrectionELA adjusts the measured value
     * that eLA works from.
     */
    private ATSEthnicCorrection MIR_ATS_EtnhicCorrection = new ATSEthnicCorrection();
    Knudson knudson;

    public Crapo_Knudson() {
    }

    /**
     * Routes by parameter code to the matching method. Exceptions from that method, including
     * those from a Knudson fallback, propagate to the caller.
     */
    @Override
    public void getLocalValue(Patient patient, SpiroParameter parameter) throws Exception {
        switch (parameter.getCODE()) {
            case 1:
                fVC(patient, parameter);
                break;
            case 2:
                fEV1(patient, parameter);
                break;
            case 3:
                pEF(patient, parameter);
                break;
            case 4:
                fEF75(patient, parameter);
                break;
            case 5:
                fEF2575(patient, parameter);
                break;
            case 10:
                fEV1_FVC(patient, parameter);
                break;
            case 11:
                fEV6(patient, parameter);
                break;
            case 12:
                fEV3(patient, parameter);
                break;
            case 13:
                fEV1_FEV6(patient, parameter);
                break;
            case 14:
                fEF25(patient, parameter);
                break;
            case 15:
                fEF50(patient, parameter);
                break;
            case 17:
                fIVC(patient, parameter);
                break;
            case 18:
                fIV1(patient, parameter);
                break;
            case 19:
                fIV1_FIVC(patient, parameter);
                break;
            case 20:
                pIF(patient, parameter);
                break;
            case 21:
                fEV1_VC(patient, parameter);
                break;
            case 22:
                fEV3_FVC(patient, parameter);
                break;
            case 23:
                eVC(patient, parameter);
                break;
            case 24:
                iVC(patient, parameter);
                break;
            case 25:
                iC(patient, parameter);
                break;
            case 26:
                vC(patient, parameter);
                break;
            case 27:
                eRV(patient, parameter);
                break;
            case 35:
                mVV(patient, parameter);
                break;
            case 36:
                pEF60(patient, parameter);
                break;
            case 37:
                pIF60(patient, parameter);
                break;
            case 38:
                eLA(patient, parameter);
                break;
            // Codes with no case, such as 6 to 9, 16 or 28 to 34, end here. The parameter is left
            // untouched, and even its name is not set.
            default:
                break;
        }
    }

    //Capacidade Vital Forçada
    public void fVC(Patient patient, SpiroParameter parameter) throws Exception {
        // Gender picks the equation. A gender other than 0 or 1 reaches the default, so no
        // predicted value, LLN or z-score is written; only the name below is set.
        switch (patient.getGender()) {
            case 0:
                // Age is compared as a double with both ends inclusive: 25.0 and 69.0 use this
                // equation, while 24.9 or 69.5 go to Knudson. Example: height 175 and age 40 give
                // -4.650 + 10.5 - 0.856 = 4.994 before correction.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -4,650 +0,060H -0,0214A
                    parameter.setPredictedValue((-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214)));
                    // The raw value is stored first and then overwritten by the corrected value,
                    // which the helper works out from the parameter and patient. The LLN and
                    // z-score below read the corrected value, so this step must stay ahead of
                    // them.
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // The offset is 1.645 times the 0.640 z-score divisor, so the LLN sits where z
                    // = -1.645. With 4.994 predicted, the LLN is 3.9412.
                    parameter.setLlnValue(parameter.getPredictedValue() - 1.0528);
                    // A measured value of zero or below counts as no measurement. The z-score is
                    // then not written and keeps whatever it held before. Example: a measured 4.5
                    // against 4.994 gives (4.5 - 4.994) / 0.64 ≈ -0.77.
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.640d);
                    }
                } else {
                    // Outside the band, a new Knudson object does the whole calculation with the
                    // same patient and parameter.
                    new Knudson().fVC(patient, parameter);
                }
                break;
            case 1:
                // Example: height 160 and age 30 give -3.590 + 7.856 - 0.648 = 3.618.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = -3,590 + 0,0491H - 0,0216A
                    parameter.setPredictedValue(-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216));
                    // As in the gender 0 branch, correction must precede the LLN and z-score
                    // because both read the stored predicted value.
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 0.64155 is 1.645 times the 0.39 divisor. With 3.618 predicted, the LLN is
                    // 2.97645.
                    parameter.setLlnValue(parameter.getPredictedValue() - 0.64155);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.39d);
                    }
                } else {
                    new Knudson().fVC(patient, parameter);
                }
                break;
            default:
                break;
        }

        // Runs after the switch, so it is the last write on every path, including the Knudson
        // fallback and unknown genders.
        parameter.setParameterName("FVC");
    }

    //Volume Expiratório Forçado no Primeiro Segundo
    public void fEV1(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Example: height 175 and age 40 give -2.190 + 7.245 - 0.976 = 4.079.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -2,190 + 0,0414H - 0,0244A
                    parameter.setPredictedValue(-2.190 + (patient.getHeigth() * 0.0414) - (patient.getAge() * 0.0244));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 0.80605 is 1.645 times the 0.49 divisor, which keeps the LLN at z = -1.645.
                    // A predicted 4.079 gives an LLN of 3.27295.
                    parameter.setLlnValue(parameter.getPredictedValue() - 0.80605);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.49d);
                    }
                } else {
                    new Knudson().fEV1(patient, parameter);
                }
                break;
            case 1:
                // Example: height 160 and age 30 give -1.578 + 5.472 - 0.765 = 3.129.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = - 1,578 + 0,0342H0 - 0,0255A
                    parameter.setPredictedValue(-1.578 + (patient.getHeigth() * 0.0342) - (patient.getAge() * 0.0255));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 0.54285 is 1.645 times the 0.33 divisor, so 3.129 predicted gives an LLN of
                    // 2.58615.
                    parameter.setLlnValue(parameter.getPredictedValue() - 0.54285);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.33d);
                    }
                } else {
                    new Knudson().fEV1(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FEV1");
    }

    public void pEF(Patient patient, SpiroParameter parameter) throws Exception {
        // No Crapo equation applies to PEF. Genders 0 and 1 both go to Knudson at any age, and any
        // other gender gets only the name.
        Knudson knudson = new Knudson();

        switch (patient.getGender()) {
            case 0:
                knudson.pEF(patient, parameter);
                break;

            case 1:
                knudson.pEF(patient, parameter);
                break;
            default:
                break;
        }

        parameter.setParameterName("PEF");
    }

    //Fluxo Médio a 75% da Capacidade Vital Forçada
    public void fEF75(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Weight enters through 0.007184 × W^0.425 × H^0.725, the Du Bois
                // body-surface-area formula. Example: weight 70, height 175 and age 40 give a
                // surface area near 1.848, so 1.610 - 0.96 + 0.613 × 1.848 ≈ 1.783.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = 1.610 − 0.024A + 0.613∗(0.007184*P^0.425∗H^0.725)
                    parameter.setPredictedValue(1.610 - (patient.getAge() * 0.024) + (0.613 * ((0.007184 * Math.pow(patient.getWeigth(), 0.425)) * Math.pow(patient.getHeigth(), 0.725))));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 1.16795 is 1.645 times the 0.71 divisor.
                    parameter.setLlnValue(parameter.getPredictedValue() - 1.16795);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.71d);
                    }
                } else {
                    new Knudson().fEF75(patient, parameter);
                }
                break;
            case 1:
                // This equation uses age alone; height and weight do not enter. Example: age 30
                // gives 2.590 - 0.69 = 1.90.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = 2.590 - 0.023A
                    parameter.setPredictedValue(2.590 - (patient.getAge() * 0.023));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 0.95410 is 1.645 times the 0.58 divisor, so 1.90 predicted gives an LLN of
                    // about 0.946.
                    parameter.setLlnValue(parameter.getPredictedValue() - 0.95410);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.58d);
                    }
                } else {
                    new Knudson().fEF75(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FEF75");
    }

    //Fluxo Médio entre 25% e 75% da Capacidade Vital Forçada
    public void fEF2575(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Example: height 175 and age 40 give 2.133 + 3.57 - 1.52 = 4.183.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = 2.133 + 0.0204H - 0.038A
                    parameter.setPredictedValue(2.133 + (patient.getHeigth() * 0.0204) - (patient.getAge() * 0.038));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 1.57920 is 1.645 times the 0.96 divisor.
                    parameter.setLlnValue(parameter.getPredictedValue() - 1.57920);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.96d);
                    }
                } else {
                    new Knudson().fEF2575(patient, parameter);
                }
                break;
            case 1:
                // Example: height 160 and age 30 give 2.683 + 2.464 - 1.38 = 3.767.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = 2.683 + 0.0154H - 0.046A
                    parameter.setPredictedValue(2.683 + (patient.getHeigth() * 0.0154) - (patient.getAge() * 0.046));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 1.29955 is 1.645 times the 0.79 divisor.
                    parameter.setLlnValue(parameter.getPredictedValue() - 1.29955);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.79d);
                    }
                } else {
                    new Knudson().fEF2575(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FEF2575");
    }

    //Relação entre o Volume Expiratório no Primeiro Segundo e a Capacidade Vital Forçada
    public void fEV1_FVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // The result is a percentage, and height lowers it. Example: height 175 and age 40
                // give 110.49 - 22.75 - 6.08 = 81.66.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = 110,49 - 0,130H - 0,152A
                    parameter.setPredictedValue(110.49 - (patient.getHeigth() * 0.130) - (patient.getAge() * 0.152));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 7.8631 is 1.645 times the 4.78 divisor, in percentage points, so 81.66
                    // predicted gives an LLN of about 73.80.
                    parameter.setLlnValue(parameter.getPredictedValue() - 7.8631);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 4.78d);
                    }
                } else {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                break;
            case 1:
                // Example: height 160 and age 30 give 126.58 - 32.32 - 7.56 = 86.70.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = 126,58 - 0,202H - 0,252A
                    parameter.setPredictedValue(126.58 - (patient.getHeigth() * 0.2020) - (patient.getAge() * 0.252));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 8.7185 is 1.645 times the 5.30 divisor.
                    parameter.setLlnValue(parameter.getPredictedValue() - 8.7185);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 5.30d);
                    }
                } else {
                    new Knudson().fEV1_FVC(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FEV1/FVC");
    }

    //Volume Exspiratório Forçado em 6 segundos
    public void fEV6(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Uses the same equation, LLN offset and divisor as fVC for this gender, so FEV6
                // and FVC predictions are equal for the same patient.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = - 4.650 + 0.060H - 0.0214A
                    parameter.setPredictedValue(-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 1.0528);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.64d);
                    }
                } else {
                    new Knudson().fEV6(patient, parameter);
                }
                break;
            case 1:
                // Gender 1 also mirrors fVC: the same equation, the 0.64155 offset and the 0.39
                // divisor.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y=-3.590 + (0.0491 x AAS) – (0.0216 x idade)
                    parameter.setPredictedValue(-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 0.64155);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.390d);
                    }
                } else {
                    new Knudson().fEV6(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FEV6");
    }

    //Volume expirado no terceiro segundo
    public void fEV3(Patient patient, SpiroParameter parameter) throws Exception {

        // Both genders go to Knudson at every age. Any other gender gets only the name.
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case 0:
                knudson.fEV3(patient, parameter);
                break;
            case 1:
                knudson.fEV3(patient, parameter);
                break;
            default:
                break;
        }

        parameter.setParameterName("FEV3");
    }

    //%VEF1/VEF6
    public void fEV1_FEV6(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // The prediction is 100 times the FEV1 equation over the FVC equation for this
                // gender, each passed through GlobalAPP.round with 2 before dividing. Example:
                // terms of 4.08 and 4.99 give 100 × 4.08 / 4.99 ≈ 81.76. In double arithmetic a
                // zero denominator gives infinity or NaN rather than an exception.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = 100 * (-2.190 + (0.0414 x AAS) – (0.0244 x idade)) / (-4.650 + (0.060 x AAS) – (0.0214 x idade))
                    parameter.setPredictedValue((100 * GlobalAPP.round((-2.190 + (patient.getHeigth() * 0.0414) - (patient.getAge() * 0.0244)),2)) / GlobalAPP.round((-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214)),2));
                    // Only the finished ratio is corrected, not the two terms. This branch writes
                    // no LLN or z-score, so earlier values in those fields remain.
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));
                } else {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                break;
            case 1:
                // Same construction with the gender 1 FEV1 and FVC equations. Terms of 3.13 and
                // 3.62 give about 86.46.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = 100 * (- 1.578 + 0.0342H0 - 0.0255A) / (-3.590 + (0.0491 x AAS) – (0.0216 x idade))
                    parameter.setPredictedValue((100 * GlobalAPP.round((-1.578 + (patient.getHeigth() * 0.0342) - (patient.getAge() * 0.0255)),2)) / (GlobalAPP.round((-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216)),2)));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));
                } else {
                    new Knudson().fEV1_FEV6(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FEV1/FEV6");
    }

    //Fluxo Médio a 25% da Capacidade Vital Forçada
    public void fEF25(Patient patient, SpiroParameter parameter) throws Exception {

        // Knudson supplies FEF25 for both genders at all ages.
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case 0:
                knudson.fEF25(patient, parameter);
                break;
            case 1:
                knudson.fEF25(patient, parameter);
                break;
            default:
                break;
        }

        parameter.setParameterName("FEF25");
    }

    //Fluxo Médio a 50% da Capacidade Vital Forçada
    public void fEF50(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // As in fEF75 for this gender, weight enters through the Du Bois surface term.
                // Example: weight 70, height 175 and age 40 give 9.450 - 7.35 - 1.52 + 2.35 ×
                // 1.848 ≈ 4.923.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = 9.450 – 0.042H – 0.038A + 2.35∗(0.007184*P^0.425∗H^0.725)
                    parameter.setPredictedValue(9.450 - (patient.getHeigth() * 0.042) - (patient.getAge() * 0.038)
                            + (2.35 * ((0.007184 * Math.pow(patient.getWeigth(), 0.425)) * Math.pow(patient.getHeigth(), 0.725))));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 2.20430 is 1.645 times the 1.34 divisor.
                    parameter.setLlnValue(parameter.getPredictedValue() - 2.20430);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 1.34d);
                    }
                } else {
                    new Knudson().fEF50(patient, parameter);
                }
                break;
            case 1:
                // Age alone drives this equation. Age 30 gives 5.370 - 0.87 = 4.50.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = 5.370 –0.029A
                    parameter.setPredictedValue(5.370 - (patient.getAge() * 0.029));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    // 1.80950 is 1.645 times the 1.10 divisor, so 4.50 predicted gives an LLN of
                    // 2.6905.
                    parameter.setLlnValue(parameter.getPredictedValue() - 1.80950);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 1.10d);
                    }
                } else {
                    new Knudson().fEF50(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FEF50");
    }

    //Capacidade vital inspiratória forçada
    public void fIVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Reuses the gender 0 FVC equation, offset and divisor, so FIVC matches FVC for
                // the same patient.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -4.650 + 0.060H -0.0214A
                    parameter.setPredictedValue((-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214)));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 1.0528);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.640d);
                    }
                } else {
                    new Knudson().fIVC(patient, parameter);
                }
                break;
            case 1:
                // Reuses the gender 1 FVC equation; height 160 and age 30 again give 3.618.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = - 3,590 + 0,0491H - 0,0216A
                    parameter.setPredictedValue(-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 0.64155);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.39d);
                    }
                } else {
                    new Knudson().fIVC(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FIVC");
    }

    //Vol. insp. no 1° S
    public void fIV1(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Reuses the gender 0 FEV1 equation, 0.80605 offset and 0.49 divisor, so FIV1
                // matches FEV1.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -2,190 + 0,0414H - 0,0244A
                    parameter.setPredictedValue(-2.190 + (patient.getHeigth() * 0.0414) - (patient.getAge() * 0.0244));

                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 0.80605);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.49d);
                    }
                } else {
                    new Knudson().fIV1(patient, parameter);
                }
                break;
            case 1:
                // Gender 1 FEV1 equation, 0.54285 offset and 0.33 divisor, reused unchanged.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = - 1,578 + 0,0342H0 - 0,0255A
                    parameter.setPredictedValue(-1.578 + (patient.getHeigth() * 0.0342) - (patient.getAge() * 0.0255));

                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 0.54285);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.33d);
                    }
                } else {
                    new Knudson().fIV1(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FIV1");
    }

    //Relação: Volume inspiratório no 1°S/ Capacidade vital inspiratória
    public void fIV1_FIVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Same percentage equation and 4.78 divisor as fEV1_FVC for this gender.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = 110,49 - 0,130H - 0,152A
                    parameter.setPredictedValue(110.49 - (patient.getHeigth() * 0.130) - (patient.getAge() * 0.152));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 7.8631);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 4.780d);
                    }
                } else {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                break;
            case 1:
                // Same as the gender 1 fEV1_FVC branch: height 160 and age 30 give 86.70.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = 126,58 - 0,202H - 0,252A
                    parameter.setPredictedValue(126.58 - (patient.getHeigth() * 0.2020) - (patient.getAge() * 0.252));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 8.7185);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 5.30d);
                    }
                } else {
                    new Knudson().fIV1_FIVC(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("FIV1/FIVC");
    }

    //Pico de fluxo insp.
    public void pIF(Patient patient, SpiroParameter parameter) throws Exception {
        // Only Knudson equations serve PIF here, for both genders.
        Knudson knudson = new Knudson();

        switch (patient.getGender()) {
            case 0:
                knudson.pIF(patient, parameter);
                break;
            case 1:
                knudson.pIF(patient, parameter);
                break;
            default:
                break;
        }

        parameter.setParameterName("PIF");
    }

    //Relação: Volume no 1°S vent. Forçada/Cap. vital
    public void fEV1_VC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Shares the fEV1_FVC equation, offset and divisor for this gender.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = 110,49 - 0,130H - 0,152A
                    parameter.setPredictedValue(110.49 - (patient.getHeigth() * 0.130) - (patient.getAge() * 0.152));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 7.8631);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 4.78d);
                    }
                } else {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                break;
            case 1:
                // Gender 1 also matches fEV1_FVC, giving 86.70 for height 160 and age 30.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = 126,58 - 0,202H - 0,252A
                    parameter.setPredictedValue(126.58 - (patient.getHeigth() * 0.2020) - (patient.getAge() * 0.252));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 8.7185);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 5.30d);
                    }
                } else {
                    new Knudson().fEV1_VC(patient, parameter);
                }
                break;
            default:
                break;
        }
        // Set after the switch on every path, including the fallback and unknown genders.
        parameter.setParameterName("FEV1/VC");
    }

    //Relação: Vol. no 3°S vent. Forçada/Cap. vital
    public void fEV3_FVC(Patient patient, SpiroParameter parameter) throws Exception {

        // Knudson handles FEV3/FVC at every age for genders 0 and 1.
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case 0:
                knudson.fEV3_FVC(patient, parameter);
                break;
            case 1:
                knudson.fEV3_FVC(patient, parameter);
                break;
            default:
                break;
        }

        parameter.setParameterName("FEV3/FVC");
    }

    //Capacidade vital expiratória
    public void eVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Uses the FVC equation, offset and divisor; only the name written at the end
                // differs from fVC.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -4,650 + 0,060H -0,0214A
                    parameter.setPredictedValue((-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214)));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 1.0528);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.640d);
                    }
                } else {
                    new Knudson().eVC(patient, parameter);
                }
                break;
            case 1:
                // Gender 1 FVC equation; the LLN again sits 1.645 × 0.39 below the corrected
                // prediction.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = - 3,590 + 0,0491H - 0,0216A
                    parameter.setPredictedValue(-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 0.64155);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.39d);
                    }
                } else {
                    new Knudson().eVC(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("EVC");
    }

    //Capacidade vital inspiratória
    public void iVC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Same numbers as fVC for this gender: height 175 and age 40 give 4.994 before
                // correction.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -4,650 + (0,060 x AAS) – (0,0214 x idade)
                    parameter.setPredictedValue(-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 1.0528);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.640d);
                    }
                } else {
                    new Knudson().iVC(patient, parameter);
                }
                break;
            case 1:
                // Gender 1 FVC equation again, with the 0.39 divisor.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y=-3.590 + (0.0491 x AAS) – (0.0216 x idade)
                    parameter.setPredictedValue(-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 0.64155);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.39d);
                    }
                } else {
                    new Knudson().iVC(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("IVC");
    }

    //Capacidade Inspiratória – CI
    public void iC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Adds a second height-and-age term to the FVC equation, so the whole simplifies
                // to -2.2 + 0.0344H - 0.0097A. Example: height 175 and age 40 give 3.432.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = (-4,650 + 0,060H - 0,0214A) + (2,450 - 0,0256H + 0,0117A)
                    parameter.setPredictedValue(-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214)
                            + 2.450 - (patient.getHeigth() * 0.0256) + (patient.getAge() * 0.0117));
                    // The correction is applied to the combined sum. IC gets no LLN or z-score
                    // here.
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));
                } else {
                    new Knudson().iC(patient, parameter);
                }
                break;
            case 1:
                // Simplifies to -2.829 + 0.03278H - 0.0046A. Height 160 and age 30 give about
                // 2.278.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = (-3,590 + 0,0491H - 0,0216A) + (0,761 -0,01632H + 0,017A)
                    parameter.setPredictedValue(-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216)
                            + 0.761 - (patient.getHeigth() * 0.01632) + (patient.getAge() * 0.017));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));
                } else {
                    new Knudson().iC(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("IC");
    }

    //Capacidade vital
    public void vC(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Again the gender 0 FVC equation, with the 1.0528 offset and 0.640 divisor.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -4,650 + 0,060H -0,0214A
                    parameter.setPredictedValue(-4.650 + (patient.getHeigth() * 0.060) - (patient.getAge() * 0.0214));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 1.0528);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.640d);
                    }
                } else {
                    new Knudson().vC(patient, parameter);
                }
                break;
            case 1:
                // Gender 1 FVC equation; 3.618 predicted gives an LLN of 2.97645 if the correction
                // leaves it unchanged.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y= -3,590 + 0,0491H - 0,0216A
                    parameter.setPredictedValue(-3.590 + (patient.getHeigth() * 0.0491) - (patient.getAge() * 0.0216));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));

                    parameter.setLlnValue(parameter.getPredictedValue() - 0.64155);
                    if (parameter.getMeasuredValue() > 0) {
                        parameter.setzScoreValue((parameter.getMeasuredValue() - parameter.getPredictedValue()) / 0.39d);
                    }
                } else {
                    new Knudson().vC(patient, parameter);
                }
                break;
            default:
                break;
        }

        parameter.setParameterName("VC");
    }

    //Volume de reserva expiratório - VRE
    public void eRV(Patient patient, SpiroParameter parameter) throws Exception {
        // ERV comes from Knudson for both genders at all ages.
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case 0:
                knudson.eRV(patient, parameter);
                break;
            case 1:
                knudson.eRV(patient, parameter);
                break;
            default:
                break;
        }

        parameter.setParameterName("ERV");
    }

    //Máxima ventilação voluntária
    public void mVV(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Example: height 175 and age 40 give -21.40 + 234.5 - 50.4 = 162.7.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -21,40+1,34H-1,26A
                    parameter.setPredictedValue(-21.40 + (patient.getHeigth() * 1.34) - (patient.getAge() * 1.26));
                    // Only the corrected prediction is written; MVV gets no LLN or z-score.
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));
                } else {
                    new Knudson().mVV(patient, parameter);
                }
                break;
            case 1:
                // Example: height 160 and age 30 give -5.5 + 129.12 - 17.1 = 106.52.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = -5,500+0,807H-0,57A
                    parameter.setPredictedValue(-5.500 + (patient.getHeigth() * 0.807) - (patient.getAge() * 0.57));
                    parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(parameter, patient));
                } else {
                    new Knudson().mVV(patient, parameter);
                }
                break;
            default:
                break;
        }
        parameter.setParameterName("MVV");
    }

    //PICO DE FLUXO EXPIRATORIO 60% DA CAPACIDADE VITAL FORÇADA
    public void pEF60(Patient patient, SpiroParameter parameter) throws Exception {
        // PEF60 is delegated to Knudson for genders 0 and 1.
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case 0:
                knudson.pEF60(patient, parameter);
                break;
            case 1:
                knudson.pEF60(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("PEF60");
    }

    public void pIF60(Patient patient, SpiroParameter parameter) throws Exception {
        // PIF60 is delegated to Knudson for genders 0 and 1; any other gender gets only the name.
        Knudson knudson = new Knudson();
        switch (patient.getGender()) {
            case 0:
                knudson.pIF60(patient, parameter);
                break;
            case 1:
                knudson.pIF60(patient, parameter);
                break;
            default:
                break;
        }
        parameter.setParameterName("PIF60");
    }

    //ELA
    public void eLA(Patient patient, SpiroParameter parameter) throws Exception {
        switch (patient.getGender()) {
            case 0:
                // Solves the gender 0 FEV1 equation for age, using the measured value after
                // ethniGroupCorrectionELA in place of FEV1. The predicted field therefore holds an
                // age, not a volume. The band test still uses the patient's real age. Example:
                // height 175 and a corrected 3.5 give -((3.5 + 2.19 - 7.245) / 0.0244) ≈ 63.7. No
                // LLN or z-score is written.
                if (patient.getAge() >= 25.0 && patient.getAge() <= 69.0) {
                    //y = -((regression value ethnic) + 2,19 – 0,0414H)/0,0244
                    parameter.setPredictedValue(-((MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(parameter.getMeasuredValue(), patient) + 2.19 - (patient.getHeigth() * 0.04140)) / 0.0244));
                } else {
                    new Knudson().eLA(patient, parameter);
                }
                break;
            case 1:
                // Same inversion with the gender 1 FEV1 equation: height 160 and a corrected 2.8
                // give -((2.8 + 1.578 - 5.472) / 0.0255) ≈ 42.9.
                if (patient.getAge() >= 20.0 && patient.getAge() <= 69.0) {
                    //y = -((regression value ethnic) + 1,578 – 0,0342H)/0,0255
                    parameter.setPredictedValue(-((MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(parameter.getMeasuredValue(), patient) + 1.578 - (patient.getHeigth() * 0.0342)) / 0.0255));
                } else {
                    new Knudson().eLA(patient, parameter);
                }
                break;
            default:
                break;
        }

        // Written after the switch, so ELA is named even when the gender has no case.
        parameter.setParameterName("ELA");
    }
}
