/*
 * Holds a Category reference passed in at construction, kept final.
 */
package android.device.scanner.configuration;

public class Category$Reader {
    final Category category;

    public Category$Reader(Category category) {
        this.category = category;
    }
}
