/*
 * Holds one statistics record as string pairs. A null map gives an empty record; otherwise the
 * given entries are copied in.
 */
package com.zenvotra.base.datacollect;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条统计记录（键值对）
 */
public class DataCollectInfo extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public DataCollectInfo(Map<String, String> data) {
		super(data == null ? new HashMap<String, String>() : data);
	}
}
