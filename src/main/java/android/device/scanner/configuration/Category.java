/*
 * Declares an empty public class with no fields or methods of its own.
 */
package android.device.scanner.configuration;

public class Category {
}
