/*
 * Holds the log tag string shared by the download package's logging.
 */
package com.obtatec.aora.download;

public class Constants {
    public final static String TAG = "Aora_Download";
}
