/*
 * Loads a TOML settings file kept in its own subdirectory into an instance of this subclass,
 * rewrites it with comments, and registers it with ConfigRegistry. The flow matches the JSON5
 * wrapper. Reading goes through Jackson's TOML mapper, but writing is done line by line so that
 * each @Comment text becomes a # line above its key.
 */
package from.discorde.ucl.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;

import from.discorde.ucl.common.config.ConfigRegistry;
import from.discorde.ucl.common.config.annotations.Comment;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Wrapper around ExampleTomlConfig that loads, saves and registers it.
 */
public final class ExampleTomlConfigWrapper extends ExampleTomlConfig {
    /**
     * Unknown keys in the file are ignored rather than failing the whole read.
     */
    private static final ObjectMapper MAPPER = TomlMapper.builder()
        .enable(SerializationFeature.INDENT_OUTPUT)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .build();

    /** Set when the file exists but could not be read, so that createAndLoad leaves it as it is. */
    private transient boolean unreadable;

    private ExampleTomlConfigWrapper() {}

    public static boolean hasScreen() {
        return true;
    }

    public static ExampleTomlConfigWrapper createAndLoad() {
        Path configDir = getConfigDir();
        // The ucl_toml_test subdirectory is created by the createDirectories call in load or save.
        Path file = configDir.resolve("ucl_toml_test").resolve("configuration.toml");

        ExampleTomlConfigWrapper config = load(file);
        // Save to create/update the file, unless it could not be read
        if (!config.unreadable) save(file, config);

        // Register the configuration
        ConfigRegistry.register(config, hasScreen(), config::save);

        return config;
    }

    private static ExampleTomlConfigWrapper load(Path file) {
        try {
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) {
                // File doesn't exist yet, will be created by save()
                return new ExampleTomlConfigWrapper();
            }
            ExampleTomlConfigWrapper loaded = MAPPER.readValue(file.toFile(), ExampleTomlConfigWrapper.class);
            // A parse that yields null falls back to defaults without the unreadable flag.
            return loaded != null ? loaded : new ExampleTomlConfigWrapper();
        } catch (Exception e) {
            // Any failure, including directory creation, returns defaults marked unreadable.
            ExampleTomlConfigWrapper fallback = new ExampleTomlConfigWrapper();
            fallback.unreadable = true;
            return fallback;
        }
    }

    private static void save(Path file, ExampleTomlConfigWrapper config) {
        try {
            Files.createDirectories(file.getParent());
            // The file is truncated and rewritten, and errors are dropped silently by the outer
            // catch.
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writeWithComments(w, config);
            }
        } catch (Exception ignored) {}
    }

    private static void writeWithComments(Writer writer, ExampleTomlConfigWrapper config) throws IOException {
        // Walks only fields declared on the superclass, writing an optional comment line and then
        // a key line for each.
        Field[] fields = config.getClass().getSuperclass().getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);

            // Write comment if present
            if (field.isAnnotationPresent(Comment.class)) {
                Comment comment = field.getAnnotation(Comment.class);
                // TOML uses #, so the annotation text follows it on its own line above the key.
                writer.write("# " + comment.value() + "\n");
            }

            // Write field
            String key = field.getName() + " = ";
            try {
                Object value = field.get(config);
                if (value instanceof String) {
                    // Strings are quoted directly, so a field named name holding abc becomes name
                    // = "abc".
                    writer.write(key + "\"" + value + "\"");
                } else if (value instanceof Boolean || value instanceof Number) {
                    // Booleans and numbers use toString, so size holding 16 becomes size = 16.
                    writer.write(key + value);
                } else {
                    // Fallback to Jackson serialization for complex objects
                    writer.write(MAPPER.writeValueAsString(Collections.singletonMap(field.getName(), value)).trim());
                }
                writer.write("\n");
            } catch (Exception e) {
                // A failed read or serialization still writes a line for the key, holding the
                // string error.
                writer.write(key + "\"error\"\n");
            }
        }
    }

    private static Path getConfigDir() {
        try {
            Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object instance = fabricLoader.getMethod("getInstance").invoke(null);
            return (Path) fabricLoader.getMethod("getConfigDir").invoke(instance);
        } catch (Exception e) {
            try {
                Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
                Object configDir = fmlPaths.getField("CONFIGDIR").get(null);
                return (Path) configDir.getClass().getMethod("get").invoke(configDir);
            } catch (Exception e2) {
                // Reached only when neither the Fabric nor the NeoForge loader class can be used.
                return Paths.get(System.getProperty("user.home")).resolve(".minecraft").resolve("config");
            }
        }
    }

    /**
     * Save the current configuration to file.
     */
    public void save() {
        Path configDir = getConfigDir();
        // Must match the path in createAndLoad, since this is the save action handed to
        // ConfigRegistry.
        Path file = configDir.resolve("ucl_toml_test").resolve("configuration.toml");
        save(file, this);
    }
}
