/*
 * Event type with no data; publishing it only logs its class name.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

public class ScheduledTaskReloadEvent
{
}
