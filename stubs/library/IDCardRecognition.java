// Stand-in for an ID-card recognition library. No reader exists here: run() finds no card reader
// and returns without calling the listener.
package library;

import android.app.Activity;
import android.util.Log;

import com.grg.idcard.IDCardMsg;

public class IDCardRecognition implements Runnable {
    public interface IDCardRecListener {
        void onResp(IDCardMsg info);
    }

    public volatile boolean running;

    public IDCardRecognition(Activity activity, IDCardRecListener listener) {
    }

    @Override
    public void run() {
        running = true;
        Log.w("IDCardRecognition", "no ID card reader found");
        running = false;
    }

    public void close() {
        running = false;
    }
}
