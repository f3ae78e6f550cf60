/*
 * The two resting states of a bottom sheet.
 */
package unnamed;

public enum SheetValue {
    Collapsed,
    Expanded
}
