package com.calrovik.app.helper;

public class UUIDCleaner {

    /**
     * Utility method to clean the UUID.
     * <p/>
     * Some UUIDs have additional content separated by a slash; only the part before the
     * first slash is returned.
     *
     * @param uuidCommand The user action content which need to retrieve the pure UUID
     * @return Uuid which can be used as a command content for Miniserver
     */
    public static String getCleanUUID(String uuidCommand) {

        // A null input is returned unchanged; "a/b/c" returns "a".
        if (uuidCommand != null && uuidCommand.contains("/")) {
            String[] uuidParts = uuidCommand.split("/");
            uuidCommand = uuidParts[0];
        }

        return uuidCommand;
    }
}
