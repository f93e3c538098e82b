/*
 * Filters samples one at a time with fixed weights: a ring buffer holds the last N inputs, and
 * each call stores the new sample, then sums the buffer times the coefficients.
 */
package com.zalsaren.spirobanksmartsdk;

class FirFilter
{
    private int n = 0;

    private int N;//Порядок фильтра
    private double[] h;//Импульсная характеристика
    private double[] x;

    // Конструктор
    FirFilter(double[] impulsnaya)
    {
        N = impulsnaya.length;
        h = impulsnaya;
        x = new double[N];
    }


    double getOutputSample(double inVal)
    {
        double y = 0.0;

        x[n] = inVal;
        int current = n;

        for (int i = 0; i < N; i++)
        {
            // Walks back from the newest sample and wraps to N-1, so h[0] weights the newest
            // input; with N=3 and n=0 the sum is h[0]*x[0]+h[1]*x[2]+h[2]*x[1].
            y += h[i] * x[current--];
            if (current < 0)
                current = N - 1;
        }
        n++;
        if (n >= N)
            n = 0;

        return y;
    }
}
