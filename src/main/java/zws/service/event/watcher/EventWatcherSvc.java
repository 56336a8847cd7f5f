/*
 * Keeps one event listener per repository name in a static map, creating it on the first find with
 * a zero server clock offset. Both methods synchronize on the class, so concurrent first calls for
 * one name share a single listener.
 */
package zws.service.event.watcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import zws.repository.ilink3.Ilink3EventListener;

/**
 * The event listeners of the repositories, one each, made on first use.
 */
public class EventWatcherSvc {

    public static synchronized Ilink3EventListener find(String repositoryName) {

        Ilink3EventListener listener = listeners.get(repositoryName);

        if (null == listener) {

            listener = new Ilink3EventListener();
            listener.setServerMinutesOffset(0);
            listeners.put(repositoryName, listener);
        }
        return listener;
    }

    public static synchronized Collection<Ilink3EventListener> findAll() {

        // Answers a copy, so callers may iterate while other threads add listeners.
        return new ArrayList<>(listeners.values());
    }

    private static Map<String, Ilink3EventListener> listeners = new HashMap<>();
}
