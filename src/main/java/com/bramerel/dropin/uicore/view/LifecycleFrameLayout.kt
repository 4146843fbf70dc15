package com.bramerel.dropin.uicore.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Create static LifecycleFrameLayout with ability to listen to lifecycle event
 */
open class LifecycleFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tag = "LifecycleFrameLayout"

    /**
     * Keep track of the state of its previous lifecycle.
     */
    var previousLifecycleState: LifecycleState? = null

    /**
     * Keep track of the state of its current lifecycle.
     */
    var currentLifecycleState = LifecycleState.INITIALED

    /**
     * With no focus and both visibilities GONE, nothing can start or resume until the window and
     * the view each report VISIBLE.
     */
    private var windowFocus = false
    private var lastWindowVisibility = View.GONE
    private var lastViewVisibility = View.GONE

    /**
     * When [onAttachedToWindow] is executed, the view enters the ON_CREATED state.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onCreate()
    }

    private fun getViewStatus(value: Int) = when (value) {
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        View.GONE -> "GONE"
        else -> ""
    }

    /**
     * If the PAUSED state is detected before ON_DESTROYED, [onStop] will be performed in advance.
     */
    public override fun onDetachedFromWindow() {
        // A paused view is stopped before it is destroyed, so previousLifecycleState ends as
        // ON_STOPPED. A resumed view goes straight to ON_DESTROYED without a pause.
        if (currentLifecycleState == LifecycleState.ON_PAUSED) {
            onStop()
        }
        onDestroy()
        super.onDetachedFromWindow()
    }

    public override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The new visibility is passed directly, so it is stored only after the move.
        moveToState(windowFocus, visibility, lastViewVisibility)
        lastWindowVisibility = visibility
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        moveToState(hasWindowFocus, lastWindowVisibility, lastViewVisibility)
        windowFocus = hasWindowFocus
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        moveToState(windowFocus, lastWindowVisibility, visibility)
        lastViewVisibility = visibility
    }

    /**
     * Moves the lifecycle according to window focus and visibility.
     * A view that is focused is treated like one whose window has focus, so it stays ON_RESUMED.
     */
    private fun moveToState(hasWindowFocus: Boolean, windowVisibility: Int, viewVisibility: Int) {
        // Window and view both visible
        if (windowVisibility == View.VISIBLE && viewVisibility == View.VISIBLE) {
            // From ON_CREATED or ON_STOPPED the view first goes through onStart()
            if (arrayOf(LifecycleState.ON_CREATED, LifecycleState.ON_STOPPED)
                    .contains(currentLifecycleState)
            ) {
                // From ON_CREATED with focus, one callback runs onStart and then onResume.
                onStart()
            }
            // isFocused is this view's own focus, so a focused view resumes even while its window
            // lacks focus.
            if (hasWindowFocus || isFocused) {
                if (arrayOf(LifecycleState.ON_STARTED, LifecycleState.ON_PAUSED)
                        .contains(currentLifecycleState)
                ) {
                    onResume()
                }
            } else {
                // Without any focus a resumed view is paused
                if (currentLifecycleState == LifecycleState.ON_RESUMED) {
                    onPause()
                }
            }
        } else if (windowVisibility == View.GONE) {
            if (currentLifecycleState == LifecycleState.ON_RESUMED) {
                onPause()
            }

            // A paused view is stopped whenever its window is GONE, whatever its own visibility.
            if (currentLifecycleState == LifecycleState.ON_PAUSED) {
                onStop()
            }
        }
    }

    /**
     * previousLifecycleState stays null through the first transition. INITIALED to ON_CREATED
     * leaves it null, and ON_CREATED to ON_STARTED sets it to ON_CREATED.
     */
    private fun updateLifecycleState(previousState: LifecycleState, updateState: LifecycleState) {
        // INITIALED is never kept as the previous state
        if (previousState != LifecycleState.INITIALED) {
            previousLifecycleState = previousState
        }
        currentLifecycleState = updateState
    }

    /**
     * Called when the custom component is attached to the window. Developer may create a class that
     * inherited the class [LifecycleFrameLayout] to override the function.
     */
    open fun onCreate() {
        // moveToState reads currentLifecycleState, which only these base methods update, so
        // overrides must call super.
        updateLifecycleState(currentLifecycleState, LifecycleState.ON_CREATED)
    }

    /**
     * On calling [onDestroy], the custom component is being detached from the window.
     * Developer may create a class that inherited the class [LifecycleFrameLayout] to override the function.
     */
    open fun onDestroy() {
        updateLifecycleState(currentLifecycleState, LifecycleState.ON_DESTROYED)
    }

    /**
     * Moves the view to the resumed state.
     */
    open fun onResume() {
        updateLifecycleState(currentLifecycleState, LifecycleState.ON_RESUMED)
    }

    /**
     * Moves the view to the started state.
     */
    open fun onStart() {
        updateLifecycleState(currentLifecycleState, LifecycleState.ON_STARTED)
    }

    /**
     * Moves the view to the stopped state.
     */
    open fun onStop() {
        updateLifecycleState(currentLifecycleState, LifecycleState.ON_STOPPED)
    }

    /**
     * Moves the view to the paused state.
     */
    open fun onPause() {
        updateLifecycleState(currentLifecycleState, LifecycleState.ON_PAUSED)
    }
}
