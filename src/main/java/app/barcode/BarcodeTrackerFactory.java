/*
 * Supplies a Mobile Vision MultiProcessor with one tracker per detected barcode. Each tracker
 * reports the barcode's raw value to the factory's shared listener when that barcode first
 * appears; later updates of the same barcode are not reported.
 */
package app.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    /**
     * Read by each tracker at detection time, so changing it also affects trackers already
     * created; null silences them.
     */
    public BarcodeTrackerFactory.BarcodeListener listener;

    public BarcodeTrackerFactory() {
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker();
    }

    public interface BarcodeListener {
        void onBarcodeDetected(String value);
    }

    /**
     * Inner, non-static class so each tracker reads the factory's current listener.
     */
    public class BarcodeTracker extends Tracker<Barcode> {
        public BarcodeTracker() {
        }

        @Override
        public void onNewItem(int detectionId, Barcode barcode) {
            if (listener != null) {
                listener.onBarcodeDetected(barcode.rawValue);
            }
        }
    }
}
