// Stand-in for the host (NeoForge + Minecraft): the start: loads the mod once per JVM and makes a fresh world to play in.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * {@link #start()} gives a fresh world each call: a server with its overworld and a second dimension with a
 * ceiling, a player in the overworld, and the client joined as that player. The mod is loaded the first time,
 * as the host's loader does: vanilla blocks and items first, then the mod's classes constructed, the
 * registration events (every DeferredHolder resolves), ticket controllers, payloads, common setup and the
 * client's screen, colour and HUD-layer events. Each world loads the server config from its own directory.
 */
public final class StandInHost {
    private static StandInLoader loader;
    private static final List<TicketController> TICKET_CONTROLLERS = new ArrayList<>();

    public final MinecraftServer server;
    /** The overworld. */
    public final ServerLevel level;
    /** The second dimension, with a ceiling. */
    public final ServerLevel nether;
    /** The server's player, in the overworld. */
    public final ServerPlayer player;
    /** The client, playing as {@link #player}; also Minecraft.getInstance(). */
    public final Minecraft client;
    /** The client's own level (client side, holds no blocks). */
    public final Level clientLevel;
    /** The world directory; the server config is in serverconfig/ below it. */
    public final Path worldDir;

    private StandInHost(Path worldDir) {
        this.worldDir = worldDir;
        for (ModContainer mod : loader.mods()) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) {
                    config.load(worldDir);
                }
            }
        }
        this.server = new MinecraftServer();
        this.level = server.overworld();
        this.nether = server.getLevel(Level.NETHER);
        this.player = server.addPlayer(new ServerPlayer(level, "Player"));
        this.clientLevel = new Level(Level.OVERWORLD, DimensionType.OVERWORLD, true);
        this.client = Minecraft.start(player, clientLevel);
    }

    /** A fresh world in a new temporary directory. */
    public static StandInHost start() {
        try {
            return start(Files.createTempDirectory("cyvolor-world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh world whose config is read from (or written with defaults to) {@code worldDir}/serverconfig. */
    public static StandInHost start(Path worldDir) {
        load();
        return new StandInHost(worldDir);
    }

    /** Leaves the world: the server configs read as not loaded until the next start. */
    public void stop() {
        for (ModContainer mod : loader.mods()) {
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().unload();
            }
        }
    }

    /** Loads the mod, once per JVM; returns the loader with the mods it loaded. */
    public static synchronized StandInLoader load() {
        if (loader != null) {
            return loader;
        }
        Blocks.bootstrap();
        Items.bootstrap();
        StandInLoader loaded = StandInLoader.construct();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            loaded.postToMods(() -> new RegisterEvent(registry));
        }
        loaded.postToMods(() -> new RegisterTicketControllersEvent(TICKET_CONTROLLERS));
        loaded.postToMods(RegisterPayloadHandlersEvent::new);
        loaded.postToMods(FMLCommonSetupEvent::new);
        if (StandInLoader.DIST == Dist.CLIENT) {
            loaded.postToMods(RegisterMenuScreensEvent::new);
            loaded.postToMods(RegisterColorHandlersEvent.Block::new);
            loaded.postToMods(RegisterGuiLayersEvent::new);
        }
        loader = loaded;
        return loader;
    }

    /** The loaded mod with this id. */
    public static ModContainer mod(String modId) {
        return load().mods().stream().filter(m -> m.getModId().equals(modId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No mod " + modId));
    }

    /** The chunk ticket controllers the mods registered. */
    public static List<TicketController> ticketControllers() {
        load();
        return Collections.unmodifiableList(TICKET_CONTROLLERS);
    }
}
