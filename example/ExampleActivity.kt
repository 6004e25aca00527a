// The example host's one screen: it does what an app integrating the library does. It inits the
// SDK stand-in against the collector given in the intent, sets the OpenAPI AK/SK for the devtools'
// event metadata, logs a few events and flushes.
package example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.InitConfig
import com.bytedance.applog.devtools.AppLogDevTools
import org.json.JSONObject

class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AK/SK first: the devtools fetch the metadata as soon as the SDK announces its init.
        AppLogDevTools.setOpenApiAuthKey(APP_ID, ACCESS_KEY, SECRET_KEY)
        val config = InitConfig(APP_ID, "example")
        config.appName = "example"
        config.isAbEnable = true
        // A missing extra gives an empty collector URL, not null.
        config.collectorUrl = intent.getStringExtra(EXTRA_COLLECTOR_URL).orEmpty()
        // The !! throws at once if newInstance gives null. appLog is set only after init, so the
        // host never waits on an instance that has not been initialised.
        val instance = AppLog.newInstance()!!
        instance.init(applicationContext, config)
        appLog = instance

        instance.onEventV3("example_open", JSONObject().put("source", "launcher"))
        instance.onEventV3("example_click", JSONObject().put("button", "buy").put("count", 2))
        // "paid" is a boolean in the metadata: the devtools warn about this one.
        instance.onEventV3("example_purchase", JSONObject().put("paid", "yes").put("price", 9.9))
        // Flushes so the host can read the three events from the collector's packs.
        instance.flush()

        setContentView(TextView(this).apply {
            text = "Example host\napp id $APP_ID\nevents: example_open, example_click, example_purchase"
            textSize = 18f
            setPadding(40, 80, 40, 40)
        })
    }

    companion object {
        /**
         * This id must match the one the host registers metadata, settings and experiments under.
         */
        const val APP_ID = "10000001"
        const val ACCESS_KEY = "example-ak"
        const val SECRET_KEY = "example-sk"
        const val EXTRA_COLLECTOR_URL = "collector_url"

        /** The SDK instance the activity made, for the host to wait on. */
        var appLog: IAppLogInstance? = null
    }
}
