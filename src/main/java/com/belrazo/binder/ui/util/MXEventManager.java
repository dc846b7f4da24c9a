/*
 * Holds one process-wide FIFO queue of MXEventRunnable events on a ConcurrentLinkedQueue, so
 * several threads can add, check, peek and take events. getEventQueue returns the live queue
 * itself.
 */
package com.belrazo.binder.ui.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The central/static way of event management.
 *
 */
public class MXEventManager {

	private static volatile MXEventManager instance =  new MXEventManager();

	private ConcurrentLinkedQueue<MXEventRunnable> eventQueue = new ConcurrentLinkedQueue<MXEventRunnable>();

	public static MXEventManager getInstance() {
		return instance;
	}

	public void addEvent(MXEventRunnable event) {
		eventQueue.add(event);
	}

	public Queue<MXEventRunnable> getEventQueue() {
		return eventQueue;
	}

	public boolean hasEvent() {
		return !eventQueue.isEmpty();
	}

	public MXEventRunnable peekEvent() {
		return eventQueue.peek();
	}

	/**
	 * poll returns null when the queue is empty.
	 */
	public MXEventRunnable removeEvent() {
		return eventQueue.poll();
	}
}
