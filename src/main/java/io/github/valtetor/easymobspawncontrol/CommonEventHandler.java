package io.github.valtetor.easymobspawncontrol;

/**
 * Handles config reload events.
 */
public class CommonEventHandler {

    /**
     * Delegates to Storage.reload.
     */
    public static void onConfigReload() {
        Storage.reload();
    }
}
