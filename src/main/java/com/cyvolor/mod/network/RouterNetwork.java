package com.cyvolor.mod.network;

import com.cyvolor.mod.Config;
import com.cyvolor.mod.blockentity.AntennaBlockEntity;
import com.cyvolor.mod.blockentity.RouterBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * The network of routers: who is whose extension, which main a router belongs to, and
 * which other networks are in reach.
 *
 * The whole graph is computed at most once per tick and cached until the topology changes.
 * reachable() receives the routers it may route through as a parameter, so joinable() can
 * test hypothetical merged networks without recomputing the graph.
 */
public final class RouterNetwork {
    /**
     * A chain of more than 16 extensions stops at the router 16 steps up, which then counts as
     * that chain's main.
     */
    private static final int MAX_DEPTH = 16;

    /**
     * roots maps each router to its main, intended groups routers by main, and members maps each
     * router to the routers it reaches through links that work right now.
     */
    private record Snapshot(int tick, int version, Map<RouterBlockEntity, RouterBlockEntity> roots,
            Map<RouterBlockEntity, List<RouterBlockEntity>> intended,
            Map<RouterBlockEntity, List<RouterBlockEntity>> members) {}

    /**
     * One snapshot per server; the weak key lets a stopped server be collected.
     */
    private static final Map<MinecraftServer, Snapshot> CACHE = new WeakHashMap<>();
    /**
     * One counter for all servers, so a change on any server makes every server recompute on its
     * next call.
     */
    private static int version;

    private RouterNetwork() {}

    /** The topology changed; the cached snapshot must be recomputed. */
    public static void invalidate() {
        version++;
    }

    private static MinecraftServer server(RouterBlockEntity router) {
        Level level = router.getLevel();
        return level == null ? null : level.getServer();
	}

    /** The loaded router holding a number, or null if there is none. */
    public static RouterBlockEntity find(RouterBlockEntity from, int address) {
        MinecraftServer server = server(from);
        // Only positive numbers are looked up; 0 or less never matches.
        if (server == null || address <= 0) {
            return null;
        }
        // A linear scan over loaded routers; if two hold the same number, the first found wins.
        for (RouterBlockEntity candidate : NetworkDirectory.all(server)) {
            if (candidate.rawAddress() == address) {
                return candidate;
            }
		}
        return null;
    }

    /**
     * The router to which this one is an extension: the router its uplink resolves to, if it
     * is loaded, is not this router itself and is linked; null otherwise.
     */
    public static RouterBlockEntity parent(RouterBlockEntity router) {
        if (!router.isExtension()) {
            return null;
        }
        RouterBlockEntity target = find(router, router.uplink());
        // A router can never be its own parent, and linkedTo must also accept the target.
        return target != null && target != router && router.linkedTo(target) ? target : null;
    }

    private static Snapshot snapshot(RouterBlockEntity router) {
        MinecraftServer server = server(router);
        if (server == null) {
            return null;
        }
        Snapshot snapshot = CACHE.get(server);
        // A snapshot from an earlier tick is never reused, even when the topology is unchanged.
        if (snapshot == null || snapshot.tick != server.getTickCount() || snapshot.version != version) {
            snapshot = compute(server);
            CACHE.put(server, snapshot);
        }
        return snapshot;
    }

    /** The main of the tree a router belongs to (itself if it is a main). */
    public static RouterBlockEntity root(RouterBlockEntity router) {
        Snapshot snapshot = snapshot(router);
        // Without a server, or for an unregistered router, a router is its own main.
        return snapshot == null ? router : snapshot.roots.getOrDefault(router, router);
    }

    /** All the routers that share this router's main: its network, main first. */
    public static List<RouterBlockEntity> network(RouterBlockEntity router) {
        Snapshot snapshot = snapshot(router);
        return snapshot == null ? List.of(router) : snapshot.intended.getOrDefault(root(router), List.of(router));
    }

    /** The routers this router is actually reaching right now. */
    public static List<RouterBlockEntity> members(RouterBlockEntity router) {
        Snapshot snapshot = snapshot(router);
        return snapshot == null ? List.of(router) : snapshot.members.getOrDefault(router, List.of(router));
    }

    /** Whether this router is really reaching its main. */
    public static boolean connected(RouterBlockEntity router) {
        // False when the main is only linked on paper and cannot be reached through antennas or
        // Wi-Fi at the moment.
        return members(router).contains(root(router));
    }

    /** Every main in the world. */
    public static List<RouterBlockEntity> mains(MinecraftServer server) {
        List<RouterBlockEntity> all = NetworkDirectory.all(server);
        if (all.isEmpty()) {
            return List.of();
        }
        // Any router works here because the snapshot is per server.
        Snapshot snapshot = snapshot(all.getFirst());
        return snapshot == null ? List.of() : List.copyOf(snapshot.intended.keySet());
    }

    private static Snapshot compute(MinecraftServer server) {
        List<RouterBlockEntity> all = NetworkDirectory.all(server);

        Map<RouterBlockEntity, RouterBlockEntity> parents = new HashMap<>();
        for (RouterBlockEntity router : all) {
            // parent() scans every loaded router, so this loop costs the square of the router
            // count.
            RouterBlockEntity parent = parent(router);
            if (parent != null) {
                parents.put(router, parent);
			}
        }

        // Follow the parents up to the top; a cycle or a chain deeper than MAX_DEPTH stops
        // the walk where it is.
        Map<RouterBlockEntity, RouterBlockEntity> roots = new HashMap<>();
        for (RouterBlockEntity router : all) {
            RouterBlockEntity current = router;
            Set<RouterBlockEntity> seen = new HashSet<>();
            int depth = 0;
            // In a cycle A to B to A, A's walk stops back at A and B's at B, so each router in the
            // cycle is its own main.
            while (depth < MAX_DEPTH && parents.containsKey(current) && seen.add(current)) {
                current = parents.get(current);
                depth++;
            }
            roots.put(router, current);
        }

        Map<RouterBlockEntity, List<RouterBlockEntity>> intended = new LinkedHashMap<>();
        for (RouterBlockEntity router : all) {
            intended.computeIfAbsent(roots.get(router), key -> new ArrayList<>()).add(router);
        }

        // Only links that can actually be reached through the network join the groups.
        Groups active = new Groups(all);
        parents.forEach((child, parent) -> {
            // A link counts only when the child reaches its parent through its own intended
            // network.
            if (reachable(child, parent, intended.get(roots.get(child)))) {
                active.join(child, parent);
			}
        });

        Map<RouterBlockEntity, List<RouterBlockEntity>> grouped = new HashMap<>();
        for (RouterBlockEntity router : all) {
            // A router with no working link ends up alone in its own group.
            grouped.computeIfAbsent(active.root(router), key -> new ArrayList<>()).add(router);
        }

        Map<RouterBlockEntity, List<RouterBlockEntity>> members = new HashMap<>();
        for (List<RouterBlockEntity> group : grouped.values()) {
            // false sorts before true, so the main comes first, then the rest by number.
            group.sort(Comparator.comparing((RouterBlockEntity r) -> roots.get(r) != r)
                    .thenComparingInt(RouterBlockEntity::rawAddress));
            // Every router in a group shares the same unmodifiable list.
            List<RouterBlockEntity> frozen = List.copyOf(group);
            for (RouterBlockEntity router : group) {
                members.put(router, frozen);
            }
        }

        Map<RouterBlockEntity, List<RouterBlockEntity>> frozenIntended = new LinkedHashMap<>();
        intended.forEach((root, list) -> {
            // Main first, then the rest by number, as network() promises.
            list.sort(Comparator.comparing((RouterBlockEntity r) -> r != root)
                    .thenComparingInt(RouterBlockEntity::rawAddress));
            frozenIntended.put(root, List.copyOf(list));
        });

        return new Snapshot(server.getTickCount(), version, roots, frozenIntended, members);
    }

    /**
     * Union-find over routers, without path compression or ranks, grouping routers joined by
     * working links.
     */
    private static final class Groups {
        private final Map<RouterBlockEntity, RouterBlockEntity> parent = new HashMap<>();

        Groups(List<RouterBlockEntity> routers) {
            for (RouterBlockEntity router : routers) {
                parent.put(router, router);
			}
        }

        /**
         * A router not passed to the constructor is its own root.
         */
        RouterBlockEntity root(RouterBlockEntity router) {
            RouterBlockEntity current = parent.getOrDefault(router, router);
            while (parent.getOrDefault(current, current) != current) {
                current = parent.get(current);
			}
            return current;
        }

        void join(RouterBlockEntity a, RouterBlockEntity b) {
            RouterBlockEntity ra = root(a);
            RouterBlockEntity rb = root(b);
            if (ra != rb) {
                // a's root goes under b's; which router ends up as representative does not matter,
                // since only group membership is used.
                parent.put(ra, rb);
			}
        }
    }

    // ------------------------------------------------------------------ connectivity

    private static boolean wifi(RouterBlockEntity a, RouterBlockEntity b) {
        // Routers in different levels never link by Wi-Fi, whatever the distance.
        return a.getLevel() == b.getLevel()
				&& Signal.inRange(a.getBlockPos().distSqr(b.getBlockPos()), Config.WIFI.get());
    }

    /**
     * Whether one router reaches another through antennas and Wi-Fi, routing only through
     * {@code via} and the two routers themselves. A breadth-first search over routers and
     * antennas.
     */
    public static boolean reachable(RouterBlockEntity from, RouterBlockEntity to, Collection<RouterBlockEntity> via) {
        // A router always reaches itself, even with an empty via.
        if (from == to) {
            return true;
        }
        // from and to are added so they can relay even when via leaves them out.
        Set<RouterBlockEntity> routers = new LinkedHashSet<>(via);
        routers.add(from);
        routers.add(to);

        // The antennas still in place, with the routers they belong to.
        Map<AntennaBlockEntity, List<RouterBlockEntity>> owners = new HashMap<>();
        for (RouterBlockEntity router : routers) {
            for (AntennaBlockEntity antenna : router.antennas()) {
                // Removed antennas stay out of owners, so the search never passes through them.
                if (!antenna.isRemoved()) {
                    owners.computeIfAbsent(antenna, key -> new ArrayList<>()).add(router);
                }
            }
        }

        // The queue holds both routers and antennas, hence Object; seen covers both kinds.
        Deque<Object> queue = new ArrayDeque<>();
        Set<Object> seen = new HashSet<>();
        queue.add(from);
        seen.add(from);

        while (!queue.isEmpty()) {
            Object node = queue.remove();
            if (node == to) {
                return true;
            }
            if (node instanceof RouterBlockEntity router) {
                for (AntennaBlockEntity antenna : router.antennas()) {
                    // Only antennas in owners qualify: still in place and belonging to a router in
                    // the set.
                    if (owners.containsKey(antenna) && seen.add(antenna)) {
                        queue.add(antenna);
					}
                }
                // Every router in the set is tested for Wi-Fi, so each router visit costs the size
                // of the set.
                for (RouterBlockEntity other : routers) {
                    if (!seen.contains(other) && wifi(router, other)) {
                        seen.add(other);
                        queue.add(other);
                    }
                }
            } else if (node instanceof AntennaBlockEntity antenna) {
                // An antenna shared by several routers leads to all of them.
                for (RouterBlockEntity owner : owners.get(antenna)) {
                    if (seen.add(owner)) {
                        queue.add(owner);
					}
                }
                for (AntennaBlockEntity other : owners.keySet()) {
                    if (!seen.contains(other) && antenna.reaches(other)) {
                        seen.add(other);
						queue.add(other);
					}
                }
            }
        }
        return false;
    }

    /** The other mains whose networks this router could reach. */
    public static List<RouterBlockEntity> joinable(RouterBlockEntity router) {
        MinecraftServer server = server(router);
        if (server == null) {
            return List.of();
        }
        RouterBlockEntity own = root(router);
        List<RouterBlockEntity> found = new ArrayList<>();
        for (RouterBlockEntity main : mains(server)) {
            if (main == own) {
                continue;
			}
            // Routes may pass through both networks as if they were already merged, without
            // recomputing the graph.
            List<RouterBlockEntity> via = new ArrayList<>(network(router));
            via.addAll(network(main));
            if (reachable(router, main, via)) {
                found.add(main);
			}
        }
        return found;
    }
}
