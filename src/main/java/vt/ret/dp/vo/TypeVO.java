package vt.ret.dp.vo;

/**
 * Holder pairing a row head with its type-chart multipliers.
 */
public class TypeVO {
    String head;
    double[] type;

    public TypeVO(String head, double[] type) {
        this.head = head;
        this.type = type;
    }

    public String getHead() {
        return head;
    }

    public double[] getType() {
        return type;
    }
}
