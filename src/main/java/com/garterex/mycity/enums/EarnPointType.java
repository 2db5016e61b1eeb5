/*
 * Declares two ways of earning points: advertisements and professional articles.
 */
package com.garterex.mycity.enums;

public enum EarnPointType {
	
	EARN_POINT_ADVERTISEMENT,
	EARN_POINT_PROFESSIONAL_ARTICLES
}
