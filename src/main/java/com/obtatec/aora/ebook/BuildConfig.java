package com.obtatec.aora.ebook;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
