/*
 * Tests the wrappers that ModelProcessor generated for the three model classes at the end of the
 * file. JsonRootModel goes to a JSON5 file at the config root, TomlSubModel to configuration.toml
 * in a folder named after it, and YamlRootModel to a YAML file at the root with no screen. Each
 * test deletes its file and lets createAndLoad write the defaults with @Comment text as comment
 * lines. It then edits that text through edit and loads again to see the change. The last test
 * runs javac with the processor on a source that puts @Configuration on an interface and expects
 * the build to fail.
 */
package from.discorde.ucl.common.config.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import from.discorde.ucl.common.config.ConfigRegistry;
import from.discorde.ucl.common.config.annotations.Comment;
import from.discorde.ucl.common.config.annotations.Configuration;
import from.discorde.ucl.common.config.annotations.ConfigurationFormat;
import from.discorde.ucl.common.config.annotations.ConfigurationLocation;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: wrappers that javac generated with ModelProcessor while compiling the models below. */
class ModelProcessorTest {
    /**
     * The text is asserted to be present before replacing, so a change in the written layout fails
     * here with the whole file as the message, instead of leaving the file unedited and failing
     * later.
     */
    private static void edit(Path file, String from, String to) throws Exception {
        String text = Files.readString(file);
        assertTrue(text.contains(from), text);
        Files.writeString(file, text.replace(from, to));
    }

    @Test
    void json5RootFileKeepsLenientEdits() throws Exception {
        Path file = Path.of("config", "json_root.json5");
        Files.deleteIfExists(file);
        JsonRootModelWrapper.createAndLoad();
        // The replacement uses JSON5-only forms: an unquoted key, a trailing comment and a
        // single-quoted key the model lacks. A count of 7 shows all of these are accepted and the
        // unknown key does not cause a fallback to the default 3.
        edit(file, "  // How many\n  \"count\": 3", "  count: 7, // edited\n  'unknown': 1,");
        assertEquals(7, JsonRootModelWrapper.createAndLoad().count);
        // JsonRootModel leaves screen unset, and the assertion expects that default to give a
        // screen, with the registry agreeing after the load.
        assertTrue(JsonRootModelWrapper.hasScreen() && ConfigRegistry.hasScreenConfig());
    }

    @Test
    void tomlSubdirectoryFileKeepsEditsAndFallsBackToDefaults() throws Exception {
        Path file = Path.of("config", "toml_sub", "configuration.toml");
        Files.deleteIfExists(file);
        TomlSubModelWrapper.createAndLoad();
        // The comment lines are removed along with the values, which shows they are not needed
        // when the file is read back.
        edit(file, "# Tags\ntags = ['a', 'b']\n# Label\nlabel = \"x\"", "tags = ['c']\nlabel = \"y\"");
        TomlSubModelWrapper edited = TomlSubModelWrapper.createAndLoad();
        // quoted holds a quote, a backslash and a newline and is never edited, so getting it back
        // unchanged shows the writer escaped it in a form the reader undoes.
        assertEquals(List.of(List.of("c"), "y", "\"q\" \\\n"), List.of(edited.tags, edited.label, edited.quoted));

        // After this broken write, tags falls back to the defaults a and b, and the next assertion
        // shows the file keeps the broken text rather than being rewritten.
        Files.writeString(file, "tags = [unclosed");
        assertEquals(List.of("a", "b"), TomlSubModelWrapper.createAndLoad().tags);
        assertEquals("tags = [unclosed", Files.readString(file));
    }

    @Test
    void yamlRootFileKeepsEditsAndHasNoScreen() throws Exception {
        Path file = Path.of("config", "yaml_root.yaml");
        Files.deleteIfExists(file);
        YamlRootModelWrapper.createAndLoad();
        edit(file, "# Tags\ntags:\n- \"a\"\n- \"b\"\n# Ratio\nratio: 0.5", "tags:\n- \"c\"\nratio: 0.25");
        YamlRootModelWrapper edited = YamlRootModelWrapper.createAndLoad();
        assertEquals(List.of(List.of("c"), 0.25, "\"q\" \\\n"), List.of(edited.tags, edited.ratio, edited.quoted));
        // screen = false on YamlRootModel leaves both the wrapper and the registry without a
        // screen.
        assertFalse(YamlRootModelWrapper.hasScreen() || ConfigRegistry.hasScreenConfig());
        // assertSame shows the registry holds the very instance the last createAndLoad returned,
        // so each load registers its own wrapper.
        assertSame(edited, ConfigRegistry.getRegisteredConfig().orElseThrow().getConfig());
    }

    @Test
    void configurationOnAnInterfaceFailsTheCompilation() throws Exception {
        Path dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "javac");
        Path source = Files.writeString(dir.resolve("Bad.java"),
                "@from.discorde.ucl.common.config.annotations.Configuration(name = \"bad\") interface Bad {}");
        // The classpath is the location Configuration was loaded from, so javac can resolve the
        // annotation named in the bad source.
        String classes = Path.of(Configuration.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StringWriter output = new StringWriter();
        JavaCompiler.CompilationTask task = javac.getTask(output, null, null, List.of("-d", dir.toString(), "-cp", classes),
                null, javac.getStandardFileManager(null, null, null).getJavaFileObjects(source));
        // setProcessors puts this processor on the task explicitly, so the test does not depend on
        // processor discovery from the classpath.
        task.setProcessors(List.of(new ModelProcessor()));
        // call returns false when compilation reports an error, and the error text lands in output
        // because that writer was passed to getTask.
        assertFalse(task.call());
        assertTrue(output.toString().contains("@Configuration can only be applied to classes."), output.toString());
    }
}

/**
 * With format left unset, the test's file name json_root.json5 shows the default is JSON5, named
 * after name.
 */
@Configuration(name = "json_root", location = ConfigurationLocation.ROOT)
class JsonRootModel {
    @Comment("How many")
    public int count = 3;
}

/**
 * With location left unset, the test finds the file in a toml_sub folder as configuration.toml.
 */
@Configuration(name = "toml_sub", format = ConfigurationFormat.TOML)
class TomlSubModel {
    @Comment("Tags")
    public List<String> tags = new ArrayList<>(List.of("a", "b"));

    @Comment("Label")
    public String label = "x";

    public String quoted = "\"q\" \\\n";
}

@Configuration(name = "yaml_root", location = ConfigurationLocation.ROOT, format = ConfigurationFormat.YAML, screen = false)
class YamlRootModel {
    @Comment("Tags")
    public List<String> tags = new ArrayList<>(List.of("a", "b"));

    @Comment("Ratio")
    public double ratio = 0.5;

    public String quoted = "\"q\" \\\n";
}
