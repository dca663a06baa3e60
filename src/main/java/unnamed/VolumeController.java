/*
 * Abstract controller with a nested abstract callback that is handed the controller when its
 * volume changes.
 */
package unnamed;

public abstract class VolumeController {

    public abstract static class VolumeCallback {

        public abstract void onVolumeChanged(VolumeController controller);
    }
}
