/*
 * Checks the offer reminder path. NotificationPoster schedules an alarm at least
 * REMINDER_DELAY_MILLIS ahead, whose intent targets BrabeRelAlarmManager. Each time the alarm is
 * received, the receiver enqueues the unique lto_worker work, which stays a single entry.
 * WorkManager is set up first because the receiver reaches it.
 */
package com.jaldatra

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import app.notify.NotificationPoster
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OfferReminderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun reminderAlarmStartsTheOfferCheckOnce() {
        // Another test of this run may have set WorkManager up already (it stays for the run).
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
        // Taken before scheduling, so it gives a lower bound for the trigger time.
        val before = System.currentTimeMillis()

        NotificationPoster(context, Activity::class).scheduleNotification(69)

        // Robolectric's AlarmManager shadow records the alarm instead of firing it.
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        assertNotNull(alarm)
        assertTrue(alarm!!.triggerAtTime >= before + NotificationPoster.REMINDER_DELAY_MILLIS)
        // The pending intent's saved intent is what the receiver would get when the alarm fires.
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(BrabeRelAlarmManager::class.java.name, intent.component?.className)

        // The alarm fires twice; the unique work keeps the first check only.
        BrabeRelAlarmManager().onReceive(context, intent)
        BrabeRelAlarmManager().onReceive(context, intent)
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("lto_worker").get()
        // Two receipts leave one work entry under the unique name.
        assertEquals(1, work.size)
    }
}
