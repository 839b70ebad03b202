/*
 * Process-wide singleton whose publish call only logs the event's class name, so publishing has no
 * other effect.
 */
package ru.seltevo.bgbilling.kernel.event;

import java.util.logging.Logger;

/**
 * Publishes events. Nothing in this program subscribes, so an event is only logged.
 */
public class EventProcessor
{
	private static final EventProcessor INSTANCE = new EventProcessor();
	private static final Logger LOG = Logger.getLogger(EventProcessor.class.getName());

	public static EventProcessor getInstance()
	{
		return INSTANCE;
	}

	public void publish(Object event)
	{
		// A null event throws NullPointerException here.
		LOG.info("Event published: " + event.getClass().getName());
	}
}
