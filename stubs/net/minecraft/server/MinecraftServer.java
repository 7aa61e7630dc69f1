// Stand-in for the host (Minecraft): the server: its levels, players, recipes, tick, and save/load.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.jetbrains.annotations.Nullable;

/** Holds an overworld and a second dimension with a ceiling (Level.NETHER). */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    private int tickCount;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, DimensionType.NETHER));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    /** Ticks the server has run. */
    public int getTickCount() {
        return tickCount;
    }

    /** Adds a player who joined; returns it. */
    public ServerPlayer addPlayer(ServerPlayer player) {
        players.add(player);
        return player;
    }

    /** One server tick: each level (game time, block-entity tickers), then each player (tick event, menus). */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        for (ServerPlayer player : List.copyOf(players)) {
            player.tick();
        }
    }

    /** The world as a tag: each level by its dimension id. */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        levels.forEach((key, level) -> out.put(key.identifier().toString(), level.save()));
        return out;
    }

    /** Loads what {@link #save} wrote: every level's saved data first, then the blocks and block entities. */
    public void load(CompoundTag saved) {
        levels.forEach((key, level) -> level.loadData(saved.getCompoundOrEmpty(key.identifier().toString())));
        levels.forEach((key, level) -> level.load(saved.getCompoundOrEmpty(key.identifier().toString())));
    }
}
