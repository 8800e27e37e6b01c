// Stand-in for YetAnotherConfigLib's ControllerBuilder (no registry serves YACL): the widget that edits an option.
package dev.isxander.yacl3.api.controller;

public interface ControllerBuilder<T> {
    /** The value this widget takes when the player enters the given text. */
    T parse(String text);
}
