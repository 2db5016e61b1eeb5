/*
 * Declares three news kinds: latest, newspaper and magazine.
 */
package com.garterex.mycity.enums;

public enum NEWSTYPE {

	LATEST,
	NEWSPAPER,
	MAGAZINE
}
