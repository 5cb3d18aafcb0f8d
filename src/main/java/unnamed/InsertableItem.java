package unnamed;

/**
 * Content that the menu can insert into the editor.
 */
public interface InsertableItem {
}
