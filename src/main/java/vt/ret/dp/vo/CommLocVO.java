package vt.ret.dp.vo;

/**
 * Mutable holder that pairs a text string with a version string. Both are set in the constructor
 * and can be replaced through setters, without validation.
 */
public class CommLocVO {
    String text;
    String ver;

    public CommLocVO(String text, String ver) {
        this.text = text;
        this.ver = ver;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
