/*
 * Empty class with no fields or methods.
 */
package app.command.action;

public class NoOpHolder {
}
