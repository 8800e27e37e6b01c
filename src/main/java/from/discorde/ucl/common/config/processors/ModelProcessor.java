/*
 * Generates, for each class marked with the Configuration annotation, a public final subclass
 * named after it plus "Wrapper" that loads, rewrites and saves that configuration as JSON, TOML or
 * YAML through Jackson. process reads the annotation's location, name, format and screen values
 * and passes them to generateWrapperClass, which builds one shared TypeSpec.Builder that each add
 * helper extends with members before the source is written through the Filer. The helpers emit
 * Java source text, so the generated members call one another by name: createAndLoad uses
 * getConfigDir, load, save and hasScreen, and the private save delegates to writeWithComments.
 * Within writeWithComments, the fields local is declared before the format-specific loop is
 * appended, because that loop reads it.
 */
package from.discorde.ucl.common.config.processors;

import com.palantir.javapoet.ClassName;
import com.palantir.javapoet.CodeBlock;
import com.palantir.javapoet.FieldSpec;
import com.palantir.javapoet.JavaFile;
import com.palantir.javapoet.MethodSpec;
import com.palantir.javapoet.TypeSpec;

import from.discorde.ucl.common.config.annotations.Configuration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * Claims only the Configuration annotation; because process returns true, no later processor is
 * offered it.
 */
@SupportedAnnotationTypes("from.discorde.ucl.common.config.annotations.Configuration")
@SupportedSourceVersion(SourceVersion.RELEASE_21)
public class ModelProcessor extends AbstractProcessor {

    /**
     * Each round handles every annotated element independently, so an error on one element is
     * reported and the loop moves on to the next.
     */
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        var configElements = roundEnv.getElementsAnnotatedWith(Configuration.class);

        for (Element element : configElements) {
            // Only plain classes pass, so interfaces, enums, records, methods and fields are
            // rejected; the message is printed without the element, so it carries no source
            // position.
            if (element.getKind() != ElementKind.CLASS) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                        "@Configuration can only be applied to classes.");
                continue;
            }

            TypeElement typeElement = (TypeElement) element;
            // The element came from getElementsAnnotatedWith, so the annotation is expected here;
            // requireNonNull below turns a missing one into a NullPointerException instead of a
            // silent skip.
            Configuration configuration = typeElement.getAnnotation(Configuration.class);

            // The enum constant's name is kept as a string because generateWrapperClass only
            // compares it with "ROOT".
            String location = Objects.requireNonNull(configuration).location().name();
            String name = configuration.name();
            // Example: a format constant TOML becomes ".toml", which is used both as the file
            // suffix and, with the dot dropped and upper-cased, to pick the mapper and writer.
            String format = "." + configuration.format().name().toLowerCase();
            boolean screen = configuration.screen();

            // The wrapper is placed in the model's own package under the model's simple name, so
            // the two share package access.
            String modelClassName = typeElement.getSimpleName().toString();
            String packageName = processingEnv.getElementUtils()
                    .getPackageOf(typeElement)
                    .getQualifiedName()
                    .toString();

            try {
                // An IOException here includes the Filer refusing to create the same wrapper twice
                // in one run; it becomes a compile error but the other elements are still
                // processed.
                generateWrapperClass(modelClassName, location, name, format, screen, packageName);
            } catch (IOException e) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                        "Error generating config: " + e.getMessage());
            }
        }

        return true;
    }

    /**
     * Assembles the complete wrapper type, then writes it out; the add helpers must all run on the
     * same builder before build is called.
     */
    private void generateWrapperClass(String modelClassName, String location, String name,
                                     String format, boolean screen, String packageName) throws IOException {

        // Example: a model named ServerConfig yields ServerConfigWrapper in the same package.
        String className = modelClassName + "Wrapper";

        ClassName modelClass = ClassName.get(packageName, modelClassName);
        // The path expression built next is Java source, not a path, and it names a local
        // configDir that every generated method using it must declare first. Example with name
        // "mymod" and format ".toml": ROOT gives configDir/mymod.toml, while any other location
        // gives configDir/mymod/configuration.toml.
        ClassName wrapperClass = ClassName.get(packageName, className);

        // Determine file path logic
        String filePathExpr = "ROOT".equals(location)
                ? "configDir.resolve(\"" + name + format + "\")"
                : "configDir.resolve(\"" + name + "\").resolve(\"configuration" + format + "\")";

        // The wrapper extends the model, so it inherits the model's fields and its generated
        // private constructor implicitly calls the model's no-argument constructor, which
        // therefore must exist and be accessible.
        TypeSpec.Builder classBuilder = TypeSpec.classBuilder(className)
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                .superclass(modelClass)
                .addJavadoc("Auto-generated configuration wrapper\n")
                .addJavadoc("Model: $L\n", modelClassName)
                .addJavadoc("Location: $L\n", location)
                .addJavadoc("Name: $L\n", name)
                .addJavadoc("Format: $L\n", format)
                .addJavadoc("Screen: $L\n", screen);

        // Add hasScreen static method
        classBuilder.addMethod(MethodSpec.methodBuilder("hasScreen")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(boolean.class)
                .addStatement("return $L", screen)
                .build());

        // Add format-specific static MAPPER field (format name without the leading dot, upper case)
        addJacksonSupport(classBuilder, wrapperClass, filePathExpr, format.substring(1).toUpperCase());

        // Add getConfigDir() helper method
        addGetConfigDirMethod(classBuilder);

        // Add public save() method and file path resolution
        addPublicSaveMethod(classBuilder, filePathExpr);

        // The generated source is indented with four spaces.
        JavaFile javaFile = JavaFile.builder(packageName, classBuilder.build())
                .indent("    ")
                .build();

        // Writing through the Filer places the wrapper among the generated sources, where the
        // compiler picks it up in a later round.
        javaFile.writeTo(processingEnv.getFiler());
    }

    /**
     * Adds the mapper, the unreadable flag, a private constructor and the load/save/write members.
     * Jackson types are named by string, so the processor itself needs no Jackson on its
     * classpath, but the code it emits does.
     */
    private void addJacksonSupport(TypeSpec.Builder classBuilder, ClassName wrapperClass,
                                   String filePathExpr, String formatName) {

        // MAPPER is declared as ObjectMapper whichever builder initialises it, since the TOML,
        // YAML and JSON mappers are all ObjectMapper subclasses.
        ClassName objectMapperClass = ClassName.get("com.fasterxml.jackson.databind", "ObjectMapper");
        ClassName serializationFeatureClass = ClassName.get("com.fasterxml.jackson.databind", "SerializationFeature");
        ClassName deserializationFeatureClass = ClassName.get("com.fasterxml.jackson.databind", "DeserializationFeature");
        ClassName jsonReadFeatureClass = ClassName.get("com.fasterxml.jackson.core.json", "JsonReadFeature");

        // Create format-specific MAPPER
        CodeBlock mapperInit = switch (formatName) {
            // TOML and YAML mappers disable FAIL_ON_UNKNOWN_PROPERTIES, so keys in the file that
            // no longer match a model field are ignored when the file is loaded.
            case "TOML" -> {
                ClassName tomlMapperClass = ClassName.get("com.fasterxml.jackson.dataformat.toml", "TomlMapper");
                yield CodeBlock.builder()
                        .add("$T.builder()\n", tomlMapperClass)
                        .add("    .enable($T.INDENT_OUTPUT)\n", serializationFeatureClass)
                        .add("    .disable($T.FAIL_ON_UNKNOWN_PROPERTIES)\n", deserializationFeatureClass)
                        .add("    .build()")
                        .build();
            }
            case "YAML" -> {
                ClassName yamlMapperClass = ClassName.get("com.fasterxml.jackson.dataformat.yaml", "YAMLMapper");
                yield CodeBlock.builder()
                        .add("$T.builder()\n", yamlMapperClass)
                        .add("    .enable($T.INDENT_OUTPUT)\n", serializationFeatureClass)
                        .add("    .disable($T.FAIL_ON_UNKNOWN_PROPERTIES)\n", deserializationFeatureClass)
                        .add("    .build()")
                        .build();
            }
            // Any format name other than TOML or YAML gets this JSON mapper. ALLOW_JAVA_COMMENTS
            // is what lets load read back the "//" comment lines that the JSON writer emits above
            // fields.
            default -> { // JSON
                ClassName jsonMapperClass = ClassName.get("com.fasterxml.jackson.databind.json", "JsonMapper");
                yield CodeBlock.builder()
                        .add("$T.builder()\n", jsonMapperClass)
                        .add("    .enable($T.INDENT_OUTPUT)\n", serializationFeatureClass)
                        .add("    .enable($T.ALLOW_JAVA_COMMENTS)\n", jsonReadFeatureClass)
                        .add("    .enable($T.ALLOW_TRAILING_COMMA)\n", jsonReadFeatureClass)
                        .add("    .enable($T.ALLOW_SINGLE_QUOTES)\n", jsonReadFeatureClass)
                        .add("    .enable($T.ALLOW_UNQUOTED_FIELD_NAMES)\n", jsonReadFeatureClass)
                        .add("    .disable($T.FAIL_ON_UNKNOWN_PROPERTIES)\n", deserializationFeatureClass)
                        .add("    .build()")
                        .build();
            }
        };

        // Being static final, the mapper is built once, when the wrapper class is initialised, and
        // is then shared by all of its instances.
        classBuilder.addField(FieldSpec.builder(objectMapperClass, "MAPPER")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC, Modifier.FINAL)
                .initializer(mapperInit)
                .build());

        // Set when the file exists but could not be read, so that createAndLoad leaves it as it is
        classBuilder.addField(FieldSpec.builder(boolean.class, "unreadable")
                .addModifiers(Modifier.PRIVATE, Modifier.TRANSIENT)
                .build());

        // Private constructor
        classBuilder.addMethod(MethodSpec.constructorBuilder()
                .addModifiers(Modifier.PRIVATE)
                .build());

        // createAndLoad
        addCreateAndLoadMethod(classBuilder, wrapperClass, filePathExpr);

        // load
        addLoadMethod(classBuilder, wrapperClass);

        // save
        addSaveMethod(classBuilder, wrapperClass);

        // writeWithComments - format-specific
        addWriteWithCommentsMethod(classBuilder, wrapperClass, formatName);
    }

    /**
     * The generated createAndLoad writes the loaded config straight back, so fields missing from
     * the file appear with their defaults and comments, except when the file exists but failed to
     * parse, in which case the file is left alone. It then registers the instance with
     * config::save, so later saves go to the same resolved path.
     */
    private void addCreateAndLoadMethod(TypeSpec.Builder classBuilder, ClassName wrapperClass, String filePathExpr) {
        ClassName pathClass = ClassName.get(Path.class);
        ClassName configRegistryClass = ClassName.get("from.discorde.ucl.common.config", "ConfigRegistry");

        classBuilder.addMethod(MethodSpec.methodBuilder("createAndLoad")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(wrapperClass)
                .addStatement("$T configDir = getConfigDir()", pathClass)
                .addStatement("$T file = $L", pathClass, filePathExpr)
                .addStatement("$T config = load(file)", wrapperClass)
                .beginControlFlow("if (!config.unreadable)")
                .addStatement("save(file, config)")
                .endControlFlow()
                .addComment("Auto-register configuration for YACL screen generation")
                .addStatement("$T.register(config, hasScreen(), config::save)", configRegistryClass)
                .addStatement("return config")
                .build());
    }

    /**
     * The generated load returns defaults when the file is absent or when it parses to null. Any
     * exception, including a failure to create the parent directories, yields defaults flagged
     * unreadable, which makes createAndLoad skip writing.
     */
    private void addLoadMethod(TypeSpec.Builder classBuilder, ClassName wrapperClass) {
        ClassName pathClass = ClassName.get(Path.class);
        ClassName filesClass = ClassName.get(Files.class);

        classBuilder.addMethod(MethodSpec.methodBuilder("load")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(wrapperClass)
                .addParameter(pathClass, "file")
                .beginControlFlow("try")
                .addStatement("$T.createDirectories(file.getParent())", filesClass)
                .beginControlFlow("if (!$T.exists(file))", filesClass)
                .addStatement("return new $T()", wrapperClass)
                .endControlFlow()
                .addStatement("$T loaded = MAPPER.readValue(file.toFile(), $T.class)", wrapperClass, wrapperClass)
                .addStatement("return loaded != null ? loaded : new $T()", wrapperClass)
                .nextControlFlow("catch (Exception e)")
                .addStatement("$T fallback = new $T()", wrapperClass, wrapperClass)
                .addStatement("fallback.unreadable = true")
                .addStatement("return fallback")
                .endControlFlow()
                .build());
    }

    /**
     * The generated private save writes through writeWithComments rather than MAPPER, so that
     * comments appear; newBufferedWriter truncates the old file, and every exception is swallowed,
     * so a failed write is silent.
     */
    private void addSaveMethod(TypeSpec.Builder classBuilder, ClassName wrapperClass) {
        ClassName pathClass = ClassName.get(Path.class);
        ClassName filesClass = ClassName.get(Files.class);
        ClassName standardCharsetsClass = ClassName.get(StandardCharsets.class);

        classBuilder.addMethod(MethodSpec.methodBuilder("save")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .addParameter(pathClass, "file")
                .addParameter(wrapperClass, "config")
                .beginControlFlow("try")
                .addStatement("$T.createDirectories(file.getParent())", filesClass)
                .beginControlFlow("try (java.io.Writer w = $T.newBufferedWriter(file, $T.UTF_8))",
                        filesClass, standardCharsetsClass)
                .addStatement("writeWithComments(w, config)")
                .endControlFlow()
                .nextControlFlow("catch (Exception ignored)")
                .endControlFlow()
                .build());
    }

    /**
     * The generated getConfigDir looks up each loader reflectively, so the config library compiles
     * without them. Any exception, such as a missing class, falls through to the next attempt, and
     * the last resort is user.home/.minecraft/config.
     */
    private void addGetConfigDirMethod(TypeSpec.Builder classBuilder) {
        ClassName pathClass = ClassName.get(Path.class);
        ClassName pathsClass = ClassName.get(Paths.class);

        classBuilder.addMethod(MethodSpec.methodBuilder("getConfigDir")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(pathClass)
                .addComment("Try Fabric first (using reflection to avoid compile-time dependency)")
                .beginControlFlow("try")
                .addStatement("Class<?> fabricLoader = Class.forName($S)",
                        "net.fabricmc.loader.api.FabricLoader")
                .addStatement("Object instance = fabricLoader.getMethod($S).invoke(null)", "getInstance")
                .addStatement("return ($T) fabricLoader.getMethod($S).invoke(instance)", pathClass, "getConfigDir")
                .nextControlFlow("catch (Exception ignored)")
                .endControlFlow()
                .addComment("Try NeoForge (using reflection)")
                .beginControlFlow("try")
                .addStatement("Class<?> fmlPaths = Class.forName($S)",
                        "net.neoforged.fml.loading.FMLPaths")
                .addStatement("Object configDir = fmlPaths.getField($S).get(null)", "CONFIGDIR")
                .addStatement("return ($T) configDir.getClass().getMethod($S).invoke(configDir)", pathClass, "get")
                .nextControlFlow("catch (Exception ignored)")
                .endControlFlow()
                .addComment("Fallback: .minecraft/config")
                .addStatement("return $T.get(System.getProperty($S)).resolve($S).resolve($S)",
                        pathsClass, "user.home", ".minecraft", "config")
                .build());
    }

    /**
     * The public instance save recomputes the directory and path on each call and overloads the
     * private static save(Path, wrapper) by signature.
     */
    private void addPublicSaveMethod(TypeSpec.Builder classBuilder, String filePathExpr) {
        ClassName pathClass = ClassName.get(Path.class);

        classBuilder.addMethod(MethodSpec.methodBuilder("save")
                .addModifiers(Modifier.PUBLIC)
                .addStatement("$T configDir = getConfigDir()", pathClass)
                .addStatement("$T file = $L", pathClass, filePathExpr)
                .addStatement("save(file, this)")
                .build());
    }

    /**
     * config is always a wrapper instance, so getSuperclass is the model class. Only fields
     * declared directly on the model are written, static ones included, in reflection order;
     * fields inherited from the model's own superclasses are skipped.
     */
    private void addWriteWithCommentsMethod(TypeSpec.Builder classBuilder, ClassName wrapperClass, String formatName) {
        ClassName commentClass = ClassName.get("from.discorde.ucl.common.config.annotations", "Comment");

        MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder("writeWithComments")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .addParameter(ClassName.get("java.io", "Writer"), "writer")
                .addParameter(wrapperClass, "config")
                .addException(ClassName.get("java.io", "IOException"))
                .addStatement("java.lang.reflect.Field[] fields = config.getClass().getSuperclass().getDeclaredFields()");

        // Each branch appends a loop over fields, the local declared just above.
        switch (formatName) {
            case "TOML" -> addTomlWriteLogic(methodBuilder, commentClass);
            case "YAML" -> addYamlWriteLogic(methodBuilder, commentClass);
            default -> addJsonWriteLogic(methodBuilder, commentClass);
        }

        classBuilder.addMethod(methodBuilder.build());
    }

    /**
     * The separator comes before each field except the first, so a comment line sits between the
     * comma and its key. Example with a = 1 and b = true, where b has comment "text": the output
     * is {, then   "a": 1, then   // text, then   "b": true, then }. Values use MAPPER, so a
     * nested object spans several lines, and a read failure writes null.
     */
    private void addJsonWriteLogic(MethodSpec.Builder methodBuilder, ClassName commentClass) {
        methodBuilder
                .addStatement("writer.write(\"{\\n\")")
                .addStatement("boolean first = true")
                .beginControlFlow("for (java.lang.reflect.Field field : fields)")
                .addStatement("field.setAccessible(true)")
                .beginControlFlow("if (!first)")
                .addStatement("writer.write(\",\\n\")")
                .endControlFlow()
                .addStatement("first = false")
                .addComment("Write comment if present")
                .beginControlFlow("if (field.isAnnotationPresent($T.class))", commentClass)
                .addStatement("$T comment = field.getAnnotation($T.class)", commentClass, commentClass)
                .addStatement("writer.write(\"  // \" + comment.value() + \"\\n\")")
                .endControlFlow()
                .addComment("Write field")
                .addStatement("writer.write(\"  \\\"\" + field.getName() + \"\\\": \")")
                .beginControlFlow("try")
                .addStatement("Object value = field.get(config)")
                .addStatement("writer.write(MAPPER.writeValueAsString(value))")
                .nextControlFlow("catch (Exception e)")
                .addStatement("writer.write(\"null\")")
                .endControlFlow()
                .endControlFlow()
                .addStatement("writer.write(\"\\n}\")");
    }

    /**
     * Writes one "key = value" line per field with "#" comments. Strings are quoted after
     * JsonStringEncoder escaping, so x"y is written as name = "x\"y", and numbers and booleans use
     * toString. Other values are serialised as a one-entry map, so the mapper writes the key
     * itself, and a failure writes key = "error".
     */
    private void addTomlWriteLogic(MethodSpec.Builder methodBuilder, ClassName commentClass) {
        methodBuilder
                .beginControlFlow("for (java.lang.reflect.Field field : fields)")
                .addStatement("field.setAccessible(true)")
                .addComment("Write comment if present")
                .beginControlFlow("if (field.isAnnotationPresent($T.class))", commentClass)
                .addStatement("$T comment = field.getAnnotation($T.class)", commentClass, commentClass)
                .addStatement("writer.write(\"# \" + comment.value() + \"\\n\")")
                .endControlFlow()
                .addComment("Write field")
                .addStatement("String key = field.getName() + \" = \"")
                .beginControlFlow("try")
                .addStatement("Object value = field.get(config)")
                .beginControlFlow("if (value instanceof String)")
                .addStatement("writer.write(key + \"\\\"\" + new String($T.getInstance().quoteAsString((String) value)) + \"\\\"\")",
                        ClassName.get("com.fasterxml.jackson.core.io", "JsonStringEncoder"))
                .nextControlFlow("else if (value instanceof Boolean || value instanceof Number)")
                .addStatement("writer.write(key + value)")
                .nextControlFlow("else")
                .addComment("Fallback to Jackson serialization for complex objects")
                .addStatement("writer.write(MAPPER.writeValueAsString(java.util.Collections.singletonMap(field.getName(), value)).trim())")
                .endControlFlow()
                .addStatement("writer.write(\"\\n\")")
                .nextControlFlow("catch (Exception e)")
                .addStatement("writer.write(key + \"\\\"error\\\"\\n\")")
                .endControlFlow()
                .endControlFlow();
    }

    /**
     * Same shape as TOML but with "key: value". For complex values the YAML mapper output begins
     * with a "---" document marker, which is removed so that the entry merges into the single
     * surrounding document; the result is trimmed before the newline is added.
     */
    private void addYamlWriteLogic(MethodSpec.Builder methodBuilder, ClassName commentClass) {
        methodBuilder
                .beginControlFlow("for (java.lang.reflect.Field field : fields)")
                .addStatement("field.setAccessible(true)")
                .addComment("Write comment if present")
                .beginControlFlow("if (field.isAnnotationPresent($T.class))", commentClass)
                .addStatement("$T comment = field.getAnnotation($T.class)", commentClass, commentClass)
                .addStatement("writer.write(\"# \" + comment.value() + \"\\n\")")
                .endControlFlow()
                .addComment("Write field")
                .addStatement("String key = field.getName() + \": \"")
                .beginControlFlow("try")
                .addStatement("Object value = field.get(config)")
                .beginControlFlow("if (value instanceof String)")
                .addStatement("writer.write(key + \"\\\"\" + new String($T.getInstance().quoteAsString((String) value)) + \"\\\"\")",
                        ClassName.get("com.fasterxml.jackson.core.io", "JsonStringEncoder"))
                .nextControlFlow("else if (value instanceof Boolean || value instanceof Number)")
                .addStatement("writer.write(key + value)")
                .nextControlFlow("else")
                .addComment("Fallback to Jackson serialization for complex objects")
                .addStatement("String yaml = MAPPER.writeValueAsString(java.util.Collections.singletonMap(field.getName(), value))")
                .addComment("Remove leading --- if present")
                .addStatement("yaml = yaml.replaceFirst(\"^---\\\\n\", \"\")")
                .addStatement("writer.write(yaml.trim())")
                .endControlFlow()
                .addStatement("writer.write(\"\\n\")")
                .nextControlFlow("catch (Exception e)")
                .addStatement("writer.write(key + \"\\\"error\\\"\\n\")")
                .endControlFlow()
                .endControlFlow();
    }
}
