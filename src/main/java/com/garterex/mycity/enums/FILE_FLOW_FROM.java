/*
 * Declares two file sources: the file manager and camera capture.
 */
package com.garterex.mycity.enums;

public enum FILE_FLOW_FROM {

	FILE_MANAGER,
	CAMERA_CAPTURE
}
