/*
 * Counts exercise repetitions from accelerometer readings and reports each new total through
 * onCount, posted to the main looper. start registers the listener on the default accelerometer
 * and stop unregisters it. Each event becomes a delta: the acceleration magnitude minus standard
 * gravity. For "plank" the count is seconds held still; for other exercises a rep is a dip below a
 * per-exercise lower threshold followed by a rise above an upper one.
 */
package ru.torbevo.app.logic

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import kotlin.math.sqrt

class RepCounter(context: Context, private val exercise: String) {

    private val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val main = Handler(Looper.getMainLooper())
    private var counted = 0
    var onCount: (Int) -> Unit = {}

    // rep exercises: phase-based counting (dip below thresholdDown, then rise above thresholdUp)
    private var inDip = false
    private var lastRepAt = 0L
    private val refractoryMs = 550L
    /**
     * For "pushup", a delta of −2.5 sets the dip and a later delta of 3.0 passes 2.6 to complete a
     * rep, unless the previous rep was counted within 550 ms.
     */
    private val thresholdDown = when (exercise) { "jump" -> -4.5f; "pushup" -> -2.2f; else -> -2.8f }
    private val thresholdUp = when (exercise) { "jump" -> 6.5f; "pushup" -> 2.6f; else -> 3.4f }

    // plank: count ~1/sec while phone is still
    private var lastTickAt = 0L
    private var seconds = 0

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event == null || event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
            val x = event.values[0]; val y = event.values[1]; val z = event.values[2]
            val magnitude = sqrt(x * x + y * y + z * z)
            val delta = magnitude - SensorManager.GRAVITY_EARTH
            val now = System.currentTimeMillis()

            if (exercise == "plank") {
                val tilt = sqrt((x * x + y * y).toDouble()).toFloat()
                if (delta < 1.2f && tilt < 2.5f && now - lastTickAt >= 1000) {
                    lastTickAt = now; seconds += 1; counted = seconds
                    main.post { onCount(counted) }
                }
                return
            }

            if (delta < thresholdDown) inDip = true
            if (inDip && delta > thresholdUp) {
                // The dip is cleared even when the refractory check fails, so a rise that comes
                // too soon is used up rather than counted later.
                inDip = false
                if (now - lastRepAt > refractoryMs) {
                    lastRepAt = now; counted += 1
                    main.post { onCount(counted) }
                }
            }
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    fun start() {
        val s = sm ?: return
        val acc = s.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (acc != null) s.registerListener(listener, acc, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() { runCatching { sm?.unregisterListener(listener) } }

    fun count(): Int = counted

    fun isSensorAvailable(): Boolean = sm?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
}
