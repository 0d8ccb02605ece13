package com.landevia.vr;

/**
 * Source of head and eye orientation and the yaw offset for the VR view.
 */
public interface VRProvider {
	void setYawOffset(float yawOffsetDelta);

	float[] getHeadOrientation();

	float[] getEyeOrientation();

	boolean isActive();

	void finish();
}
