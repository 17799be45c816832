package unnamed;

/**
 * Steering rule read by BonusCalculator: within nearRange an object whose mask shares a bit with
 * this rule's mask is moved by nearForce, else within farRange by farForce. A negative force
 * pushes it away, a positive one pulls it closer.
 */
public final class Template {
    int nearRange;
    int nearForce;
    int farRange;
    int farForce;
    int mask;

    public Template() {
    }

    public Template(int nearRange, int nearForce, int farRange, int farForce, int mask) {
        this.nearRange = nearRange;
        this.nearForce = nearForce;
        this.farRange = farRange;
        this.farForce = farForce;
        this.mask = mask;
    }
}
