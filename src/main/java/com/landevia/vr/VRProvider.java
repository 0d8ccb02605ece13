package com.landevia.vr;

/**
 * Source of head and eye orientation and output volume for the VR view.
 */
public interface VRProvider {
	void setVolume(float volume);

	float[] getHeadOrientation();

	float[] getEyeOrientation();

	boolean isActive();

	void finish();
}
