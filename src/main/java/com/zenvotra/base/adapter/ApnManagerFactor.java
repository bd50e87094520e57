/*
 * Hands out one shared factory whose managers report the telephony provider's preferred-APN
 * content URI.
 */
package com.zenvotra.base.adapter;

import android.content.Context;

/**
 * 创建APN管理者
 */
public class ApnManagerFactor {
	private static final String PREFER_APN_URI = "content://telephony/carriers/preferapn";
	private static ApnManagerFactor instance;

	public static synchronized ApnManagerFactor getInstance(Context context) {
		if (instance == null) {
			instance = new ApnManagerFactor();
		}
		return instance;
	}

	/**
	 * Each call returns a new manager, but every manager returns the same fixed URI.
	 */
	public IApnManager create() {
		return new IApnManager() {
			@Override
			public String getApnURI() {
				return PREFER_APN_URI;
			}
		};
	}
}
