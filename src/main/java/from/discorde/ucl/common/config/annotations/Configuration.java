package from.discorde.ucl.common.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a configuration class that will be processed.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Configuration {
    /**
     * Location where the configuration file will be stored: ROOT or SUBDIRECTORY
     */
    ConfigurationLocation location() default ConfigurationLocation.SUBDIRECTORY;

    /**
     * Name of the configuration
     */
    String name();

    /**
     * Format of the configuration file (JSON5, TOML, or YAML)
     * Defaults to JSON5
     */
    ConfigurationFormat format() default ConfigurationFormat.JSON5;

    /**
     * Whether this configuration has a graphical interface available.
     * Defaults to true
     */
    boolean screen() default true;
}
