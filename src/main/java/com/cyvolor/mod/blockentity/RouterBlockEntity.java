package com.cyvolor.mod.blockentity;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.Config;
import com.cyvolor.mod.block.CableConnection;
import com.cyvolor.mod.block.NetworkCableBlock;
import com.cyvolor.mod.menu.RouterMenu;
import com.cyvolor.mod.network.AddressBook;
import com.cyvolor.mod.network.NetworkDirectory;
import com.cyvolor.mod.network.Passwords;
import com.cyvolor.mod.network.RouterNetwork;
import com.cyvolor.mod.network.Signal;
import com.cyvolor.mod.storage.NetworkStorage;
import com.cyvolor.mod.storage.StorageRule;
import com.cyvolor.mod.transfer.ItemHandlers;
import com.cyvolor.mod.transfer.ItemResource;
import com.cyvolor.mod.transfer.ResourceHandler;
import com.cyvolor.mod.transfer.ValueInput;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.jetbrains.annotations.Nullable;

/**
 * A router: walks the network cable around it and aggregates the inventories it
 * reaches into one network storage.
 */
public class RouterBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Starts empty, so localHandler never returns null before the first scan.
     */
    private NetworkStorage storage = NetworkStorage.of(List.of());

    // ===== networking =====

    /** The antennas found by the last scan. */
    private final List<AntennaBlockEntity> antennas = new ArrayList<>();

    public static final String DEFAULT_NAME = "CyvoLor";

    private String networkName   = DEFAULT_NAME;
    private String identity      = UUID.randomUUID().toString(); // addresses are claimed under it
    private String token         = UUID.randomUUID().toString(); // replaced when the password changes
    private String passwordHash  = "";                           // empty = open
    private int    address;                                      // 0 until claimed
    /** The stored address, without claiming one. */
    public int rawAddress() { return address; }

    private int    uplink;                                  // router we are extending into, 0 = on our own
    private String uplinkIdentity = "";                     // and who we believe is running it
    private String legacyUplinkToken = "";                  // older saves only
    /** Identity and address of every router extending this one. */
    private final Map<String, Integer> extensions = new LinkedHashMap<>();

    /** More blocks than {@code maxCableBlocks} allowed — the tally is short there. */
    public boolean truncated;
    public int inventories;

    /** Whether the address has been claimed from the address book since load. */
    private boolean addressClaimed;

    public RouterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROUTER_BE.get(), pos, state);
    }

    protected RouterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ===== hooks the server overrides =====
    protected boolean passesRouters() { return false; }
    protected void foundRouter(RouterBlockEntity router) {}

    private boolean bridges(BlockEntity entity) {
        if (entity instanceof ServerBlockEntity) return true;
        if (passesRouters() && entity instanceof RouterBlockEntity router) {
            foundRouter(router);
            return true;
        }
        return false;
    }

    // ===== names, secrets, addresses =====

    public String getNetworkName() { address(); return networkName; }

    /** The router that runs the network, whichever side of a bridge we are on. */
    public RouterBlockEntity main() { return RouterNetwork.root(this); }
    /** The name of the network's main router. */
    public String networkName() { return main().getNetworkName(); }

    public String identity() { return identity; }
    public String token()    { return token; }

    /** Open when no password was ever set. */
    public boolean accepts(String password) {
        // With no hash, only an empty password is accepted. The hash is built with this router's
        // identity, so it only checks against that identity.
        return passwordHash.isEmpty() ? password.isEmpty() : Passwords.matches(passwordHash, identity, password);
    }
    public boolean secured() { return !passwordHash.isEmpty(); }

    /**
     * Renames the network and sets or clears the password. Setting a password, or
     * clearing one that was set, issues a new token; returns whether it did.
     */
    public boolean configure(String name, String password) {
        // Here an empty password means open: any password set before is cleared.
        return configure(name, password, password.isEmpty());
    }

    public boolean configure(String name, String password, boolean open) {
        this.networkName = name.strip();

        boolean revoke = false;
        // With open false and an empty password, the hash and token stay as they are, and only the
        // name changes.
        if (open) {
            revoke = secured();
            this.passwordHash = "";
        } else if (!password.isEmpty()) {
            this.passwordHash = Passwords.hash(identity, password);
            revoke = true;
        }

        // A new token stops a legacy uplink token saved against the old one from migrating in
        // linkedTo.
        if (revoke) token = UUID.randomUUID().toString();
        setChanged();
        return revoke;
    }

    /** Claims an address from the address book the first time it is asked for. */
    public int address() {
        // Claims at most once per load, and only on a server. Elsewhere the stored address is
        // returned as it is.
        if (!addressClaimed && level instanceof ServerLevel server) {
            int claimed = AddressBook.get(server.getServer())
                .claim(address, identity, server.getRandom());
            addressClaimed = true;

            if (claimed != address) {
                address = claimed;
                // Cached membership finds routers by address, so a changed address must drop the
                // cache.
                RouterNetwork.invalidate();
                setChanged();
            }

            // A default name gets the address appended.
            if (networkName.equals(DEFAULT_NAME)) {
                // Address 42 gives "CyvoLor-42". After that the name no longer equals
                // DEFAULT_NAME, so the suffix is added only once.
                networkName = DEFAULT_NAME + "-" + address;
                setChanged();
            }
        }
        return address;
    }

    public int     uplink()      { return uplink; }
    public boolean isExtension() { return uplink != 0; }

    public Map<String, Integer> extensions() { return Collections.unmodifiableMap(extensions); }

    /** Outcome of {@link #join}. */
    public enum JoinResult { JOINED, WRONG_PASSWORD, SAME_NETWORK }

    /** Become an extension of {@code target}'s main router, if it accepts the password. */
    public JoinResult join(RouterBlockEntity target, String password) {
        // Normalised to the main router, so joining an extension attaches to the router that runs
        // its network. This also catches joining ourselves.
        target = target.main();

        if (target == main()) return JoinResult.SAME_NETWORK;
        if (!target.accepts(password)) return JoinResult.WRONG_PASSWORD;

        // Leave first, so the old main router drops our entry before a new uplink is recorded.
        if (isExtension()) leave();

        // address() claims an address if needed, so the entry holds a real number.
        target.extensions.put(identity, address());
        target.setChanged();

        uplink = target.address();
        uplinkIdentity = target.identity;
        legacyUplinkToken = "";
        RouterNetwork.invalidate();
        setChanged();
        return JoinResult.JOINED;
    }

    /** Withdraw from the network we extend. */
    public void leave() {
        RouterBlockEntity target = RouterNetwork.find(this, uplink);
        // The entry is removed only if the router at that address is still the one we joined. A
        // reused address leaves the other router's map alone.
        if (target != null && target.identity.equals(uplinkIdentity)) {
            target.extensions.remove(identity);
            target.setChanged();
        }
        // Local link state is cleared even when the uplink router is not found.
        uplink = 0;
        uplinkIdentity = "";
        legacyUplinkToken = "";
        RouterNetwork.invalidate();
        setChanged();
    }

    /** Drop an extension, and make the router behind it leave. */
    public void remove(String extension) {
        // An unknown extension changes nothing and does not invalidate the network.
        if (extensions.remove(extension) == null) return;
        setChanged();
        RouterNetwork.invalidate();

        Level level = getLevel();
        if (level != null && level.getServer() != null) {
            for (RouterBlockEntity router : NetworkDirectory.all(level.getServer())) {
                // Only a router that still points at us as its uplink is made to leave.
                if (router.identity.equals(extension) && router.uplinkIdentity.equals(identity)) {
                    router.leave();
                }
            }
        }
    }

    /**
     * Whether this router is still an extension of {@code target}: both sides must agree.
     * A legacy uplink token matching the target is migrated first.
     */
    public boolean linkedTo(RouterBlockEntity target) {
        // Migration works only while the target's token is unchanged. A password change since then
        // blocks it.
        if (!legacyUplinkToken.isEmpty() && legacyUplinkToken.equals(target.token)) {
            target.extensions.put(identity, address);
            target.setChanged();
            uplinkIdentity = target.identity;
            legacyUplinkToken = "";
            setChanged();
        }

        // Both sides must agree. The uplink names the target, and the target lists our identity.
        return target.identity.equals(uplinkIdentity) && target.extensions.containsKey(identity);
    }

    // ===== bridging =====

    /** Chunk tickets held by bridging routers. */
    public static final TicketController CHUNKS =
        new TicketController(
            Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "network"));

    private final List<IoCableBlockEntity> ioCables = new ArrayList<>();
    private final Set<Long> forced = new HashSet<>();

    /**
     * Force this router's chunk and the touched chunks, up to the configured cap, while a
     * stabilized antenna is attached; release every other forced chunk.
     */
    private void updateForcedChunks(Set<BlockPos> touched) {
        if (!(level instanceof ServerLevel server)) return;

        Set<Long> wanted = new HashSet<>();
        int cap = Config.MAX_FORCED_CHUNKS.get();

        // Only a stabilized antenna makes this router a bridge.
        boolean bridge = cap > 0 && antennas.stream().anyMatch(a -> !a.isRemoved() && a.stabilized());

        if (bridge) {
            // The router's own chunk goes in first and counts against the cap. With a cap of 4,
            // that leaves up to 3 other chunks. Positions in the same chunk share one long, so
            // they use one slot.
            wanted.add(ChunkPos.asLong(worldPosition));
            for (BlockPos pos : touched) {
                if (wanted.size() >= cap) break;
                wanted.add(ChunkPos.asLong(pos));
            }
        }

        // Iterate over a copy, because entries are removed from forced inside the loop. Unwanted
        // chunks are released before new ones are forced.
        for (long chunk : List.copyOf(forced)) {
            if (!wanted.contains(chunk)) {
                // Release with the same owner position and flags that were used to force it.
                CHUNKS.forceChunk(server, worldPosition, ChunkPos.getX(chunk), ChunkPos.getZ(chunk), false, true);
                forced.remove(chunk);
            }
        }

        for (long chunk : wanted) {
            // add returns false for a chunk already held, so each chunk is forced once, not on
            // every scan.
            if (forced.add(chunk)) {
                CHUNKS.forceChunk(server, worldPosition, ChunkPos.getX(chunk), ChunkPos.getZ(chunk), true, true);
            }
        }
    }

    /** Is this router holding remote chunks open? */
    public boolean bridging() { return !forced.isEmpty(); }

    /** The antennas found by the last scan. */
    public List<AntennaBlockEntity> antennas() { return antennas; }

    /** What this router's own scan found, without the other network members. */
    public NetworkStorage localHandler() { return storage; }

    /** The storage of every router in the network. */
    public NetworkStorage getAggregatedHandler() {
        List<RouterBlockEntity> members = RouterNetwork.members(this);
        // A lone router returns its own storage object. Otherwise the parts are gathered in member
        // order.
        if (members.size() == 1) return storage; // a lone router needs no copy

        List<NetworkStorage.Part> parts = new ArrayList<>();
        for (RouterBlockEntity member : members) {
            parts.addAll(member.localHandler().parts());
        }
        return NetworkStorage.of(parts);
    }

    /**
     * The rule that applies to the inventory at {@code pos} — the first adjacent
     * filter cable plugged toward it. Two halves of a chest are one inventory, and
     * one rule: without this a double chest would be sorted differently depending
     * on which side its cable touches.
     */
    public static StorageRule rule(Level level, BlockPos pos) {
        StorageRule rule = pluggedRule(level, pos);
        BlockState state = level.getBlockState(pos);
        if (rule == null
            && state.getBlock() instanceof ChestBlock
            && state.getValue(ChestBlock.TYPE)
               != ChestType.SINGLE) {
            // For a double chest, the other half's position is this one moved toward its connected
            // side.
            rule = pluggedRule(level, pos.relative(
                ChestBlock.getConnectedDirection(state)));
        }
        return rule == null ? StorageRule.DEFAULT : rule;
    }

    @Nullable
    private static StorageRule pluggedRule(Level level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            // Unloaded neighbours are skipped instead of loaded.
            if (!level.isLoaded(at)) continue;
            if (!(level.getBlockEntity(at) instanceof FilterCableBlockEntity filter)) continue;
            if (filter instanceof IoCableBlockEntity) continue; // I/O cables give no storage rule

            // This reads the filter cable's connection on the side facing pos.
            CableConnection link = filter.getBlockState().getValue(NetworkCableBlock.CONNECTIONS.get(d.getOpposite()));
            // When several filter cables plug in, the first in Direction.values() order gives the
            // rule.
            if (link == CableConnection.PLUG || link == CableConnection.PLUG_LOW) return filter.rule();
        }
        return null;
    }

    /** Rescan every router in the network. */
    public void rescanLinked() {
        rescanNetwork();
        for (RouterBlockEntity member : RouterNetwork.members(this)) {
            if (member != this) member.rescanNetwork();
        }
    }

    /** Whether an I/O cable next to {@code pos} plugs into it. */
    private static boolean servedByIoCable(Level level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            if (!level.isLoaded(at)) continue;
            if (level.getBlockEntity(at) instanceof IoCableBlockEntity io && io.plugsInto(pos)) return true;
        }
        return false;
    }

    /** Let every I/O cable found by the scan move items against the whole network's storage. */
    public void runIoCables() {
        if (ioCables.isEmpty()) return;

        NetworkStorage network = getAggregatedHandler();
        // Iterate over a copy, so the loop is unaffected if ioCables is rebuilt while items move.
        for (IoCableBlockEntity io : List.copyOf(ioCables)) {
            io.move(network);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RouterBlockEntity router) {
        // The position is added to the game time so routers spread their work over different
        // ticks. I/O runs every 10 ticks and the rescan every 20.
        if ((level.getGameTime() + pos.asLong()) % IoCableBlockEntity.INTERVAL == 0) router.runIoCables();

        if ((level.getGameTime() + pos.asLong()) % 20 == 0) {
            NetworkDirectory.add(router);
            // After the first claim this only returns the stored address.
            router.address();
            router.rescanNetwork();
        }
    }

    /** A position queued by the scan, and whether it is a cable. */
    private record Hop(BlockPos pos, boolean cable) {}

    /** Walk the cabling and rebuild the aggregated storage. */
    public void rescanNetwork() {
        if (level == null || level.isClientSide() || isRemoved()) return;

        // The visited set keeps loops from being walked more than once.
        Set<BlockPos> visited = new HashSet<>();
        List<NetworkStorage.Part> parts = new ArrayList<>();

        // Breadth-first, so the cable budget is spent on what is nearest the router.
        Deque<Hop> queue = new ArrayDeque<>();

        // Copied before clearing, so the end of the scan can tell whether the antenna list
        // changed.
        List<AntennaBlockEntity> previousAntennas = List.copyOf(antennas);
        antennas.clear();
        ioCables.clear();
        truncated = false;

        int limit = Config.MAX_CABLES.get();

        // bridges() can call foundRouter as it tests, so a server links the first router it meets
        // in Direction.values() order. It is tested before visited.add, so it runs even for a
        // position already seen.
        for (Direction d : Direction.values()) {
            BlockPos p = worldPosition.relative(d);
            if (!level.isLoaded(p)) continue;

            // A bridged block or an uncut cable starts the walk.
            if (bridges(level.getBlockEntity(p)) && visited.add(p)) {
                queue.add(new Hop(p, false));

            } else if (level.getBlockState(p).getBlock() instanceof NetworkCableBlock
                && !NetworkCableBlock.isCut(level, p, d.getOpposite()) && visited.add(p)) {

                queue.add(new Hop(p, true));
                NetworkCableBlock.refresh(level, p);
                if (level.getBlockEntity(p) instanceof IoCableBlockEntity io) ioCables.add(io);
            }
        }

        while (!queue.isEmpty()) {
            Hop node = queue.remove();

            for (Direction d : Direction.values()) {
                BlockPos p = node.pos().relative(d);
                if (p.equals(worldPosition)) continue;
                // Unloaded neighbours are skipped, not loaded. room is read before this position
                // is added, and visited counts cables, inventories, antennas and routers alike, so
                // the limit caps all of them together.
                if (!level.isLoaded(p)) continue;

                // Past the limit, new finds only mark the scan as truncated.
                boolean room = visited.size() < limit;

                // A cut side of a cable ends the walk in that direction.
                if (node.cable() && NetworkCableBlock.isCut(level, node.pos(), d)) continue;

                if (level.getBlockState(p).getBlock() instanceof NetworkCableBlock) {
                    // Nor does a neighbouring cable connect through its own cut side.
                    if (NetworkCableBlock.isCut(level, p, d.getOpposite())) continue;
                    if (!visited.add(p)) continue;

                    if (room) {
                        queue.add(new Hop(p, true));

                        NetworkCableBlock.refresh(level, p);
                        if (level.getBlockEntity(p) instanceof IoCableBlockEntity io) ioCables.add(io);
                    } else {
                        truncated = true;
                    }
                    continue;
                }

                BlockEntity entity = level.getBlockEntity(p);

                // Routers are walked through only where this block bridges them, and only
                // from a cable or from another router.
                if (entity instanceof RouterBlockEntity) {
                    // Only a router hop counts here. A hop from an inventory or antenna never
                    // leads into a router, so routers are reached by cable or chain router to
                    // router.
                    boolean fromRouter = !node.cable()
                        && level.getBlockEntity(node.pos()) instanceof RouterBlockEntity;
                    if ((node.cable() || fromRouter) && bridges(entity) && visited.add(p)) {
                        if (room) {
                            queue.add(new Hop(p, false));
                        } else {
                            truncated = true;
                        }
                    }
                    continue;
                }

                if (!node.cable() || entity instanceof RouterBlockEntity) continue;

                if (entity instanceof AntennaBlockEntity antenna) {
                    if (visited.add(p)) {
                        antennas.add(antenna);
                        antenna.ensureTower();
                        // The antenna is recorded even past the limit. Only its neighbours go
                        // unwalked.
                        if (room) queue.add(new Hop(p, false)); else truncated = true;
                    }
                    continue;
                }

                // The inventory is asked for from the side facing the cable.
                ResourceHandler<ItemResource> handler =
                    ItemHandlers.block(level, p, d.getOpposite());

                // Marking the position visited before the I/O check means an inventory served by
                // an I/O cable is not picked up later from another side during the same scan.
                if (handler != null && visited.add(p)) {
                    // An inventory an I/O cable plugs into is not part of the storage.
                    if (servedByIoCable(level, p)) continue;

                    if (room) queue.add(new Hop(p, false)); else truncated = true;
                    // The inventory becomes a part even once the limit is reached. Only the walk
                    // beyond it is skipped.
                    parts.add(new NetworkStorage.Part(handler, p.immutable(), rule(level, p)));

                    // The other half of a double chest is the same inventory: it is walked
                    // past, but not added as a part of its own.
                    BlockState joined = level.getBlockState(p);
                    if (joined.getBlock() instanceof ChestBlock
                        && joined.getValue(ChestBlock.TYPE)
                           != ChestType.SINGLE) {
                        BlockPos partner = p.relative(
                            ChestBlock.getConnectedDirection(joined));
                        // The partner is marked visited even when there is no room, so it never
                        // becomes a part of its own. It is only queued while there is room.
                        if (level.isLoaded(partner) && visited.add(partner) && room) {
                            queue.add(new Hop(partner, false));
                        }
                    }
                }
            }
        }

        // The storage is replaced only after the walk ends, so it never holds a half-built list.
        storage = NetworkStorage.of(parts);
        // A double chest counts once.
        inventories = parts.size();
        // visited holds every position reached, cables included. Forced chunks are chosen from all
        // of them, up to the cap.
        updateForcedChunks(visited);

        // The network's coverage depends on its antennas.
        if (!antennas.equals(previousAntennas)) RouterNetwork.invalidate();
    }

    // ===== signal =====

    /** The best signal any router in the network gives the player. */
    public Signal signal(Player player) {
        Signal best = Signal.NONE;
        for (RouterBlockEntity member : RouterNetwork.members(this)) {
            Signal reach = member.localSignal(player);
            // A higher ordinal is the better signal.
            if (reach.ordinal() > best.ordinal()) {
                best = reach;
            }
        }
        return best;
    }

    protected Signal localSignal(Player player) {
        // A router that is removed or unloaded gives no signal.
        if (level == null || isRemoved() || !level.isLoaded(worldPosition)) return Signal.NONE;

        // WIFI reaches only within the same level, measured from the block's centre.
        Signal best = player.level() == level
            && Signal.inRange(player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5), Config.WIFI.get())
            ? Signal.WIFI : Signal.NONE;

        for (AntennaBlockEntity antenna : antennas) {
            if (!antenna.isRemoved() && antenna.covers(player) && antenna.tier().ordinal() > best.ordinal()) {
                best = antenna.tier();
            }
        }

        // DIMENSION is only a fallback. It applies when the player is in another level, no other
        // signal was found, and a stabilized antenna is attached.
        if (best == Signal.NONE && player.level() != level
            && antennas.stream().anyMatch(a -> !a.isRemoved() && a.stabilized())) {
            best = Signal.DIMENSION;
        }

        return best;
    }

    // ===== lifecycle =====

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            NetworkDirectory.add(this);
            address();
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel server) {
            // Antennas are cleared first so that no bridge is seen. An empty touched set alone
            // would still keep this router's own chunk forced.
            antennas.clear();
            updateForcedChunks(Set.of()); // release every forced chunk

            if (isExtension()) leave();
            // Iterate over a copy, because remove() changes extensions.
            for (String id : List.copyOf(extensions.keySet())) remove(id);

            // Return the address to the pool.
            if (address != 0) {
                // Address 0 was never claimed, so there is nothing to return.
                AddressBook.get(server.getServer())
                    .release(address, identity);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    public void setRemoved() {
        // Runs on every removal, including chunk unloads, so the directory lists no stale router.
        NetworkDirectory.remove(this);
        super.setRemoved();
    }

    // ===== menu =====

    @Override
    public Component getDisplayName() {
        return Component.literal(networkName());
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Rescanned so the menu opens on current contents.
        rescanNetwork();
        return new RouterMenu(id, inventory, this, false);
    }

    // ===== persistence =====

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putString("ssid", networkName);
        out.putString("networkId", identity);
        out.putString("token", token);
        out.putString("passwordHash", passwordHash);
        out.putInt("address", address);
        out.putInt("uplink", uplink);
        out.putString("uplinkIdentity", uplinkIdentity);
        if (!legacyUplinkToken.isEmpty()) out.putString("uplinkToken", legacyUplinkToken);

        StringBuilder joined = new StringBuilder();
        // Stored as "id=number;" pairs, for example "abc=12;def=7;".
        extensions.forEach((id, number) -> joined.append(id).append('=').append(number).append(';'));
        out.putString("extensions", joined.toString());

        StringBuilder chunks = new StringBuilder();
        // Saved so that chunks forced before a reload are known, and released by the next scan if
        // no longer wanted.
        for (long chunk : forced) chunks.append(chunk).append(';');
        out.putString("forcedChunks", chunks.toString());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        networkName = in.getStringOr("ssid", DEFAULT_NAME);
        // When the key is absent, the random values made at construction stay.
        this.identity = in.getStringOr("networkId", this.identity);
        this.token = in.getStringOr("token", this.token);
        this.passwordHash = in.getStringOr("passwordHash", "");
        // Stored numbers are clamped to 0..9999.
        this.address = Math.clamp(in.getIntOr("address", 0), 0, 9999);
        this.uplink = Math.clamp(in.getIntOr("uplink", 0), 0, 9999);
        this.uplinkIdentity = in.getStringOr("uplinkIdentity", "");
        // The legacy token is read only when no uplink identity was saved.
        this.legacyUplinkToken = this.uplinkIdentity.isEmpty() ? in.getStringOr("uplinkToken", "") : "";
        // An uplink with neither identity nor legacy token cannot be verified, so it is dropped.
        if (this.uplinkIdentity.isEmpty() && this.legacyUplinkToken.isEmpty()) this.uplink = 0;

        forced.clear();
        for (String entry : in.getStringOr("forcedChunks", "").split(";")) {
            // Malformed numbers are skipped.
            if (!entry.isEmpty()) try { forced.add(Long.parseLong(entry)); } catch (NumberFormatException ignored) { }
        }

        extensions.clear();
        for (String entry : in.getStringOr("extensions", "").split(";")) {
            int split = entry.indexOf('=');
            // Entries without '=' or with an empty id, such as the empty piece from an empty
            // string, are skipped.
            if (split <= 0) continue;
            try {
                extensions.put(entry.substring(0, split), Integer.parseInt(entry.substring(split + 1)));
            } catch (NumberFormatException ignored) { }
        }
    }
}
