/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package android.device.scanner.configuration;

public final class IntentKeys {
}
