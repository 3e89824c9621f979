package com.android.soundrecorder.common.observer;

/**
 * Observer for EventObservable
 * the interface will notify the observer with event and data.
 */
public interface EventObserver {

    /**
     * get the event types for registered with the specified
     *
     * @return event types
     */
    String[] getObserverEventType();

    /**
     * the method for notify the observer
     *
     * @param eventType the event type.
     * @param eventData the event data.
     */
    void onChange(String eventType, Object eventData);
}
