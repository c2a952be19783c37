/*
 * Holds the outcome of one digest run: a success flag, extracted content, image URL and caption,
 * whether to take a thumbnail from the page, and accumulated messages.
 */
package cn.nortaro.newsreader.digest;

public class DigestResult {
    boolean captureThumbnail;
    /**
     * Stays null until appendMessage first runs, so getMessage returns null when nothing was
     * appended; later messages are joined with no separator.
     */
    StringBuffer message;
    StringBuffer content;
    StringBuffer imageCaption;
    StringBuffer imageUrl;
    /**
     * Starts false; ArticleDigester sets it explicitly before doing any work.
     */
    boolean success;

    public StringBuffer getContent() {
        return content;
    }

    public void appendMessage(String message) {
        if (this.message == null) {
            this.message = new StringBuffer();
        }
        this.message.append(message);
    }

    public void setContent(StringBuffer content) {
        this.content = content;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public StringBuffer getImageCaption() {
        return imageCaption;
    }

    public void setImageCaption(StringBuffer imageCaption) {
        this.imageCaption = imageCaption;
    }

    public void setCaptureThumbnail(boolean captureThumbnail) {
        this.captureThumbnail = captureThumbnail;
    }

    public StringBuffer getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(StringBuffer imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public StringBuffer getMessage() {
        return message;
    }

}
