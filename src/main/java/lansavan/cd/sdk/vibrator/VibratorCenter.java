/*
 * Builds a one-shot vibration pattern from a pause, a pulse length and a repeat count. From Oreo
 * on it plays the pattern as a waveform with amplitudes; before Oreo it plays a plain timing
 * pattern.
 */
package lansavan.cd.sdk.vibrator;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import lansavan.cd.sdk.log.LogCenter;

public class VibratorCenter {

    /**
     * Waits delayMs, then vibrates durationMs, the pair played count times, at amplitude (1-255;
     * systems before Oreo ignore it). OtherCenter passes 30, length * 35, 1, 14.
     */
    public void makeVibrator(Activity activity, int delayMs, int durationMs, int count, int amplitude) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator() || durationMs <= 0 || count <= 0) {
            LogCenter.e("vibrator unavailable or nothing to play");
            return;
        }
        // Timings alternate off and on, starting with the pause. Off slots keep amplitude 0 and
        // each on slot gets the amplitude clamped to 1..255: count 2, delay 30, duration 100 and
        // amplitude 300 give timings 30, 100, 30, 100 and amplitudes 0, 255, 0, 255.
        long[] timings = new long[count * 2];
        int[] amplitudes = new int[count * 2];
        for (int i = 0; i < count; i++) {
            timings[i * 2] = delayMs;
            timings[i * 2 + 1] = durationMs;
            amplitudes[i * 2 + 1] = Math.max(1, Math.min(255, amplitude));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A repeat index of -1 plays the pattern once, with no loop.
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
        } else {
            vibrator.vibrate(timings, -1);
        }
    }
}
