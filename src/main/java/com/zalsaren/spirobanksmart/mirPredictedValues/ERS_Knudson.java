/*
 * Computes reference values for spirometry parameters from a patient's height, age and gender code
 * for ages 18 to 69, and writes them back onto the SpiroParameter passed in. getLocalValue chooses
 * one method from the parameter's numeric code. Most methods then copy the age into the shared AGE
 * field, raising ages 18 to 24 to 25, and evaluate a linear equation for gender 0 or 1. The result
 * goes through ATSEthnicCorrection, and most methods then set a lower limit of normal and, when a
 * measurement exists, a z-score. Ages outside the range are handed to a new Knudson instance with
 * the same arguments, and each method ends by setting the display name.
 */
package com.zalsaren.spirobanksmart.mirPredictedValues;

import com.zalsaren.spirobanksmart.GlobalAPP;
import com.zalsaren.spirobanksmartsdk.Patient;
import com.zalsaren.spirobanksmartsdk.SpiroParameter;

/**
 * The methods return nothing. Callers read the predicted value, LLN and z-score back from the
 * SpiroParameter after the call, since these values exist only on that object.
 */
public class ERS_Knudson implements iPredicted
{

    /**
     * One correction object serves all methods of this instance. It is called right after each raw
     * equation, so the stored predicted value, and the LLN derived from it, include its
     * adjustment.
     */
    private ATSEthnicCorrection MIR_ATS_EtnhicCorrection = new ATSEthnicCorrection();

    /**
     * Scratch age read by the equations. Each method that uses it rewrites it first, so a value
     * left by an earlier call is never read. Ages 18 to 24 become 25: a 20-year-old is evaluated
     * as 25, and other ages pass through unchanged. mVV and eLA neither set nor read it.
     */
    double AGE;

    @Override
    public void getLocalValue(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        // Each handled code maps to one method. A code with no case here, such as 6 or 16, falls
        // to default and leaves the parameter untouched, including its name. Several codes share
        // one equation set: FVC, FEV6 and FIVC; FEV1 and FIV1; PEF and PIF; EVC, IVC and VC; and
        // the percentages FEV1/FVC, FIV1/FIVC and FEV1/VC.
        switch(_parameter.getCODE())
        {
            case 1:
                fVC(_patient, _parameter);
                break;
            case 2:
                fEV1(_patient, _parameter);
                break;
            case 3:
                pEF(_patient, _parameter);
                break;
            case 4:
                fEF75(_patient, _parameter);
                break;
            case 5:
                fEF2575(_patient, _parameter);
                break;
            case 10:
                fEV1_FVC(_patient, _parameter);
                break;
            case 11:
                fEV6(_patient, _parameter);
                break;
            case 12:
                fEV3(_patient, _parameter);
                break;
            case 13:
                fEV1_FEV6(_patient, _parameter);
                break;
	            case 14:
		            fEF25(_patient, _parameter);
		            break;
	            case 15:
		            fEF50(_patient, _parameter);
		            break;
	            case 17:
		            fIVC(_patient, _parameter);
		            break;
	            case 18:
		            fIV1(_patient, _parameter);
		            break;
	            case 19:
		            fIV1_FIVC(_patient, _parameter);
	              break;
	            case 20:
		            pIF(_patient, _parameter);
		            break;
	            case 21:
		            fEV1_VC(_patient, _parameter);
		            break;
	            case 22:
		            fEV3_FVC(_patient, _parameter);
		            break;
	            case 23:
		            eVC(_patient, _parameter);
		            break;
	            case 24:
		            iVC(_patient, _parameter);
		            break;
	            case 25:
		            iC(_patient, _parameter);
		            break;
	            case 26:
		            vC(_patient, _parameter);
		            break;
	            case 27:
		            eRV(_patient, _parameter);
              break;
	            case 35:
		            mVV(_patient, _parameter);
		            break;
	            case 36:
		            pEF60(_patient, _parameter);
		            break;
	            case 37:
		            pIF60(_patient, _parameter);
		            break;
	            case 38:
		            eLA(_patient, _parameter);
              break;
            default:
                break;
        }
    }

    //*************************************ERS_KNUDSON*************************************//

    //... Zalsaren - Forced Vital Capacity - (ERS_Knudson_ATS_FVC) ...//
    public void fVC(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        // Ages from 18 up to, but not including, 25 are raised to 25, so the adult equations never
        // see an age below 25. A 17-year-old keeps 17 and later fails the 18 to 69 test, which
        // sends the call to Knudson. The same clamp opens most methods below.
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        // Gender codes 0 and 1 select separate coefficient sets. Any other code matches neither
        // case, so only the name is set and the predicted value, LLN and z-score keep what they
        // held.
        switch(_patient.getGender())
        {
            case 0:
                // The range test reads the clamped AGE. Ages 18 to 24 pass because they now read
                // 25, so the lower bound only excludes patients under 18.
                if(AGE >= 18 && AGE <= 69)
                {
                    // Worked case for gender 0, height 175, age 40: 0.0576 × 175 = 10.08, minus
                    // 4.34 is 5.74, minus 0.026 × 40 = 1.04 gives 4.70 before correction. Height
                    // is used exactly as getHeigth returns it, with no unit conversion.
                    _parameter.setPredictedValue((0.0576 * _patient.getHeigth() - 4.34 - (0.026 * AGE)));
                    // The correction receives the parameter only after the raw figure is stored on
                    // it, and its return value replaces that figure. Because this line comes
                    // first, the LLN on the next line is based on the corrected value.
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    // The LLN subtracts 1.645 times the z-score divisor (1.645 × 0.61 = 1.00345),
                    // so a measured value exactly at the LLN scores −1.645. With the 4.70 example
                    // left unchanged by the correction, the LLN is 3.69655.
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.00345);
                    // A measured value of zero or below counts as absent, and the z-score is not
                    // written, so it keeps its previous value. Measured 4.09 against a predicted
                    // 4.70 gives (4.09 − 4.70) / 0.61 = −1.0.
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.61);
                    }
                }
                else
                {
                    // Outside 18 to 69 a new Knudson instance receives the same patient and
                    // parameter and writes its own values onto the parameter. The equations in
                    // this class are not evaluated on this path.
                    new Knudson().fVC(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 uses its own slope and intercept. Its LLN offset, 0.70735, is 1.645
                    // × 0.43, where 0.43 is the z-score divisor used two lines below.
                    _parameter.setPredictedValue((0.0443 * _patient.getHeigth() - 2.89 - (0.026 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 0.70735);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.43);
                    }
                }
                else
                {
                    new Knudson().fVC(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        // The name is set after the switch. It is therefore the name the parameter carries whether
        // this class or Knudson produced the values, and also when the gender code matched no
        // case.
        _parameter.setParameterName("FVC");
    }

    //... Zalsaren - Forced Expiratory Volume 1 - (ERS_Knudson_ATS_FEV1) ...//
    public void fEV1(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 0 FEV1 for height 175, age 40: 7.525 − 2.49 − 1.16 = 3.875 before
                    // correction. The LLN offset 0.83895 is 1.645 × 0.51.
                    _parameter.setPredictedValue((0.043 * _patient.getHeigth() - 2.49 - (0.029 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 0.83895);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.51);
                    }
                }
                else
                {
                    new Knudson().fEV1(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 for height 160, age 40: 6.32 − 2.6 − 1.0 = 2.72. The LLN offset
                    // 0.6251 is 1.645 × 0.38.
                    _parameter.setPredictedValue((0.0395 * _patient.getHeigth() - 2.6 - (0.025 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 0.6251);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.38);
                    }
                }
                else
                {
                    new Knudson().fEV1(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("FEV1");
    }

    //... Zalsaren - Peak Expiratory Flow - (ERS_Knudson_ATS_PEF) ...//
    public void pEF(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Here the intercept is added rather than subtracted. Height 175, age 40 gives
                    // 10.745 + 0.15 − 1.72 = 9.175. The LLN offset 1.99045 is 1.645 × 1.21.
                    _parameter.setPredictedValue((0.0614 * _patient.getHeigth() + 0.15 - (0.043 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.99045);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 1.21);
                    }
                }
                else
                {
                    new Knudson().pEF(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 for height 160, age 40: 8.8 − 1.11 − 1.2 = 6.49. The LLN literal is
                    // the double result of 1.645 × 0.9.
                    _parameter.setPredictedValue((0.055 * _patient.getHeigth() - 1.11 - (0.03 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.4805000000000001);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.9);
                    }
                }
                else
                {
                    new Knudson().pEF(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("PEF");
    }

    //... Zalsaren - Forced Expiratory Flow 75 - (ERS_Knudson_ATS__FEF75) ...//
    public void fEF75(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Height 175, age 40 gives 4.5675 − 1.34 − 1.04 = 2.1875. The LLN offset is
                    // the double result of 1.645 × 0.78.
                    _parameter.setPredictedValue((0.0261 * _patient.getHeigth() - 1.34 - (0.026 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.2831000000000001);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.78);
                    }
                }
                else
                {
                    new Knudson().fEF75(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 adds its intercept: height 160, age 40 gives 1.68 + 1.11 − 1.0 =
                    // 1.79. The LLN offset 1.13505 is 1.645 × 0.69.
                    _parameter.setPredictedValue((0.0105 * _patient.getHeigth() + 1.11 - (0.025 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.13505);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.69);
                    }
                }
                else
                {
                    new Knudson().fEF75(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("FEF75");
    }

    //... Zalsaren - Forced Expiratory Flow 2575 - (ERS_Knudson_ATS_FEF2575) ...//
    public void fEF2575(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Age weighs more here, at 0.043 per year. Height 175, age 40 gives 3.395 +
                    // 2.7 − 1.72 = 4.375. The LLN offset 1.7108 is 1.645 × 1.04.
                    _parameter.setPredictedValue((0.0194 * _patient.getHeigth() + 2.7 - (0.043 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.7108);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 1.04);
                    }
                }
                else
                {
                    new Knudson().fEF2575(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 for height 160, age 40: 2.0 + 2.92 − 1.36 = 3.56. The LLN offset
                    // 1.39825 is 1.645 × 0.85.
                    _parameter.setPredictedValue((0.0125 * _patient.getHeigth() + 2.92 - (0.034 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.39825);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.85);
                    }
                }
                else
                {
                    new Knudson().fEF2575(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("FEF2575");
    }

    //... Zalsaren - Forced Expiratory Volume 1/ Forced Vital Capacity Ratio - (ERS_Knudson_ATS_FEV1/FVC) ...//
    public void fEV1_FVC(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // This is a percentage that depends on age alone, and height is not read. Age
                    // 40 gives 87.21 − 7.2 = 80.01, with an LLN of 68.21535 if the correction
                    // leaves the value unchanged. A 20-year-old is evaluated as 25, which gives
                    // 82.71.
                    _parameter.setPredictedValue((87.21 - (0.18 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 11.79465);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 7.17);
                    }
                }
                else
                {
                    new Knudson().fEV1_FVC(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 at age 40: 89.1 − 0.19 × 40 = 81.5. The LLN offset 10.70895 is
                    // 1.645 × 6.51.
                    _parameter.setPredictedValue((89.1 - (0.19 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 10.70895);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 6.51);
                    }
                }
                else
                {
                    new Knudson().fEV1_FVC(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("FEV1/FVC");
    }

    //... Zalsaren - Forced Expiratory Volume 6 - (ERS_Knudson_ATS_FEV6) ...//
    public void fEV6(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // FEV6 reuses the fVC coefficients, LLN offsets and divisors for both genders.
                    // For the same patient it therefore starts from the same raw value as fVC.
                    _parameter.setPredictedValue((0.0576 * _patient.getHeigth() - 4.34 - (0.026 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 1.00345);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.61);
                    }
                }
                else
                {
                    new Knudson().fEV6(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    _parameter.setPredictedValue((0.0443 * _patient.getHeigth() - 2.89 - (0.026 * AGE)));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 0.70735);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.43);
                    }
                }
                else
                {
                    new Knudson().fEV6(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("FEV6");
    }

    //... Zalsaren - Forced Expiratory Volume 3 - (ERS_Knudson_ATS_FEV3) ...//
    public void fEV3(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // This is the FVC equation scaled to 95%: height 175, age 40 gives 4.70 × 0.95
                    // = 4.465. The LLN offset 0.9532775 is the FVC offset 1.00345 × 0.95.
                    _parameter.setPredictedValue((0.0576 * _patient.getHeigth() - 4.34 - (0.026 * AGE)) * 95.0 / 100.0);
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 0.9532775);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        // Multiplying by 100 and dividing by 57.95 is the same as dividing by
                        // 0.5795, which is the FVC divisor 0.61 scaled by 0.95. Measured 4.00
                        // against 4.465 gives about −0.80.
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) * 100 / 57.949999999999996);
                    }
                }
                else
                {
                    new Knudson().fEV3(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 scales its FVC equation the same way. The LLN offset 0.6719825 is
                    // 0.70735 × 0.95, and 40.85 below is 0.43 × 95.
                    _parameter.setPredictedValue((0.0443 * _patient.getHeigth() - 2.89 - (0.026 * AGE)) * 95.0 / 100.0);
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                    _parameter.setLlnValue(_parameter.getPredictedValue() - 0.6719825);
                    if(_parameter.getMeasuredValue() > 0)
                    {
                        _parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) * 100 / 40.85);
                    }
                }
                else
                {
                    new Knudson().fEV3(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("FEV3");
    }

    //... Zalsaren - Forced Expiratory Volume 1/ Forced Expiratory Volume 6 ratio - (ERS_Knudson_ATS_FEV1/FEV6) ...//
    public void fEV1_FEV6(Patient _patient, SpiroParameter _parameter) throws Exception
    {
        if(_patient.getAge() >= 18 && _patient.getAge() < 25)
        {
            AGE = 25.0;
        }
        else
        {
            AGE = _patient.getAge();
        }
        switch(_patient.getGender())
        {
            case 0:
                if(AGE >= 18 && AGE <= 69)
                {
                    // This is 100 times the FEV1 equation over the FEV6 equation, with each term
                    // passed through GlobalAPP.round with 2 before the division. Height 175, age
                    // 40 gives 3.875 over 4.70, about 82. No LLN or z-score is set, so those keep
                    // their previous values.
                    _parameter.setPredictedValue(100 * (GlobalAPP.round((0.043 * _patient.getHeigth() - 2.49 - (0.029 * AGE)), 2)) / GlobalAPP.round((0.0576 * _patient.getHeigth() - 4.34 - (0.026 * AGE)), 2));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                }
                else
                {
                    new Knudson().fEV1_FEV6(_patient, _parameter);
                }
                break;
            case 1:
                if(AGE >= 18 && AGE <= 69)
                {
                    // Gender 1 divides its FEV1 equation by its FVC equation the same way. Height
                    // 160, age 40 gives 2.72 over 3.158 (7.088 − 2.89 − 1.04), about 86.
                    _parameter.setPredictedValue(100 * (GlobalAPP.round((0.0395 * _patient.getHeigth() - 2.6 - (0.025 * AGE)), 2)) / GlobalAPP.round((0.0443 * _patient.getHeigth() - 2.89 - (0.026 * AGE)), 2));
                    _parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
                }
                else
                {
                    new Knudson().fEV1_FEV6(_patient, _parameter);
                }
                break;
            default:
                break;
        }
        _parameter.setParameterName("FEV1/FEV6");
    }

//... Zalsaren - Forced Expiratory Flow 25 - (ERS_Knudson_ATS_FEF25) ...//
	public void fEF25(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// Height 175, age 40 gives 9.555 − 0.47 − 1.16 = 7.925. The LLN offset 2.81295
					// is 1.645 × 1.71.
					_parameter.setPredictedValue((0.0546 * _patient.getHeigth() - 0.47 - (0.029 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 2.81295);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 1.71);
					}
				}
				else
				{
					new Knudson().fEF25(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					// Gender 1 for height 160, age 40: 5.152 + 1.6 − 1.0 = 5.752. The LLN literal
					// is the double result of 1.645 × 1.35.
					_parameter.setPredictedValue((0.0322 * _patient.getHeigth() + 1.6 - (0.025 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 2.2207500000000002);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 1.35);
					}
				}
				else
				{
					new Knudson().fEF25(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("FEF25");
	}

	//... Zalsaren - Forced Expiratory Flow 50 - (ERS_Knudson_ATS_FEF50) ...//
	public void fEF50(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// Height 175, age 40 gives 6.6325 − 0.35 − 1.24 = 5.0425. The LLN offset
					// 2.1714 is 1.645 × 1.32.
					_parameter.setPredictedValue((0.0379 * _patient.getHeigth() - 0.35 - (0.031 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 2.1714);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 1.32);
					}
				}
				else
				{
					new Knudson().fEF50(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					// Gender 1 for height 160, age 40: 3.92 + 1.16 − 1.0 = 4.08. The LLN offset
					// 1.8095 is 1.645 × 1.1.
					_parameter.setPredictedValue((0.0245 * _patient.getHeigth() + 1.16 - (0.025 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 1.8095);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 1.1);
					}
				}
				else
				{
					new Knudson().fEF50(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("FEF50");
	}

	//... Zalsaren - Forced Inspiratory Vital Capacity - (ERS_Knudson_ATS_FIVC) ...//
	public void fIVC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// FIVC reuses the fVC coefficients, LLN offsets and divisors for both genders,
					// so gender 0, height 175, age 40 again starts from 4.70.
					_parameter.setPredictedValue((0.0576 * _patient.getHeigth() - 4.34 - (0.026 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 1.00345);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.61);
					}
				}
				else
				{
					new Knudson().fIVC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((0.0443 * _patient.getHeigth() - 2.89 - (0.026 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.70735);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.43);
					}
				}
				else
				{
					new Knudson().fIVC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("FIVC");
	}

	//... Zalsaren - Forced Inspiratory Volume 1 - (ERS_Knudson_ATS_FIV1) ...//
	public void fIV1(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				// The lower bound here is 25 rather than 18. Ages 18 to 24 were already raised to
				// 25, so the same patients pass as in the gender 1 branch. The coefficients are
				// those of fEV1.
				if(AGE >= 25 && AGE <= 69)
				{
					_parameter.setPredictedValue((0.043 * _patient.getHeigth() - 2.49 - (0.029 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.83895);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.51);
					}
				}
				else
				{
					new Knudson().fIV1(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((0.0395 * _patient.getHeigth() - 2.6 - (0.025 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.6251);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.38);
					}
				}
				else
				{
					new Knudson().fIV1(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("FIV1");
	}

	//... Zalsaren - Forced Inspiratory Volume 1/ Forced Inspiratory Vital Capacity Ratio - (ERS_Knudson_ATS_FIV1/FIVC) ...//
	public void fIV1_FIVC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// This uses the FEV1/FVC percentage equations, LLN offsets and divisors for
					// both genders. Gender 0 at age 40 gives 80.01, and height is not read.
					_parameter.setPredictedValue((87.21 - (0.18 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 11.79465);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 7.17);
					}
				}
				else
				{
					new Knudson().fIV1_FIVC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((89.1 - (0.19 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 10.70895);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 6.51);
					}
				}
				else
				{
					new Knudson().fIV1_FIVC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName(" FIV1/FIVC");
	}

	//... Zalsaren - Peak Inspiratory Flow - (ERS_Knudson_ATS_PIF) ...//
	public void pIF(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// Peak inspiratory flow reuses the pEF equations for both genders. Gender 0,
					// height 175, age 40 also gives 9.175 before correction.
					_parameter.setPredictedValue((0.0614 * _patient.getHeigth() + 0.15 - (0.043 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 1.99045);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 1.21);
					}
				}
				else
				{
					new Knudson().pIF(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((0.055 * _patient.getHeigth() - 1.11 - (0.03 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 1.4805000000000001);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.9);
					}
				}
				else
				{
					new Knudson().pIF(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("PIF");
	}

	//... Zalsaren - Forced Expiratory Volume 1/ Vital Capacity Ratio - (ERS_Knudson_ATS_FEV1/VC) ...//
	public void fEV1_VC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// This is the same age-only percentage as fEV1_FVC, with the same offsets and
					// divisors for both genders. Height is not read.
					_parameter.setPredictedValue((87.21 - (0.18 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 11.79465);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 7.17);
					}
				}
				else
				{
					new Knudson().fEV1_VC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((89.1 - (0.19 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 10.70895);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 6.51);
					}
				}
				else
				{
					new Knudson().fEV1_VC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("FEV1/VC");
	}

	//... Zalsaren - Forced Expiratory Volume 3/ Forced Vital Capacity Ratio - (ERS_Knudson_ATS_FEV3/FVC) ...//
	public void fEV3_FVC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// The value is a fixed 95 for every patient aged 18 to 69, the same factor
					// used to scale FVC in fEV3. Only the ethnic correction can change it, and no
					// LLN or z-score is written. The age test still decides whether Knudson
					// handles the call.
					_parameter.setPredictedValue((95.0));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
				}
				else
				{
					new Knudson().fEV3_FVC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((95.0));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
				}
				else
				{
					new Knudson().fEV3_FVC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("FEV3/FVC");
	}

	//... Zalsaren - Expiratory Vital Capacity - (ERS_Knudson_ATS_EVC) ...//
	public void eVC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// Height 175, age 40 gives 10.675 − 4.65 − 1.12 = 4.905. The LLN offset 0.9212
					// is 1.645 × 0.56, the divisor used below.
					_parameter.setPredictedValue((0.061 * _patient.getHeigth() - 4.65 - (0.028 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.9212000000000001);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.56);
					}
				}
				else
				{
					new Knudson().eVC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					// Gender 1 for height 160, age 40: 7.456 − 3.28 − 1.04 = 3.136. The LLN offset
					// 0.6909 is 1.645 × 0.42.
					_parameter.setPredictedValue((0.0466 * _patient.getHeigth() - 3.28 - (0.026 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.6909);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.42);
					}
				}
				else
				{
					new Knudson().eVC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("EVC");
	}

	//... Zalsaren - Inspiratory Vital Capacity - (ERS_Knudson_ATS_IVC) ...//
	public void iVC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// IVC uses the same coefficients, LLN offsets and divisors as eVC and vC for
					// both genders.
					_parameter.setPredictedValue((0.061 * _patient.getHeigth() - 4.65 - (0.028 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.9212000000000001);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.56);
					}
				}
				else
				{
					new Knudson().iVC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((0.0466 * _patient.getHeigth() - 3.28 - (0.026 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.6909);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.42);
					}
				}
				else
				{
					new Knudson().iVC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("IVC");
	}

	//... Zalsaren - Inspiratory Capacity - (ERS_Knudson_ATS_IC) ...//
	public void iC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// This is the gender 0 eVC equation minus the gender 0 eRV equation, written
					// as one expression. Height 175, age 40 gives 4.905 − 1.419 = 3.486. Only the
					// predicted value is set; the LLN and z-score are left untouched.
					_parameter.setPredictedValue((0.061 * _patient.getHeigth() - 4.65 - (0.028 * AGE) - 0.14 - (0.01028 * _patient.getHeigth()) + (0.013 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
				}
				else
				{
					new Knudson().iC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					// Gender 1 subtracts its eRV terms (1 + 0.00428 H − 0.015 age) from its VC
					// equation. Height 160, age 40 gives 3.136 − 1.0848 = 2.0512.
					_parameter.setPredictedValue((0.0466 * _patient.getHeigth() - 3.28 - (0.026 * AGE) - 1 - (0.00428 * _patient.getHeigth()) + (0.015 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
				}
				else
				{
					new Knudson().iC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("IC");
	}

	//... Zalsaren - Vital Capacity - (ERS_Knudson_VC) ...//
	public void vC(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// VC shares eVC's equations. Gender 0, height 175, age 40 gives 4.905, with an
					// LLN of 3.9838 if the correction leaves it unchanged.
					_parameter.setPredictedValue((0.061 * _patient.getHeigth() - 4.65 - (0.028 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.9212000000000001);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.56);
					}
				}
				else
				{
					new Knudson().vC(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((0.0466 * _patient.getHeigth() - 3.28 - (0.026 * AGE)));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 0.6909);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 0.42);
					}
				}
				else
				{
					new Knudson().vC(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("VC");
	}

	//... Zalsaren - Expiratory Reserve Volume - (ERS_Knudson_ATS_ERV) ...//
	public void eRV(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// The value grows with height and falls with age: height 175, age 40 gives
					// 0.14 + 1.799 − 0.52 = 1.419. As in iC, no LLN or z-score is computed.
					_parameter.setPredictedValue((0.14 + (0.01028 * _patient.getHeigth()) - 0.013 * AGE));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
				}
				else
				{
					new Knudson().eRV(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					// Gender 1 for height 160, age 40: 1.0 + 0.6848 − 0.6 = 1.0848. These are the
					// terms that iC subtracts.
					_parameter.setPredictedValue((1.0 + (0.00428 * _patient.getHeigth()) - 0.015 * AGE));
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
				}
				else
				{
					new Knudson().eRV(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("ERV");
	}

	//... Zalsaren - Maximal Voluntary Ventilation - (ERS_Knudson_ATS_MVV) ...//
	public void mVV(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		// MVV has no equation here. Both gender codes delegate straight to Knudson, with no age
		// test and without setting AGE, and any other code leaves only the name set.
		switch(_patient.getGender())
		{
			case 0:
				new Knudson().mVV(_patient, _parameter);
				break;
			case 1:
				new Knudson().mVV(_patient, _parameter);
				break;
			default:
				break;
		}
		_parameter.setParameterName("MVV");
	}

	//... Zalsaren - Peak Expiratory Flow60 - (ERS_Knudson_ATS_PEF60) ...//
	public void pEF60(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// This is the pEF equation multiplied by 60. The LLN offset and z-score
					// divisor are the pEF ones times 60 (1.99045 × 60 = 119.427, 1.21 × 60 =
					// 72.6). Height 175, age 40 gives 9.175 × 60 = 550.5.
					_parameter.setPredictedValue((0.0614 * _patient.getHeigth() + 0.15 - (0.043 * AGE)) * 60);
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 119.427);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 72.6);
					}
				}
				else
				{
					new Knudson().pEF60(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					// Gender 1 for height 160, age 40: 6.49 × 60 = 389.4. The offset 88.83 is
					// 1.4805 × 60, and the divisor 54.0 is 0.9 × 60.
					_parameter.setPredictedValue((0.055 * _patient.getHeigth() - 1.11 - (0.03 * AGE)) * 60);
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 88.83000000000001);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 54.0);
					}
				}
				else
				{
					new Knudson().pEF60(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("PEF60");
	}

	//... Zalsaren - Peak Inspiratory Flow60 - (ERS_Knudson_ATS_PIF60) ...//
	public void pIF60(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		if(_patient.getAge() >= 18 && _patient.getAge() < 25)
		{
			AGE = 25.0;
		}
		else
		{
			AGE = _patient.getAge();
		}
		switch(_patient.getGender())
		{
			case 0:
				if(AGE >= 18 && AGE <= 69)
				{
					// PIF60 is identical to pEF60 for both genders, including the LLN offsets and
					// z-score divisors. Gender 0, height 175, age 40 gives 550.5 before
					// correction.
					_parameter.setPredictedValue((0.0614 * _patient.getHeigth() + 0.15 - (0.043 * AGE)) * 60);
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 119.427);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 72.6);
					}
				}
				else
				{
					new Knudson().pIF60(_patient, _parameter);
				}
				break;
			case 1:
				if(AGE >= 18 && AGE <= 69)
				{
					_parameter.setPredictedValue((0.055 * _patient.getHeigth() - 1.11 - (0.03 * AGE)) * 60);
					_parameter.setPredictedValue(MIR_ATS_EtnhicCorrection.ethniGroupCorrection(_parameter, _patient));
					_parameter.setLlnValue(_parameter.getPredictedValue() - 88.83000000000001);
					if(_parameter.getMeasuredValue() > 0)
					{
						_parameter.setzScoreValue((_parameter.getMeasuredValue() - _parameter.getPredictedValue()) / 54);
					}
				}
				else
				{
					new Knudson().pIF60(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("PIF60");
	}

	//... Zalsaren - Expiratory Lung Age - (ERS_Knudson_ATS_ELA) ...//
	public void eLA(Patient _patient, SpiroParameter _parameter) throws Exception
	{
		// This method does not touch AGE. The age test and the result both come from the patient
		// and the measured value.
		switch(_patient.getGender())
		{
			case 0:
				// Age is read straight from the patient, so an 18-year-old is handled here without
				// being raised to 25. For gender 0, height 175: if ethniGroupCorrectionELA returns
				// 3.0, the result is (7.525 − 2.49 − 3.0) / 0.029 ≈ 70.2.
				if(_patient.getAge() >= 18 && _patient.getAge()<=69)
				{
					// The measured value goes through ethniGroupCorrectionELA first. The gender-0
					// FEV1 equation, FEV1 = 0.043 H - 2.49 - 0.029 age, is solved for age. The
					// result is stored as the predicted value, with no LLN or z-score.
					_parameter.setPredictedValue((0.043 * _patient.getHeigth() - 2.49 - MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(_parameter.getMeasuredValue(), _patient)) / 0.029);
				}
				else
				{
					// Outside 18 to 69 the Knudson version computes the value instead, and only
					// the name set below comes from this class.
					new Knudson().eLA(_patient, _parameter);
				}
				break;
			case 1:
				if(_patient.getAge() >= 18 && _patient.getAge()<=69)
				{
					// Gender 1 solves its FEV1 equation, 0.0395 H - 2.6 - 0.025 age, the same way.
					_parameter.setPredictedValue((0.0395 * _patient.getHeigth() - 2.6 - MIR_ATS_EtnhicCorrection.ethniGroupCorrectionELA(_parameter.getMeasuredValue(), _patient)) / 0.025);
				}
				else
				{
					new Knudson().eLA(_patient, _parameter);
				}
				break;
			default:
				break;
		}
		_parameter.setParameterName("ELA");
	}

}
