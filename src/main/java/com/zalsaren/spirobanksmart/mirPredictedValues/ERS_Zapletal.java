/*
 * Predicts spirometry reference values by routing each measure to one of three equation sets by
 * age. getLocalValue maps a parameter code to one method per measure. Each method accepts only
 * gender 0 or 1. It then passes the same patient and SpiroParameter to a fresh Barcellona_Zapletal
 * for ages 0 to under 18, ERS_Knudson for 18 to under 70, or Knudson for 70 to 99, and finally
 * writes the measure's label. Every method returns void, so results travel only through the
 * SpiroParameter passed in. eLA differs: for adults it solves an FEV1 equation for age itself,
 * using an ATSEthnicCorrection applied to the parameter's LLN value.
 */
package com.zalsaren.spirobanksmart.mirPredictedValues;

import com.zalsaren.spirobanksmartsdk.Patient;
import com.zalsaren.spirobanksmartsdk.SpiroParameter;

/**
 * Each public measure method can also be called directly, without going through getLocalValue. It
 * still applies the same gender and age gating and still sets its own label.
 */
public class ERS_Zapletal implements iPredicted {
    ERS_Knudson ERS_Knudson;
    Barcellona_Zapletal barcellona_zapletal;
    Knudson knudson;
    /**
     * Built once per instance and read only by eLA. eLA passes it the parameter's LLN value and
     * the patient, and subtracts the returned value inside each adult age equation.
     */
    private ATSEthnicCorrection MIR_ATS_EtnhicCorrection = new ATSEthnicCorrection();

    /**
     * Routes one SpiroParameter by its numeric code to the matching measure method. Some codes
     * have no case: 0 and below, 6 to 9, 16, 28 to 34, and anything above 38. For those the switch
     * does nothing, so the parameter comes back exactly as it went in, name included, with no
     * exception raised. Any exception thrown by a measure method or its delegate passes straight
     * to the caller.
     */
    @Override
    public void getLocalValue(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Each case makes exactly one call and then breaks, so a code never reaches two
        // calculations. For example, code 1 goes only to fVC and code 38 only to eLA.
        switch (spiroParameter.getCODE()) {
            case 1:
                fVC(patient, spiroParameter);
                break;
            case 2:
                fEV1(patient, spiroParameter);
                break;
            case 3:
                pEF(patient, spiroParameter);
                break;
            case 4:
                fEF75(patient, spiroParameter);
                break;
            case 5:
                fEF2575(patient, spiroParameter);
                break;
            // Code 10 leads to the ratio whose label becomes FEV1/FVC. Codes 6 through 9 sit
            // between the previous case and this one and are skipped.
            case 10:
                fEV1_FVC(patient, spiroParameter);
                break;
            case 11:
                fEV6(patient, spiroParameter);
                break;
            case 12:
                fEV3(patient, spiroParameter);
                break;
            case 13:
                fEV1_FEV6(patient, spiroParameter);
                break;
            case 14:
                fEF25(patient, spiroParameter);
                break;
            case 15:
                fEF50(patient, spiroParameter);
                break;
            case 17:
                fIVC(patient, spiroParameter);
                break;
            case 18:
                fIV1(patient, spiroParameter);
                break;
            case 19:
                fIV1_FIVC(patient, spiroParameter);
                break;
            case 20:
                pIF(patient, spiroParameter);
                break;
            case 21:
                fEV1_VC(patient, spiroParameter);
                break;
            case 22:
                fEV3_FVC(patient, spiroParameter);
                break;
            case 23:
                eVC(patient, spiroParameter);
                break;
            case 24:
                iVC(patient, spiroParameter);
                break;
            case 25:
                iC(patient, spiroParameter);
                break;
            case 26:
                vC(patient, spiroParameter);
                break;
            case 27:
                eRV(patient, spiroParameter);
                break;
            // The jump from code 27 to code 35 means parameters coded 28 to 34 are never touched
            // by this class.
            case 35:
                mVV(patient, spiroParameter);
                break;
            case 36:
                pEF60(patient, spiroParameter);
                break;
            case 37:
                pIF60(patient, spiroParameter);
                break;
            // Code 38 is the only route here whose adult result is computed inline rather than by
            // a delegate.
            case 38:
                eLA(patient, spiroParameter);
                break;
        }
    }

    /**
     * Method forced vital Capacacity
     *
     * @param spiroParameter parameter to calculate
     */
    public void fVC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Gender must be exactly 0 or 1. Any other value matches no case and no delegate runs. The
        // method still falls through to set the FVC label, so the parameter ends up named but
        // keeps whatever values it held before.
        switch (patient.getGender()) {
            case 0:
                // The three age ranges touch but do not overlap, so at most one delegate runs. Age
                // 17 meets only this test. Age 18 fails it and meets only the second. Age 70
                // reaches only the third. An age below 0 or above 99 meets none of them, and
                // nothing is computed.
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    // A new delegate object is built on every call, so no result or state carries
                    // over from an earlier patient or parameter.
                    new Barcellona_Zapletal().fVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fVC(patient, spiroParameter);
                }
                break;
            // This branch repeats the gender 0 checks unchanged. The gender value matters here
            // only as a gate, and any gender-specific difference must come from what the delegate
            // does with the patient.
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fVC(patient, spiroParameter);
                }
                break;
        }
        // Runs after the switch whichever branch ran, including none. Because it comes last, any
        // name a delegate may have written is replaced by FVC.
        spiroParameter.setParameterName("FVC");
    }//END FORCED VC

    /**
     * @param spiroParameter parameter to calculate
     */
    public void fEV1(Patient patient, SpiroParameter spiroParameter) throws Exception {
        //CONTROL OF THE GENDER
        switch (patient.getGender()) {
            // Worked case: a patient aged 45 with gender 0 fails the first test (45 is not below
            // 18) and passes the second. ERS_Knudson alone then computes FEV1.
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1(patient, spiroParameter);
                }
                // The upper bound is inclusive. Age 99 is handled by Knudson, while age 100 leaves
                // the parameter without a computed value.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                break;
            // Same three bands as gender 0. A patient aged 8 with gender 1 goes only to
            // Barcellona_Zapletal.
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1(patient, spiroParameter);
                }
                break;
        }
        // The label is written even when neither gender nor age matched. A caller therefore cannot
        // tell from the name alone whether a value was computed.
        spiroParameter.setParameterName("FEV1");
    }//END FORCED Expiratory Volume In 1 SEC

    /**
     * Method peak Expiratory Flow
     *
     * @param spiroParameter parameter to calculate
     */
    public void pEF(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Same gating as fVC, applied to peak expiratory flow. The switch decides only whether
        // gender is one of the two accepted codes; the if chain decides which equation set runs.
        switch (patient.getGender()) {
            case 0:
                // The age >= 0 half of the test matters: without it a negative age would satisfy
                // age < 18 and be sent to Barcellona_Zapletal.
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Age 85 with gender 0 skips the first two tests and is handled here by
                    // Knudson.
                    new Knudson().pEF(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pEF(patient, spiroParameter);
                }
                break;
        }
        // Reached from getLocalValue with code 3. The label is applied whatever the delegate did.
        spiroParameter.setParameterName("PEF");
    }//END peak Expiratory Flow Method

    /**
     * Method forced Expiratory Flow 75
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEF75(Patient patient, SpiroParameter spiroParameter) throws Exception {
        //CONTROL OF THE GENDER
        switch (patient.getGender()) {
            // The three tests are separate if statements, not an else-if chain, so all three are
            // evaluated on every call. Only the disjoint ranges keep a second delegate from
            // overwriting the first one's result. If the bounds are changed to overlap, two
            // delegates would run and the later one would win.
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF75(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF75(patient, spiroParameter);
                }
                // Keep 70 as the shared edge if a bound is edited. The middle test uses < 70 and
                // this one uses >= 70. Changing only one of them would either skip age 70 or send
                // it to two delegates.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF75(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF75(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF75(patient, spiroParameter);
                }
                break;
        }
        // Reached with code 4. The label is set last so it is the name the parameter carries when
        // this method returns.
        spiroParameter.setParameterName("FEF75");
    }//END forced expiratory flow 75

    /**
     * Method forced expiratory flow 2575
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEF2575(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Age 0 counts: the first test starts at >= 0, so a record with age 0 still goes to
        // Barcellona_Zapletal.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF2575(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF2575(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF2575(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF2575(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF2575(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // This label runs 25 and 75 together with no separator, unlike the ratio labels such as
        // FEV1/FVC set elsewhere in this class.
        spiroParameter.setParameterName("FEF2575");
    }//END forced expiratory flow 2575

    /**
     * Method forced ev1/fvc
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEV1_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // A ratio is predicted the same way as a volume. The whole calculation is left to the
        // same-named method of the delegate for the age band, and no division happens in this
        // class.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FVC(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FVC(patient, spiroParameter);
                }
                break;
        }//END SWITCH

        // The label uses a slash where the method name has an underscore. Code that compares
        // parameter names must look for FEV1/FVC, not FEV1_FVC.
        spiroParameter.setParameterName("FEV1/FVC");
    }//END fev1 fvc

    /**
     * Method forced ev6
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 11. For gender 1 and age 69 the second test holds (69 < 70) and
        // ERS_Knudson computes FEV6. The same patient at age 70 would go to Knudson instead.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV6(patient, spiroParameter);
                }
                break;
        }//END SWITCH

        // Written after the switch, so a gender of 2 or an age of 120 still yields a parameter
        // named FEV6 with no new value.
        spiroParameter.setParameterName("FEV6");
    }//END FEV 6

    /**
     * Method forced fEV3
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEV3(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Reached with code 12. Worked case: age 30 with gender 0 fails the first test, passes the
        // second and is sent to ERS_Knudson.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3(patient, spiroParameter);
                }
                break;
            case 1:

                // Identical to the gender 0 checks. A patient of gender 1 aged 99 reaches Knudson
                // through the inclusive upper bound.
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The name is set only after any delegate exception has been avoided. If the delegate
        // throws, this line is not reached and the parameter keeps its old name.
        spiroParameter.setParameterName("FEV3");
    }//END FEV 3

    /**
     * Method ev1 fev6
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEV1_FEV6(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 13. The ratio of FEV1 to FEV6 is left entirely to the delegate. Age 12
        // routes to Barcellona_Zapletal for either accepted gender.
        switch (patient.getGender()) {
            case 0:

                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_FEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_FEV6(patient, spiroParameter);
                }
                break;
        }//END SWITCH

        // The label again keeps a slash, FEV1/FEV6, matching the other ratio measures in this
        // class.
        spiroParameter.setParameterName("FEV1/FEV6");
    }//END FEV1/FEV6

    /**
     * Method forced expiratory flow 25
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEF25(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 14. An age of -1 fails every test because of the >= 0 bound, so only
        // the label below is applied.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF25(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF25(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF25(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF25(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF25(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF25(patient, spiroParameter);
                }
                break;
        }//END SWITCH

        // FEF25, FEF50 and FEF75 get separate methods and labels but share identical routing.
        spiroParameter.setParameterName("FEF25");
    }//END forced expiratory flow 25

    /**
     * Method forced Expiratory Flow 50
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEF50(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 15. Age 18 is the first age sent to ERS_Knudson, since the first test
        // requires strictly less than 18.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF50(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF50(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF50(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEF50(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEF50(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEF50(patient, spiroParameter);
                }
                break;
        }//END SWITCH

        // The label is applied last, as in every other measure method here.
        spiroParameter.setParameterName("FEF50");
    }

    /**
     * Method forced ivc
     *
     * @param spiroParameter parameter to calculate
     */
    public void fIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 17, the first of the inspiratory measures. Routing does not change
        // between expiratory and inspiratory measures; only the delegate method name differs.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIVC(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // If gender is outside 0 and 1, this is the only change the method makes to the parameter.
        spiroParameter.setParameterName("FIVC");
    }//END forced ivc

    /**
     * Method forced iv1
     *
     * @param spiroParameter parameter to calculate
     */
    public void fIV1(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 18. Age 65 with gender 1 is handled by ERS_Knudson, since 65 lies in
        // the 18 to 69 band.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // Name written after delegation, so it overrides any name set inside the delegate.
        spiroParameter.setParameterName("FIV1");
    }//END forced iv1

    /**
     * Method forced iv1/fivc
     *
     * @param spiroParameter parameter to calculate
     */
    public void fIV1_FIVC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 19. The inspiratory ratio is computed by the delegate, just as the
        // expiratory ratios are.
        switch (patient.getGender()) {
            case 0:


                // Age 17 is the last age sent to Barcellona_Zapletal. At 18 the patient moves to
                // the ERS_Knudson band.
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1_FIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fIV1_FIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fIV1_FIVC(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The label uses the slash form FIV1/FIVC.
        spiroParameter.setParameterName("FIV1/FIVC");
    }//END forced iv1/fivc

    /**
     * Method peak inspiratory flow
     *
     * @param spiroParameter parameter to calculate
     */
    public void pIF(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 20. Worked case: age 90 with gender 0 fails the first two tests and
        // passes the third, so Knudson computes PIF.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF(patient, spiroParameter);
                }
                break;


        }//END SWITCH
        // Set whether or not a delegate ran, for example also for age 100.
        spiroParameter.setParameterName("PIF");
    }//END PIF

    /**
     * Method return the value of ev1/vc
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEV1_VC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 21. This ratio uses VC rather than FVC in its label, but is routed
        // exactly like FEV1/FVC.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_VC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_VC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_VC(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV1_VC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV1_VC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV1_VC(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // Label FEV1/VC distinguishes this result from the FEV1/FVC one produced for code 10.
        spiroParameter.setParameterName("FEV1/VC");
    }//END fEV1/VC

    /**
     * Method retun the value of fe3/fvc
     *
     * @param spiroParameter parameter to calculate
     */
    public void fEV3_FVC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 22. Age 50 with gender 1 goes only to ERS_Knudson.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                break;


            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().fEV3_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().fEV3_FVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().fEV3_FVC(patient, spiroParameter);
                }
                break;

        }//END SWITCH
        // The label uses the slash form FEV3/FVC.
        spiroParameter.setParameterName("FEV3/FVC");
    }//END fE3/FVC

    /**
     * Method expiratory vital Capacity
     *
     * @param spiroParameter parameter to calculate
     */
    public void eVC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 23. The three age tests run in ascending order, but since they are
        // disjoint the order does not change which delegate runs.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eVC(patient, spiroParameter);
                }

                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eVC(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The label is EVC; the vital capacity measures EVC, IVC and VC each get their own name
        // and method.
        spiroParameter.setParameterName("EVC");
    }//END eCV

    /**
     * Method inspiratory vital Capacity
     *
     * @param spiroParameter parameter to calculate
     */
    public void iVC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 24. Age 5 with gender 0 passes only the first test and goes to
        // Barcellona_Zapletal.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iVC(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iVC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iVC(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The label is set after the switch, as in every other measure method.
        spiroParameter.setParameterName("IVC");
    }//END IVS

    /**
     * Method inspiratory Capacity
     *
     * @param spiroParameter parameter to calculate
     */
    public void iC(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 25. Age 72 with gender 1 goes to Knudson, the band that starts at 70.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iC(patient, spiroParameter);
                }
                break;
            case 1:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().iC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().iC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().iC(patient, spiroParameter);
                }
                break;

        }//END SWITCH
        // Label IC. If the delegate throws, this line is skipped and the exception reaches
        // getLocalValue's caller.
        spiroParameter.setParameterName("IC");
    }//END IC

    /**
     * Method vital Capacity
     *
     * @param spiroParameter parameter to calculate
     */
    public void vC(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Reached with code 26. Code 26 is distinct from the EVC and IVC codes 23 and 24, though
        // all three share this routing.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().vC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().vC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().vC(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().vC(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().vC(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().vC(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The label is VC.
        spiroParameter.setParameterName("VC");
    }//END VC

    /**
     * Method expiratory Reserve Volume
     *
     * @param spiroParameter parameter to calculate
     */
    public void eRV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Reached with code 27, the highest code before the gap that ends at 35. Age 40 with
        // gender 0 is handled by ERS_Knudson.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eRV(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eRV(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eRV(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().eRV(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().eRV(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().eRV(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The label is ERV.
        spiroParameter.setParameterName("ERV");
    }//END eRV

    /**
     * Method maximal Voluntary Ventilation
     *
     * @param spiroParameter parameter to calculate
     */
    public void mVV(Patient patient, SpiroParameter spiroParameter) throws Exception {
        // Reached with code 35. Age 99 with gender 0 is the oldest age that still gets a Knudson
        // value here.
        switch (patient.getGender()) {
            case 0:
                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().mVV(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().mVV(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().mVV(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().mVV(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().mVV(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().mVV(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The label is MVV.
        spiroParameter.setParameterName("MVV");
    }//END mVV

    /**
     * Peak Expiratory Flow 60
     *
     * @param spiroParameter parameter to calculate
     */
    public void pEF60(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 36. Age 18 with gender 1 fails the first test at the boundary and is
        // handled by ERS_Knudson.
        switch (patient.getGender()) {
            case 0:

                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pEF60(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pEF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pEF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pEF60(patient, spiroParameter);
                }

                break;
        }//END SWITCH
        // The label is PEF60, kept separate from the PEF label set for code 3.
        spiroParameter.setParameterName("PEF60");
    }//END pEF60

    /**
     * Peak Inspiratory Flow 60
     *
     * @param spiroParameter parameter to calculate
     */
    public void pIF60(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Reached with code 37. Age 69 is the last age handled by ERS_Knudson; age 70 moves to
        // Knudson.
        switch (patient.getGender()) {
            case 0:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF60(patient, spiroParameter);
                }
                break;
            case 1:


                if (patient.getAge() >= 0 && patient.getAge() < 18) {
                    new Barcellona_Zapletal().pIF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    new ERS_Knudson().pIF60(patient, spiroParameter);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    new Knudson().pIF60(patient, spiroParameter);
                }
                break;
        }//END SWITCH
        // The label is PIF60, kept separate from the PIF label set for code 20.
        spiroParameter.setParameterName("PIF60");
    }//END pIF60

    /**
     * Method ELA, computed from the LLN value with the ethnic group correction
     *
     * @param spiroParameter parameter to calculate
     */
    public void eLA(Patient patient, SpiroParameter spiroParameter) throws Exception {

        // Unlike the other measure methods, no branch covers ages below 18 and no delegate is
        // used. For ages 0 to 17 the predicted value is left as it was and only the ELA label is
        // set. Both adult bands read the LLN value already stored on the parameter, so that value
        // must be set before this method runs.
        switch (patient.getGender()) {
            case 0:

                // Each adult branch computes (height × slope + constant − corrected value) divided
                // by an age coefficient. This inverts a linear FEV1 equation, so the result is the
                // age at which that equation would produce the corrected value.
                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    // The FEV1 equation of ERS_Knudson, FEV1 = 0.043 H - 2.49 - 0.029 age, solved
                    // for age. For height 170 and a corrected value of 3: (7.31 - 2.49 - 3) / 0.029
                    // = 62.8.
                    spiroParameter.setPredictedValue
                            (((patient.getHeigth() * 0.043) - 2.49
                                    - MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(spiroParameter.getLlnValue(),
                                    patient)) / 0.029);
                }
                // Older band, 70 to 99 inclusive: Knudson's FEV1 = 0.0665 H - 6.5147 - 0.0292 age
                // solved for age. For height 170 and 3: (11.305 - 6.5147 - 3) / 0.0292 = 61.3.
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // The correction is called inside each branch rather than once before the
                    // switch. Because the age tests are disjoint, only one branch calls it per
                    // invocation.
                    spiroParameter.setPredictedValue(((patient.getHeigth() * 0.0665) - 6.5147
                            - MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(spiroParameter.getLlnValue(),
                            patient)) / 0.0292);
                }
                break;
            // Gender 1 uses its own slopes, constants and age coefficients. The band edges, the
            // formula shape and the LLN correction are the same as for gender 0.
            case 1:


                if (patient.getAge() >= 18 && patient.getAge() < 70) {
                    // FEV1 = 0.0395 H - 2.6 - 0.025 age solved for age. For height 170 and 3:
                    // (6.715 - 2.6 - 3) / 0.025 = 44.6.
                    spiroParameter.setPredictedValue(((patient.getHeigth() * 0.0395) - 2.6
                            - MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(spiroParameter.getLlnValue(),
                            patient)) / 0.025);
                }
                if (patient.getAge() >= 70 && patient.getAge() <= 99) {
                    // Knudson's FEV1 = 0.0143 H + 2.654 - 0.0397 age, the only positive constant,
                    // solved for age. For height 170 and 3: (2.431 + 2.654 - 3) / 0.0397 = 52.5.
                    spiroParameter.setPredictedValue(((patient.getHeigth() * 0.0143) + 2.654
                            - MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(spiroParameter.getLlnValue(),
                            patient)) / 0.0397);
                }
                break;
        }//END SWITCH
        // Applied even when no band matched, such as age 12 or age 100. In that case the earlier
        // predicted value remains under the ELA name.
        spiroParameter.setParameterName("ELA");
    }//END eLA
}//END CLASS
