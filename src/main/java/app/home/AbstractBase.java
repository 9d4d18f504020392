/*
 * Declares an empty abstract class in this package, with no fields or methods.
 */
package app.home;

public abstract class AbstractBase {
}
