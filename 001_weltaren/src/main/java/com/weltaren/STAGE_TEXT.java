/*
 * Four stage values; fromOrdinal maps 0 to 3 onto them and throws otherwise, and toString gives
 * e.g. "STAGE_2 1".
 */
package com.weltaren;

public enum STAGE_TEXT {
	
	STAGE_1,
	STAGE_2,
	STAGE_3,
	STAGE_4;
	
	public static STAGE_TEXT fromOrdinal(int ordinal) {
		return STAGE_TEXT.values()[ordinal];
	}
	
	@Override
	public final String toString() {
		return name() + " " + ordinal();
	}

}
