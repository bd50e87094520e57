/*
 * Wraps a linked list as a FIFO queue whose methods all lock one shared public object, so several
 * threads can add and take items.
 */
package com.zenvotra.base.datacollect;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 多线程共用的队列，所有操作都在oprateLocker上同步
 */
public class MyQueue<T> {
	/**
	 * Public so a caller can hold it across several calls, such as size followed by get, and keep
	 * other threads from changing the list in between.
	 */
	public final Object oprateLocker = new Object();
	private final LinkedList<T> list = new LinkedList<T>();

	public void offer(T item) {
		synchronized (oprateLocker) {
			list.offer(item);
		}
	}

	public int size() {
		synchronized (oprateLocker) {
			return list.size();
		}
	}

	public boolean isEmpty() {
		synchronized (oprateLocker) {
			return list.isEmpty();
		}
	}

	public void clear() {
		synchronized (oprateLocker) {
			list.clear();
		}
	}

	public T get(int index) {
		synchronized (oprateLocker) {
			return list.get(index);
		}
	}

	public void addFirst(T item) {
		synchronized (oprateLocker) {
			list.addFirst(item);
		}
	}

	/**
	 * 取出并移除队首的count项（不足时取出全部）
	 */
	public ArrayList<T> pullItems(int count) {
		synchronized (oprateLocker) {
			ArrayList<T> items = new ArrayList<T>();
			// Example: with 5 items, pullItems(3) removes and returns the first 3. With 2 items it
			// returns both. A count of 0 or less returns an empty list.
			while (items.size() < count && !list.isEmpty()) {
				items.add(list.poll());
			}
			return items;
		}
	}

	/**
	 * 添加到队尾
	 */
	public void pushItems(List<T> items) {
		synchronized (oprateLocker) {
			list.addAll(items);
		}
	}
}
