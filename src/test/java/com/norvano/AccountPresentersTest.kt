/*
 * Robolectric tests of the phone-login, bind-phone and password-reset presenters, run against one
 * StandInServer shared by the whole JVM. A single RecordingView implements all three screen
 * contracts and records each callback as a string, so a test can assert the exact sequence a
 * presenter produced. loginSuccess also snapshots the stored uid and the account history at the
 * moment it is called. Before each test AppConfig is pointed at the server. A test then drives a
 * presenter and polls with await, which runs the main looper between checks so posted callbacks
 * can execute.
 */
package com.norvano

import android.os.Looper
import com.norvano.constants.AppConfig
import com.norvano.manager.AccountManager
import com.norvano.model.protocol.bean.LoginMessage
import com.norvano.ui.contract.BindPhoneContract
import com.norvano.ui.contract.ForgetPasswordContract
import com.norvano.ui.contract.PhoneLoginContract
import com.norvano.ui.presenter.BindPhonePresenter
import com.norvano.ui.presenter.ForgetPasswordPresenter
import com.norvano.ui.presenter.PhoneLoginPresenter
import java.net.ServerSocket
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AccountPresentersTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The screens' callbacks, in the order they came. */
    private class RecordingView : PhoneLoginContract.View, BindPhoneContract.View, ForgetPasswordContract.View {
        // Each entry is either "name" or "name argument". Tests split entries on spaces to read
        // back arguments such as the uid.
        val calls = mutableListOf<String>()
        var storedUid: String? = null
        var history = JSONArray()

        override fun getCodeSuccess() { calls += "getCodeSuccess" }
        override fun showMsg(msg: String) { calls += "showMsg $msg" }
        override fun showLoginFail() { calls += "showLoginFail" }
        override fun bindPhoneSuccess() { calls += "bindPhoneSuccess" }
        override fun resetSuccess(msg: String) { calls += "resetSuccess $msg" }
        override fun showCodeMsg(msg: String) { calls += "showCodeMsg $msg" }
        override fun loginSuccess(loginMessage: LoginMessage) {
            // Joining with spaces makes calls[2].split(" ")[1] the uid and puts the password at
            // the end of the entry.
            calls += "loginSuccess ${loginMessage.uid} ${loginMessage.pwd}"
            val context = RuntimeEnvironment.getApplication()
            // These are read inside the callback, so the assertions prove the account was already
            // stored when loginSuccess ran.
            storedUid = context.getSharedPreferences("norvano_account", 0).getString("uid", null)
            history = AccountManager.getInstance(context).historyUserData
        }
    }

    /**
     * This runs before every test because anAnswerThatNeverArrivesGoesToOnFailureOnly points
     * AppConfig at a dead port.
     */
    @Before
    fun pointAtStandInServer() = AppConfig.setBaseUrl(server.baseUrl)

    private fun await(condition: () -> Boolean) {
        // await polls for up to 10 s, idling the main looper and sleeping 10 ms each round. If the
        // condition never holds, the final assertTrue fails with "no answer in time".
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer in time", condition())
    }

    private fun logIn(phone: String): RecordingView {
        val view = RecordingView()
        val presenter = PhoneLoginPresenter().apply { attachView(view) }
        presenter.getCode(context, phone)
        await { "getCodeSuccess" in view.calls }
        // The login uses the code the server last sent to this phone.
        presenter.login(context, phone, server.accounts.lastCode(phone, 4))
        // Three calls are expected: showMsg, getCodeSuccess and loginSuccess.
        await { view.calls.size == 3 }
        return view
    }

    @Test
    fun phoneLoginStoresTheAccountBeforeLoginSuccessAndAWrongCodeFails() {
        val refused = RecordingView()
        // The code "0" is refused. Only showLoginFail is recorded, and the message goes to a toast
        // rather than to the view.
        PhoneLoginPresenter().apply { attachView(refused) }.login(context, "13800000012", "0")
        await { refused.calls.isNotEmpty() }
        assertEquals(listOf("showLoginFail"), refused.calls)
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast())

        val view = logIn("13800000012")
        assertEquals("showMsg verification code sent to 13800000012", view.calls[0])
        assertEquals("getCodeSuccess", view.calls[1])
        val uid = view.calls[2].split(" ")[1]
        assertEquals(uid, view.storedUid)
        assertEquals(uid, view.history.getJSONObject(0).getString("uid"))
        assertEquals("13800000012", view.history.getJSONObject(0).getString("phone"))
    }

    @Test
    fun bindPhoneSendsTheBindCodeAndBindsThePhone() {
        val view = RecordingView()
        val presenter = BindPhonePresenter().apply { attachView(view) }
        presenter.getCode(context, "13800000013")
        await { "getCodeSuccess" in view.calls }
        presenter.bindPhone(context, "13800000013", server.accounts.lastCode("13800000013", 2))
        await { "bindPhoneSuccess" in view.calls }
        assertTrue(server.accounts.isBound("13800000013"))
    }

    @Test
    fun resetPasswordTellsTheViewOnlyOfSuccess() {
        logIn("13800000014")
        val view = RecordingView()
        val presenter = ForgetPasswordPresenter().apply { attachView(view) }
        // A refused reset is only shown as a toast. The view records nothing, which the final
        // equality over exactly two calls confirms.
        presenter.resetPwd(context, "13800000014", "0", "new-secret")
        await { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        presenter.getCode(context, "13800000014")
        await { view.calls.isNotEmpty() }
        presenter.resetPwd(context, "13800000014", server.accounts.lastCode("13800000014", 3), "new-secret")
        // The two calls are showCodeMsg from getCode and resetSuccess from the accepted reset.
        await { view.calls.size == 2 }
        assertEquals(listOf("showCodeMsg verification code sent to 13800000014", "resetSuccess password reset"), view.calls)
        // A fresh login then reports the new password as pwd, at the end of the loginSuccess
        // entry.
        assertTrue(logIn("13800000014").calls[2].endsWith(" new-secret"))
    }

    @Test
    fun anAnswerThatNeverArrivesGoesToOnFailureOnly() {
        // ServerSocket(0) takes a free port and closes it at once, so the URL names a port with no
        // listener and the request cannot connect.
        AppConfig.setBaseUrl("http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val view = RecordingView()
        BindPhonePresenter().apply { attachView(view) }.getCode(context, "13800000015")
        await { ShadowToast.getTextOfLatestToast() != null }
        // The failure must surface only as a toast, with no view callback at all.
        assertEquals(emptyList<String>(), view.calls)
    }

    @Test
    fun historyPutsTheNewestFirstAndReplacesAnEntryOfTheSameUid() {
        AccountManager.getInstance(context).addHistoryUserData("1", "one", "first", "111")
        AccountManager.getInstance(context).addHistoryUserData("2", "two", "second", "222")
        // Adding uid 1 again replaces its old entry and moves it to the front. After adding 1, 2,
        // 1 the history is [1 third 333, 2 second 222].
        AccountManager.getInstance(context).addHistoryUserData("1", "one", "third", "333")
        val history = AccountManager.getInstance(context).historyUserData
        val entries = (0 until history.length()).map { history.getJSONObject(it) }
        assertEquals(listOf("1 third 333", "2 second 222"), entries.map { "${it["uid"]} ${it["pwd"]} ${it["phone"]}" })
    }

    companion object {
        /** One server for the JVM: static state outlives each test. */
        val server: StandInServer by lazy { StandInServer.start() }
    }
}
