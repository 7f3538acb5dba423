package vt.ret.dp.vo;

/**
 * Holder pairing a form's icon (drawable id) with its caption.
 */
public class FormVO {
    int icon;
    String comment;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
