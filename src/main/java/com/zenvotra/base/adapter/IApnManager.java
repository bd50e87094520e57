/*
 * Declares the single method that supplies the content URI for APN queries.
 */
package com.zenvotra.base.adapter;

/**
 * 提供APN查询的URI
 */
public interface IApnManager {
	String getApnURI();
}
