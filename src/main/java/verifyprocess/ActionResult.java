package verifyprocess;

/**
 * One frame's reading for a liveness action: the action code and its value.
 */
public class ActionResult {
    private final int type;
    /**
     * Immutable; what value measures depends on type.
     */
    private final float value;

    public ActionResult(int type, float value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public float getValue() {
        return value;
    }
}
