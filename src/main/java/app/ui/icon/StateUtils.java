package app.ui.icon;

public class StateUtils {

    /**
     * True when the drawable state holds state_enabled.
     */
    public static boolean isEnabled(int[] stateSet) {
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                return true;
            }
        }
        return false;
    }
}
