package com.pelrerex.sdk.manager;

import java.util.HashMap;

/**
 * Replies waiting for their request, keyed by sequence number. addSendPack is called before a request
 * goes out and drops a stale reply of the same key; peek and poll hand a reply over once and remove it.
 */
public class DataPackBlockingQueue<T> {
	private final HashMap<Integer, T> packs = new HashMap<Integer, T>();

	public synchronized void addSendPack(int key) {
		packs.remove(key);
	}

	public synchronized void offer(T pack, int key) {
		packs.put(key, pack);
		// notifyAll wakes every waiting poll, whatever its key; each one checks its own key again.
		notifyAll();
	}

	public synchronized T peek(int key) {
		return packs.remove(key);
	}

	/**
	 * Waits up to timeout ms for the reply of that key; null if none came.
	 */
	public synchronized T poll(int key, long timeout) throws InterruptedException {
		// The deadline is fixed up front, so wakeups meant for other keys do not lengthen the
		// wait.
		long end = System.currentTimeMillis() + timeout;
		while (!packs.containsKey(key)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		// A reply nobody polls for stays in the map until addSendPack or peek removes its key.
		return packs.remove(key);
	}
}
