package lansavan.cd.sdk.tools;

import java.util.Timer;
import java.util.TimerTask;

import lansavan.cd.sdk.base.OnCallBackListener;

/**
 * A background timer that ticks once a second for as long as the process lives.
 */
public class TimerTools {

    public static Timer startTimer(final OnCallBackListener listener) {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onCallBack("");
            }
        }, 1000, 1000);
        return timer;
    }
}
