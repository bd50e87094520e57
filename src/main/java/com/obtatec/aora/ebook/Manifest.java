/*
 * Holds the SYSTEM_ACCESS permission name as a string for use in code.
 */
package com.obtatec.aora.ebook;

public final class Manifest {
	public final static class permission {
		public final static String SYSTEM_ACCESS = "com.obtatec.aora.market.permission.SYSTEM_ACCESS";
	}
}
