package vt.ret.dp.vo;

/**
 * Holder for one step of an evolution chain: icon (drawable id), name and method.
 */
public class EvolutionVO {
    int id;
    String name;
    String method;

    public EvolutionVO(int id, String name, String method) {
        this.id = id;
        this.name = name;
        this.method = method;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMethod() {
        return method;
    }
}
