package com.elnorix.dorvivik.bean;

/**
 * Posted on the EventBus whenever the stored notification list changes (a notification was
 * stored, deleted or re-checked), so the organizer list reloads it.
 */
public class NotificationChangedEvent {
}
