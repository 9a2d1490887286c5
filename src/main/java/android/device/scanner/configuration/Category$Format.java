/*
 * Holds a Category reference passed in at construction, kept final.
 */
package android.device.scanner.configuration;

public class Category$Format {
    final Category category;

    public Category$Format(Category category) {
        this.category = category;
    }
}
