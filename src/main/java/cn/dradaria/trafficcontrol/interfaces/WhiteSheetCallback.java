package cn.dradaria.trafficcontrol.interfaces;

/**
 * Answer of the white-sheet check: whether the data goes through the system app, and its id.
 */
public interface WhiteSheetCallback {

    void onResult(boolean isSendByNubia, String uuid);
}
