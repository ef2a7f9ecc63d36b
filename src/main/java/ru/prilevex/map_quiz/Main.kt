/*
 * Runs the quiz app inside a single activity. On creation it fills shared globals from resources
 * and preferences, loads countries and picks an ad network by locale. It then installs the
 * SwitchLayout presenter as content and shows the menu. Screens change through showView, which
 * builds a view for an index and, on the menu, preloads an interstitial that showInterstitial and
 * requestReview later consume; the ad and review callbacks turn presenter input back on. Games
 * sign-in passes through signIn, signInLauncher and handleAccount, which set the shared
 * leaderboardsClient used by fetchLeaderboard and submitScore and then call routeStart.
 */
package ru.prilevex.map_quiz

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.webkit.WebView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManagerFactory
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

import java.util.ArrayList
import java.util.HashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import com.google.android.gms.ads.AdRequest as AdMobRequest
import com.google.android.gms.ads.MobileAds as AdMobAds
import ads.AdLoader as AdMobInterstitial
import ads.AdLoadCallback as InterstitialAdLoadCallback

class Main : AppCompatActivity() {
    /**
     * Written only in onConfigurationChanged, which onWindowFocusChanged also calls with the
     * current configuration.
     */
    var landscape = false
        private set
    private var locked = false
    /**
     * With Yandex this holds one InterstitialAd for the activity's whole life, set in onCreate.
     * With AdMob it holds a loaded ad from its load until it is dismissed or fails to show, and is
     * null otherwise.
     */
    private var adObject: Any? = null
    /**
     * Read from the "zap" preference in onCreate. requestReview tests counter % 10, so 0, 10 and
     * 20 ask for a review while 21 shows an interstitial.
     */
    var counter = 0
    /**
     * Created on first access, and at the latest by setContentView in onCreate.
     */
    val presenter: SwitchLayout by lazy { SwitchLayout(this) }

    // true while a new interstitial should be loaded before the next menu screen
    private var adAllowed = true
    val items = ArrayList<Country>(0)
    val pairs = HashSet<Pair<Int, Int>>(1)

    /**
     * Registered while the activity is constructed, because activity result launchers must exist
     * before the activity starts. A successful result goes to handleAccount. Anything else shows
     * an error dialog with three choices, where index 1 stores "glb" as false so onCreate stops
     * signing in automatically, and index 2 retries.
     */
    private val signInLauncher = registerActivityResult { result ->
        var message: String? = null
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { intent ->
                val signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent)
                if (signInResult != null) {
                    if (signInResult.isSuccess) {
                        handleAccount(signInResult.signInAccount)
                        // Skips the error dialog and the routeStart below, since handleAccount
                        // already calls routeStart.
                        return@registerActivityResult
                    }
                    // An empty status message is ignored, so the formatted fallback text built
                    // from sign_err is used.
                    signInResult.status.statusMessage?.takeIf { it.isNotEmpty() }?.let { message = it }
                }
            }
        }
        val text = message ?: String.format(getString(R.string.sign_err), getString(R.string.games))
        ChoiceDialog.launch {
            val dialog = ChoiceDialog(this, "ok", "not_ask", "retry")
            dialog.setTitleRes(R.string.oshib)
            dialog.setMessageText(text)
            dialog.dismissAction = {
                when (dialog.selectedIndex) {
                    1 -> putPref("glb", false)
                    2 -> signIn()
                }
            }
            dialog
        }
        // Runs as soon as the dialog is handed to ChoiceDialog.launch, not after the user
        // dismisses it.
        routeStart()
    }
    /**
     * Used to open the leaderboard screen. Its result is ignored.
     */
    private val noOpLauncher = registerActivityResult {}

    var bannerView: View? = null
        /**
         * Destroys the previous banner of either network before replacing it, so assigning null,
         * as onDestroy does, releases it. When the old value is an AdView, destroy returns Unit,
         * so the elvis never tries the Yandex cast.
         */
        internal set(value) {
            (field as? AdView)?.destroy() ?: (field as? BannerAdView)?.destroy()
            field = value
        }

    init {
        // Turned on in the initializer so it is in effect before any view inflates vector
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun registerActivityResult(block: (ActivityResult) -> Unit): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { block(it) }
    }

    /**
     * The Yandex ad re-enables input from its listener set in onCreate. The AdMob listener clears
     * adObject after dismissal or a failure to show, so the next menu visit loads a fresh ad. Only
     * dismissal sets adAllowed back to true. With no AdMob ad loaded, input is re-enabled at once.
     */
    private fun showInterstitial() {
        val ad = adObject
        if (isRussian) {
            (ad as? InterstitialAd)?.show()
        } else {
            val adLoader = ad as? AdMobInterstitial
            if (adLoader != null) {
                adLoader.setListener(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        adObject = null
                        adAllowed = true
                        presenter.setInputEnabled(true)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        adObject = null
                        presenter.setInputEnabled(true)
                    }
                })
                adLoader.show(this)
            } else {
                presenter.setInputEnabled(true)
            }
        }
    }

    /**
     * Asks only for permissions not yet granted, one request per permission, always with request
     * code 1.
     */
    private fun requestPermission(permission: String) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
        }
    }

    private fun handleAccount(account: GoogleSignInAccount?) {
        // A null account clears the shared client, so fetchLeaderboard and submitScore then return
        // null without doing anything.
        leaderboardsClient = if (account == null) null else Games.getLeaderboardsClient(this, account)
        routeStart()
    }

    // Locks the screen to its current orientation, or releases the lock
    fun setLocked(t: Boolean) {
        locked = t
        // The argument is inverted from what the name suggests: true hands rotation to the sensor,
        // and false pins the orientation the screen has right now.
        requestedOrientation = if (t) {
            SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            val wide = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // display may be null. Then rotation is null, the when falls to its else branch, and
            // setLocked returns without changing requestedOrientation.
            val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.rotation
            } else {
                windowManager.defaultDisplay.rotation
            }
            // Rotation and landscape pick the fixed orientation. For example, a 90° rotation with a
            // tall configuration gives reverse portrait.
            when (rotation) {
                Surface.ROTATION_0 -> {
                    if (wide) SCREEN_ORIENTATION_LANDSCAPE else SCREEN_ORIENTATION_PORTRAIT
                }

                Surface.ROTATION_90 -> {
                    if (wide) SCREEN_ORIENTATION_LANDSCAPE else SCREEN_ORIENTATION_REVERSE_PORTRAIT
                }

                Surface.ROTATION_180 -> {
                    if (wide) SCREEN_ORIENTATION_REVERSE_LANDSCAPE else SCREEN_ORIENTATION_REVERSE_PORTRAIT
                }

                Surface.ROTATION_270 -> {
                    if (wide) SCREEN_ORIENTATION_REVERSE_LANDSCAPE else SCREEN_ORIENTATION_PORTRAIT
                }

                else -> return
            }
        }
    }

    /**
     * The leaderboard id is the "leader" string followed by entry board of ldr1, so board must be
     * a valid index. The result is null when nobody is signed in. On success the intent opens
     * through noOpLauncher.
     */
    fun fetchLeaderboard(board: Int): Task<Intent>? {
        return leaderboardsClient?.getLeaderboardIntent(
            getString(R.string.leader) + resources.getStringArray(R.array.ldr1)[board]
        )?.addOnSuccessListener { noOpLauncher.launch(it) }
    }

    /**
     * Runs on the main dispatcher in a fresh scope. It shows the progress indicator first, which
     * also blocks touches. h is passed to presenter.showView unchanged.
     */
    fun showView(i: Int = -1, h: Boolean = true): Job {
        return CoroutineScope(Dispatchers.Main).launch {
            setProgressVisible(true)
            presenter.showView({
                when (i) {
                    0 -> MenuView(this@Main)
                    5 -> MapQuizView(this@Main)
                    6 -> TestQuizView(this@Main)
                    // Index 7 is the same menu with vkl set. Any index not listed, including the
                    // default -1, becomes a ListScreenView.
                    7 -> MenuView(this@Main).also { it.vkl = true }
                    else -> ListScreenView(i, this@Main)
                }
            }, h)
            // Only index 0 starts a load. Index 7 builds the same menu but never loads an ad.
            if (i == 0 && adAllowed) {
                // Yandex reuses the single object from onCreate. Its onAdLoaded listener then sets
                // adAllowed to false until the ad is dismissed.
                if (isRussian) {
                    (adObject as? InterstitialAd)?.loadAd(
                        AdRequest.Builder().build()
                    )
                } else {
                    AdMobInterstitial.load(
                        this@Main,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                        AdMobRequest.Builder().build(),
                        object : InterstitialAdLoadCallback() {
                            // adAllowed stays true after a failure, so the next visit to index 0
                            // tries again.
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                adObject = null
                            }

                            // Clearing adAllowed stops further loads until showInterstitial's
                            // dismissal callback sets it back.
                            override fun onAdLoaded(interstitialAd: AdMobInterstitial) {
                                adObject = interstitialAd
                                adAllowed = false
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * If the last account already holds every scope of the default games options, it is used
     * directly with no UI. Otherwise the sign-in intent is launched and its result goes to
     * signInLauncher.
     */
    fun signIn() {
        setProgressVisible(true)
        val account = GoogleSignIn.getLastSignedInAccount(this)
        val options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        val scopes = options.scopeArray
        if (GoogleSignIn.hasPermissions(account, *scopes)) handleAccount(account) else signInLauncher.launch(
            GoogleSignIn.getClient(
                this,
                GoogleSignInOptions.Builder(options).build()
            ).signInIntent
        )
    }

    fun routeStart() {
        // A missing "sop" preference means no choice has been stored yet, so the survey
        // (ListScreenView 3) is shown first.
        if (getIntPref("sop", -1) == -1) {
            showView(3)
        } else {
            // Once a survey choice exists, the current screen simply becomes interactive again.
            presenter.setInputEnabled(true)
        }
    }

    fun setProgressVisible(visible: Boolean) {
        presenter.progr.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        // FLAG_NOT_TOUCHABLE blocks all touches while the progress indicator is up. It is cleared
        // when the indicator hides.
        if (visible) window.addFlags(FLAG_NOT_TOUCHABLE) else window.clearFlags(FLAG_NOT_TOUCHABLE)
    }

    // Every tenth game asks for a review, otherwise an interstitial is shown
    fun requestReview() {
        // If the review request fails, an interstitial is shown instead. Once a launched review
        // flow completes, input is re-enabled.
        if (counter % 10 == 0) {
            ReviewManagerFactory.create(this).let { manager ->
                manager.requestReviewFlow().addOnCompleteListener { request ->
                    if (request.isSuccessful) {
                        val flow = manager.launchReviewFlow(this, request.result)
                        flow.addOnCompleteListener { presenter.setInputEnabled(true) }
                        flow.addOnFailureListener { it.printStackTrace() }
                    } else {
                        showInterstitial()
                    }
                }
            }
        } else {
            showInterstitial()
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // Requests every permission the package declares. orEmpty covers a null array, and a
            // NameNotFoundException for this package is ignored.
            for (permission in packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()) {
                requestPermission(permission)
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
    }

    public override fun onBackPressed() {
        // The presenter gets the first chance at the back press. Only when it returns false does
        // the default behaviour run.
        if (!presenter.handleBack()) super.onBackPressed()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // TestQuizView is the only screen told to refresh its orientation.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        (presenter.currView as? TestQuizView)?.updateOrientation()
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // instance and the shared resource values are assigned before any view or country data is
        // built.
        instance = this
        res = resources
        // Stores the system long animation duration, in milliseconds, as a Long.
        sizeTimestamp = res.getInteger(android.R.integer.config_longAnimTime).toLong()
        maxTextHeight = res.getDimensionPixelSize(R.dimen.knopka)
        cornerRadius = res.getDimension(R.dimen.zakug)
        // Decided before the ads are set up, because it chooses the ad network here and in
        // createBanner.
        isRussian = locale.language == "ru"
        sharedPref = getPreferences(Context.MODE_PRIVATE)
        pack = packageName
        // A throwaway WebView is created only to read the default user agent, then destroyed.
        val wv = WebView(this)
        CountryInfoDialog.agent = wv.settings.userAgentString
        wv.destroy()
        counter = getIntPref("zap")
        loadCountries(this)
        setTheme(R.style.AppTheme)
        // requestWindowFeature must come before setContentView, which is why it runs here, ahead
        // of the presenter being installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (isRussian) {
            MobileAds.initialize(this) {}
            // One Yandex interstitial is kept for the activity's life. Its listener re-enables
            // input after dismissal, after a load failure and on return to the app. onAdLoaded
            // blocks further loads until the ad is dismissed.
            val interstitial = InterstitialAd(this)
            interstitial.setAdUnitId("R-M-XXXXXXX-X")
            interstitial.setInterstitialAdEventListener(object : InterstitialAdEventListener {
                override fun onAdClicked() {}
                override fun onAdDismissed() {
                    adAllowed = true
                    presenter.setInputEnabled(true)
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    presenter.setInputEnabled(true)
                }

                override fun onAdLoaded() {
                    adAllowed = false
                }

                override fun onAdShown() {}
                override fun onImpression(data: ImpressionData?) {}
                override fun onLeftApplication() {}
                override fun onReturnedToApplication() {
                    adAllowed = true
                    presenter.setInputEnabled(true)
                }
            })
            adObject = interstitial
        } else {
            // Only the SDK is set up here. AdMob interstitials are loaded later, each time
            // showView(0) runs while adAllowed is true.
            AdMobAds.initialize(this)
            AdMobAds.setRequestConfiguration(RequestConfiguration.Builder().build())
        }
        setContentView(presenter)
        showView(0)
        // The menu is requested first. Then either the stored "glb" choice starts sign-in, or
        // routeStart decides whether the survey appears.
        if (getBoolPref("glb")) signIn() else routeStart()
    }

    /**
     * Returns the same indices showView uses: 5 for the map quiz, 6 for the test quiz and 0 for
     * anything else.
     */
    fun gameMode() = when (presenter.currView) {
        is MapQuizView -> 5
        is TestQuizView -> 6
        else -> 0
    }

    public override fun onDestroy() {
        // Goes through the bannerView setter, which destroys the current banner.
        bannerView = null
        super.onDestroy()
    }

    override fun onPause() {
        (bannerView as? AdView)?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        (bannerView as? AdView)?.resume()
    }

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Feeds the current configuration through onConfigurationChanged on every focus change,
        // which refreshes landscape and TestQuizView.
        onConfigurationChanged(resources.configuration)
    }

    /**
     * Tries the market URI first. If no activity can handle it, the gplay URI is opened instead,
     * and that second attempt is not guarded.
     */
    fun openStore(appPackage: String = packageName) {
        try {
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(resources.getString(R.string.market) + appPackage)
            ).addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            ).also { startActivity(it) }
        } catch (unused: ActivityNotFoundException) {
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(resources.getString(R.string.gplay) + appPackage)
            ).also { startActivity(it) }
        }
    }

    /**
     * The wiki format string gets the language first and the article second. runOnUiThread lets
     * callers on any thread use this.
     */
    fun showWiki(article: String, lang: String) {
        runOnUiThread {
            presenter.showWebPage(
                String.format(
                    getString(R.string.wiki),
                    lang,
                    article
                )
            )
        }
    }

    fun createBanner(): BestFitSizeLayout {
        // Uses the same locale test as the interstitial choice.
        return if (isRussian) BannerAdProvider(this) else AdBannerView(this)
    }

    /**
     * runOnUiThread lets callers off the main thread show the error dialog.
     */
    fun showErrorAsync(messageId: Int) {
        runOnUiThread {
            val dialog = ChoiceDialog(this)
            dialog.setTitleRes(R.string.oshib)
            dialog.setMessageRes(messageId)
            dialog.show()
        }
    }

    /**
     * Uses the same id scheme as fetchLeaderboard and returns null when no client is set.
     */
    fun submitScore(score: Int, board: Int): Unit? = leaderboardsClient?.submitScore(
        getString(R.string.leader) + resources.getStringArray(R.array.ldr1)[board], score.toLong()
    )

    // Russian locale uses Yandex ads, every other locale uses AdMob
    private var isRussian = false

    companion object {
        /**
         * Kept in the companion, so a signed-in client is shared by every Main instance in the
         * process.
         */
        private var leaderboardsClient: LeaderboardsClient? = null

        /**
         * Set at the start of onCreate. Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: Main
            private set
    }
}
