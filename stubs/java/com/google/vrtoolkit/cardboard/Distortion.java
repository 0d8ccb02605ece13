// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): the lens distortion coefficients.
// Nothing is distorted here (no GL); the coefficients are only kept.
package com.google.vrtoolkit.cardboard;

import java.util.Arrays;

public class Distortion {
    private float[] coefficients = {0.441f, 0.156f};

    public void setCoefficients(float[] coefficients) {
        this.coefficients = coefficients.clone();
    }

    public float[] getCoefficients() {
        return coefficients.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(coefficients);
    }
}
