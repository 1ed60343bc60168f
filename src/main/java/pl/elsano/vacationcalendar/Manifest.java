/*
 * Exposes one permission name as a string constant in a nested class.
 */
package pl.elsano.vacationcalendar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pl.example.vacationcalendar.permission.C2D_MESSAGE";
    }
}
