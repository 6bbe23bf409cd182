package com.qihoo.quickvideo.report;

/**
 * The group of an A/B test case, sent with every upload as the "ab" property.
 */
public enum AbTestTag {
	A, B
}
