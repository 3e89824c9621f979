package com.android.soundrecorder.common.observer;

import com.android.soundrecorder.util.HwLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * event observable class, implement event notify and register remove.
 */
public class EventObservable {
    private static final String TAG = "EventObservable";

    /**
     * Maps each event type to its observers in registration order; the same observer can sit in
     * several lists, one per type it reports.
     */
    private final Map<String, List<EventObserver>> mEventObservers = new HashMap<>(7);

    public EventObservable() {
    }

    /**
     * register the observer
     *
     * @param observer the observer instance.
     */
    public void registerObserver(EventObserver observer) {
        if (observer == null) {
            return;
        }

        // The lock on the map guards both the map and every list in it; register and remove hold
        // it, notify holds it only while copying a list.
        synchronized (mEventObservers) {
            String[] eventTypes = observer.getObserverEventType();
            if (eventTypes == null || eventTypes.length <= 0) {
                HwLog.warn(TAG, "eventTypes is empty");
                return;
            }

            for (String eventType : eventTypes) {
                List<EventObserver> observerList = mEventObservers.get(eventType);
                if (observerList == null) {
                    // A list is made the first time a type is registered and stays in the map even
                    // after it becomes empty.
                    observerList = new ArrayList<>(7);
                    mEventObservers.put(eventType, observerList);
                }
                if (observerList.contains(observer)) {
                    HwLog.debug(TAG, "already exist");
                    break;
                }
                observerList.add(observer);
            }
        }
    }

    /**
     * remove the observer
     *
     * @param observer the observer instance.
     */
    public void removeObserver(EventObserver observer) {
        if (observer == null) {
            return;
        }

        synchronized (mEventObservers) {
            String[] eventTypes = observer.getObserverEventType();
            if (eventTypes == null || eventTypes.length <= 0) {
                return;
            }
            for (String eventType : eventTypes) {
                List<EventObserver> observerList = mEventObservers.get(eventType);
                if (observerList == null) {
                    continue;
                }

                // Registration keeps one entry per observer in each list, so removing the first
                // match removes it fully.
                int index = observerList.indexOf(observer);
                if (index >= 0) {
                    observerList.remove(observer);
                }
            }
        }
    }

    /**
     * notify the observer
     * this method is not atomic operation
     *
     * @param eventType the event type.
     * @param eventData the event data.
     */
    public void notifyObserver(String eventType, Object eventData) {
        // A null event type, or nothing registered at all, returns without calling anyone.
        if (Stream.of(mEventObservers, eventType).anyMatch(Objects::isNull)
                || mEventObservers.size() <= 0) {
            return;
        }

        List<EventObserver> observerList;
        synchronized (mEventObservers) {
            List<EventObserver> registered = mEventObservers.get(eventType);
            if (registered == null) {
                return;
            }
            observerList = new ArrayList<>(registered);
        }

        // Callbacks run on the caller's thread, in registration order, without holding the lock.
        for (EventObserver observer : observerList) {
            observer.onChange(eventType, eventData);
        }
    }

    /**
     * notify the observer
     *
     * @param eventType the event type.
     */
    public void notifyObserver(String eventType) {
        // Observers receive null as the event data.
        notifyObserver(eventType, null);
    }
}
