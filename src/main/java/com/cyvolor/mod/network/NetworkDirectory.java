package com.cyvolor.mod.network;

import com.cyvolor.mod.blockentity.RouterBlockEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * The loaded routers of each server, without searching the level for them. The routers
 * register and unregister themselves.
 */
public final class NetworkDirectory {
    // Weak keys and weak sets, so a stopped server and its routers can be collected.
    private static final Map<MinecraftServer, Set<RouterBlockEntity>> LOADED = new WeakHashMap<>();

    public static void add(RouterBlockEntity router) {
        // Only routers on a server are registered; a new entry changes the topology.
        MinecraftServer server = router.getLevel().getServer();
        // Invalidates only when add() returns true, so registering the same router twice forces no
        // recompute.
        if (server != null
				&& LOADED.computeIfAbsent(server, key -> Collections.newSetFromMap(new WeakHashMap<>()))
				.add(router)) {
            RouterNetwork.invalidate();
		}
    }

    public static void remove(RouterBlockEntity router) {
        // Checks every server's set rather than looking up the router's own server; each set it
        // leaves triggers a recompute.
        for (Set<RouterBlockEntity> set : LOADED.values()) {
            if (set.remove(router)) {
                RouterNetwork.invalidate();
			}
        }
    }

    /**
     * Returns a new list; an unknown server gives an empty one.
     */
    public static List<RouterBlockEntity> all(MinecraftServer server) {
        // Routers already marked removed are skipped.
        return LOADED.getOrDefault(server, Set.of()).stream().filter(r -> !r.isRemoved()).toList();
    }
}
