package unnamed;

/**
 * The screen that the editor types into.
 */
public interface InputScreen {
    /**
     * Called when the editor is left. ChatScreen reloads its key map and repaints.
     */
    void goBack();

    /** Where sent text is stored. */
    Chat getStore();

    void refresh();
}
