/*
 * Stand-in for Tencent MTA's report strategies: the two this project uses.
 */
package com.tencent.stat;

public enum StatReportStrategy {
	INSTANT, APP_LAUNCH
}
