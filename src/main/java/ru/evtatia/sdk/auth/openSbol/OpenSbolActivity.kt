/*
 * Runs the step that sends the user to the Sbol app for an OAuth code and waits for the answer to
 * arrive as a deeplink. Lifecycle events, toolbar taps, dialog clicks and deeplinks become
 * OpenSbol.Action values passed to the view model. The view model answers with State values, which
 * set the window dim, the flipped container and the dialog, and with Effect values, which open the
 * external app or finish the activity. The first onResume picks the confirmation dialog or opens
 * directly, based on a stored preference. Later resumes start a delayed check that switches to the
 * waiting view if no deeplink has been seen.
 */
package ru.evtatia.sdk.auth.openSbol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters
import ru.evtatia.sdk.auth.openSbol.impl.OpenSbolViewModelFactoryImpl
import ru.evtatia.sdk.auth.openSbol.prefs.OpenSbolPrefs
import ru.evtatia.sdk.auth.openSbol.prefs.OpenSbolPrefsImpl
import ru.evtatia.sdk.auth.ui.AlertDialog
import ru.evtatia.sdk.auth.ui.EmptyStateLargeView
import ru.evtatia.sdk.auth.ui.TopBarDefault
import ru.evtatia.sdk.auth.utils.openSbol
import ru.evtatia.sdk.gui.widget.StateFlipViewGroup
import ru.evtatia.sdk.march.observe

internal class OpenSbolActivity : AppCompatActivity() {

    companion object {

        /**
         * Milliseconds that a later onResume waits before checking whether a deeplink has arrived.
         */
        private const val SHOW_WAITING_VIEW_DELAY = 300L
        /**
         * Dim applied behind the window: 0.6 while the confirmation dialog shows, 0 in the empty
         * and waiting states.
         */
        private const val DIALOG_DIM_AMOUNT = 0.6F
        private const val TRANSPARENT_DIM_AMOUNT = 0F

        private const val EXTRA_SBER_RETURN_URL = "ru.evtatia.sdk.auth.openSbol.sberReturnUrl"
        private const val EXTRA_SBER_OAUTH_CODE_PARAMETERS = "ru.evtatia.sdk.auth.openSbol.sberOauthCodeParameters"
        private const val EXTRA_SBER_OAUTH_DIALOG_TEXT = "ru.evtatia.sdk.auth.openSbol.sberOauthDialogText"
        private const val KEY_CONFIG = "config"

        /**
         * Packs every value the activity reads back later. The return URL and the OAuth parameters
         * are required by Effect.Open. A null dialog text makes showOpenSberDialog fall back to a
         * string resource.
         */
        fun createIntent(
            context: Context,
            config: Config,
            parameters: SberOauthCodeParameters,
            sberReturnUrl: String,
            sberDialogText: String?
        ): Intent {
            val args = Intent(context, OpenSbolActivity::class.java)
            args.putExtra(EXTRA_SBER_RETURN_URL, sberReturnUrl)
            args.putExtra(EXTRA_SBER_OAUTH_CODE_PARAMETERS, parameters)
            args.putExtra(EXTRA_SBER_OAUTH_DIALOG_TEXT, sberDialogText)
            args.putExtra(KEY_CONFIG, config)
            return args
        }
    }

    private val factory: ViewModelProvider.Factory by lazy {
        OpenSbolViewModelFactoryImpl()
    }

    private val viewModel: OpenSbolViewModel by viewModels { factory }

    private val stateFlipper: StateFlipViewGroup? by lazy { findViewById(R.id.stateFlipper) }

    private val waitingView: EmptyStateLargeView? by lazy { findViewById(R.id.waiting) }

    private val topBar: TopBarDefault? by lazy { findViewById(R.id.top_bar) }

    private val openSbolPrefs: OpenSbolPrefs by lazy { OpenSbolPrefsImpl.getOpenSbolPrefs(this) }

    /**
     * Tells the first onResume apart from later ones. It is not written to the saved state, so a
     * recreated activity starts over from the dialog-or-open choice.
     */
    private var isInitialized = false

    /**
     * Set in onNewIntent. onNewIntent never calls setIntent, so getIntent still returns the launch
     * intent, and this field is how the delayed onResume check learns that a deeplink came in.
     */
    private var receivedDeeplink: Uri? = null

    /**
     * Read in onCreate before super.onCreate to choose the theme. A missing extra yields null, and
     * the theme falls back to Theme_Yoo.
     */
    private val config: Config? by lazy {
        intent.getParcelableExtra(KEY_CONFIG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(config?.themeScheme?.themeRes ?: R.style.Theme_Yoo)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_sbol)

        // States go to showState and effects go to showEffect; the last callback does nothing.
        viewModel.observe(this, ::showState, ::showEffect) { }
        initViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent with data is treated as the returning deeplink. An intent without data only
        // asks for the waiting state.
        intent?.data?.also {
            receivedDeeplink = it
            viewModel.accept(OpenSbol.Action.DeeplinkReceived(it))
        } ?: viewModel.accept(OpenSbol.Action.WaitForDeeplink)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow does not finish the activity itself; it sends Cancel and leaves the ending
        // to the view model.
        if (item.itemId == android.R.id.home) {
            viewModel.accept(OpenSbol.Action.Cancel)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (isInitialized) {
            // Switch to waiting only if no deeplink data has arrived after the delay
            Handler(Looper.getMainLooper()).also {
                it.postDelayed(
                    {
                        val intent = intent
                        if (intent?.data == null && receivedDeeplink == null) {
                            viewModel.accept(OpenSbol.Action.WaitForDeeplink)
                        }
                    },
                    SHOW_WAITING_VIEW_DELAY
                )
            }
        } else {
            // The preference is set once the user accepts the dialog, so from then on later flows
            // open Sbol directly.
            val action = if (openSbolPrefs.shouldSkipDialog) {
                OpenSbol.Action.Open
            } else {
                OpenSbol.Action.ShowDialog
            }
            viewModel.accept(action)
            isInitialized = true
        }
    }

    private fun initViews() {
        setSupportActionBar(topBar?.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = ""
        }

        waitingView?.setActionListener {
            viewModel.accept(OpenSbol.Action.Open)
        }
    }

    /**
     * True advances the flipper one step and false steps it back; the states below use these calls
     * for waiting and for empty or dialog.
     */
    private fun setContainerVisibility(isVisible: Boolean) {
        if (isVisible) {
            stateFlipper?.next()
        } else {
            stateFlipper?.back()
        }
    }

    private fun setDimEnabled(isEnabled: Boolean) {
        // The window attributes are copied, changed and assigned back, because the window only
        // applies new attributes when they are set on it again.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(window.attributes)
        lp.dimAmount = if (isEnabled) {
            DIALOG_DIM_AMOUNT
        } else {
            TRANSPARENT_DIM_AMOUNT
        }
        window.attributes = lp
    }

    private fun showEffect(effect: OpenSbol.Effect) = when (effect) {
        is OpenSbol.Effect.Finish -> {
            finish()
        }
        is OpenSbol.Effect.Open -> {
            val sberReturnUrl = intent.getStringExtra(EXTRA_SBER_RETURN_URL)
            val sberOauthCodeParameters = intent.getParcelableExtra<SberOauthCodeParameters>(EXTRA_SBER_OAUTH_CODE_PARAMETERS)
            // Both extras are required. If either one is missing, the flow is cancelled instead of
            // opening Sbol.
            if (sberReturnUrl != null && sberOauthCodeParameters != null) {
                openSbol(
                    context = this,
                    sberOauthCodeParameters = sberOauthCodeParameters,
                    sberReturnUrl = sberReturnUrl
                )
            } else {
                viewModel.accept(OpenSbol.Action.Cancel)
            }
        }
        is OpenSbol.Effect.FinishWithData -> {
            finishWithResult(effect.data)
        }
    }

    /**
     * Returns RESULT_OK with the deeplink URI as the intent data. The URI may be null if the
     * effect carries none.
     */
    private fun finishWithResult(data: Uri?) {
        val resultIntent = Intent()
        resultIntent.setData(data)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun showOpenSberDialog() {
        setDimEnabled(true)
        setContainerVisibility(false)
        val params = AlertDialog.DialogContent(
            message = intent.getStringExtra(EXTRA_SBER_OAUTH_DIALOG_TEXT)
                ?: getString(R.string.auth_loading_sber_dialog_title),
            positiveButton = getString(R.string.auth_loading_sber_dialog_ok),
            negativeButton = getString(R.string.auth_loading_sber_dialog_cancel)
        )
        val dialog = AlertDialog.create(supportFragmentManager, params)
        // Dismissing the dialog counts as cancelling. The positive button opens Sbol and stores
        // the skip flag.
        dialog.attachListener(object : AlertDialog.DialogListener {
            override fun onDismiss() {
                viewModel.accept(OpenSbol.Action.Cancel)
            }

            override fun onPositiveClick() {
                viewModel.accept(OpenSbol.Action.Open)
                openSbolPrefs.shouldSkipDialog = true
            }
        })
        dialog.show(supportFragmentManager)
    }

    /**
     * Empty and Waiting both clear the dim and differ only in the flipper direction, while the
     * dialog state turns the dim on in showOpenSberDialog.
     */
    private fun showState(state: OpenSbol.State) = when (state) {
        OpenSbol.State.Empty -> {
            setDimEnabled(false)
            setContainerVisibility(false)
        }
        is OpenSbol.State.OpenSbolDialog -> {
            showOpenSberDialog()
        }
        OpenSbol.State.Waiting -> {
            setDimEnabled(false)
            setContainerVisibility(true)
        }
    }
}
