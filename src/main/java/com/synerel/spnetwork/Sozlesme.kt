/*
 * Shows the service agreement to a logged-in user and records their acceptance. onCreate picks one
 * of three paths. Without a login it sends the user to LoginForm. If the stored "sozlesme" value
 * parses to 1, it hides the agreement and offers a button to MainActivity. Otherwise it requests
 * the agreement text from the server. The accept button sends a second request. Both responses
 * come back through Volley listener fields to parsing methods, which act only when "basari" is 1.
 * serviceId and gKey are filled only on the logged-in path in onCreate, and both request URLs read
 * them.
 */
package com.synerel.spnetwork

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.helpers.ServerConfig
import app.helpers.ToastHelper
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

/**
 * The progressBar is shown only while the acceptance request is in flight, and either its success
 * or its error callback hides it.
 */
class Sozlesme : AppCompatActivity() {
    /**
     * Both credential fields are copied from stored strings in onCreate and appended to request
     * URLs as query parameters.
     */
    private var serviceId: String? = null
    private var gKey: String? = null

    /**
     * Assigned in onCreate before any request can start; the !! uses rely on that order.
     */
    private var progressBar: ProgressBar? = null

    private fun onAcceptClicked(view: View?) {
        sendAcceptance()
    }

    /**
     * Built once per activity instance and reused for every acceptance request; Volley delivers
     * responses on the main thread, so the handlers below may touch views.
     */
    private val acceptListener = com.android.volley.Response.Listener { response: String ->
        onAcceptLoaded(response)
    }

    private val acceptError = com.android.volley.Response.ErrorListener { error: VolleyError? ->
        onAcceptError(error)
    }

    /**
     * Listener pair for the agreement request sent from onCreate.
     */
    private val agreementListener = com.android.volley.Response.Listener { response: String ->
        onAgreementLoaded(response)
    }

    private val agreementError = com.android.volley.Response.ErrorListener { error: VolleyError? ->
        onAgreementError(error)
    }

    private fun onAgreementLoaded(response: String) {
        showAgreement(response)
    }

    /**
     * The agreement request has no progress indicator, so its error path only shows a toast.
     */
    private fun onAgreementError(error: VolleyError?) {
        ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", applicationContext)
    }

    private fun onAcceptLoaded(response: String) {
        handleAcceptResponse(response)
    }

    private fun onAcceptError(error: VolleyError?) {
        // Hidden first so a failed request does not leave the spinner running.
        progressBar!!.visibility = View.GONE
        ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", applicationContext)
    }

    fun handleAcceptResponse(response: String) {
        progressBar!!.visibility = View.GONE

        var result = 0

        try {
            // Any exception while parsing or reading "basari" is caught and treated as result 0,
            // so a malformed body takes the same path as an explicit failure.
            val json = ServerConfig.parseJsonOrEmpty(response)
          result = ServerConfig.parseIntOrZero(json.getString("basari"))
        } catch (e: Exception) {
            result = 0
        }

        if (result == 1) {
            // Stored as the string "1" because onCreate parses this same key with parseIntOrZero
            // to skip the agreement on later visits.
            ServerConfig.INSTANCE.saveString(applicationContext, "sozlesme", "1");

            // The activity is not finished here, so it stays on the back stack beneath
            // MainActivity.
            startActivity(Intent(this, MainActivity::class.java))

        } else {
            ToastHelper.showToast("Bilgi alınamadı,lütfen bağlantınızı kontrol ediniz", baseContext)

        }
    }

    fun sendAcceptance() {
        // Made visible before queuing; handleAcceptResponse or onAcceptError hides it again.
        progressBar!!.visibility = View.VISIBLE
        // For key K and service 7 this builds the server URL plus
        // "?islem=sozlesme_kabul_etti&key_str=K&servis_id=7".
        val url =
            ServerConfig.INSTANCE.getServerUrl() + "?islem=sozlesme_kabul_etti&key_str=" + gKey + "&servis_id=" + serviceId
        val SIR: RequestQueue = ServerConfig.INSTANCE.getRequestQueue(this)

        val sr: StringRequest =
            StringRequest(Request.Method.GET, url, acceptListener, acceptError)
        // Timeout and retry behaviour come from ServerConfig instead of Volley's default policy.
        sr.setRetryPolicy(ServerConfig.INSTANCE.createRetryPolicy())

        SIR.add(sr)

    }

    fun showAgreement(response: String) {
        var result = 0
        var agreement = ""

        try {
            val json = ServerConfig.parseJsonOrEmpty(response)
          result = ServerConfig.parseIntOrZero(json.getString("basari"))
            // The agreement text is read only when basari is 1; otherwise agreement stays empty
            // and is never put on screen.
            if (1 == result) {
                agreement = json.getString("sozlesme")
            }
        } catch (e: Exception) {
            result = 0
        }

        if (result == 1) {
            // Looked up again here because onCreate keeps its TextView only in a local variable.
            val sozlesme_text = findViewById<TextView>(R.id.sozlesme_text)
            sozlesme_text.text = agreement
        } else {
            ToastHelper.showToast("Bilgi alınamadı,lütfen bağlantınızı kontrol ediniz", baseContext)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sozlesme)

        // Must come before any request is sent, since the acceptance callbacks dereference it.
        progressBar = findViewById<ProgressBar>(R.id.progressBar)


        val buttonKabul = findViewById<Button>(R.id.sozlesme_kabul_buton)
        val sozlesme_text = findViewById<TextView>(R.id.sozlesme_text)

        // The button is live from this point, so tapping it before the agreement text arrives
        // still sends the acceptance request.
        buttonKabul.setOnClickListener { view: View? -> onAcceptClicked(view) }


        if (ServerConfig.isLoggedIn(applicationContext)) {
            serviceId = ServerConfig.getStoredString(applicationContext, "servisId")
            gKey = ServerConfig.getStoredString(applicationContext, "gkey")
            // kabulEtmis may be null; toString() then yields the text "null", which is what
            // parseIntOrZero receives.
            val kabulEtmis: String? = ServerConfig.getStoredString(applicationContext, "sozlesme")

            // A stored 1 is what handleAcceptResponse writes after a successful acceptance, so no
            // network request is made on this path.
            if (ServerConfig.parseIntOrZero(kabulEtmis.toString()) == 1) {
                // Built in code and appended to the root LinearLayout below the hidden views,
                // filling its width.
                val button = Button(this)
                button.text = "Sözleşme daha önceden kabul edilmiş, ana sayfaya gitmek için tıklayınız"
                buttonKabul.visibility = View.GONE
                sozlesme_text.visibility = View.GONE

                val linearLayout = findViewById<View>(R.id.ana) as LinearLayout
                linearLayout.addView(
                    button,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )

                button.setOnClickListener {
                    val intent = Intent(this@Sozlesme, MainActivity::class.java)
                    this@Sozlesme.startActivity(intent)
                }
            } else {
                // Set visible explicitly; the text stays empty until showAgreement fills it.
                sozlesme_text.visibility = View.VISIBLE
                buttonKabul.visibility = View.VISIBLE

                // Same parameters as the acceptance URL but with islem=sozlesme; the answer goes
                // to showAgreement.
                val url =
                    ServerConfig.INSTANCE.getServerUrl() + "?islem=sozlesme&key_str=" + gKey + "&servis_id=" + serviceId

                val SIR: RequestQueue = ServerConfig.INSTANCE.getRequestQueue(this)

                val sr: StringRequest =
                    StringRequest(Request.Method.GET, url, agreementListener, agreementError)
                sr.setRetryPolicy(ServerConfig.INSTANCE.createRetryPolicy())

                SIR.add(sr)
            }

        } else {
            // serviceId and gKey stay null on this path, and the activity keeps running behind
            // LoginForm.
            ToastHelper.showToast("Lütfen sisteme giriş yapınız.", applicationContext)
            startActivity(Intent(this, LoginForm::class.java))
        }
    }
}
