/*
 * Declares two category kinds, shopping and subscribe, with no extra behaviour.
 */
package com.garterex.mycity.enums;

public enum CATEGORY_TYPE {

	SHOPPING,
	SUBSCRIBE
}
