package com.cyvolor.mod.blockentity;

import com.cyvolor.mod.network.Signal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A server: a router whose scan walks through adjacent routers, and which shows the
 * network of the first router it reaches.
 */
public class ServerBlockEntity extends RouterBlockEntity {

    /** The first router the last scan reached. */
    @Nullable
    private RouterBlockEntity linked;

    /** What the current walk found, parked until the walk is done. */
    @Nullable
    private RouterBlockEntity pending;

    public ServerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SERVER_BE.get(), pos, state);
    }

    @Override protected boolean passesRouters() { return true; }
    /**
     * Only the first router found is kept. Later ones are still walked through.
     */
    @Override protected void foundRouter(RouterBlockEntity router) { if (pending == null) pending = router; }

    @Override
    public void rescanNetwork() {
        // Cleared first, so a scan that reaches no router unlinks the server.
        pending = null;
        super.rescanNetwork();
        // Set only after the walk, so linked never reflects a scan still in progress.
        linked = pending;
    }

    // ===== linked router =====

    @Nullable
    public RouterBlockEntity linkedRouter() {
        return linked != null && !linked.isRemoved() ? linked : null;
    }

    /** A server has no address of its own. */
    @Override public int address() { return 0; }

    @Override
    public String getNetworkName() {
        RouterBlockEntity router = linkedRouter();
        return router != null ? router.networkName() : "";
    }

    @Override
    public Component getDisplayName() {
        RouterBlockEntity router = linkedRouter();
        return router != null ? Component.literal(router.networkName()) : Component.translatable("block.cyvolor.server");
    }

    /** The server has no radio: it gives no signal of its own. */
    @Override
    protected Signal localSignal(Player player) {
        return Signal.NONE;
    }

    /** A server neither registers in the directory nor claims an address on load. */
    @Override
    public void onLoad() {
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ServerBlockEntity server) {
        // I/O cables run here only while the server is not linked to a router.
        if ((level.getGameTime() + pos.asLong()) % IoCableBlockEntity.INTERVAL == 0 && server.linkedRouter() == null) {
            server.runIoCables();
        }

        if ((level.getGameTime() + pos.asLong()) % 20 == 0) server.rescanNetwork();
    }
}
