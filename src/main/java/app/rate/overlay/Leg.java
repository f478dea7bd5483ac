/*
 * Immutable pair of a duration in minutes and a distance in miles, with value equality and
 * hashing.
 */
package app.rate.overlay;

public final class Leg {
    public final double minutes;
    public final double miles;

    public Leg(double minutes, double miles) {
        this.minutes = minutes;
        this.miles = miles;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Leg)) {
            return false;
        }
        Leg o = (Leg) other;
        // Double.compare makes NaN equal to itself and 0.0 unequal to -0.0, which matches the
        // bit-based Double.hashCode used below.
        return Double.compare(this.minutes, o.minutes) == 0
                && Double.compare(this.miles, o.miles) == 0;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.miles) + (Double.hashCode(this.minutes) * 31);
    }

    @Override
    public final String toString() {
        return "Leg(minutes=" + this.minutes + ", miles=" + this.miles + ")";
    }
}
