/*
 * Has no fields or behavior, only an empty public constructor.
 */
package pelrafen.tool.instasave.util;

public class Marker {
    public Marker() {

    }
}
