// The example host's runner: Robolectric plays the app that loads the library. It starts the
// stand-in server, creates the library's manifest provider, starts ExampleActivity, taps the
// floating entry and saves PNGs of the activity and the panel's tabs under target/example/. Then
// it uses the account presenters against the server, shows KLCommonDialog and prints device ids.
package example

import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.applog.AppLogInstance
import com.bytedance.applog.devtools.AccountConfig
import com.bytedance.applog.devtools.AppInfoRegistry
import com.bytedance.applog.devtools.DevToolsPanel
import com.bytedance.applog.devtools.DraggableEntryView
import com.bytedance.applog.devtools.EventListViewModel
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.provider.AppLifeCycleProvider
import com.bytedance.applog.devtools.ui.component.NavItemView
import com.norvano.constants.AppConfig
import com.norvano.model.protocol.bean.LoginMessage
import com.norvano.ui.contract.BindPhoneContract
import com.norvano.ui.contract.ForgetPasswordContract
import com.norvano.ui.contract.PhoneLoginContract
import com.norvano.ui.dialog.KLCommonDialog
import com.norvano.ui.presenter.BindPhonePresenter
import com.norvano.ui.presenter.ForgetPasswordPresenter
import com.norvano.ui.presenter.PhoneLoginPresenter
import com.norvano.utils.UtilForOaid
import device.DeviceIdProvider
import example.ExampleActivity.Companion.APP_ID
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ExampleHost {
    /**
     * Relative path, so the PNGs land under the working directory of the test run.
     */
    private val outDir = File("target/example")
    /** Presenters hold their views weakly: the views are kept here. */
    private val views = mutableListOf<Any>()
    /**
     * Counts view callbacks. answer() compares it before and after a call to know the presenter
     * replied.
     */
    private var heard = 0

    private lateinit var server: StandInServer

    @Test
    fun run() {
        // The server is stopped in finally, so a failure inside host() does not leave it running.
        server = StandInServer.start()
        try {
            host()
        } finally {
            server.stop()
        }
    }

    private fun host() {
        val app = RuntimeEnvironment.getApplication()
        // Same app id and AK/SK that ExampleActivity hands to AppLogDevTools.setOpenApiAuthKey.
        server.metadata.setCredentials(APP_ID, ExampleActivity.ACCESS_KEY, ExampleActivity.SECRET_KEY)
        server.metadata.addEvent(APP_ID, "example_open", "打开示例", 1, mapOf("source" to "string"))
        server.metadata.addEvent(APP_ID, "example_click", "点击按钮", 1, mapOf("button" to "string", "count" to "int"))
        // paid is declared boolean, but the activity sends "yes", so example_purchase gets a
        // warning.
        server.metadata.addEvent(APP_ID, "example_purchase", "购买", 1, mapOf("paid" to "boolean", "price" to "float"))
        // What the collector holds for the app: its settings, one AB experiment and a blocked event.
        server.collector.settings[APP_ID] = JSONObject().put("auto_track_enabled", true).put("ab_enabled", true)
        server.collector.experiments[APP_ID] = JSONObject().put("buy_button_color", JSONObject().put("val", "blue").put("vid", "1001"))
        // example_banned is never logged by the activity; the block list only shows up in the
        // fetched config.
        server.collector.blockLists[APP_ID] = JSONObject().put("v3", JSONArray().put("example_banned"))
        AccountConfig.metaBaseUrl = server.baseUrl
        AppConfig.setBaseUrl(server.baseUrl)
        // Android sets it for every app process; Robolectric does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)")
        println("stand-in server: ${server.baseUrl}")

        // The one host step Robolectric lacks: Android creates the manifest's provider with the
        // Application before any activity.
        if (AppLifeCycleProvider.appContext == null) {
            // An empty ProviderInfo is enough here; the Application is what sets appContext.
            AppLifeCycleProvider().attachInfo(app, ProviderInfo())
            println("AppLifeCycleProvider created by the host with the Application")
        }
        val intent = Intent(app, ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_COLLECTOR_URL, server.baseUrl)
        // setup() drives create, start and resume, so onCreate has already initialised the SDK and
        // flushed.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        (ExampleActivity.appLog as AppLogInstance).awaitIdle()
        idle()
        // Polls for up to 10 s, since the metadata is fetched off the main thread after the SDK
        // announces its init.
        waitFor("event metadata") { AppInfoRegistry.instance.getState(APP_ID).metaDataLiveData.value != null }
        val state = AppInfoRegistry.instance.getState(APP_ID)
        println("SDK: ${state.initStatusLiveData.value}, did=${state.didLiveData.value}, " +
            "metadata events=${state.metaDataLiveData.value?.length()}")
        // getJSONArray throws if any pack lacks an event_v3 array.
        val uploaded = server.collector.packs.flatMap { p ->
            p.getJSONArray("event_v3").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("event") } }
        }
        println("collector received: $uploaded")

        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // single() throws unless exactly one DraggableEntryView is a direct child of the content
        // view.
        val entry = (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<DraggableEntryView>().single()
        println("floating entry at (${entry.x}, ${entry.y}), badge=${entry.findViewById<TextView>(R.id.badge).text}")
        save(activity.window.decorView, "activity")
        tap(entry)
        val panel = DevToolsPanel.activeDialog?.get()?.binder?.view ?: error("the tap opened no panel")
        save(activity.window.decorView, "panel")
        // The panel's app id observer hands the metadata to the validator; the events are rechecked.
        EventListViewModel.instanceHolder.getInstance().events
            .forEach { println("devtools event ${it.eventName}: ${it.progress}, warnings=${it.warningCount}") }
        val tabs = mapOf(R.id.nav_status to "status", R.id.nav_event to "events", R.id.nav_log to "log",
            R.id.nav_setting to "info", R.id.nav_net to "network")
        for ((id, name) in tabs) {
            panel.findViewById<NavItemView>(id).performClick()
            // Advances the main looper 500 ms so the tab's posted and delayed work runs before the
            // screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            save(activity.window.decorView, "tab-$name")
        }

        presenters(activity)
        dialog(activity)
        println("UtilForOaid: ${UtilForOaid(app)}")
        val ids = DeviceIdProvider(app)
        ids.register()
        println("DeviceIdProvider: oaid='${ids.getOaid()}' androidId='${ids.getAndroidId()}' " +
            "imei='${ids.getImei()}' userAgent='${ids.getUserAgent()}'")
    }

    private fun presenters(activity: ExampleActivity) {
        val phone = "13800138000"
        val loginView = object : PhoneLoginContract.View {
            override fun getCodeSuccess() = hear("login: getCodeSuccess")
            override fun showMsg(msg: String) = hear("login: showMsg $msg")
            override fun loginSuccess(m: LoginMessage) = hear("login: loginSuccess uid=${m.uid} uname=${m.uname}")
            override fun showLoginFail() = hear("login: showLoginFail")
        }
        val bindView = object : BindPhoneContract.View {
            override fun bindPhoneSuccess() = hear("bind: bindPhoneSuccess")
            override fun getCodeSuccess() = hear("bind: getCodeSuccess")
            override fun showMsg(msg: String) = hear("bind: showMsg $msg")
        }
        val resetView = object : ForgetPasswordContract.View {
            override fun resetSuccess(msg: String) = hear("reset: resetSuccess $msg")
            override fun showCodeMsg(msg: String) = hear("reset: showCodeMsg $msg")
        }
        views.addAll(listOf(loginView, bindView, resetView))
        val login = PhoneLoginPresenter().apply { attachView(loginView) }
        val bind = BindPhonePresenter().apply { attachView(bindView) }
        val reset = ForgetPasswordPresenter().apply { attachView(resetView) }
        // Each call waits for its view callback. The code request has therefore reached the server
        // before code() reads the issued code for the next step.
        answer { login.getCode(activity, phone) }
        answer { login.login(activity, phone, code(phone, 4)) }
        answer { bind.getCode(activity, phone) }
        answer { bind.bindPhone(activity, phone, code(phone, 2)) }
        answer { reset.getCode(activity, phone) }
        answer { reset.resetPwd(activity, phone, code(phone, 3), "newPassword1") }
    }

    /** The SMS code the server issued (4 login, 2 bind, 3 reset); no SMS is sent. */
    private fun code(phone: String, type: Int) = server.accounts.lastCode(phone, type).orEmpty()

    private fun dialog(activity: ExampleActivity) {
        val dialog = KLCommonDialog.Builder()
            .setTitle("用户协议与隐私政策")
            .setSpannableContent("使用前请先阅读《用户协议》与《隐私政策》，同意后开始使用。")
            .setCancelText("不同意")
            .setSubmitText("同意")
            .setDialogClick(object : KLCommonDialog.DialogClick {
                override fun onCancelClick() = println("KLCommonDialog: onCancelClick")
                override fun onOkClick() = println("KLCommonDialog: onOkClick")
            })
        // The platform fragmentManager of Activity, not a support one.
        dialog.show(activity.fragmentManager, "agreement")
        idle()
        // Non-null only because idle() let the fragment transaction run.
        val view = dialog.view!!
        // Ids are resolved by name at run time through AppConfig.resourceId, not through an R
        // class.
        fun text(name: String) = view.findViewById<TextView>(AppConfig.resourceId(activity, name, "id"))
        println("KLCommonDialog: title='${text("kl_title_tv").text}' content='${text("kl_tip_tv").text}' " +
            "cancel='${text("kl_cancel_tv").text}' submit='${text("kl_submit_tv").text}'")
        save(dialog.dialog.window!!.decorView, "dialog")
        text("kl_submit_tv").performClick()
        idle()
    }

    /** Runs a presenter call and waits until its view heard the answer. */
    private fun answer(call: () -> Unit) {
        // A callback fired synchronously inside call() also counts, since heard is read before the
        // call.
        val before = heard
        call()
        waitFor("the presenter's answer") { heard > before }
    }

    private fun hear(line: String) {
        println(line)
        heard++
    }

    /** A tap as DraggableEntryView's touch handling takes it: down and up within 150 ms. */
    private fun tap(view: View) {
        // Down and up share the down time t; up comes 50 ms later, inside the 150 ms tap window.
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Runs the work the tap posted, so DevToolsPanel.activeDialog is set before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun save(view: View, name: String) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(outDir, "$name.png")
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: ${file.absolutePath}")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        // Wall-clock deadline of 10 s; background threads progress in real time, not on the
        // looper's clock.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Sleeping lets the SDK and server threads progress; idle() then runs what they posted
            // to the main looper.
            Thread.sleep(20)
            idle()
        }
    }
}
