/*
 * Wraps a file attachment as an incoming message from the file's contact, with the current time
 * and an empty body.
 */
package unnamed;

public final class AttachmentMessage extends Message {
    private FileInfo fileInfo;

    public AttachmentMessage(Chat chat, FileInfo fileInfo) {
        super(chat, fileInfo.getContact(), NumberParser.currentTime(false), "");
        this.fileInfo = fileInfo;
    }

    public final FileInfo getAttachment() {
        return fileInfo;
    }
}
