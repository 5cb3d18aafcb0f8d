package unnamed;

/**
 * What the menu hands its choice to.
 */
public interface KeyHandler {
    /**
     * Navigator calls this only when an item was chosen, never on Back.
     */
    void insertContent(InsertableItem item);
}
