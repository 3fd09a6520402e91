// Stand-in for UpdateAppUtils (packages update, model, listener), which no registry serves here.
// Written from the app's callers only.
package model;

/**
 * Look of the update dialog. The library offers several ready-made looks by name ("PLENTIFUL" is
 * the one the app asks for); this stand-in draws one plain dialog whatever the name.
 */
public class UiConfig {
    public void setUiType(String uiType) {
    }
}
