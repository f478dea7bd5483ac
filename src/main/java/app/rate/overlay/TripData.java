/*
 * Immutable record of one trip offer: the fare, plus the miles and minutes of the pickup leg and
 * of the trip itself. It has value equality, hashing and a readable toString.
 */
package app.rate.overlay;

public final class TripData {
    public final double fare;
    public final double pickupMiles;
    public final double pickupMinutes;
    public final double tripMiles;
    public final double tripMinutes;

    public TripData(double fare,
                    double pickupMiles,
                    double pickupMinutes,
                    double tripMiles,
                    double tripMinutes) {
        this.fare = fare;
        this.pickupMiles = pickupMiles;
        this.pickupMinutes = pickupMinutes;
        this.tripMiles = tripMiles;
        this.tripMinutes = tripMinutes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TripData)) {
            return false;
        }
        TripData o = (TripData) other;
        // Double.compare makes NaN equal to itself and 0.0 unequal to -0.0, which matches the
        // bit-based hashCode below.
        return Double.compare(this.fare, o.fare) == 0
                && Double.compare(this.pickupMiles, o.pickupMiles) == 0
                && Double.compare(this.pickupMinutes, o.pickupMinutes) == 0
                && Double.compare(this.tripMiles, o.tripMiles) == 0
                && Double.compare(this.tripMinutes, o.tripMinutes) == 0;
    }

    @Override
    public final int hashCode() {
        // Works out to h = fare, then h = h*31 + next for pickupMiles, pickupMinutes, tripMiles
        // and tripMinutes in turn. Overflow wraps silently.
        return Double.hashCode(this.tripMinutes)
                + (Double.hashCode(this.tripMiles)
                + ((Double.hashCode(this.pickupMinutes)
                + ((Double.hashCode(this.pickupMiles) + (Double.hashCode(this.fare) * 31)) * 31)) * 31)) * 31;
    }

    @Override
    public final String toString() {
        return "TripData(fare=" + this.fare
                + ", pickupMiles=" + this.pickupMiles
                + ", pickupMinutes=" + this.pickupMinutes
                + ", tripMiles=" + this.tripMiles
                + ", tripMinutes=" + this.tripMinutes + ")";
    }
}
