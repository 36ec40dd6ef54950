// Stand-in for the company's common.lib.utils module: fire-and-forget permission request.
package common.lib.utils;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public final class RxPermissionsUtil {
    private RxPermissionsUtil() {
    }

    /** Requests the permissions and logs each result. */
    public static void requestPermissions(FragmentActivity activity, String... permissions) {
        new RxPermissions(activity).requestEach(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission p) {
                Log.i("RxPermissionsUtil", p.name + " granted:" + p.granted);
            }
        });
    }
}
