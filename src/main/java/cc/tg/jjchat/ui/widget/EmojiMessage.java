/*
 * A plain bean for an emoji message body; b and h stay null when the JSON omits them, and isValid
 * then rejects the message.
 */
package cc.tg.jjchat.ui.widget;

/**
 * Body of an emoji message (content type 3), parsed from JSON such as {"b":1,"h":2}. b and h
 * pick the asset emoji/bq{b}{h}@2x.png (see EmojiUtils).
 */
public class EmojiMessage {

    private Integer b;

    private Integer h;

    public Integer getB() {
        return b;
    }

    public void setB(Integer b) {
        this.b = b;
    }

    public Integer getH() {
        return h;
    }

    public void setH(Integer h) {
        this.h = h;
    }

    /**
     * True when both indexes are present and not negative.
     */
    public boolean isValid() {
        // The null checks come first, so the unboxing in b >= 0 never meets a null.
        return b != null && h != null && b >= 0 && h >= 0;
    }
}
