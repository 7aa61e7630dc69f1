// Stand-in for the host (NeoForge): the loader's part, done once per JVM: finds, constructs and sets up the mods.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Reads META-INF/neoforge.mods.toml, finds the mod's {@link Mod} and {@link EventBusSubscriber} classes in
 * the classpath root (directory or jar) that holds the toml, constructs the mod classes for {@link #DIST}
 * with the parameters they declare and registers the subscribers' static listeners on the bus their
 * events belong to. The host then fires the loading events through {@link #postToMods}.
 */
public final class StandInLoader {
    /** The stand-in always runs with a client, so client-only classes are loaded too. */
    public static final Dist DIST = Dist.CLIENT;

    private static final String TOML = "META-INF/neoforge.mods.toml";

    private final List<ModContainer> mods = new ArrayList<>();

    /** The loaded mods, in the toml's order. */
    public List<ModContainer> mods() {
        return mods;
    }

    /** Posts a new event from {@code factory} on every mod's bus. */
    public <E extends Event & IModBusEvent> void postToMods(Supplier<E> factory) {
        for (ModContainer mod : mods) {
            mod.getEventBus().post(factory.get());
        }
    }

    /** Finds and constructs the mods; their buses are ready but no loading event has been fired yet. */
    public static StandInLoader construct() {
        StandInLoader loader = new StandInLoader();
        URL toml = StandInLoader.class.getClassLoader().getResource(TOML);
        if (toml == null) {
            throw new IllegalStateException("No " + TOML + " on the classpath");
        }
        List<Config> entries;
        try (Reader in = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            entries = TomlFormat.instance().createParser().parse(in).get("mods");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (entries == null || entries.isEmpty()) {
            throw new IllegalStateException(TOML + " names no [[mods]]");
        }
        List<Class<?>> classes = scan(toml);
        for (Config entry : entries) {
            String modId = entry.get("modId");
            ModContainer mod = new ModContainer(modId, BusBuilder.builder().build());
            loader.mods.add(mod);
            // Classes for every side first, then the side-only ones.
            List<Class<?>> modClasses = classes.stream()
                    .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)
                            && onSide(c.getAnnotation(Mod.class).dist()))
                    .sorted(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length > 1 ? 0 : 1))
                    .toList();
            if (modClasses.isEmpty()) {
                throw new IllegalStateException("No @Mod class for " + modId);
            }
            for (Class<?> modClass : modClasses) {
                newInstance(modClass, mod);
            }
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && onSide(sub.value())) {
                    subscribe(c, mod.getEventBus());
                }
            }
        }
        return loader;
    }

    private static boolean onSide(Dist[] dists) {
        return Arrays.asList(dists).contains(DIST);
    }

    /** Calls the class's constructor with the mod bus, container and side it asks for. */
    private static Object newInstance(Class<?> modClass, ModContainer mod) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass + " must have one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = mod.getEventBus();
            } else if (types[i] == ModContainer.class) {
                args[i] = mod;
            } else if (types[i] == Dist.class) {
                args[i] = DIST;
            } else {
                throw new IllegalStateException(modClass + " asks for an unknown parameter " + types[i]);
            }
        }
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the class's static listeners on the mod bus, the game bus, or both, by their event types. */
    private static void subscribe(Class<?> c, IEventBus modBus) {
        boolean modEvents = false;
        boolean gameEvents = false;
        for (Method m : c.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class)) {
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) {
                    throw new IllegalStateException("@SubscribeEvent " + m + " must be static with one parameter");
                }
                boolean mod = IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0]);
                modEvents |= mod;
                gameEvents |= !mod;
            }
        }
        // A bus only ever posts its own kind of event, so a listener of the other kind never runs there.
        if (modEvents) {
            modBus.register(c);
        }
        if (gameEvents) {
            NeoForge.EVENT_BUS.register(c);
        }
    }

    /** The classes, in the classpath root holding the toml, whose bytes name @Mod or @EventBusSubscriber. */
    private static List<Class<?>> scan(URL toml) {
        String modDesc = "L" + Mod.class.getName().replace('.', '/') + ";";
        String subDesc = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
        try {
            URI uri = toml.toURI();
            Path root;
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                root = fs.getPath("/");
            } else {
                root = Path.of(uri).getParent().getParent();
            }
            List<Class<?>> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                    String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    if (bytes.contains(modDesc) || bytes.contains(subDesc)) {
                        String name = root.relativize(file).toString().replace('/', '.');
                        found.add(Class.forName(name.substring(0, name.length() - 6), false,
                                StandInLoader.class.getClassLoader()));
                    }
                }
            }
            return found;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
