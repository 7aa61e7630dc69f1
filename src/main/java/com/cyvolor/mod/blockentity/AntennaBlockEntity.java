package com.cyvolor.mod.blockentity;

import com.cyvolor.mod.Config;
import com.cyvolor.mod.block.AntennaBlock;
import com.cyvolor.mod.block.AntennaMastBlock;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.network.NetworkDirectory;
import com.cyvolor.mod.network.Signal;
import com.cyvolor.mod.transfer.ValueInput;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A mobile base station. Its kind — 2G, 4G, 5G or Satellite — is fixed by the
 * block it is placed as; range and stability modules can be seated in it.
 */
public class AntennaBlockEntity extends BlockEntity {
    /**
     * Caps on seated modules. install refuses past them and loading clamps to them. Four range
     * modules double the base range: 1 + 0.25 × 4 = 2.
     */
    public static final int MAX_RANGE = 4;
    public static final int MAX_STABILITY = 1;
    /**
     * At most this many mast blocks above the antenna are climbed when reading the sky.
     */
    private static final int MAST_HEIGHT = 2;

    /**
     * Index 0 counts range modules and index 1 counts stability modules. install and
     * loadAdditional keep each count within 0 and its cap.
     */
    private final int[] modules = new int[2];

    public AntennaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANTENNA_BE.get(), pos, state);
    }

    /** What it gives, read from the block it is. */
    public Signal tier() {
        // The cast assumes the block is an AntennaBlock. Any other block throws ClassCastException
        // here.
        return ((AntennaBlock) getBlockState().getBlock()).tier;
    }

    /** Raise the tower above it, on the server only. */
    public void ensureTower() {
        // Towers are built only on the logical server, never from a client copy of this entity.
        if (level != null && !level.isClientSide()
                && getBlockState().getBlock() instanceof AntennaBlock block) {
            block.buildTower(level, worldPosition);
        }
    }

    /**
     * The radius, in blocks, within which terrestrial sites hear this one and
     * the network is brought to a player. Every range module adds 25 % of the
     * tier's configured base.
     */
    public double range() {
        // SATELLITE also falls through to the 5G base. The satellite paths in reaches, covers and
        // describe never read range.
        var base = switch (tier()) {
            case TWO_G -> Config.TWO_G.get();
            case FOUR_G -> Config.FOUR_G.get();
            default -> Config.FIVE_G.get();
        };
        // For a base of 100 with two range modules: 100 × (1 + 0.5) = 150.
        return base * (1.0 + 0.25 * modules[0]);
    }

    /** Only open sky is reached from the ground, and only open sky can see out. */
    public static boolean clearSky(Level world, BlockPos pos) {
        // Dimensions with a ceiling never count as open sky. The heightmap gives the y just above
        // the highest motion-blocking block, so pos + 1 means nothing blocks above the block at
        // pos.
        return !world.dimensionType().hasCeiling()
                && world.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ())
                <= pos.getY() + 1;
    }

    /**
     * Whether the stack rises open to the sky. The sky is read from the top of
     * the mast blocks above the antenna, up to two of them.
     */
    public boolean sky() {
        if (level == null) return false;
        var top = worldPosition;
        // The climb stops at the first non-mast block or after two masts, whichever comes first.
        for (int i = 0; i < MAST_HEIGHT && level.getBlockState(top.above()).getBlock()
                instanceof AntennaMastBlock; i++) {
            top = top.above();
        }
        return clearSky(level, top);
    }

    /** Whether this site and {@code other} hear one another. */
    public boolean reaches(AntennaBlockEntity other) {
        // A site never hears itself. A removed site, or one not in a level, hears nothing.
        if (other == this || other.isRemoved()
                || level == null || other.level == null) return false;
        // Across levels, only two satellites link, and both need open sky.
        if (other.level != level)
            return tier() == Signal.SATELLITE && other.tier() == Signal.SATELLITE
                    && sky() && other.sky();
        // Within one level, distance is ignored if either end is a satellite. Each satellite end
        // still needs sky, while a terrestrial end needs nothing.
        if (tier() == Signal.SATELLITE || other.tier() == Signal.SATELLITE)
            return (tier() != Signal.SATELLITE || sky())
                    && (other.tier() != Signal.SATELLITE || other.sky());
        // The larger of the two radii decides, so a long-range site reaches a short-range one and
        // is heard back.
        return Signal.inRange(worldPosition.distSqr(other.worldPosition),
                Math.max(range(), other.range()));
    }

    /**
     * One stability module is enough. MAX_STABILITY allows no more.
     */
    public boolean stabilized() {
        return modules[1] > 0;
    }

    /**
     * Whether the player is within this site's coverage: for a satellite both
     * the site and the player need open sky, otherwise the player must be in
     * the same level and within range.
     */
    public boolean covers(Player player) {
        // Satellite coverage ignores both distance and level; only the sky matters.
        if (tier() == Signal.SATELLITE) return sky() && clearSky(player.level(), player.blockPosition());
        // Distance is measured to the block's centre, and the player must share this level.
        return player.level() == level && Signal.inRange(player.distanceToSqr(
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5), range());
    }

    /**
     * The returned index doubles as the index into modules. -1 means the stack is not a module.
     */
    private int module(ItemStack stack) {
        if (stack.is(ModItems.RANGE_UPGRADE.get())) return 0;
        if (stack.is(ModItems.STABILITY_UPGRADE.get())) return 1;
        return -1;
    }

    public boolean isUpgrade(ItemStack stack) {
        return module(stack) >= 0;
    }

    /** Seat one module, unless that module type is already at its cap. */
    public void install(Player player, ItemStack stack) {
        int slot = module(stack);
        if (slot < 0) return;
        // The cap is checked before anything is consumed, so a refused module stays in the
        // player's hand.
        if (modules[slot] >= (slot == 0 ? MAX_RANGE : MAX_STABILITY)) {
            player.displayClientMessage(Component.translatable("message.cyvolor.upgrade_full"), true);
            return;
        }
        modules[slot]++;
        stack.consume(1, player);
        setChanged();
        // A null player sends the sound to every nearby listener, including the installer.
        level.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.5f, 1.5f);
        describe(player);
    }

    /**
     * This scans every router on the server. It gives null on a client level or when no router
     * lists this antenna.
     */
    private RouterBlockEntity router() {
        if (level == null || level.getServer() == null) return null;
        for (var router : NetworkDirectory.all(level.getServer())) {
            if (router.antennas().contains(this)) return router;
        }
        return null;
    }

    public void describe(Player player) {
        // The range is truncated for display, so 37.5 shows as 37.
        Component reach = tier() == Signal.SATELLITE
                ? Component.translatable(sky() ? "message.cyvolor.antenna_sky"
                : "message.cyvolor.antenna_no_sky")
                : Component.translatable("message.cyvolor.antenna_range", (int) range());
        player.displayClientMessage(Component.translatable("message.cyvolor.antenna", tier().label)
                .withStyle(ChatFormatting.GOLD).append(Component.literal(" · ").withStyle(ChatFormatting.GRAY)).append(reach), false);
        player.displayClientMessage(Component.translatable("message.cyvolor.antenna_modules",
                modules[0], modules[1]).withStyle(ChatFormatting.GRAY), false);
        if (stabilized()) {
            player.displayClientMessage(Component.translatable("message.cyvolor.antenna_bridge")
                    .withStyle(ChatFormatting.AQUA), false);
        }
        var router = router();
        player.displayClientMessage(router == null
                ? Component.translatable("message.cyvolor.antenna_unwired")
                .withStyle(ChatFormatting.RED)
                : Component.translatable("message.cyvolor.antenna_wired", router.networkName())
                .withStyle(ChatFormatting.GREEN), false);
    }

    /** Give the seated modules back, as the player's items. */
    public void eject(Player player) {
        // The array order matches the module slots, range then stability.
        Item[] items = {ModItems.RANGE_UPGRADE.get(), ModItems.STABILITY_UPGRADE.get()};
        boolean any = false;
        for (int i = 0; i < 2; i++) {
            if (modules[i] <= 0) continue;
            any = true;
            var stack = new ItemStack(items[i], modules[i]);
            // Whatever does not fit in the inventory is dropped at the player.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            modules[i] = 0;
        }
        setChanged();
        player.displayClientMessage(Component.translatable(
                any ? "message.cyvolor.modules_removed" : "message.cyvolor.modules_none"), true);
        if (any) {
            level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6f, 1.2f);
        }
    }

    /** And as drops, for the path that knows no player ({@link #preRemoveSideEffects}). */
    public void eject() {
        Item[] items = {ModItems.RANGE_UPGRADE.get(), ModItems.STABILITY_UPGRADE.get()};
        for (int i = 0; i < 2; i++) {
            // Each module type pops out as one stack at the block. Counts are reset even for empty
            // slots.
            if (modules[i] > 0) Block.popResource(level, worldPosition, new ItemStack(items[i], modules[i]));
            modules[i] = 0;
        }
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Server only, so no drops spawn on a client. Modules are ejected before the superclass
        // removal steps.
        if (level != null && !level.isClientSide()) eject();
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        for (int i = 0; i < 2; i++) {
            // A missing key reads as 0. Hand-edited counts are clamped to each slot's cap.
            modules[i] = Math.clamp(in.getIntOr("module" + i, 0), 0, i == 0 ? MAX_RANGE : MAX_STABILITY);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // The keys module0 and module1 must stay in step with loadAdditional.
        for (int i = 0; i < 2; i++) out.putInt("module" + i, modules[i]);
    }
}
