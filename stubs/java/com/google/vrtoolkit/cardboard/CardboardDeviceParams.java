// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): the viewer (lens box) parameters.
// Kept as set; a viewer profile URI (http://google.com/cardboard/cfg?p=<base64url protobuf>) is
// read for vendor, model, distances, field of view, distortion, magnet and vertical alignment.
package com.google.vrtoolkit.cardboard;

import android.net.Uri;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class CardboardDeviceParams {
    public enum VerticalAlignmentType { BOTTOM, CENTER, TOP }

    private String vendor = "Google, Inc.";
    private String model = "Cardboard v1";
    private float interLensDistance = 0.06f;
    private float verticalDistanceToLensCenter = 0.035f;
    private float screenToLensDistance = 0.042f;
    private VerticalAlignmentType verticalAlignment = VerticalAlignmentType.BOTTOM;
    private boolean hasMagnet = true;
    private final FieldOfView leftEyeMaxFov = new FieldOfView();
    private final Distortion distortion = new Distortion();

    public CardboardDeviceParams() {
    }

    public static boolean isCardboardUri(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && "google.com".equals(uri.getHost()) && "/cardboard/cfg".equals(uri.getPath());
    }

    /** Returns null when the URI is not a viewer profile or its payload does not parse. */
    public static CardboardDeviceParams createFromUri(Uri uri) {
        if (!isCardboardUri(uri) || uri.getQueryParameter("p") == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(uri.getQueryParameter("p"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            CardboardDeviceParams params = new CardboardDeviceParams();
            ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            while (in.hasRemaining()) {
                int tag = (int) varint(in);
                int field = tag >>> 3;
                switch (tag & 7) {
                    case 0: {
                        long value = varint(in);
                        if (field == 10) {
                            params.hasMagnet = value != 0;
                        } else if (field == 11 && value < 3) {
                            params.verticalAlignment = VerticalAlignmentType.values()[(int) value];
                        }
                        break;
                    }
                    case 5: {
                        float value = in.getFloat();
                        if (field == 3) {
                            params.screenToLensDistance = value;
                        } else if (field == 4) {
                            params.interLensDistance = value;
                        } else if (field == 6) {
                            params.verticalDistanceToLensCenter = value;
                        }
                        break;
                    }
                    case 2: {
                        byte[] bytes = new byte[(int) varint(in)];
                        in.get(bytes);
                        ByteBuffer packed = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                        if (field == 1) {
                            params.vendor = new String(bytes, StandardCharsets.UTF_8);
                        } else if (field == 2) {
                            params.model = new String(bytes, StandardCharsets.UTF_8);
                        } else if (field == 5 && bytes.length == 16) {
                            params.leftEyeMaxFov.setLeft(packed.getFloat());
                            params.leftEyeMaxFov.setRight(packed.getFloat());
                            params.leftEyeMaxFov.setBottom(packed.getFloat());
                            params.leftEyeMaxFov.setTop(packed.getFloat());
                        } else if (field == 7) {
                            float[] coefficients = new float[bytes.length / 4];
                            for (int i = 0; i < coefficients.length; i++) {
                                coefficients[i] = packed.getFloat();
                            }
                            params.distortion.setCoefficients(coefficients);
                        }
                        break;
                    }
                    case 1:
                        in.position(in.position() + 8);
                        break;
                    default:
                        return null;
                }
            }
            return params;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long varint(ByteBuffer in) {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = in.get();
            result |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return result;
            }
        }
        throw new IllegalArgumentException("malformed varint");
    }

    public void setVendor(String vendor) { this.vendor = vendor; }
    public String getVendor() { return vendor; }
    public void setModel(String model) { this.model = model; }
    public String getModel() { return model; }
    public void setInterLensDistance(float distance) { interLensDistance = distance; }
    public float getInterLensDistance() { return interLensDistance; }
    public void setVerticalDistanceToLensCenter(float distance) { verticalDistanceToLensCenter = distance; }
    public float getVerticalDistanceToLensCenter() { return verticalDistanceToLensCenter; }
    public void setScreenToLensDistance(float distance) { screenToLensDistance = distance; }
    public float getScreenToLensDistance() { return screenToLensDistance; }
    public void setVerticalAlignment(VerticalAlignmentType alignment) { verticalAlignment = alignment; }
    public VerticalAlignmentType getVerticalAlignment() { return verticalAlignment; }
    public void setHasMagnet(boolean hasMagnet) { this.hasMagnet = hasMagnet; }
    public boolean getHasMagnet() { return hasMagnet; }
    public FieldOfView getLeftEyeMaxFov() { return leftEyeMaxFov; }
    public Distortion getDistortion() { return distortion; }

    @Override
    public String toString() {
        return "{vendor:" + vendor + " model:" + model + " interLensDistance:" + interLensDistance
                + " verticalDistanceToLensCenter:" + verticalDistanceToLensCenter
                + " screenToLensDistance:" + screenToLensDistance + " verticalAlignment:"
                + verticalAlignment + " hasMagnet:" + hasMagnet + " leftEyeMaxFov:" + leftEyeMaxFov
                + " distortion:" + distortion + "}";
    }
}
