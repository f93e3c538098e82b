/*
 * Holds one FVC result that Parser builds from a result frame, and derives the FEV1/FVC ratio once
 * at construction. There are no setters, so the getters return the values set at construction.
 */
package com.zalsaren.spirobanksmartsdk;

public class ResultsFvc {

    private int _pef_cLs;
    private int _fev1_cL;
    private int _fvc_cL;
    private int _qualityCode;
    private float _fev1_fvc_pcnt;

    private int _fef2575_cLs;
    private int _fev6_cl;

    protected ResultsFvc(int pef, int fev1, int fvc, int qualityCode, int fev6, int fef2575) {
        _pef_cLs = pef;
        _fev1_cL = fev1;
        _fvc_cL = fvc;
        _qualityCode = qualityCode;
        _fev6_cl = fev6;
        _fef2575_cLs = fef2575;

        // The ratio is in percent: FEV1 380 and FVC 450 give about 84.4. Because this is float
        // division, an FVC of 0 yields Infinity, or NaN when FEV1 is 0 too.
        _fev1_fvc_pcnt = ((float) _fev1_cL / (float) _fvc_cL) * 100f;
    }

    public int getPef_cLs() {
        return _pef_cLs;
    }

    public int getFev1_cL() {
        return _fev1_cL;
    }

    public int getFvc_cL() {
        return _fvc_cL;
    }

    public float getFev1_Fvc_pcnt() {
        return _fev1_fvc_pcnt;
    }

    public int getQualityCode() {
        return _qualityCode;
    }

    public int getFef2575_cLs() {
        return _fef2575_cLs;
    }

    public int getFev6_cl() {
        return _fev6_cl;
    }
}
