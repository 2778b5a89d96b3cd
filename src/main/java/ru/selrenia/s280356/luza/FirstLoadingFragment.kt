/*
 * Shows a first-loading screen that asks MainActivity for taxi info and switches between loading,
 * error and offline layouts. onResume registers a network callback and a window-offsets callback,
 * then starts the request when the top-level online flag is set or shows the offline scene;
 * onPause removes both callbacks. Losing the network switches to offline, regaining it starts a
 * new request, and the retry button does the same. The infoIsLoading flag lets only one request
 * run at a time, whatever triggered it.
 */
package ru.selrenia.s280356.luza

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import ru.selrenia.s280356.luza.databinding.FragmentFirstLoadingBinding

private const val FRAGMENT_NAME = "FragmentFirstLoading"

class FirstLoadingFragment : Fragment(), OffsetUpdates {

    private var _binding: FragmentFirstLoadingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    /**
     * The last scene applied by switchSceneState.
     */
    private var currentState: SceneState? = null

    /**
     * Set while a request is pending; further calls from retry, reconnect or onResume are ignored
     * until the result callback clears it.
     */
    private var infoIsLoading = false

    /**
     * Manual and automatic disconnects both lead to the offline scene; reconnecting retries the
     * request.
     */
    private val networkStatusCallback = object : ConnectivityChecker.NetworkStatus {
        override fun onDisconnect() {
            switchSceneState(SceneState.OFFLINE)
        }

        override fun onConnected() {
            requestTaxiInfo()
        }

        override fun onManualDisconnect() {
            switchSceneState(SceneState.OFFLINE)
        }
    }

    private enum class SceneState {
        LOADING,
        ERROR,
        OFFLINE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // onDestroyView clears the binding, so each new view gets a freshly inflated one.
        if (_binding == null)
            _binding = FragmentFirstLoadingBinding.inflate(inflater, container, false)

        binding.bRetry.setOnClickListener {
            requestTaxiInfo()
        }

        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.blurred_map)
        binding.ivBG.image = bitmap

        return binding.root
    }

    /**
     * Clones the current constraints, sets the visibility of six views for the chosen scene, and
     * applies them. beginDelayedTransition must run before applyTo so the change is animated from
     * the old layout.
     */
    private fun switchSceneState(state: SceneState) {
        val cs = ConstraintSet()
        cs.clone(binding.root)
        TransitionManager.beginDelayedTransition(binding.root)
        when (state) {
            SceneState.LOADING -> {
                cs.setVisibility(R.id.tvLoading, View.VISIBLE)
                cs.setVisibility(R.id.pbIndicator, View.VISIBLE)
                cs.setVisibility(R.id.tvErrorMessage, View.GONE)
                cs.setVisibility(R.id.tvOfflineTitle, View.GONE)
                cs.setVisibility(R.id.tvOfflineMessage, View.GONE)
                cs.setVisibility(R.id.bRetry, View.GONE)
            }
            SceneState.ERROR -> {
                cs.setVisibility(R.id.tvLoading, View.GONE)
                cs.setVisibility(R.id.pbIndicator, View.GONE)
                cs.setVisibility(R.id.tvErrorMessage, View.VISIBLE)
                cs.setVisibility(R.id.tvOfflineTitle, View.GONE)
                cs.setVisibility(R.id.tvOfflineMessage, View.GONE)
                cs.setVisibility(R.id.bRetry, View.VISIBLE)
            }
            SceneState.OFFLINE -> {
                cs.setVisibility(R.id.tvLoading, View.GONE)
                cs.setVisibility(R.id.pbIndicator, View.GONE)
                cs.setVisibility(R.id.tvErrorMessage, View.GONE)
                cs.setVisibility(R.id.tvOfflineTitle, View.VISIBLE)
                cs.setVisibility(R.id.tvOfflineMessage, View.VISIBLE)
                cs.setVisibility(R.id.bRetry, View.VISIBLE)
            }
        }
        currentState = state
        cs.applyTo(binding.root)
    }

    private fun requestTaxiInfo() {
        if (infoIsLoading) {
            return
        }
        infoIsLoading = true

        switchSceneState(SceneState.LOADING)
        (activity as MainActivity).requestTaxiInfo(object: MainActivity.RequestTaxiInfoResult {
            override fun result(is_ok: Boolean) {
                // Success leaves the loading scene as it is, and so does a screen already gone. The
                // flag is cleared either way, so a later retry can run.
                if (!is_ok && _binding != null) {
                    switchSceneState(SceneState.ERROR)
                }
                infoIsLoading = false
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as MainActivity
        activity.connectivityChecker.addNetworkCallback(networkStatusCallback)
        // Applies the activity's current offsets at once, before registering for later updates.
        onOffsetsUpdate(activity.windowOffsets)
        activity.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, this)
        if (online) {
            requestTaxiInfo()
        } else {
            switchSceneState(SceneState.OFFLINE)
        }
    }

    /**
     * Mirrors onResume so no callback outlives the visible fragment.
     */
    override fun onPause() {
        super.onPause()
        val activity = activity as MainActivity
        activity.connectivityChecker.removeNetworkCallback(networkStatusCallback)
        activity.offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideSystemUI()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Guidelines are inset in pixels by the window offsets; a top offset of 48 places the top
     * guideline 48 px below the edge.
     */
    override fun onOffsetsUpdate(offsets: Rect) {
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gBottomGuide.setGuidelineEnd(offsets.bottom)
        binding.gRightGuide.setGuidelineEnd(offsets.right)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
    }

    /**
     * Keyboard offset changes do not affect this screen.
     */
    override fun keyboardOffsetsChanged(offsets: Rect) {
    }
}
