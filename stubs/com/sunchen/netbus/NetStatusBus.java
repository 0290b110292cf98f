// Stand-in for NetStatusBus (com.sunchen.netbus): keeps the registered subscribers. The project declares no
// network-change subscriber method, so there is nothing to deliver to them.
package com.sunchen.netbus;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class NetStatusBus {
    private static final NetStatusBus INSTANCE = new NetStatusBus();
    private final Set<Object> subscribers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private NetStatusBus() {
    }

    public static NetStatusBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
