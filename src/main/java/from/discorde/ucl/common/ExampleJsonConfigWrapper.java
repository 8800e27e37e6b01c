/*
 * Loads the JSON5 settings file into an instance of this subclass, rewrites it with field
 * comments, and registers it so other code can save it later. createAndLoad finds the config
 * directory and reads the file leniently. It then rewrites the file unless reading failed, and
 * hands the instance and its save method to ConfigRegistry.
 */
package from.discorde.ucl.common;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import from.discorde.ucl.common.config.ConfigRegistry;
import from.discorde.ucl.common.config.annotations.Comment;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Wrapper around ExampleJsonConfig that loads, saves and registers it.
 */
public final class ExampleJsonConfigWrapper extends ExampleJsonConfig {
    /**
     * Reading accepts comments, trailing commas, single quotes and bare keys, and skips keys with
     * no matching field; the // lines that writeWithComments emits rely on the comment feature to
     * load again.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
        .enable(SerializationFeature.INDENT_OUTPUT)
        .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
        .enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
        .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
        .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .build();

    /** Set when the file exists but could not be read, so that createAndLoad leaves it as it is. */
    private transient boolean unreadable;

    /**
     * Private, so instances come only from createAndLoad or from Jackson while reading the file.
     */
    private ExampleJsonConfigWrapper() {}

    public static boolean hasScreen() {
        return true;
    }

    public static ExampleJsonConfigWrapper createAndLoad() {
        Path configDir = getConfigDir();
        Path file = configDir.resolve("ucl.json5");

        // A missing file yields defaults that the save below writes out; a file that fails to
        // parse yields defaults flagged unreadable, so it is not rewritten here.
        ExampleJsonConfigWrapper config = load(file);
        // Save to create/update the file, unless it could not be read
        if (!config.unreadable) save(file, config);

        // Register the configuration
        ConfigRegistry.register(config, hasScreen(), config::save);

        return config;
    }

    private static ExampleJsonConfigWrapper load(Path file) {
        try {
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) {
                // File doesn't exist yet, will be created by save()
                return new ExampleJsonConfigWrapper();
            }
            ExampleJsonConfigWrapper loaded = MAPPER.readValue(file.toFile(), ExampleJsonConfigWrapper.class);
            // readValue returns null when the file holds only the literal null, so defaults stand
            // in.
            return loaded != null ? loaded : new ExampleJsonConfigWrapper();
        } catch (Exception e) {
            ExampleJsonConfigWrapper fallback = new ExampleJsonConfigWrapper();
            fallback.unreadable = true;
            return fallback;
        }
    }

    private static void save(Path file, ExampleJsonConfigWrapper config) {
        try {
            Files.createDirectories(file.getParent());
            // newBufferedWriter truncates an existing file, and any I/O failure is swallowed by
            // the outer catch.
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writeWithComments(w, config);
            }
        } catch (Exception ignored) {}
    }

    private static void writeWithComments(Writer writer, ExampleJsonConfigWrapper config) throws IOException {
        // Only fields declared on the direct superclass are written, so this wrapper's own
        // unreadable flag never reaches the file.
        Field[] fields = config.getClass().getSuperclass().getDeclaredFields();

        writer.write("{\n");
        boolean first = true;

        for (Field field : fields) {
            field.setAccessible(true);

            // The separator precedes every field but the first, so it lands before that field's
            // comment line, giving for example {, "a": 1, then a comma, then // note and "b": 2,
            // then }.
            if (!first) writer.write(",\n");
            first = false;

            // Write comment if present
            if (field.isAnnotationPresent(Comment.class)) {
                Comment comment = field.getAnnotation(Comment.class);
                writer.write("  // " + comment.value() + "\n");
            }

            // Write field name
            writer.write("  \"" + field.getName() + "\": ");

            try {
                Object value = field.get(config);
                // Only the value goes through Jackson, so strings get JSON quoting and escaping; a
                // failure writes null in its place.
                writer.write(MAPPER.writeValueAsString(value));
            } catch (Exception e) {
                writer.write("null");
            }
        }

        writer.write("\n}");
    }

    private static Path getConfigDir() {
        try {
            // Fabric is tried first through reflection, then NeoForge's FMLPaths, then
            // .minecraft/config under the user's home.
            Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object instance = fabricLoader.getMethod("getInstance").invoke(null);
            return (Path) fabricLoader.getMethod("getConfigDir").invoke(instance);
        } catch (Exception e) {
            try {
                Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
                Object configDir = fmlPaths.getField("CONFIGDIR").get(null);
                return (Path) configDir.getClass().getMethod("get").invoke(configDir);
            } catch (Exception e2) {
                return Paths.get(System.getProperty("user.home")).resolve(".minecraft").resolve("config");
            }
        }
    }

    /**
     * Save the current configuration to file.
     */
    public void save() {
        // Must resolve the same file as createAndLoad, since this method is the save action
        // ConfigRegistry holds.
        Path configDir = getConfigDir();
        Path file = configDir.resolve("ucl.json5");
        save(file, this);
    }
}
