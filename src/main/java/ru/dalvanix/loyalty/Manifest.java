package ru.dalvanix.loyalty;

/**
 * Each permission name starts with this build's APPLICATION_ID, so it changes with the flavor.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "ru.dalvanix.loyalty.bufetfm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "ru.dalvanix.loyalty.bufetfm.permission.MAPS_RECEIVE";
    }
}
