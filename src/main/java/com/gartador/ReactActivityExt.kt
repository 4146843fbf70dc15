package com.gartador

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.facebook.react.ReactActivity

/**
 * Restarts the MemberApp entirely making sure to clear away all the caches of the current app
 * process.
 *
 * This the best way to get a full reset of the MemberApp since it relies on the default app intent
 * (typically your launcher activity) to start a fresh instance of the MemberApp even when the user
 * may have deep linked to a "middle" or "end" activity to enter the app.
 */
fun ReactActivity.reloadRNApp() = triggerRebirth(this)

/**
 * The restart intent and this process's pid are put into the RestartActivity intent under these
 * extra names.
 */
const val KEY_RESTART_INTENTS = "memberapp_restart_intents"
const val KEY_MAIN_PROCESS_PID = "memberapp_main_process_pid"


/**
 * This method will create and execute an intent to completely restart the current app. To use
 * this method you must declare [RestartActivity] in the application AndroidManifest.xml,
 * otherwise you will hit an exception when the activity can't be resolved.
 *
 * You can trigger this anywhere by passing the current activity context and it will sort out the
 * details of restarting the component that should be started as the "entry point" of your
 * application (typically your launcher activity).
 */
internal fun triggerRebirth(activity: Activity) {
  val context: Context = activity
  // getRestartIntent throws IllegalStateException when no launch activity resolves.
  val restartIntent =
      requireNotNull(
          getRestartIntent(context)
      ) { "intents cannot be empty" }
  // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK. It clears the existing task
  // so the launch activity starts as its root, even after a deep link.
  restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)


  val intent =
      Intent(context, RestartActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The restart intent goes in as a one-element parcelable list.
        putParcelableArrayListExtra(KEY_RESTART_INTENTS, arrayListOf(restartIntent))
        // The pid of the process that triggered the restart is recorded alongside it.
        putExtra(KEY_MAIN_PROCESS_PID, android.os.Process.myPid())
      }
  activity.startActivity(intent)

}

/** Returns the Restart Intent. */
private fun getRestartIntent(context: Context): Intent? {
  val packageName = context.packageName
  val packageManager = context.packageManager

  // On leanback (TV) devices the leanback launch intent is preferred. When it is null, the regular
  // launch intent is used.
  val leanbackIntentForPackage =
      if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK))
          packageManager.getLeanbackLaunchIntentForPackage(packageName)
      else null
  return leanbackIntentForPackage
      ?: packageManager.getLaunchIntentForPackage(packageName)
      ?: throw IllegalStateException(
          "Unable to determine default activity for $packageName. " +
              "Does an activity specify the DEFAULT category in its intent filter?"
      )
}
