/*
 * Checks the TOML example wrapper against config/ucl_toml_test/configuration.toml. A fresh load
 * writes the defaults, and the next load reads back an edit made to the file. A file that does not
 * parse gives default values and keeps its text as written, and the JSON5 example is checked the
 * same way.
 */
package from.discorde.ucl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 5: the example wrappers; the TOML one is a public call that a caller may make. */
class ExampleTomlConfigWrapperTest {
    @Test
    void writesTomlAndReadsAnEditBack() throws Exception {
        Path file = Path.of("config", "ucl_toml_test", "configuration.toml");
        // Deleting first makes createAndLoad start with no file, so what is read next is what it
        // just wrote and not a leftover from an earlier run.
        Files.deleteIfExists(file);
        ExampleTomlConfigWrapper.createAndLoad();
        JsonNode written = new TomlMapper().readTree(file.toFile());
        assertEquals(16, written.get("size").asInt());
        assertEquals(true, written.get("enabled").asBoolean());

        // The edit works on raw text, so it relies on the written line being exactly "size = 16";
        // otherwise replace changes nothing and the load still sees 16.
        Files.writeString(file, Files.readString(file).replace("size = 16", "size = 33"));
        assertEquals(33, ExampleTomlConfigWrapper.createAndLoad().size);
    }

    @Test
    void unreadableFilesGiveDefaultsAndAreKept() throws Exception {
        Path json = Path.of("config", "ucl.json5");
        Path toml = Path.of("config", "ucl_toml_test", "configuration.toml");
        Files.createDirectories(toml.getParent());
        Files.writeString(json, "{ size: 42,, }");
        Files.writeString(toml, "size = [");
        // A doubled comma in the JSON5 file and an unclosed array in the TOML file each make the
        // load fall back to the default size of 16.
        assertEquals(List.of(16, 16), List.of(ExampleJsonConfigWrapper.createAndLoad().size, ExampleTomlConfigWrapper.createAndLoad().size));
        // Comparing the raw text shows that neither load overwrote its broken file with defaults.
        assertEquals(List.of("{ size: 42,, }", "size = ["), List.of(Files.readString(json), Files.readString(toml)));
    }
}
