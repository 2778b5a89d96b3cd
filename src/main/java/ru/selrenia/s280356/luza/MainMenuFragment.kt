/*
 * Runs the app's side menu: the login and logout buttons, account details, the taxi title and
 * phone, and a list of menu entries. The list adapter is rebuilt from four fields: currency,
 * showNewOrder, showEnterPromo and customItems. Every change to those fields is followed by
 * assigning a fresh adapter. In onResume the fragment registers with MainActivity's three callback
 * lists under one key, and it removes those entries in onPause. A click closes the menu first and
 * runs the chosen action on the main thread after a short delay.
 */
package ru.selrenia.s280356.luza

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import ru.selrenia.s280356.luza.databinding.FragmentMainMenuBinding

/**
 * Milliseconds between toggling the menu and running the action the user picked.
 */
private const val CLOSE_DELAY = 300L

/**
 * Key used both to add and to remove this fragment's callbacks, so removeCallback finds the
 * entries that addCallback made.
 */
private const val FRAGMENT_NAME = "FragmentMainMenu"

class MainMenuFragment : Fragment(), OffsetUpdates, CurrentCityUpdates, AccountInfoUpdates {

    private var _binding: FragmentMainMenuBinding? = null
    /**
     * Usable only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!

    /**
     * Posts on the main looper, so delayed actions can touch views and the activity.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var currency = Currency.USD
    private var showNewOrder = false
    private var showEnterPromo = false

    /**
     * Holds the current city's extra entries; a CUSTOM click indexes into this list by position.
     */
    private var customItems = ArrayList<CustomMenuItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Keeps an existing binding instead of inflating a second one.
        if (_binding == null) {
            _binding = FragmentMainMenuBinding.inflate(inflater, container, false)
        }

        // Throws ClassCastException if the host is any activity other than MainActivity.
        val mainActivity = activity as MainActivity

        binding.bLogin.setOnClickListener {
            mainActivity.toggleMainMenu()
            handler.postDelayed({
                mainActivity.showLoginDialog(LoginOrigins.MAIN_MENU)
            }, CLOSE_DELAY)
        }
        binding.bLogout.setOnClickListener {
            mainActivity.toggleMainMenu()
            handler.postDelayed({
                mainActivity.showLogoutConfirmation()
            }, CLOSE_DELAY)
        }

        val lm = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.rvMainMenu.layoutManager = lm
        // Replaced only when city info is present; otherwise the empty list from the field
        // initializer stays.
        mainActivity.taxiInfo?.currentCityInfo?.menuItems?.let {
            customItems = it
        }

        // The promo entry is offered only while a user is logged in.
        showEnterPromo = (mainActivity.userInfo != null)
        binding.rvMainMenu.adapter = menuAdapter

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        // Applies the current offsets and account state at once instead of waiting for the next
        // update.
        onOffsetsUpdate(mainActivity.windowOffsets)
        mainActivity.offsetsUpdatesCallbacks.addCallback(FRAGMENT_NAME, this)
        mainActivity.currentCityCallbacks.addCallback(FRAGMENT_NAME, this)
        mainActivity.userInfoUpdatesCallbacks.addCallback(FRAGMENT_NAME, this)
        onAccountInfoUpdate(mainActivity.userInfo)
        mainActivity.taxiInfo?.let { taxiInfo ->
            onCurrentCityChange(taxiInfo.currentCity, false)
        }
    }

    override fun onPause() {
        super.onPause()
        val mainActivity = activity as MainActivity
        // Unregistering here stops the updates from reaching this fragment while it is paused.
        mainActivity.offsetsUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
        mainActivity.currentCityCallbacks.removeCallback(FRAGMENT_NAME)
        mainActivity.userInfoUpdatesCallbacks.removeCallback(FRAGMENT_NAME)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept alive.
        _binding = null
    }

    /**
     * Each read builds a new adapter from the current fields, so assigning this to
     * rvMainMenu.adapter is how the list refreshes.
     */
    private val menuAdapter: MainMenuAdapter
        get() = MainMenuAdapter(requireContext(), currency, showNewOrder, showEnterPromo, customItems) { type, customPos ->
            val mainActivity = activity as? MainActivity ?: return@MainMenuAdapter
            mainActivity.toggleMainMenu()
            handler.postDelayed({
                when (type) {
                    MainMenuItem.NEW_ORDER -> {
                        // Order 0 with two addresses, such as a pickup and one destination, opens
                        // the second step; with one address it opens the first step; with no saved
                        // order it shows nothing.
                        val order = mainActivity.loadOrderInfo(0) ?: return@postDelayed
                        if (order.addresses.size > 1) {
                            mainActivity.showNewOrderSecond()
                        } else {
                            mainActivity.showNewOrderFirst()
                        }
                    }
                    MainMenuItem.ORDERS -> mainActivity.showOrders(true)
                    MainMenuItem.TARIFFS -> mainActivity.showTariffs()
                    MainMenuItem.ENTER_PROMO -> mainActivity.showAddPromoDialog()
                    MainMenuItem.RULES -> mainActivity.showRules()
                    MainMenuItem.ABOUT -> mainActivity.showAboutDialog()
                    MainMenuItem.SHARE -> mainActivity.shareApplication()
                    MainMenuItem.CUSTOM -> {
                        // For CUSTOM entries, customPos is an index into customItems.
                        val customItem = customItems[customPos]
                        mainActivity.showCustomPage(customItem.page, customItem.title)
                    }
                }
            }, CLOSE_DELAY)
        }

    /**
     * Needs a live view, because it reaches the binding.
     */
    fun toggleNewOrderItem(show: Boolean) {
        showNewOrder = show
        binding.rvMainMenu.adapter = menuAdapter
    }

    override fun onOffsetsUpdate(offsets: Rect) {
        // Moves the guidelines by the window offsets; no offset is applied on the right.
        binding.gTopGuide.setGuidelineBegin(offsets.top)
        binding.gBottomGuide.setGuidelineEnd(offsets.bottom)
        binding.gLeftGuide.setGuidelineBegin(offsets.left)
    }

    /**
     * Ignores both arguments and reads the city from the activity's taxiInfo.
     */
    override fun onCurrentCityChange(city_id: Int, by_user: Boolean) {
        val mainActivity = activity as MainActivity
        // Without taxiInfo or currentCityInfo, the previous title, phone and currency stay.
        mainActivity.taxiInfo?.let { taxiInfo ->
            taxiInfo.currentCityInfo?.let { city ->
                binding.tvTaxiTitle.text = city.short_taxi_title
                binding.tvTaxiPhone.text = city.phone
                currency = city.currency
                customItems = city.menuItems
                binding.rvMainMenu.adapter = menuAdapter
            }
        }
    }

    override fun onAccountInfoUpdate(info: UserInfo?) {
        // Updates can arrive while the fragment is detached; touching the views then would fail.
        if (!isAdded) return
        if (info == null) {
            binding.bLogin.visibility = View.VISIBLE
            binding.gUserInfo.visibility = View.GONE
            binding.tvAccount.visibility = View.GONE
            binding.tvBonuses.visibility = View.GONE
            showEnterPromo = false
            binding.rvMainMenu.adapter = menuAdapter
        } else {
            binding.bLogin.visibility = View.GONE
            binding.gUserInfo.visibility = View.VISIBLE
            binding.tvAccountInfo.text = info.phone
            if (info.bonuses > 0) {
                val bonuses = info.bonuses.toInt()
                // The bonus count serves both to pick the plural form and as the format argument.
                binding.tvBonuses.text = requireContext().resources.getQuantityString(R.plurals.main_menu_bonuses, bonuses, bonuses)
                binding.tvBonuses.visibility = View.VISIBLE
            } else {
                binding.tvBonuses.visibility = View.GONE
            }
            // The balance is shown only when positive, formatted with the user's currency.
            if (info.account > 0) {
                val account = info.account.toInt()
                binding.tvAccount.text = resources.getString(R.string.main_menu_account, account, info.currency.toString(requireContext()))
                binding.tvAccount.visibility = View.VISIBLE
            } else {
                binding.tvAccount.visibility = View.GONE
            }
            showEnterPromo = true
            binding.rvMainMenu.adapter = menuAdapter
        }
    }

    override fun keyboardOffsetsChanged(offsets: Rect) {

    }
}
