// Stand-in for the account API server (/Api/...) that the account presenters call through
// HttpRequestClient. It issues SMS codes, keeps the accounts (one per phone, made at its first
// phone login), checks the codes and resets passwords. Requests are JSON objects (the params'
// fields); answers are {"result": Boolean, "msg": String, "data": ...} as BaseBean reads them.
// No SMS is sent: whoever started the server reads an issued code with lastCode(phone, type).
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import org.json.JSONObject

class AccountApi {

    /** An account: uid, user name and password, as LoginMessage reads them. */
    private class Account(val uid: String, val uname: String, var pwd: String)

    /** Codes issued and not yet used, by phone and SMS type. */
    private val codes = ConcurrentHashMap<Pair<String, Int>, String>()
    /** The last code issued, by phone and SMS type, kept after it is used. */
    private val issued = ConcurrentHashMap<Pair<String, Int>, String>()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val boundPhones = ConcurrentHashMap.newKeySet<String>()
    private var nextUid = 10001

    /** The last code issued for the phone and SMS type (2 bind, 3 reset, 4 login), or null. */
    fun lastCode(phone: String, type: Int): String? = issued[phone to type]

    /** Whether a bind request with the right code was made for the phone. */
    fun isBound(phone: String): Boolean = phone in boundPhones

    @Synchronized
    fun handle(exchange: HttpExchange) {
        val request = try {
            JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        } catch (e: Exception) {
            StandInServer.reply(exchange, 400, answer(false, "the request is no JSON object"))
            return
        }
        val body = when (exchange.requestURI.path) {
            "/Api/Common/RequestSMS" -> requestSms(request)
            "/Api/Common/phoneLogin" -> phoneLogin(request)
            "/Api/member/bind_phone" -> bindPhone(request)
            "/Api/Common/ResetPwd" -> resetPwd(request)
            else -> {
                StandInServer.reply(exchange, 404, answer(false, "no such interface"))
                return
            }
        }
        StandInServer.reply(exchange, 200, body)
    }

    private fun requestSms(request: JSONObject): JSONObject {
        val phone = request.optString("phone")
        val type = request.optInt("type")
        if (phone.isEmpty()) return answer(false, "phone number missing")
        if (type !in SMS_TYPES) return answer(false, "unknown SMS type $type")
        val code = Random.nextInt(100000, 1000000).toString()
        codes[phone to type] = code
        issued[phone to type] = code
        return answer(true, "verification code sent to $phone")
    }

    private fun phoneLogin(request: JSONObject): JSONObject {
        val phone = request.optString("phone")
        refusal(phone, request.optString("code"), LOGIN)?.let { return it }
        val account = accounts.getOrPut(phone) {
            val uid = (nextUid++).toString()
            Account(uid, "user$uid", Random.nextLong(1L shl 40).toString(36))
        }
        return answer(true, "login successful", JSONObject()
            .put("uid", account.uid).put("uname", account.uname).put("pwd", account.pwd))
    }

    private fun bindPhone(request: JSONObject): JSONObject {
        val phone = request.optString("phone")
        refusal(phone, request.optString("code"), BIND)?.let { return it }
        boundPhones += phone
        return answer(true, "phone $phone bound")
    }

    private fun resetPwd(request: JSONObject): JSONObject {
        val phone = request.optString("telephone")
        val newPassword = request.optString("newPassword")
        val account = accounts[phone] ?: return answer(false, "no account for $phone")
        if (newPassword.isEmpty()) return answer(false, "new password missing")
        refusal(phone, request.optString("code"), RESET)?.let { return it }
        account.pwd = newPassword
        return answer(true, "password reset")
    }

    /** Null when the code is the one issued for the phone and type (it is used up then), else the refusal. */
    private fun refusal(phone: String, code: String, type: Int): JSONObject? {
        if (phone.isEmpty()) return answer(false, "phone number missing")
        if (code.isEmpty()) return answer(false, "verification code missing")
        if (codes[phone to type] != code) return answer(false, "wrong verification code")
        codes.remove(phone to type)
        return null
    }

    private fun answer(result: Boolean, msg: String, data: Any? = null): JSONObject =
        JSONObject().put("result", result).put("msg", msg).put("data", data ?: JSONObject.NULL)

    private companion object {
        const val BIND = 2
        const val RESET = 3
        const val LOGIN = 4
        val SMS_TYPES = setOf(BIND, RESET, LOGIN)
    }
}
