package from.discorde.ucl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Job 5: the TOML example wrapper, a public call that a caller may make. */
class ExampleTomlConfigWrapperTest {
    @Test
    void writesTomlAndReadsAnEditBack() throws Exception {
        Path file = Path.of("config", "ucl_toml_test", "configuration.toml");
        Files.deleteIfExists(file);
        ExampleTomlConfigWrapper.createAndLoad();
        JsonNode written = new TomlMapper().readTree(file.toFile());
        assertEquals(16, written.get("size").asInt());
        assertEquals(true, written.get("enabled").asBoolean());

        Files.writeString(file, Files.readString(file).replace("size = 16", "size = 33"));
        assertEquals(33, ExampleTomlConfigWrapper.createAndLoad().size);
    }
}
