package cn.jiguang.device;

import android.content.Context;
import android.widget.Toast;

// Shows a message to the user, posted to the main looper by DeviceUtils.showNotification
final class ShowMessageTask implements Runnable {
    private final Context context;
    private final String message;

    ShowMessageTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
