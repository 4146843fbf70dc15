package com.gartador

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process

/**
 * Started by [triggerRebirth] in a process of its own: ends the process that asked for the restart,
 * starts the restart intents and finishes.
 */
class RestartActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Process.killProcess(intent.getIntExtra(KEY_MAIN_PROCESS_PID, -1))
    val intents = intent.getParcelableArrayListExtra<Intent>(KEY_RESTART_INTENTS).orEmpty()
    startActivities(intents.toTypedArray())
    finish()
  }
}
