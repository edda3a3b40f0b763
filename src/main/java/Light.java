/*
 * The Light class defines a messenger that is used as the Thread that represents the light
 * placed next to a station on a rail.
 */
class Light extends ReserveableMessenger {

    // Default constructor that sets the initial thread period and the initial state
    public Light(ObjectManager manager) {
        super(manager);
        // Lights start active, that is GREEN.
        period = LIGHT_REFRESH;
        activate();
    }

    /*
     * Unreserves the light and sets the color to GREEN.
     */
    @Override
    synchronized void unreserve() {
        // Both reserve and unreserve set GREEN before the superclass call, so a light is never
        // left RED by these calls.
        state = GREEN;
        super.unreserve();
    }

    /*
     * Reserves the light after setting the color to GREEN. Lights don't do divert.
     */
    @Override
    synchronized void reserve() {
        state = GREEN;
        super.reserve();
    }

    @Override
    public String toString(){
        return super.toString();
    }

}
